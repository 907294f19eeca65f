/*
 * Applies a parsed device configuration to an LG device by reading keys from the inherited
 * single-value table (hashMap, through pullFromHash) and list table (hashCombo, through
 * pullFromCombo) and passing each value to one of seven policy helpers. The helpers are built once
 * in the constructor around one shared Context. setConfiguration applies every known key in a
 * fixed order, and postParseProcessing separately handles the application wipe and install list.
 * The installation mode section must run before the black and white list sections, because it sets
 * the bUseWhiteList flag that decides which of the two runs. Most list entries are parsed inside
 * their own try, so a malformed entry is logged and skipped, while any exception outside those
 * blocks ends the whole run.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.Context;

import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.certificates.PrivateCertificate;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A class to set LG device configurations
 *
 */
public class LGConfig extends ReadConfigFile
{
	/**
	 * Tag passed to every ALog call in this class.
	 */
	private static final String TAG = "LG";
	
	// for white list and black list algorithm 
	private boolean bUseWhiteList = true;
	
	/**
	 * The policy helpers below are all created in the constructor from the same Context and reused
	 * by every call. setConfiguration sends each configuration key to one of them.
	 */
	private LGDevicePolicy LGDP = null;
	private LGRestrictionPolicy LGRP = null;
	private LGApplicationPolicy LGAP = null;
	private LGEmailPolicy LGEP = null;
	private LGVPNPolicy LGVPNP = null;
	private LGCertificatePolicy LGCP = null;
	private LGLocationPolicy LGLP = null;

	 /**
	  * Kept for the objects that setConfiguration creates per entry: the SCEP CertificatesAPI and
	  * the email and Exchange account helpers.
	  */
	 private Context mContext = null;

	/**
	 * Constructor for LGConfig class
	 * @param file	the configuration file
	 * @param context	the context passed to the policy classes
	 */
	public LGConfig(String file, Context context) {
		// The file name goes to the base class, which provides the hashMap and hashCombo tables
		// read by the methods below.
		super(file);
		mContext = context;
		
		// The helpers are created eagerly, so later sections call them without null checks.
		LGDP = new LGDevicePolicy(mContext);
		LGRP = new LGRestrictionPolicy(mContext);
		LGAP = new LGApplicationPolicy(mContext);
		LGEP = new LGEmailPolicy(mContext);
		LGVPNP = new LGVPNPolicy(mContext);
		LGCP = new LGCertificatePolicy(mContext);
		LGLP = new LGLocationPolicy(mContext);
	}
	
	/**
	 * Runs every entry of the wipe/install list and needs nothing else from setConfiguration.
	 */
	public void postParseProcessing()
	{

    	if(hashCombo.containsKey("LG.LGApplicationCategory.LGWipeInstallPolicy"))
    	{
    		ArrayList<String> valList = this.pullFromCombo("LG.LGApplicationCategory.LGWipeInstallPolicy");
    		for(int j = 0; j < valList.size(); j++)
    		{
    			String s = valList.get(j);
				try
				{
					// Entry format: action, path, package name
					String packageName = null;
					String whatToDo = null;
					String path = null;
					// Fields are split on commas. The action field is not trimmed, so
					// "wipeappdata" with a space before it matches no branch and the entry does
					// nothing. String.split drops trailing empty fields, so "uninstallapp," yields
					// one element and the read of index 1 throws.
					String[] wipeInstallPolicy = s.split(",");
					whatToDo = wipeInstallPolicy[0];
					path = wipeInstallPolicy[1].trim();
					// A non-empty path means the package name stays null and index 2 is never
					// read. For example, "installapp,/sdcard/a.apk" gives path "/sdcard/a.apk" and
					// installs from it, while "wipeappdata,,com.example.app" gives an empty path
					// and packageName "com.example.app". Wipe and uninstall actions therefore
					// receive null unless the path field is empty.
					if (path.length() != 0)
					{
						packageName = null;
					}
					else
					{	
						packageName = wipeInstallPolicy[2].trim();
					}
					
					// Actions are matched case-insensitively, and an action that matches none of
					// the five names is ignored without logging.
					if(whatToDo.equalsIgnoreCase("wipeappdata"))
					{
						LGAP.wipeApplicationData(packageName);
					}
					else if(whatToDo.equalsIgnoreCase("wipeappcache"))
					{
						LGAP.wipeApplicationCache(packageName);
					}
					else if(whatToDo.equalsIgnoreCase("wipeappdefault"))
					{
						LGAP.wipeApplicationDefault(packageName);
					}
					else if(whatToDo.equalsIgnoreCase("installapp"))
					{
						LGAP.installApplication(path);
					}
					else if(whatToDo.equalsIgnoreCase("uninstallapp"))
					{
						LGAP.uninstallApplication(packageName);
					}

				}
				catch (ArrayIndexOutOfBoundsException e)
				{
					// Reached when an entry has too few fields. The entry is logged and the loop
					// moves on to the next one.
					ALog.e(TAG, "Exception: " + e.getMessage());
				}
				catch (Exception e)
				{
					// Catches anything the policy calls throw, so one failing entry does not stop
					// the rest of the list.
					ALog.e(TAG, "Exception: " + e.getMessage());
				}
    		}

    	}
		
	}
	
