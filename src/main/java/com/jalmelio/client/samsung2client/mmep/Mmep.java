/*
 * Keeps a small INI file in the app's private files directory recording whether MMEP support is
 * on, plus its target, maker, package name and version. Initialize restores exported settings,
 * asks isMmepRequired whether the device qualifies, and then either rebuilds the INI through
 * CreateIni or deletes it. getInstalledStatus looks for the package named by
 * SAMSUNG_MMEP_PACKAGE_NAME and copies its name and version into an existing INI, and getEnabled
 * reads the ENABLED key back. enableAdmin and checkForUpgrade bind an RpcClient, call the remote
 * service, then unbind. All state is held in static fields, so the class is used without
 * instances.
 */
package com.jalmelio.client.samsung2client.mmep;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.Android.SamsungMMEP.SamsungMMEP.IRpcService;
import com.Android.SamsungMMEP.SamsungMMEP.RpcClient;
import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.WinIniFile;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.sec.android.tool.pcheck.PlatformChecker;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.List;

public class Mmep {
	/**
	 * Keys of the MMEP section: CreateIni writes them, getEnabled, GetPackageName and
	 * GetPackageVersion read them, and SetPackageInfo overwrites PACKAGE and VERSION.
	 */
	public static final String MMEP_INI_NAME="mmep.ini";
	public static final String MMEP_INI_SECTION="MMEP";
	public static final String MMEP_INI_ENABLED="ENABLED";
	public static final String MMEP_INI_TARGET="TARGET";
	public static final String MMEP_INI_PACKAGE="PACKAGE";
	public static final String MMEP_INI_VERSION="VERSION";
	public static final String MMEP_INI_MAKER="MAKER";

	public static final String CLIENT_INI_SECTION="CLIENT";
	public static final String CLIENT_INI_VERSION="VERSION";
	public static final String CLIENT_INI_PACKAGE="PACKAGENAME";
	/**
	 * CreateIni writes this key under MMEP_INI_SECTION, not under CLIENT_INI_SECTION.
	 */
	public static final String CLIENT_INI_UPDATE="UNIFIEDUPDATE";	

    private static final String SAMSUNG_MMEP_PACKAGE_NAME="com.Android.SamsungMMEP";
	
	/**
	 * While this holds a non-empty path, Initialize returns at once, without importing settings or
	 * touching the INI.
	 */
	private static String apkFile;
	/**
	 * checkForUpgrade does nothing while this is null or empty.
	 */
	private static String mUpgradeAPK;
	private static String mManufacturer=Build.MANUFACTURER;
	/**
	 * Set by isMmepRequired, either from detection or from the stored SamsungTarget property.
	 * Initialize upper-cases it for the INI TARGET key.
	 */
	private static String mTarget="UNKNOWN";
	private static final String TAG="MMEP";
	
	/**
	 * Does nothing unless the package is installed; that check also refreshes the INI name and
	 * version. The admin is enabled only when the service reports it inactive. Exceptions are
	 * logged and not rethrown, so unbind is still reached.
	 */
	public static void enableAdmin(Context ctx)
	{
		if (getInstalledStatus(ctx)==false) return;
		
		ALog.i(TAG,"enableAdmin() binding");
		RpcClient rPC = new RpcClient(ctx);
		rPC.bind();
	
		try
	     {		
			IRpcService mIRpcService=RpcClient.getIRpcService();
		
			if (mIRpcService.MmepAdmin_IsAdminActive()==false)
			{				
				mIRpcService.MmepAdmin_EnableAdmin();
			}
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"enableAdmin: ",ex);
		}
		
