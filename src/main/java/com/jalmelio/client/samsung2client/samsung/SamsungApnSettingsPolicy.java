/*
 * Calls the platform APN settings policy by reflection and converts its results into Java values
 * and SamsungApnSettings wrappers. One instance is made on the first getInstance call, and the
 * base class is given the method name getApnSettingsPolicy. Each method looks up the platform
 * method by name and parameter types on mPolicyInstance, invokes it, and turns the result into a
 * number, a boolean or a wrapper. Any exception is logged and a default is returned instead: -1,
 * false, an empty list or null.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SamsungApnSettingsPolicy extends SamsungPolicyBase
{
	private static final String CLASS_TAG = "Samsung";
	private static SamsungApnSettingsPolicy mInstance = null;
	
	private SamsungApnSettingsPolicy(Object o)
	{
		super(o, "getApnSettingsPolicy");
	}
	
	
	/**
	 * Creates the single instance lazily; the argument only matters on the first call, and later
	 * calls return that first instance whatever they pass.
	 */
	static SamsungApnSettingsPolicy getInstance(Object o)
	{
		if (mInstance == null)
			mInstance = new SamsungApnSettingsPolicy(o);

		return mInstance;
	}	
	
	
	public long createApnSettings(SamsungApnSettings apn)
	{
		// retrieve and invoke the desired method
		Method createApnSettings = AMethod.getMethod(mPolicyInstance.getClass(), "createApnSettings", 
												new Class[] {SamsungApnSettings.getClazz()});

		long id = -1;
		
		try
		{
			// The result is converted through its text: a returned Long 7 becomes "7" and then 7.
			// A null result makes toString() throw, which the catch turns into the -1 default.
			id = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, createApnSettings, apn.getInstance()).toString());
		}
		
		catch(Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}
		
		return id;
	}

	
	public boolean deleteApn(long apnId)
	{
		Method deleteApn = AMethod.getMethod(mPolicyInstance.getClass(), "deleteApn", 
												new Class[] {long.class});
		
		boolean bDeleteApn = false;

		try
		{
			// Boolean.parseBoolean gives true only for the text "true" in any case, so any other
			// result, or a null that throws in toString(), yields false.
			bDeleteApn = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, deleteApn, apnId).toString());
		}
		
		catch(Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}
		
		return bDeleteApn;
	}

	
	public boolean updateApnSettings(SamsungApnSettings apn)
	{
		Method updateApnSettings = AMethod.getMethod(mPolicyInstance.getClass(), "updateApnSettings", 
				new Class[] {SamsungApnSettings.getClazz()});
		
		boolean bUpdateApnSettings = false;
		
		try
		{
			bUpdateApnSettings = 
								Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, updateApnSettings, apn.getInstance()).toString());
		}
		
		catch(Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}

		return bUpdateApnSettings;
	}
	
	
	public List<SamsungApnSettings> getApnList()
	{
		Method getApnList = AMethod.getMethod(mPolicyInstance.getClass(), "getApnList", (Class[])null);
		List<SamsungApnSettings> list = new ArrayList<SamsungApnSettings>();
		
		try
		{
			Object o = AMethod.invokeMethod(mPolicyInstance, getApnList);
			if (o != null)
			{
				 // Unchecked cast: a result that is not a List throws ClassCastException and the
				 // method returns the empty list; an exception partway through the loop returns
				 // the elements wrapped so far.
				 List<Object> oo = (List<Object>)o;
				
				for (int i = 0; i < oo.size(); i++)
				{
					list.add(new SamsungApnSettings(oo.get(i)));
				}
			}
		}
		
		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}
		
		return list;
	}
	
	
	public SamsungApnSettings getApnSettings(long apnId)
	{
		Method getApnSettings = AMethod.getMethod(mPolicyInstance.getClass(), "getApnSettings", 
				new Class[] {long.class});
		
		SamsungApnSettings apnSettings = null;
		
		try
		{
			Object o = AMethod.invokeMethod(mPolicyInstance, getApnSettings, apnId);
			if (o != null)
				apnSettings = new SamsungApnSettings(o);
		}
		
		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}
		
		return apnSettings;
	}

	
	public SamsungApnSettings getPreferredApnSettings()
	{
		Method getPreferredApnSettings = AMethod.getMethod(mPolicyInstance.getClass(), "getPreferredApnSettings", (Class[])null);
		
		SamsungApnSettings apnSettings = null;
		
		try
		{
			Object o = AMethod.invokeMethod(mPolicyInstance, getPreferredApnSettings);
			if (o != null)
				apnSettings = new SamsungApnSettings(o);
		}
		
		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}
		
		return apnSettings;
	}

	
	public boolean setPreferredApn(long apnId)
	{
		Method setPreferredApn = AMethod.getMethod(mPolicyInstance.getClass(), "setPreferredApn", 
				new Class[] {long.class});
		
		boolean bPreferredApn = false;

		try
		{
			bPreferredApn = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setPreferredApn, apnId).toString());
		}
		
		catch (Exception e)
		{
			ALog.e(CLASS_TAG, "Exception: " + e.getMessage());
		}

		return bPreferredApn;
	}	
}
