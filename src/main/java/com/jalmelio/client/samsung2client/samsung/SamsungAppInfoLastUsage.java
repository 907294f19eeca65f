package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

/**
 * Mirrors the platform AppInfoLastUsage object by copying its fields into the public members
 * below.
 */
public class SamsungAppInfoLastUsage extends SamsungInfoBase {
	
	/**
	 * Number of times the app was launched in the last month
	 */
	public int mLaunchCountPerMonth; 
	/**
	 * When the app was last used
	 */
	public long mLastAppUsage; 
	/**
	 * The last time when the app was launched
	 */
	public long mLastLaunchTime;
	
	public SamsungAppInfoLastUsage(Object managedAppInfoLastUsage){
		// The second argument is the fully-qualified name of the class the wrapped object is
		// expected to be.
		super(managedAppInfoLastUsage, "android.app.enterprise.AppInfoLastUsage");
	}
	
	@Override
	protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException {
		
		String strFieldName = field.getName();
		// Field names match case-insensitively. CREATOR is accepted and skipped. Any other name
		// throws, so a new field on the wrapped class needs its own branch here.
		if(strFieldName.equalsIgnoreCase("mLaunchCountPerMonth")) {
			mLaunchCountPerMonth = field.getInt(mInstance);
		} else if(strFieldName.equalsIgnoreCase("mLastAppUsage")) {
			mLastAppUsage = field.getLong(mInstance);
		} else if(strFieldName.equalsIgnoreCase("mLastLaunchTime")) {
			mLastLaunchTime = field.getLong(mInstance);
		} else if(strFieldName.equalsIgnoreCase("CREATOR")) {
			// do nothing
		} else {
			throw new UnknownFieldException("Unknown field encountered in SamsungAppInfoLastUsage.  Name: " + field.getName());
		}
	}
}