		rPC.unbind();
	}


	public static String getUpgradeAPK() {
		return mUpgradeAPK;
	}
	public static void setUpgradeAPK(String upgradeAPK) {
		mUpgradeAPK = upgradeAPK;
	}

	
	/**
	 * Returns true only when the upgrade request call completes without throwing. The steps are:
	 * export preferences, config and policies; copy the APK; make the admin removable; drop the
	 * active admin; request the upgrade. Export and removable-admin failures are logged and
	 * skipped, but an exception in any other step ends the run with false.
	 */
	public static boolean checkForUpgrade(Context Ctx)
	{
		boolean retVal=false;
		
		if (mUpgradeAPK==null)
			return retVal;
		
		if (mUpgradeAPK.length()<=0)
			return retVal;
		
		if (getInstalledStatus(Ctx)==true)
		{
			ALog.i(TAG,"checkForUpgrade() binding");
			RpcClient rPC = new RpcClient(Ctx);
			rPC.bind();
						
			ALog.i(TAG,"Performing Jalmelio upgrade with: " + mUpgradeAPK);

			File apkFile= new File(mUpgradeAPK);
					
			// The destination keeps the name part given by parseFname and places it in an
			// MMEPUPGRADE folder under the sdcard path.
			String dest=OSFile.sdcardDirectoryPath() + File.separator + "MMEPUPGRADE" + File.separator + OSFile.parseFname(apkFile.getAbsolutePath());
		
			// If the source already is the destination (compared case-insensitively), the method
			// unbinds and returns false. No copy onto itself and no upgrade request are made.
			if (apkFile.getAbsolutePath().toLowerCase().equals(dest.toLowerCase()))
			{
				rPC.unbind();
				return retVal;
			}
			
			
			try
		     {		
				IRpcService mIRpcService=RpcClient.getIRpcService();

                try
                {
                	ALog.i(TAG,"checkForUpgrade: Dumping configuration data.");
                	
                	JalmelioUpgradeManager man = new JalmelioUpgradeManager();
                	
                	man.exportAllPreferences(Jalmelio.getAppContext());
                	man.exportAllConfigFile();
                	man.exportPolicies(Jalmelio.getAppContext());                	                	
                }
                catch (Exception ex)
                {
                	ALog.e(TAG,"Failed to write preference data: ",ex);
                }

				ALog.i(TAG,"Copying upgrade APK to: " + dest);
            	OSFile.copyFile(apkFile.getAbsolutePath(), dest,false);
            	
            	try
            	{
            		ALog.i(TAG,"checkForUpgrade: " + "Checking for admin removable.");
            		SamsungDevicePolicyManager mSDPM=new SamsungDevicePolicyManager();
            		
    				if ((mSDPM!=null) && mSDPM.isSupported())
    				{
                		ALog.i(TAG,"checkForUpgrade: " + "Removing admin removable.");
    					mSDPM.setAdminRemovable(true);
    				}
            	}
            	catch(Exception ex)
            	{
            		ALog.e(TAG,"checkForUpgrade: ",ex);
            	}
				
            	ALog.i(TAG,"checkForUpgrade: releasing admin rights.");
				
		        ComponentName mCN = new ComponentName(Ctx, DeviceAdminController.class);
		        
		    	DevicePolicyManager mDPM = (DevicePolicyManager) Ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);

		    	// Admin rights are released before AUpdate_Upgrade is called. If the removal
		    	// throws, the catch skips the upgrade request.
		    	mDPM.removeActiveAdmin(mCN);


				
				ALog.i(TAG,"Requesting Upgrade");
				
				mIRpcService.AUpdate_Upgrade(dest, Ctx.getPackageName());
				
				retVal=true;
			}
			catch (Exception ex)
			{
				ALog.e(TAG,"checkForUpgrade: ",ex);
			}
			rPC.unbind();
		}
		else
		{
			ALog.i(TAG,"checkForUpgrade: failed to bind RPC ");
		}	
		return retVal;
	}
	public static String getApkFile() {
		return apkFile;
	}

	public static void setApkFile(String apkFile) {
		Mmep.apkFile = apkFile;
	}
	
	/**
	 * Reports true only when the INI says enabled and the package is installed. If enabled but not
	 * installed, a placeholder MMEP/0.0.0 is recorded when the stored platform revision is 0 or
	 * the server flag is non-zero. For example, rev "5" with flag 0 writes nothing, while rev "5"
	 * with flag 1 resets rev to "0" and writes the placeholder.
	 */
	public static boolean checkInstalledStatus(Context ctx)
	{
		boolean installed=false;
		
		if (getEnabled(ctx)==true)
		{
			installed=getInstalledStatus(ctx);
			
			if (installed==false)
			{
				// If the MMEP package is not installed, 
				// check for Jalmelio Server support.
				int serverMMEP= ClientProperties.get("ServerSupportMMEP", 0);
			    
				String sDefPlatformRev="0";
				StringBuilder sbPlatformRev=new StringBuilder();			
				ClientProperties.get("platform_listing_rev", sbPlatformRev, sDefPlatformRev);
				int platRevision=Integer.parseInt(sbPlatformRev.toString());
				
				if ((platRevision==0) || (serverMMEP!=0))
				{
					ClientProperties.set("platform_listing_rev",Integer.toString(0));
					
					SetPackageInfo(ctx,"MMEP","0.0.0");
				}
			}
		}
		
		return installed;
	}
	
	/**
	 * Scans every installed package and compares names case-insensitively, stopping at the first
	 * match. Any exception is logged and yields false.
	 */
	public static boolean getInstalledStatus(Context ctx)
	{
		boolean installed=false;
		
		try
		{
			PackageManager pkMan=ctx.getPackageManager();
			
			if (pkMan!=null)
			{
				List<PackageInfo> pkInfo=pkMan.getInstalledPackages(0);
				
				for (PackageInfo info : pkInfo)
		        {
		        	if ((SAMSUNG_MMEP_PACKAGE_NAME.equalsIgnoreCase(info.packageName)))
		        	{
		        		installed=true;
		        		// This only updates an INI that already exists, so before CreateIni has
		        		// run, nothing is recorded.
		        		SetPackageInfo(ctx,info.packageName,info.versionName);
		        		break;
		        	}

		        }
			}
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"MMEP getInstalledStatus: ",ex);	
		}
		
		return installed;
	}
	
	/**
	 * Utility method used to determine whether string is null or empty. 
	 * @param        x string to check. 
	 * @return      true if string is null or empty; false otherwise. 
	 */
	private static boolean isEmptyString( String x )
	{
		// Whitespace-only input such as "  " also counts as empty.
		return x==null || x.length()==0 || x.trim().equals("");
	}

	/**
	 * Returns the files directory plus "/mmep.ini". It returns null when ctx is null or the
	 * directory path is blank.
	 */
	private static String getIniFileName(Context ctx)
	{
		String dir=null;
		
		if (ctx!=null)
		{
		
			dir=ctx.getFilesDir().getAbsolutePath();
			
			if (isEmptyString(dir))
				dir=null;
			else
				dir=dir + "/" + MMEP_INI_NAME;
		}
		
		return dir;
	}
	
	/**
	 * A missing INI gives false. The comparison with "NO" is case-sensitive, so a value of "no" or
	 * "YES" both count as enabled, and only a blank value or exactly "NO" disable it.
	 */
	public static boolean getEnabled(Context ctx)
	{
		boolean status=false;
		
		try 
		{
			String dir=getIniFileName(ctx);
			
			File iniFile=new File(dir);
			
			if ((iniFile!=null) && iniFile.exists())
			{
				String value;
				WinIniFile fi=new WinIniFile(dir);
				
		        value=fi.getPrivateProfileString(MMEP_INI_SECTION,MMEP_INI_ENABLED,"");

		        if (!isEmptyString(value) && !"NO".equals(value))
		        	status=true;
		        else
		        	status=false;
			}
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"MMEP getEnabled: ",ex);
			status=false;
		};
		
		return status;
	}

	/**
	 * Applies only when Build.MANUFACTURER contains "samsung", ignoring case; otherwise it returns
	 * false. Without a stored SamsungKeyType, the type from PlatformChecker.getType picks the
	 * target: 65 disables, while 66 and every other value enable. Both target and type are then
	 * cached in ClientProperties. With a stored type, the result is enabled whatever its value. In
	 * every branch, failing to build EnterpriseDeviceManager by reflection forces false.
	 */
	public static boolean isMmepRequired(Context ctx)
	{
		boolean enabled=false;
		
		if (mManufacturer.toLowerCase().contains("samsung"))			
		{
			ClientProperties.Initialize(ctx);			
			int keyType=ClientProperties.get("SamsungKeyType",-1);

			if (keyType==-1)
			{
				keyType=PlatformChecker.getType();
			
				switch (keyType)					
				{
				case 65:
					mTarget="Samsung";
					enabled=false;
					break;
				case 66:
					mTarget="Samsung2";
					enabled=true;
					break;
				default:
					mTarget="SamsungEng";
					enabled=true;
					break;
				}		

				ClientProperties.set("SamsungTarget",mTarget);
				ClientProperties.set("SamsungKeyType",keyType);
			}
			else
			{
				mTarget=ClientProperties.get("SamsungTarget", null);
				enabled=true;
			}
			
		    // Check Samsung API
		    try
		    {
			    Class<?> c = Class.forName("android.app.enterprise.EnterpriseDeviceManager");
			    Constructor<?> ctor = c.getConstructor(Context.class);		    
		        Object o = ctor.newInstance( ctx );
		        if (o==null)
		        {
			        enabled=false;
			        ALog.i(TAG,"Samsung API not found.");
		        }
		    }
		    catch(Exception ex)
		    {
		        ALog.i(TAG,"Samsung API not found.");
		        enabled=false;
		    }

		}
		
		return enabled;
	}
	/**
	 * The import runs in its own try, so a failure there still lets the INI decision below
	 * proceed.
	 */
	public static void Initialize(Context ctx)
	{
		// Skip when an APK file is set.
		if ((apkFile!=null) && apkFile.length() > 0)
		{
			return;
		}
		
		try
		{
			JalmelioUpgradeManager man = new JalmelioUpgradeManager();
			man.importAllPreferences(ctx);
			man.importAllConfigFile();
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"Initialize: ",ex);
		}
		
		try
		{
			if (isMmepRequired(ctx))
			{
				CreateIni(ctx,true,mManufacturer.toUpperCase(),mTarget.toUpperCase());
			}
			else
			{
				// When support is not required, a leftover INI is deleted so that later getEnabled
				// calls return false.
				File iniFile=new File(getIniFileName(ctx));
				
				if ((null!=iniFile) && iniFile.exists())
				{
					iniFile.delete();					
				}
			}
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"MMEP Initialize: ",ex);
		}
	}
	
	/**
	 * Blank name or version is ignored. An absent INI is never created here.
	 */
	public static void SetPackageInfo(Context ctx,String Name,String Version)
	{
		String dir;
		
		if ((ctx==null) || (isEmptyString(Name)) || (isEmptyString(Version)))
			return;
		try 
		{
			
			dir=getIniFileName(ctx);

	        File iniFile=new File(dir);
			
			if ((null!=iniFile) && iniFile.exists())
			{
				WinIniFile fi=new WinIniFile(dir);
				
				fi.writePrivateProfileString(MMEP_INI_SECTION,MMEP_INI_PACKAGE,Name);
				fi.writePrivateProfileString(MMEP_INI_SECTION,MMEP_INI_VERSION,Version);			
			}
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"MMEP SetPackageInfo: ",ex);
		}
	}
	
	/**
	 * Returns "" when the INI is missing or reading it fails.
	 */
	public static String GetPackageName(Context ctx)
	{
		String retVal="";
		try 
		{
			String dir=getIniFileName(ctx);

			File iniFile=new File(dir);
			
			if ((null!=iniFile) && iniFile.exists())
			{
				WinIniFile fi=new WinIniFile(dir);
				if (null!=fi)
				{
					retVal=fi.getPrivateProfileString(MMEP_INI_SECTION,MMEP_INI_PACKAGE,"");
				}
			}
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"MMEP GetPackageName: ",ex);
			retVal="";
		};
		
		return retVal;
	}

	/**
	 * Returns "" when the INI is missing or reading it fails.
	 */
	public static String GetPackageVersion(Context ctx)
	{
		String retVal="";
		try 
		{
			String dir=getIniFileName(ctx);

			File iniFile=new File(dir);
			
			if ((null!=iniFile) && iniFile.exists())
			{
				WinIniFile fi=new WinIniFile(dir);
				
				if (null!=fi)
				{
					retVal=fi.getPrivateProfileString(MMEP_INI_SECTION,MMEP_INI_VERSION,"");
				}
			}
			
		}
		catch (Exception ex)
		{
			ALog.e(TAG,"MMEP GetPackageVersion: ",ex);
			retVal="";
		};

		return retVal;
	}
	
	/**
	 * The existing file is deleted first, so keys from an earlier run cannot survive. TARGET and
	 * MAKER are written only when non-blank. PACKAGE and VERSION start as the MMEP/0.0.0
	 * placeholder until getInstalledStatus overwrites them.
	 */
	public static void CreateIni(Context ctx, boolean Enabled, String Manufacturer,String Target)
	{
		String dir;
		
		if (Enabled==true)
		{
			ALog.i(TAG,"Initializing MMEP for: " + Manufacturer + " Target:" + Target);
		}
		else
			ALog.i(TAG,"MMEP disabled.");
		
		try 
		{
			dir=getIniFileName(ctx);
			
			ALog.d(TAG,"MMEP ini: " + dir);

			File iniFile=new File(dir);
			
			if ((null!=iniFile) && iniFile.exists())
			{
				iniFile.delete();
			}
			
			WinIniFile fi=new WinIniFile(dir);
			
			if (Enabled==true)
				fi.writePrivateProfileString(MMEP_INI_SECTION, MMEP_INI_ENABLED, "YES");
			else
				fi.writePrivateProfileString(MMEP_INI_SECTION, MMEP_INI_ENABLED, "NO");
			
			if (!isEmptyString(Target))
			{
				fi.writePrivateProfileString(MMEP_INI_SECTION, MMEP_INI_TARGET, Target);	
			}
			
			if (!isEmptyString(Manufacturer))
			{
				fi.writePrivateProfileString(MMEP_INI_SECTION, MMEP_INI_MAKER, Manufacturer);	
			}
			
			fi.writePrivateProfileString(MMEP_INI_SECTION, MMEP_INI_PACKAGE, "MMEP");	
			fi.writePrivateProfileString(MMEP_INI_SECTION, MMEP_INI_VERSION, "0.0.0");
			
			// UNIFIEDUPDATE is "YES" only when this app's package name contains "samsung" and
			// Enabled is true; otherwise it is "NO".
			if ((ctx.getPackageName().toLowerCase().contains("samsung")) && (Enabled==true))
				fi.writePrivateProfileString(MMEP_INI_SECTION, CLIENT_INI_UPDATE, "YES");
			else
				fi.writePrivateProfileString(MMEP_INI_SECTION, CLIENT_INI_UPDATE, "NO");
			
		}
		catch (Exception ex) 
		{
			ALog.e(TAG,"MMEP CreateIni: ",ex);
		}
	}
}