	/**
	 * Returns a boolean representation for a string.  Yes, no, enabled,
	 * disabled, true and false are all valid.  Case insensitive.
	 * 
	 * @param text	The text to convert
	 * @return	A boolean representation of the text or throw an error
	 * @throws Exception when the string cannot be converted to boolean
	 */
	public static boolean parseBoolean(String text) throws Exception{
		// Accepts six words, ignoring case. "Yes" and "enabled" give true, "no" and "disabled"
		// give false, and "1" or an empty string throws. A null argument fails with
		// NullPointerException at the first equalsIgnoreCase call.
		boolean retVal;
		
		if(text.equalsIgnoreCase("enabled") ||
		   text.equalsIgnoreCase("yes")) retVal = true;
		else if(text.equalsIgnoreCase("disabled") ||
				text.equalsIgnoreCase("no")) retVal = false;
		else if(text.equalsIgnoreCase("true") ||
				text.equalsIgnoreCase("false")) {
			// This branch is reached only for "true" or "false" in any case, so
			// Boolean.parseBoolean returns exactly the matching value.
			retVal = Boolean.parseBoolean(text);
		}
		else throw new Exception("Cannot convert to boolean:" + text);
		
		return retVal;
	}
	
	/**
	 * Applies the parsed configuration to the device.
	 */
	@Override
	public void setConfiguration() {
		// One list variable is reused by every multi-value section below.
		ArrayList<String> valList;
        // Per-entry failures are caught inside each section. An exception raised outside those
        // blocks, such as a bad Bluetooth number or an error from a VPN or account parse, lands in
        // the final catch and skips every section after it.
        try
        {
	        /** 
	    	 * Retrieve all values from the configuration items
	    	 */

			/*
	    	 * Application Installation Mode ("block" = white list, otherwise black list)
	    	 * White list mode disallows installation, black list mode allows it.
	    	 */
	        if(hashMap.containsKey("LG.LGApplicationCategory.ApplicationInstallationMode")) {
	            String value = pullFromHash("LG.LGApplicationCategory.ApplicationInstallationMode");    
	            
	            // "block", in any case, selects white list mode and forbids installs. Any other
	            // value, including an empty one, selects black list mode and allows installs.
	            if (value.equalsIgnoreCase("block")) // Set to whitelist
	            {
	            	bUseWhiteList = true;
	            	LGAP.setAllowInstallApplication(false);
	            }
	            else // Set to blacklist
	            {
	            	bUseWhiteList = false;
	            	LGAP.setAllowInstallApplication(true);
	            }

	            // The mode value is logged only after both the install policy call and the flag
	            // update have been made.
	            ALog.i(TAG, "ApplicationInstallationMode value: " + value);
	        }
	        
	        if(hashCombo.containsKey("LG.LGApplicationCategory.LGAppPermissionsPolicy")) {
	        	// Each entry has the form "package,run,uninstall". For example,
	        	// "com.example.app,Allow,Disallow" gives run 1 and uninstall 2. Only the package
	        	// name is trimmed, so " Allow" matches no word and leaves 0.
	        	valList = this.pullFromCombo("LG.LGApplicationCategory.LGAppPermissionsPolicy");

	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);

	        		try
	    			{
	        			// Entry format: package name, run permission, uninstall permission
	    				String packageName = null;
	    				int uninstallPermission = 0;
	    				int runPermission = 0;
	    				String runPermissionText = null;
	    				String uninstallPermissionText = null;
	    				String[] appPermissionsPolicy = value.split(",");
	    				packageName = appPermissionsPolicy[0].trim();
	    				runPermissionText = appPermissionsPolicy[1];
	    				uninstallPermissionText = appPermissionsPolicy[2];
	    				
	    				// A word other than Default, Allow or Disallow leaves the value at 0, the
	    				// same result as Default.
	    				if (uninstallPermissionText.equalsIgnoreCase("Default"))
	    				{
	    					uninstallPermission = 0;
	    				}
	    				else if (uninstallPermissionText.equalsIgnoreCase("Allow"))
	    				{
	    					uninstallPermission = 1;
	    				}
	    				else if (uninstallPermissionText.equalsIgnoreCase("Disallow"))
	    				{
	    					uninstallPermission = 2;
	    				}
	    				if (runPermissionText.equalsIgnoreCase("Default"))
	    				{
	    					runPermission = 0;
	    				}
	    				else if (runPermissionText.equalsIgnoreCase("Allow"))
	    				{
	    					runPermission = 1;
	    				}
	    				else if (runPermissionText.equalsIgnoreCase("Disallow"))
	    				{
	    					runPermission = 2;
	    				}

	    				// Both calls are always made for a parsed entry, so an unrecognized word
	    				// still sends 0.
	    				LGAP.setAllowUninstallSpecificApplication(packageName, uninstallPermission);
	    				LGAP.setAllowRunSpecificApplication(packageName, runPermission);
	    			}
	    			catch (ArrayIndexOutOfBoundsException e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}
	    			catch (Exception e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}

	        	}
	        }
	        
