package com.jalmelio.client.samsung2client.samsung;

import android.content.ComponentName;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;

/**
 * A class providing access to Samsung's Password Policy Manager.
 */
@SuppressWarnings("unused")
public class SamsungPasswordPolicy extends SamsungPolicyBase
{
	/**
	 * Singleton implementation.
	 */
	private static SamsungPasswordPolicy mInstance = null;
	
	/**
	 * Singleton implementation.  Private constructor requires that
	 * the caller use SamsungPasswordPolicy.getInstance(Object) to
	 * retrieve a Samsung Password Policy object.
	 * 
	 * @param samsung can be null if SDK not supported on device.
	 */
	private SamsungPasswordPolicy(Object samsung) 
	{
		// Fetches the policy through the Samsung object's getPasswordPolicy accessor; if that
		// fails, isSupported() returns false.
		super(samsung, "getPasswordPolicy");
	}
	
	/**
	 * Static factory method
	 * 
	 * Returns the shared instance of SamsungPasswordPolicy, creating it on first use.
	 * Use isSupported() to check whether the policy is available.
	 *   
	 * @param samsung can be null if SDK is not supported.
	 * 
	 * @return the shared SamsungPasswordPolicy
	 */
	static SamsungPasswordPolicy getInstance(Object samsung)
	{
		// The argument is used only on the first call; every later call returns the instance built
		// from that first object, even if it was null and the policy is unsupported.
		if (mInstance == null)
		{
			mInstance = new SamsungPasswordPolicy(samsung);
		}
		
		return mInstance;
	}
	
