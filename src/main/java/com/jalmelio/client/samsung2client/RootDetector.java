/*
 * Decides whether the device is rooted and records the answer in ClientProperties. isRooted skips
 * every check on an emulator, detected by a network operator name of "Android". Otherwise it
 * returns true if an installed app's path contains "superuser.apk", if any of four fixed paths
 * exists, or if launching "su -c ls" does not throw. setRootStatus stores the result and resets
 * "platform_listing_rev" to "0" when it changes. getRootStatus reads the last stored value.
 */
package com.jalmelio.client.samsung2client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.core.ClientProperties;

import java.io.File;
import java.util.List;

public class RootDetector
{	
	private static final String PREF_NAME = "device_rooted";
    
    /**
     * Private constructor; only the static methods are used.
     */
    private RootDetector()
    {

    }
    
    /**
     * Returns false when no TelephonyManager is available, so that device is treated as a real
     * one.
     */
    public static boolean isEmulator(Context context)
    {
        boolean isEmulator = false;
        
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        if (tm != null)
        {
        	// The emulator reports "Android" as its network operator
        	String networkOperator = tm.getNetworkOperatorName();
        	isEmulator = "Android".equals(networkOperator);
        }

        return isEmulator;
    }
    
    public static boolean isRooted(Context context)
    {
        boolean retval = false;
        
        // On an emulator retval stays false, and that false is still stored below.
        if(!isEmulator(context))
		{
        	if(checkInstalledPackageName(context, "superuser.apk"))
        	{
        		retval = true;
        	}
        	
        	if( checkFileExists(context, "/system/xbin/su") 
				|| checkFileExists(context, "/system/bin/su") 
				|| checkFileExists(context, "/system/app/Superuser.apk")
				|| checkFileExists(context, "/data/local/tmp/psneuter"))
        	{
        		retval = true;
	        }
	        
	        // The shell probe runs only when the package and file checks found nothing. exec
	        // returns once the process starts, and an IOException, as when no su binary can be
	        // run, leaves the result false.
	        if(!retval)
	        {
	        	retval = false;
	        	try
	        	{
	        		Runtime.getRuntime().exec("su -c ls");
	 	        	retval = true;
	        	}
	        	catch (Exception e) {}
	        }
		}
        
        // Save the rooted status. This also tests if we need to update the 
        // platform listings
        setRootStatus(context, retval);
        
        return retval;
    }
    
    /**
     * Default !status makes the first call count as a change. For example, a first call with true
     * reads false, differs, and resets the revision.
     */
    private static void setRootStatus(Context context, boolean status)
    {
         // Write the rooted status to the preferences
        ClientProperties.Initialize(context);
    	boolean currentStatus = ClientProperties.get(PREF_NAME, !status);
    	ClientProperties.set(PREF_NAME, status);

    	// Reset the platform listing revision when the status changed
    	if (currentStatus != status)
    	{
    		ClientProperties.set("platform_listing_rev", Integer.toString(0));
    	}
    }

    /**
     * Reads the stored value without running any checks; false if isRooted has never stored one.
     */
    public static boolean getRootStatus(Context context)
    {
    	ClientProperties.Initialize(context);
    	return ClientProperties.get(PREF_NAME, false);
    }
    
    /**
     * Any exception while checking, such as a SecurityException, is treated as the file being
     * absent.
     */
    private static boolean checkFileExists(Context context, String Name)
    {
        boolean retval = false;
        try
        {   
            File file = new File(Name);
            
            retval = file.exists();
        }
        catch (Exception e)
        {

        }
        return retval;
    }
    
    /**
     * Case-insensitive substring match on each app's publicSourceDir, so "superuser.apk" also
     * matches a path ending in "Superuser.apk". A null or empty name returns false before the
     * loop, since an empty string would match every path.
     */
    private static boolean checkInstalledPackageName(Context context, String Name)
    {
        PackageManager pkMan = context.getPackageManager();
        
        // Check we have a Package Manager and package name
        if (  (pkMan == null)
            ||(Name == null)
            ||(Name.length() == 0) )
        	return false;
        
        boolean retval = false;
        
        List<ApplicationInfo> appList =  pkMan.getInstalledApplications(0);
        for(int i=0; i<appList.size(); i++) 
        {
        	ApplicationInfo appinfo = appList.get(i);
        	if (appinfo.publicSourceDir.toLowerCase().contains(Name.toLowerCase()) )
        	{
        		retval = true;
        		break;
        	}
        }
        
        return retval; 
    } 
}