	        /** 
			 * Add to or remove from the black or white list.  Each entry has the form
			 * "add,package" or "delete,package".
			 */
        	
	        if(hashCombo.containsKey("LG.LGApplicationCategory.LGBlackListPolicy") && !bUseWhiteList)
	        {
	        	// Reached only in black list mode, meaning a mode value other than "block" was
	        	// applied in this call or an earlier one.
	        	valList = this.pullFromCombo("LG.LGApplicationCategory.LGBlackListPolicy");

	        	for(int j = 0; j < valList.size(); j++) 
	        	{
	        		String value = valList.get(j);
	        		try
	    			{
	        			// Entry format: action, package name
	    				String packageName = null;
	    				String whatToDo = null;
	    				String[] installRemoveBlackListPolicy = value.split(",");
	    				// For "add, com.example.app" the action is "add" and the package is
	    				// trimmed to "com.example.app". The action is not trimmed, and unknown
	    				// actions are ignored.
	    				whatToDo = installRemoveBlackListPolicy[0];
	    				packageName = installRemoveBlackListPolicy[1].trim();
	    				
	    				if(whatToDo.equalsIgnoreCase("add"))
	    				{
	    					LGAP.addOrRemoveFromBlacklist(packageName, true);
	    				}
	    				else if(whatToDo.equalsIgnoreCase("delete"))
	    				{
	    					LGAP.addOrRemoveFromBlacklist(packageName, false);
	    				}
	    			}
	    			catch (ArrayIndexOutOfBoundsException e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}
	    			catch (Exception e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}
	        	}
	        }
	        
	        if(hashCombo.containsKey("LG.LGApplicationCategory.LGWhiteListPolicy") && bUseWhiteList)
	        {
	        	// Reached only in white list mode, which is also the state when no mode key has
	        	// ever been seen.
	        	valList = this.pullFromCombo("LG.LGApplicationCategory.LGWhiteListPolicy");

	        	for(int j = 0; j < valList.size(); j++) 
	        	{
	        		String value = valList.get(j);
	        		try
	    			{
	        			// Entry format: action, package name
	    				String packageName = null;
	    				String whatToDo = null;
	    				String[] installRemoveWhiteListPolicy = value.split(",");
	    				// The entry format and action matching are the same as for the black list
	    				// section, but the white list is updated instead.
	    				whatToDo = installRemoveWhiteListPolicy[0];
	    				packageName = installRemoveWhiteListPolicy[1].trim();
	    				
	    				if(whatToDo.equalsIgnoreCase("add"))
	    				{
	    					LGAP.addOrRemoveFromWhitelist(packageName, true);
	    				}
	    				else if(whatToDo.equalsIgnoreCase("delete"))
	    				{
	    					LGAP.addOrRemoveFromWhitelist(packageName, false);
	    				}
	    			}
	    			catch (ArrayIndexOutOfBoundsException e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}	
	    			catch (Exception e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}
	        	}
	        }


	        // This section runs after the installation mode section, so when both keys are present
	        // this value replaces the install permission set there. This and the single-value
	        // switches below share one rule: only the exact string "1" enables, and anything else,
	        // such as "true", "yes" or "1 " with a trailing space, disables.
	        if(hashMap.containsKey("LG.LGRestrictionCategory.AllowInstallApplication")) {
	            String value = pullFromHash("LG.LGRestrictionCategory.AllowInstallApplication");
	            boolean bAllowInstallApplication = true;
	            
	            if (value.equals("1")) {
	            	bAllowInstallApplication = true;
	            }
	            else
	            {
	            	bAllowInstallApplication = false;
	            }

	            ALog.i(TAG, "Allow install of applications: " + bAllowInstallApplication);
	            LGAP.setAllowInstallApplication(bAllowInstallApplication);
	        }