	/////////////////
	// Miscellaneous.
	/////////////////
	public void reboot(String id)
	{
		// Call isSupported() first: when the policy is absent, mPolicyInstance is null and this
		// line throws NullPointerException outside the try.
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "reboot", new Class[]{String.class});
		
		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, id);
		}
		catch (Exception e) 
		{
			// Setters log and swallow every failure, so callers cannot tell whether the value was
			// applied.
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
	}

	/////////////////
	// Password Policy
	/////////////////
	/**
	 * Sets the minimum number of complex characters that must exist within the password.
	 * 
	 * @param admin
	 * @param numberOfComplexCharacters
	 */
	public void setMinPasswordComplexChars(ComponentName admin, int numberOfComplexCharacters)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setMinPasswordComplexChars", new Class[]{ComponentName.class, int.class});
		
		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, admin, numberOfComplexCharacters);
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
	}
	
	/**
	 * Gets the minimum number of complex characters that must exist within the password.
	 * 
	 * @param admin
	 * @return minimum number of complex characters, or 0 on failure
	 */
	public int getMinPasswordComplexChars(ComponentName admin)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "getMinPasswordComplexChars", new Class[]{ComponentName.class});
		// 0 is both the failure result and a possible real value; a null or non-numeric result
		// also ends up as 0 through the catch.
		int iRetVal = 0;
		
		try 
		{
			iRetVal = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, m, admin).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return iRetVal;
	}

	/////////////////
	// Password History
	/////////////////
	/**
	 * This allows setting for password history.
	 * 
	 * @param admin
	 * @param numberOfPasswordHistory Defined password history feature
	 */
	public void setPasswordHistory(ComponentName admin, int numberOfPasswordHistory)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setPasswordHistory", new Class[]{ComponentName.class, int.class});
		
		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, admin, numberOfPasswordHistory);
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
	}	
	
	/**
	 * This retrieves the password history count.
	 * 
	 * @param admin
	 * @return password history count, or 0 on failure
	 */
	public int getPasswordHistory(ComponentName admin)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "getPasswordHistory", new Class[]{ComponentName.class});
		// Same failure rule as getMinPasswordComplexChars: any exception yields 0.
		int iRetVal = 0;
		
		try 
		{
			iRetVal = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, m, admin).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return iRetVal;
	}
	
	/////////////////
	// Password Expiration
	/////////////////
	/**
	 * This allows setting for the password expiration timeout.
	 * 
	 * @param admin
	 * @param expirationTimeout The password expiration timeout to set
	 */
	public void setPasswordExpires(ComponentName admin, int expirationTimeout)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setPasswordExpires", new Class[]{ComponentName.class, int.class});
		
		try 
		{
			AMethod.invokeMethod(mPolicyInstance, m, admin, expirationTimeout);
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
	}
	
	/**
	 * This allows getting the password expiration timeout.
	 * 
	 * @param admin
	 * @return the password expiration timeout, or 0 on failure
	 */
	public int getPasswordExpires(ComponentName admin)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "getPasswordExpires", new Class[]{ComponentName.class});
		// Same failure rule as getMinPasswordComplexChars: any exception yields 0.
		int iRetVal = 0;
		
		try 
		{
			iRetVal = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, m, admin).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return iRetVal;
	}
	
	/////////////////
	// Password Change Timeout
	/////////////////
	/**
	 * This allows setting for the password change timeout value.
	 * 
	 * @param timeout
	 * @return If true, password change timeout value was set; otherwise, false.
	 */
	public boolean setPasswordChangeTimeout(int timeout)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setPasswordChangeTimeout", new Class[]{int.class});
		boolean bRetVal = false;
		
		try 
		{
			// parseBoolean gives true only for the text "true" in any case; any other result, and
			// any exception, yields false.
			bRetVal = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, m, timeout).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return bRetVal;
	}

	/**
	 * This allows getting the password change timeout value.
	 * 
	 * @return Change timeout value, or 0 on failure.
	 */
	public int getPasswordChangeTimeout()
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "getPasswordChangeTimeout", (Class<?>[])null);
		int iRetVal = 0;
		
		try 
		{
			iRetVal = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, m).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return iRetVal;		
	}

	public boolean enforcePwdChange()
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "enforcePwdChange", (Class<?>[])null);
		boolean bRetVal = false;
		
		try 
		{
			Object retVal = AMethod.invokeMethod(mPolicyInstance, m);
			// A null result yields false directly instead of through the NullPointerException path
			// the other getters rely on.
			if (retVal != null)
			{
				bRetVal = Boolean.parseBoolean(retVal.toString());
			}
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return bRetVal;			
	}
	
	/////////////////
	// Password Lock Delay
	/////////////////
	/**
	 * Sets the password lock delay.
	 * 
	 * @param time
	 * @return If true, the set was successful; otherwise, false.
	 */
	public boolean setPasswordLockDelay(int time)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setPasswordLockDelay", new Class[]{int.class});
		boolean bRetVal = false;
		
		try 
		{
			bRetVal = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, m, time).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return bRetVal;
	}
	
	/**
	 * This method retrieves the password lock delay. 
	 * 
	 * @return lock delay, or 0 on failure
	 */
	public int getPasswordLockDelay()
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "getPasswordLockDelay", (Class<?>[])null);
		int retVal = 0;
		
		try 
		{
			retVal = Integer.parseInt(AMethod.invokeMethod(mPolicyInstance, m).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return retVal;
	}
	
	/////////////////
	// Password Pattern Restrictions
	////////////////
	/**
	 * This allows setting for the security policy that the user should adhere to, when forming a 
	 * password.
	 * 
	 * @param restrictionsList Sequence of policies that define password restrictions
	 * @return If true, the set was successful; otherwise, false.
	 */
	public boolean setRequiredPasswordPattern(String restrictionsList)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "setRequiredPasswordPattern", new Class[]{String.class});
		// A false return covers both a rejected pattern and a failed call.
		boolean bRetVal = false;
		
		try 
		{
			bRetVal = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, m, restrictionsList).toString());
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return bRetVal;
	}
	

	/**
	 * This allows getting for the security policy that the user should adhere to, when forming a 
	 * password.
	 * 
	 * @param anyAdmin passed through to the Samsung policy
	 * @return list of password restrictions, or null if none or on failure
	 */
	public String getRequiredPwdPatternRestrictions(boolean anyAdmin)
	{
		Method m = AMethod.getMethod(mPolicyInstance.getClass(), "getRequiredPwdPatternRestrictions", new Class[]{boolean.class});
		// null here means either no restrictions or a failed call; the two cannot be told apart.
		String strRetVal = null;
		
		try 
		{
			Object retVal = AMethod.invokeMethod(mPolicyInstance, m, anyAdmin);
			if (retVal != null)
			{
				strRetVal = retVal.toString();
			}
		}
		catch (Exception e) 
		{
			ALog.e(TAG, "Exception: " + e.getMessage());
		}		
		
		return strRetVal;
	}


}
