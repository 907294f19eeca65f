/*
 * Copies the fields of a managed-application record into public fields by reflection, with the
 * base constructor calling initField for each declared field. The inventory scanner reads these
 * values to emit one entry per managed application.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

public class SamsungManagedAppInfo extends SamsungInfoBase
{
    /**
     * These fields have no initializers because they are filled inside the superclass constructor;
     * an initializer would reset them afterwards.
     */
    public String mAppPkg;
    public int    mAppInstallCount;
    public int    mAppUninstallCount;
    public int    mAppDisabled;
    public int    mAppInstallationDisabled;
    public int    mAppUninstallationDisabled;
    
    public SamsungManagedAppInfo(Object sManagedAppInfo)
    {
        super(sManagedAppInfo, "android.app.enterprise.ManagedAppInfo");
    }

    protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException
    {
    	String strFieldName = field.getName();
    	// Names match case-insensitively. CREATOR is skipped, and any other name throws
    	// UnknownFieldException, which the base class logs.
    	if (strFieldName.equalsIgnoreCase("mAppPkg"))
    	    mAppPkg = getString(field);
    	else if (strFieldName.equalsIgnoreCase("mAppInstallCount"))
    	    mAppInstallCount = field.getInt(mInstance);
    	else if (strFieldName.equalsIgnoreCase("mAppUninstallCount"))
    	    mAppUninstallCount = field.getInt(mInstance);
    	else if (strFieldName.equalsIgnoreCase("mAppDisabled"))
    	    mAppDisabled = field.getInt(mInstance);
    	else if (strFieldName.equalsIgnoreCase("mAppInstallationDisabled"))
    	    mAppInstallationDisabled = field.getInt(mInstance);
    	else if (strFieldName.equalsIgnoreCase("mAppUninstallationDisabled"))
    	    mAppUninstallationDisabled = field.getInt(mInstance);
    	else if (!strFieldName.equalsIgnoreCase("CREATOR"))
    	    throw new UnknownFieldException("Unknown field encountered in SamsungManagedAppInfo.  Name: " + field.getName());
    }
    
 }