	        if(hashMap.containsKey("LG.LGBluetoothCategory.AllowBluetooth")) {
	            String value = pullFromHash("LG.LGBluetoothCategory.AllowBluetooth");
	            
	            ALog.i(TAG, "Setting allow Bluetooth: " + value);
	            // The raw value is parsed as an integer rather than tested against "1". A
	            // non-numeric value throws NumberFormatException, which ends the whole method and
	            // skips every later section.
	            LGRP.setAllowBluetooth(Integer.parseInt(value));
	        }

	        if(hashMap.containsKey("LG.LGLocationCategory.AllowGPS"))
	        {
	        	 String value = pullFromHash("LG.LGLocationCategory.AllowGPS");
	        	 
	        	 // The raw configured value is logged before it is converted to a boolean.
	        	 ALog.i(TAG, "Setting allow GPS: " + value);
	        	 boolean bAllowGPS = false;
	        	 
	        	 if (value.equals("1")) {
	        	 	bAllowGPS = true;
	        	 }
	        	 
	        	 LGLP.setAllowGPS(bAllowGPS);
	        }
	        
	        // This location-by-wireless switch goes to the location policy and is separate from
	        // the Wi-Fi restriction applied further down.
	        if(hashMap.containsKey("LG.LGLocationCategory.AllowLocationByWireless"))
	        {
	        	 String value = pullFromHash("LG.LGLocationCategory.AllowLocationByWireless");
	        	 
	        	 ALog.i(TAG, "Setting allow location by wireless: " + value);
	        	 boolean bAllowLocationByWireless = false;
	        	 
	        	 if (value.equals("1")) {
	        		 bAllowLocationByWireless = true;
	        	 }
	        	 
	        	 LGLP.setAllowWireless(bAllowLocationByWireless);
	        }
	        
	        // Tethering is set without a log line.
	        if (hashMap.containsKey("LG.LGServiceCategory.AllowTethering")) {
	        	String value = pullFromHash("LG.LGServiceCategory.AllowTethering");
	        	
	        	if (value.equals("1")) {
	        		LGRP.setAllowTethering(true);
	        	}
	        	else {
	        		LGRP.setAllowTethering(false);
	        	}
	        }

	        // The SD card key controls the external memory slot setting.
	        if(hashMap.containsKey("LG.LGRestrictionCategory.AllowSDCard"))
	        {
	        	 String value = pullFromHash("LG.LGRestrictionCategory.AllowSDCard");
	        	 
	        	 ALog.i(TAG, "Setting allow SD card: " + value);
	        	 boolean bAllowSDCard = false;
	        	 
	        	 if (value.equals("1")) {
	        		 bAllowSDCard = true;
	        	 }
	        	 
	        	 LGRP.setAllowExternalMemorySlot(bAllowSDCard);
	        }
	        
	        if(hashMap.containsKey("LG.LGRestrictionCategory.AllowUSB"))
	        {
	        	 String value = pullFromHash("LG.LGRestrictionCategory.AllowUSB");
	        	 
	        	 ALog.i(TAG, "Setting allow USB: " + value);
	        	 boolean bAllowUSB = false;
	        	 
	        	 if (value.equals("1")) {
	        		 bAllowUSB = true;
	        	 }
	        	 
	        	 LGRP.setAllowUSB(bAllowUSB);
	        }
	        
	        // The browser switch calls the policy directly in each branch instead of using a local
	        // flag.
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowBrowser"))
	        {
	        	String value = pullFromHash("LG.LGRestrictionCategory.AllowBrowser");
	        	
	        	ALog.i(TAG, "Setting allow browser: " + value);

	        	if (value.equals("1")) {
	        		LGRP.setAllowBrowser(true);
	        	}
	        	else {
	        		LGRP.setAllowBrowser(false);
	        	}
	        	
	        }
	        
	        if(hashMap.containsKey("LG.LGRestrictionCategory.AllowScreenCapture"))
	        {
	        	 String value = pullFromHash("LG.LGRestrictionCategory.AllowScreenCapture");
	        	 
	        	 ALog.i(TAG, "Setting allow screen capture: " + value);
	        	 boolean bAllowScreenCapture = false;
	        	 
	        	 if (value.equals("1")) {
	        		 bAllowScreenCapture = true;

	        	 }
	        	 
	        	 LGRP.setAllowScreenCapture(bAllowScreenCapture);
	        }
	        
	        // The SMS value is logged after the flag is initialized but before the value is
	        // tested.
	        if(hashMap.containsKey("LG.LGRestrictionCategory.AllowSendingSMS"))
	        {
	        	 String value = pullFromHash("LG.LGRestrictionCategory.AllowSendingSMS");
	        	 
	        	 boolean bAllowSendingSMS = false;
	        	 
	        	 ALog.i(TAG, "Setting allow sending SMS: " + value);
	        	 
	        	 if (value.equals("1")) {
	        		 bAllowSendingSMS = true;
	        	 }
	        	 
	        	 LGRP.setAllowSendingSMS(bAllowSendingSMS);
	        }
	        
