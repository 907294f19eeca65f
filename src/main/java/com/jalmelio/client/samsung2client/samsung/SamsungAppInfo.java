/*
 * Wraps a platform android.app.enterprise.AppInfo object and exposes its package name and usage
 * value as public fields.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

public class SamsungAppInfo extends SamsungInfoBase
{
	public String mPackageName;
	public double mUsage;
	
	public SamsungAppInfo(Object appInfo) 
	{
		super(appInfo, "android.app.enterprise.AppInfo");
	}


	/**
	 * Copies mPackageName through getString and mUsage with getDouble, matching names without
	 * case; CREATOR is skipped and any other field throws UnknownFieldException.
	 */
	@Override
	protected void initField(Field field)
	    throws IllegalArgumentException, IllegalAccessException, UnknownFieldException
	{
		String strFieldName = field.getName();

		if (strFieldName.equalsIgnoreCase("mPackageName"))
			mPackageName = getString(field);

		else if (strFieldName.equalsIgnoreCase("mUsage"))
			mUsage = field.getDouble(mInstance);

		// handle cases where the field is parcelable creator
		else if (strFieldName.equalsIgnoreCase("CREATOR"))
			; // do nothing

		else
			throw new UnknownFieldException("Unknown field encountered in SamsungAppInfo.  Name: " + field.getName());
	}
}
