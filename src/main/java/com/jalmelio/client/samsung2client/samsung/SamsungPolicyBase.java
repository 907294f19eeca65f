package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

/**
 * Base class for all Samsung policies.
 */
public class SamsungPolicyBase
{
	public static final String EDM_QUALIFIED_CLASS_NAME = "android.app.enterprise.EnterpriseDeviceManager";
	protected static final String TAG = "Samsung";
	protected Object mPolicyInstance = null;
	
	public SamsungPolicyBase(Object samsungInstance, String accessorMethodName)
	{
		try
		{
			ClassLoader cl = ClassLoader.getSystemClassLoader();
			
			//Fails with ClassNotFoundException if the Samsung SDK is not present.
			cl.loadClass(EDM_QUALIFIED_CLASS_NAME);

			//Retrieve the policy object through its accessor on the Samsung instance.
			Method m = AMethod.getMethod(samsungInstance.getClass(), accessorMethodName, (Class<?>[])null);
			// Only IOException from the call is handled here. A null samsungInstance fails earlier
			// at getClass() and is caught below, leaving mPolicyInstance null.
			try 
			{
				mPolicyInstance = AMethod.invokeMethod(samsungInstance, m);
			}
			catch (IOException e) 
			{
				ALog.e(TAG, "IOException: " + e.getMessage());
			}
		}
		catch (ClassNotFoundException e)
		{
			ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());
		}
		catch (NullPointerException e)
		{
			ALog.e(TAG, "NullPointerException: " + e.getMessage());
		}
	}

	public boolean isSupported()
	{
		// False if the SDK class is missing, samsungInstance was null, or the accessor failed or
		// returned null.
		return (mPolicyInstance != null);
	}
}