	        if(hashMap.containsKey("LG.LGRestrictionCategory.AllowMobileNetwork"))
	        {
	        	 String value = pullFromHash("LG.LGRestrictionCategory.AllowMobileNetwork");
	        	 
	        	 ALog.i(TAG, "Setting allow mobile network: " + value);
	        	 boolean bAllowMobileNetwork = false;
	        	 
	        	 if (value.equals("1")) {
	        		 bAllowMobileNetwork = true;
	        	 }
	        	 
	        	 LGRP.setAllowMobileNetwork(bAllowMobileNetwork);
	        }
	        
	        // Whether the device admin can be removed goes to the restriction policy like the
	        // other restriction keys.
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowRemoveDeviceAdmin")) {
        		String value = pullFromHash("LG.LGRestrictionCategory.AllowRemoveDeviceAdmin");
        		ALog.i(TAG, "Allow remove device admin: " + value);  
        		boolean bAllowRemoveDeviceAdmin = false;
        		
        		if (value.equals("1")) {
        			bAllowRemoveDeviceAdmin = true;
        		}
        		
        		LGRP.setAllowRemoveDeviceAdmin(bAllowRemoveDeviceAdmin);
	        }
	        
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowFactoryReset")) {
        		String value = pullFromHash("LG.LGRestrictionCategory.AllowFactoryReset");
        		ALog.i(TAG, "Allow factory reset: " + value);
        		boolean bAllowFactoryReset = false;
        		
        		if (value.equals("1")) {
        			bAllowFactoryReset = true;
        		}
        		
        		LGRP.setAllowFactoryReset(bAllowFactoryReset);
	        }
	        
	        // Wi-Fi is applied through the restriction policy, not the location policy.
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowWifi")) {
	        	String value = pullFromHash("LG.LGRestrictionCategory.AllowWifi");
	        	ALog.i(TAG, "Allow Wifi: " + value);
	        	boolean bAllowWifi = false;

	        	if (value.equals("1")) {
		        	bAllowWifi = true;
	        	}
	        	
	        	LGRP.setAllowWifi(bAllowWifi);
	        }
	        
	        // POP/IMAP email permission is a restriction setting; account creation is handled by
	        // the email sections at the end.
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowPOPIMAPEmail")) {
	        	String value = pullFromHash("LG.LGRestrictionCategory.AllowPOPIMAPEmail");
	        	ALog.i(TAG, "Allow POPIMAP Email: " + value);
	        	boolean bAllowPOPIMAPEmail = false;

	        	if (value.equals("1")) {
	        		bAllowPOPIMAPEmail = true;
	        	}
	        	
	        	LGRP.setAllowPOPIMAPEmail(bAllowPOPIMAPEmail);
	        }
	        
	        // Although this key is in the restriction category, it is applied through the
	        // application policy.
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowUnknownSourceInstall")) {
	            String value = pullFromHash("LG.LGRestrictionCategory.AllowUnknownSourceInstall");
	            
	            boolean bAllowUnknownSourceInstall = false;
	            if (value.equals("1")) {
	            	bAllowUnknownSourceInstall = true;
	            }

	            ALog.i(TAG, "Allow unknown source install: " + bAllowUnknownSourceInstall);
	            LGAP.setUnknownSourceInstallationPolicy(bAllowUnknownSourceInstall);
	        }
			
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowUninstallApplication")) {
	            String value = pullFromHash("LG.LGRestrictionCategory.AllowUninstallApplication");
	            
	            boolean bAllowUninstallApplication = false;
	            
	            if (value.equals("1")) {
	            	bAllowUninstallApplication = true;
	            }

	            ALog.i(TAG, "Allow uninstall of applications: " + bAllowUninstallApplication);
	            LGAP.setAllowUninstallApplication(bAllowUninstallApplication);
	        }
	        
	        // The unknown-source run key is passed to the unsigned application setting.
	        if (hashMap.containsKey("LG.LGRestrictionCategory.AllowUnknownSourceRun")) {
	            String value = pullFromHash("LG.LGRestrictionCategory.AllowUnknownSourceRun");
	            
	            boolean bAllowUnknownSourceRun = false;
	            if (value.equals("1")) {
	            	bAllowUnknownSourceRun = true;
	            }

	            ALog.i(TAG, "Allow running of unsigned applications: " + bAllowUnknownSourceRun);
	            LGAP.setAllowUnsignedApplication(bAllowUnknownSourceRun);
	        }
			
			// TRP Generate key
	        if (hashMap.containsKey("LG.LGPasswordCategory.GeneratePasswordRecoveryKey")) {
	            // This flag is not applied to any policy object here. It is only stored in
	            // ClientProperties under LG_GEN_TRP_FLAG.
	            String value = pullFromHash("LG.LGPasswordCategory.GeneratePasswordRecoveryKey");

	            ALog.i(TAG, "Generate password recovery key: " + value);
	            boolean bGenerateTRPKey = false;
	            
	            if (value.equals("1")) {
	            	bGenerateTRPKey = true;
	            }

				ClientProperties.set("LG_GEN_TRP_FLAG", bGenerateTRPKey);
	        }
			
	        // The simple password and enforced password change settings go to the device policy.
	        if (hashMap.containsKey("LG.LGPasswordCategory.AllowSimplePassword")) {
	            String value = pullFromHash("LG.LGPasswordCategory.AllowSimplePassword");
	            
	            ALog.i(TAG, "Setting allow simple password: " + value);
	            boolean bAllowSimplePassword = false;
	            
	            if (value.equals("1")) {
	            	bAllowSimplePassword = true;
	            }
	            
	            LGDP.setAllowSimplePassword(bAllowSimplePassword);
	        }

	        if (hashMap.containsKey("LG.LGPasswordCategory.EnforcePasswordChange")) {
	            String value = pullFromHash("LG.LGPasswordCategory.EnforcePasswordChange");
	            
	            ALog.i(TAG, "Setting enforce password change: " + value);
	            boolean bEnforcePasswordChange = false;
	            
	            if (value.equals("1")) {
	            	bEnforcePasswordChange = true;
	            }
	            
	            LGDP.setEnforcePasswordChange(bEnforcePasswordChange);
	        }
	        
			// Encryption
	        if (hashCombo.containsKey("LG.LGSecurityPolicy.LGEncryption"))
	        {
        		// This is a list key, but only a list with exactly one entry is applied; an empty
        		// list or one with several entries does nothing.
        		valList = this.pullFromCombo("LG.LGSecurityPolicy.LGEncryption");
        		if(valList.size() == 1) 
        		{
        			String value = valList.get(0);
                	ALog.i(TAG, "Encryption: " + value);
                	
                	int encryption = 0;
                	// Disabled maps to 0, Device to 1 and None to 4. Any other word keeps 0, the
                	// same as Disabled, and is still sent to the policy.
                	if (value.equalsIgnoreCase("Disabled"))
                	{
                		encryption = 0;
                	}
                	else if (value.equalsIgnoreCase("Device"))
                	{
                		encryption = 1;
                	}
                	else if (value.equalsIgnoreCase("None"))
                	{
                		encryption = 4;
                	}
                	
                	LGDP.setEncryptionPolicy(encryption);
        		}
	        }

	        if(hashCombo.containsKey("LG.LGSecurityPolicy.LGResetCredentials"))
	        {
        		// Only a single entry equal to exactly "1" calls resetCredentials. Any other value
        		// does nothing, and no call is made to turn the reset off.
        		valList = this.pullFromCombo("LG.LGSecurityPolicy.LGResetCredentials");
        		if(valList.size() == 1) 
        		{
        			String certBlob = valList.get(0);
                	ALog.i(TAG, "Resetting certificate credentials: " + certBlob);
        			
        			boolean bResetCredentials = false;
            		if (certBlob.equals("1")) {
            			bResetCredentials = true;
            		}
            		
            		if (bResetCredentials)
            		{
            			LGCP.resetCredentials();
            		}
        		}
	        }
	        
	        if(hashCombo.containsKey("LG.LGSecurityPolicy.LGInitializationPassword"))
	        {
        		valList = this.pullFromCombo("LG.LGSecurityPolicy.LGInitializationPassword");
        		// The single entry is passed as-is to the certificate policy initializer. Only the
        		// boolean result is logged, never the value itself.
        		if(valList.size() == 1) 
        		{
        			String certBlob = valList.get(0);
                	
        			boolean bInitializePassword = false;
        			bInitializePassword = LGCP.initialize(certBlob);
        			
                	ALog.i(TAG, "Initializing certificate keystore.  Result: " + bInitializePassword);
        		}
	        }
	        
	        if(hashCombo.containsKey("LG.LGSecurityPolicy.LGCertificateInstallPolicy")) 
	        {
	        	 // Each entry is either a SCEP request marked with "(SCEP)"
	        	 // or "alias::certificate::password"
	        	 valList = this.pullFromCombo("LG.LGSecurityPolicy.LGCertificateInstallPolicy");
	        	 for(int j = 0; j < valList.size(); j++) {
        		 
	        		 String certBlob = valList.get(j);

	        		try
	    			{
	        			if (certBlob.contains("(SCEP)"))
	        			{
	        				// The "(SCEP)" marker is removed wherever it appears, and the rest of
	        				// the string becomes the request parameter.
	        				certBlob = certBlob.replace("(SCEP)", "");
	        				
	        				// Initiate SCEP worker task//
    						CertificatesAPI cAPI = null;
         					cAPI = new CertificatesAPI();
         					cAPI.initialize(mContext);
         					// Send the params in to be handled and wait for results //
         					cAPI.execute(certBlob);
         					// The caller waits up to 10000 ms for the request. An interruption, a
         					// task failure or a timeout returns from setConfiguration, which skips
         					// the remaining certificates and every later section, including wipe,
         					// roaming, VPN and email.
         					cAPI.get(10000, TimeUnit.MILLISECONDS);
         					PrivateCertificate cert = cAPI.getCertificate();
         					
         					// Checking for success //
         					if(cert != null)
         					{	
         						// The install uses an empty alias, and the error string is built
         						// but not kept or logged.
         						LGCP.getErrorString(LGCP.installCert(cert.getCertificate(), cert.getPassword(), ""));
         					}
	        			}
	        			else if (certBlob.contains("::"))
	        			{
             				// The alias runs up to the first "::", and the rest is split at its
             				// own first "::". For example, "work::MIIC::pw" gives alias "work",
             				// certificate "MIIC" and password "pw". The password keeps any later
             				// "::". An entry with only one "::" installs nothing.
             				String alias = certBlob.substring(0, certBlob.indexOf("::"));
             				certBlob = certBlob.substring(certBlob.indexOf("::")+2);
             				if(certBlob.contains("::"))
             				{
             					String certificate = certBlob.substring(0, certBlob.indexOf("::"));
             					String certPassword = certBlob.substring(certBlob.indexOf("::")+2);
             					
             					// Install certificate into keystore
             					String error;
							 	// An empty password, as in "work::MIIC::", selects the install
							 	// overload that takes no password.
							 	if ((certPassword == null) || certPassword.isEmpty())
							 	{
								 	// The certificate text is converted to bytes with the platform
								 	// default charset.
								 	error = LGCP.getErrorString(LGCP.installCert(certificate.getBytes(), alias));
						 		}
							 	else
							 	{
								 	error = LGCP.getErrorString(LGCP.installCert(certificate.getBytes(), certPassword, alias));
							 	}

							 	ALog.i(TAG, "Installing certificate.  error: " + error);
             				}
	        			}

	    			}
	        		catch (InterruptedException ie) {
	        			// Logs only the exception message, then leaves the method. The
	        			// ExecutionException and TimeoutException handlers below do the same.
	        			ALog.e(TAG, ie.getMessage());
	        			return;
					}
					catch (ExecutionException ee) {
						ALog.e(TAG, ee.getMessage());
           				    return;
					}
					catch (TimeoutException te) {
						ALog.e(TAG, te.getMessage());
						return;
					}
	    			catch (ArrayIndexOutOfBoundsException e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}
	    			catch (Exception e)
	    			{
	    				ALog.e(TAG, "Exception: " + e.getMessage());
	    			}
	        	 }
	        }
	        
	        if(hashCombo.containsKey("LG.LGSecurityPolicy.LGCertificateUnInstallPolicy")) 
	        {
	        	 valList = this.pullFromCombo("LG.LGSecurityPolicy.LGCertificateUnInstallPolicy");
	        	 for(int j = 0; j < valList.size(); j++) {
        		 
	        		 String certEntry = valList.get(j);
	        		 boolean bUninstall = false;
	        		try
	    			{
	        			// Split the entries up based on the commas
	        			String[] xConfig = certEntry.split(",");
	        			
	        			// Check to see if the first element is null.  Shouldn't be
             			if(xConfig[0] != null && xConfig[0].length() != 0) {
             				bUninstall = LGCP.uninstallCert(xConfig[0]);
             			}
             			
             			ALog.i(TAG, "Uninstalling certificate: " + xConfig[0] + " result: " + bUninstall);

	        		}
	        		catch (ArrayIndexOutOfBoundsException e)
	        		{
	        			ALog.e(TAG, "Exception: " + e.getMessage());
	        		}
	        		catch (Exception e)
	        		{
	        			ALog.e(TAG, "Exception: " + e.getMessage());
	        		}
	        	 }
	        }

	        // Handling LG wipe
	        if(hashCombo.containsKey("LG.LGSecurityPolicy.LGWipe"))
	        {
        		valList = this.pullFromCombo("LG.LGSecurityPolicy.LGWipe");
        		// As with encryption, only a list with exactly one entry is applied.
        		if(valList.size() == 1) 
        		{
        			String lgWipe = valList.get(0);
                	ALog.i(TAG, "LG wipe: " + lgWipe);

                	int wipeFlag = 0;

                	// "0", "1" and "2" map to the same integers, and anything else maps to 0.
                	// wipeDevice is called in every case, including 0.
                	if (lgWipe.equalsIgnoreCase("0")) {
                		wipeFlag = 0;
                	}
                	else if (lgWipe.equalsIgnoreCase("1")) {
                		wipeFlag = 1;
                	}
                	else if (lgWipe.equalsIgnoreCase("2")) {
                		wipeFlag = 2;
                	}
                	
                	LGDP.wipeDevice(wipeFlag);
        		}

	        }
	        
	        // Handling allow manual sync when roaming
	        if(hashMap.containsKey("LG.LGRoamingPolicy.AllowManualSyncWhenRoaming"))
	        {
	        	String value = pullFromHash("LG.LGRoamingPolicy.AllowManualSyncWhenRoaming");	       

	        	ALog.i(TAG, "Allow manual sync when roaming: " + value);
	        	
	        	boolean bManualSyncWhenRoaming = false;
	        	
	        	if (value.equals("1")) {
	        		bManualSyncWhenRoaming = true;
	        	}
	        	
	        	// The value is inverted before it is passed on
	        	bManualSyncWhenRoaming = !bManualSyncWhenRoaming;
	        	
	        	LGEP.setManualSyncWhenRoaming(bManualSyncWhenRoaming);
	        }
	        
	        // Handling allow data roaming
	        if(hashMap.containsKey("LG.LGRoamingPolicy.AllowDataRoaming"))
	        {
	        	String value = pullFromHash("LG.LGRoamingPolicy.AllowDataRoaming");	       

	        	ALog.i(TAG, "Setting allow data roaming: " + value);
	        	
	        	boolean bAllowDataRoaming = false;
	        	
	        	if (value.equals("1")) {
	        		bAllowDataRoaming = true;
	        	}
	        	
	        	// Data roaming goes to the device policy, while manual sync goes to the email
	        	// policy.
	        	LGDP.setAllowDataRoaming(bAllowDataRoaming);
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGPPTPVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGPPTPVPN");
	        	
	        	// Each VPN entry is handed whole to its parser, and only the index is logged.
	        	// These loops have no per-entry try, so one failing entry skips the rest of the
	        	// list and every section after it.
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying PPTP VPN entry " + j);
	        		LGVPNP.parsePPTP_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGL2TPIPSECVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGL2TPIPSECVPN");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying L2TP-IPSEC VPN entry " + j);
	        		LGVPNP.parseL2TP_IPSEC_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGL2TPIPSECPSKVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGL2TPIPSECPSKVPN");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying L2TP-IPSEC-PSK VPN entry " + j);
	        		LGVPNP.parseL2TP_IPSEC_PSK_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGIPSECCRTVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGIPSECCRTVPN");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying IPSEC-CRT VPN entry " + j);
	        		LGVPNP.parseIPSEC_CRT_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGIPSECPSKVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGIPSECPSKVPN");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying IPSEC-PSK VPN entry " + j);
	        		LGVPNP.parseIPSEC_PSK_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGIPSECEAPVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGIPSECEAPVPN");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying IPSEC-EAP VPN entry " + j);
	        		LGVPNP.parseIPSEC_EAP_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGVPNCategory.LGIPECHYBRIDRSAVPN")) {
	        	valList = this.pullFromCombo("LG.LGVPNCategory.LGIPECHYBRIDRSAVPN");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String value = valList.get(j);
	        		ALog.i(TAG, "Applying IPSEC-HYBRID-RSA VPN entry " + j);
	        		LGVPNP.parseIPSEC_HYBRID_RSA_VPN(value);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGEmailCategory.LGPOPPolicy")) {
	        	valList = this.pullFromCombo("LG.LGEmailCategory.LGPOPPolicy");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String account = valList.get(j);
	        		// A new helper is created for each account string, and each string is passed
	        		// whole to the parser.
	        		LGEmailAccountHelper LGEmailAH = new LGEmailAccountHelper(mContext);
	        		LGEmailAH.parseEmailAccount(account);
	        	}
	        }
	        
	        if (hashCombo.containsKey("LG.LGExchangeCategory.LGExchangePolicy")) {
	        	valList = this.pullFromCombo("LG.LGExchangeCategory.LGExchangePolicy");
	        	
	        	for(int j = 0; j < valList.size(); j++) {
	        		String account = valList.get(j);
	        		// Exchange accounts follow the same pattern as POP accounts, and this is the
	        		// last section, so a failure here only loses the remaining accounts.
	        		LGEASAccountHelper LGEASAH = new LGEASAccountHelper(mContext);
	        		LGEASAH.parseEASAccount(account);
	        	}
	        }
        } catch (Exception e){
        	// Only the message is logged. The method returns normally and reports no failure to
        	// its caller.
        	ALog.e(TAG, "Exception: " + e.getMessage());
        }
	}
}
