package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Samsung Roaming Policy objects.
 */
public class SamsungRoamingPolicy extends SamsungPolicyBase
{
	/**
	 * Singleton implementation.
	 */
	private static SamsungRoamingPolicy mInstance = null;
	
	/**
	 * Singleton implementation.  Private constructor requires that
	 * the caller use SamsungRoamingPolicy.getInstance(Object) to
	 * retrieve a Samsung Roaming Policy object.
	 * 
	 * @param samsung can be null if SDK not supported on device.
	 */
	private SamsungRoamingPolicy(Object samsung) 
	{
		super(samsung, "getRoamingPolicy");
	}

	/**
	 * Static factory method
	 * 
	 * Returns the shared instance of SamsungRoamingPolicy, creating it on first use.
	 * Use isSupported() to check whether the policy is available.
	 *   
	 * @param samsung can be null if SDK is not supported.
	 * 
	 * @return the shared SamsungRoamingPolicy
	 */
	static SamsungRoamingPolicy getInstance(Object samsung)
	{
		// Only the first call's argument is used; later calls return that instance unchanged, even
		// if it is unsupported.
		if (mInstance == null)
		{
			mInstance = new SamsungRoamingPolicy(samsung);
		}
		
		return mInstance;
	}
	
	/**
	 * Sets/unsets the data roaming policy
	 * 
	 * @param flag
	 */
	public void setRoamingData(boolean flag)
	{
		// Call isSupported() first; with no policy, mPolicyInstance is null and this throws. Only
		// IOException is caught, so other exceptions from the call reach the caller.
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setRoamingData", new Class[]{boolean.class});

		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, flag);
		}
		catch (IOException e) 
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Sets/unsets the data sync roaming policy
	 * 
	 * @param flag
	 */
	public void setRoamingSync(boolean flag)
	{
		// Same precondition and exception handling as setRoamingData.
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setRoamingSync", new Class[]{boolean.class});

		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, flag);
		}
		catch (IOException e) 
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}
	
	/**
	 * Sets/unsets the data push roaming policy
	 * 
	 * @param flag
	 */
	public void setRoamingPush(boolean flag)
	{
		// Same precondition and exception handling as setRoamingData.
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setRoamingPush", new Class[]{boolean.class});

		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, flag);
		}
		catch (IOException e) 
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}
	}

	/**
	 * Check if the data sync roaming policy is enabled
	 * 
	 * @return true if roaming sync policy is enabled
	 */
	public boolean isRoamingSyncEnabled()
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "isRoamingSyncEnabled", (Class<?>[])null);
		// false covers both a disabled policy and an IOException. A null result throws
		// NullPointerException to the caller, since only IOException is caught.
		boolean bRetVal = false;
		
		try 
		{
			bRetVal = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, m).toString());
		}
		catch (IOException e) 
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

		return bRetVal;
	}
	
	/**
	 * Check if the data push roaming policy is enabled
	 * 
	 * @return true if roaming push policy is enabled
	 */
	public boolean isRoamingPushEnabled()
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "isRoamingPushEnabled", (Class<?>[])null);
		// Same failure rules as isRoamingSyncEnabled.
		boolean bRetVal = false;
		
		try 
		{
			bRetVal = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, m).toString());
		}
		catch (IOException e) 
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

		return bRetVal;
	}
	
	/**
	 * Check if the data roaming policy is enabled
	 * 
	 * @return true if roaming policy is enabled
	 */
	public boolean isRoamingDataEnabled()
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "isRoamingDataEnabled", (Class<?>[])null);
		// Same failure rules as isRoamingSyncEnabled.
		boolean bRetVal = false;
		
		try 
		{
			bRetVal = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, m).toString());
		}
		catch (IOException e) 
		{
			ALog.e(TAG, "IOException: " + e.getMessage());
		}

		return bRetVal;
	}
	
	
}
