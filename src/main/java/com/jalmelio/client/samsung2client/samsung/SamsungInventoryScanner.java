/*
 * Extends the generic inventory scan with sections read from the Samsung enterprise policies. Each
 * public add method runs the superclass step first, then appends extra tags, and returns the
 * superclass result unchanged; most device-specific hooks are empty here so that subclasses can
 * fill them. The policy wrappers are fetched once per scanner from the device policy manager and
 * queried on every call. Their answers are written with addTag or as start/end tag pairs.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.core.request.InventoryScanner;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

public class SamsungInventoryScanner extends InventoryScanner
{
	/**
	 * Field initializers run in declaration order, so mDPM must stay above the three policy fields
	 * that are fetched from it.
	 */
	protected SamsungDevicePolicyManager    mDPM              = new SamsungDevicePolicyManager();
    protected SamsungApplicationPolicy      mAP               = mDPM.getApplicationPolicy();
    protected SamsungMiscPolicy             mMP               = mDPM.getMiscPolicy();
    protected SamsungRoamingPolicy          mRoP              = mDPM.getRoamingPolicy();
    
    protected static final String           sXmlMicrophone            = "Microphone"; 
    protected static final String           sXmlMicrophoneEnabled     = "MicrophoneEnabled";
    
    public boolean addCommonInfo()
    {
        boolean ret = super.addCommonInfo();
        addDeviceName();
        addPasswordInfo();
        return ret;
    }

    /**
     * Tags are appended in call order, so reordering these calls changes the order of the sections
     * in the output.
     */
    public boolean addHardware()
    {
        boolean ret = super.addHardware();
        addDeviceInfo();
        addVPNInfo();
        addMicInfo();
        addRestrictionInfo();
        addSecurityInfo();
        return ret;
    }

    public boolean addSoftware()
    {
        boolean ret = super.addSoftware();
        addInstalledApplicationsIDList();
        addManagedApplicationsList();
        return ret;
    }
    
    public boolean addFriendlyName()
    {
        return super.addFriendlyName();
    }
    
    /**
     * The hooks from here to addMicInfo do nothing in this class; SamsungInventoryScannerRevision1
     * overrides addCameraInfo and addMicInfo.
     */
    protected void addDeviceName()
    {
    }
    
    protected void addRestrictionInfo()
    {
    }
    
    protected void addPasswordInfo()
    {
    }
    
    protected void addDeviceInfo()
    {
    }
    
    protected void addVPNInfo()
    {
    }
    
    protected void addDiskInfo()
    {
    }  
    
    protected void addSimInfo()
    {
    }   
    
    protected  void addBluetoothInfo()
    {
    }     
    
    protected void addCameraInfo()
    {
    }
    
    protected void addMicInfo()
    {
    }
    
    protected ArrayList<String> getRunningAppProcesses()
    {
        return new ArrayList<String>();
    }
    
    /**
     * AppRunning is written only when the application policy is supported, and it comes after any
     * tags from addApplicationInfoExtra. The method returns true in every case, even when nothing
     * is written.
     */
    protected boolean addApplicationInfo(String packageName) 
    {
        if (mAP.isSupported())
        {
        	boolean bRunning = mAP.isApplicationRunning(packageName);
        	addApplicationInfoExtra(packageName);
        	addTag("AppRunning", Boolean.toString(bRunning));
        }
        return true;
    }
    
    protected void addApplicationInfoExtra(String packageName)
    {
    }
    
    private void addInstalledApplicationsIDList()
    {
        if (mAP.isSupported())
        {
            // Each package id gets its own InstalledApplicationsIDs element wrapping one Name tag,
            // so three ids produce three elements; a null list logs a count of 0.
            String[] appList = mAP.getInstalledApplicationsIDList();
            int nCount = 0;
            if (appList != null)
            {
                nCount = appList.length;
                for (int i = 0; i < nCount; i++)
                {
                    addStartTag("InstalledApplicationsIDs");
                    addTag("Name", appList[i]);
                    addEndTag("InstalledApplicationsIDs");
                }
            }
            String sTmp = String.format("SamsungInventoryScan.addInstalledApplicationsID: %s[%d]", "InstalledApplicationsIDs", nCount);
            ALog.d("Inventory", sTmp);
        }
    }

    public void addManagedApplicationsList()
    {
        if (mAP.isSupported())
        {
            SamsungManagedAppInfo[] appList = mAP.getManagedApplicationStatus(null);
            int nCount = 0;
            if (appList != null)
            {
                nCount = appList.length;
                boolean bInstalled;
                for (int i = 0; i < nCount; i++)
                {
                    // The installed state comes from a separate policy call for each package, so a
                    // list of n entries makes n extra calls.
                    bInstalled = mAP.isApplicationInstalled(appList[i].mAppPkg); 
                    addStartTag("ManagedApplicationsList");
                    addTag("AppPkg", appList[i].mAppPkg);
                    addTag("AppInstallCount", Integer.toString(appList[i].mAppInstallCount));
                    addTag("AppUninstallCount", Integer.toString(appList[i].mAppUninstallCount));
                    // The status flags are integers: only 1 becomes true, and any other value,
                    // such as 0 or 2, becomes false.
                    addTag("AppDisabled", appList[i].mAppDisabled == 1 ? "true" : "false");
                    addTag("AppInstallationDisabled", appList[i].mAppInstallationDisabled == 1 ? "true" : "false");
                    addTag("AppUninstallationDisabled", appList[i].mAppUninstallationDisabled == 1 ? "true" : "false");
                    addTag("AppInstalled", Boolean.toString(bInstalled));
                    
                    addEndTag("ManagedApplicationsList");
                } 
            }
            String sTmp = String.format("SamsungInventoryScan.addManagedApplicationsList: %s[%d]", "ManagedApplicationsList", nCount);
            ALog.d("Inventory", sTmp);
        }
   }
    
    private void addSecurityInfo()
    {
        Integer MDMVersion = mDPM.getEnterpriseSdkVer();
        
        String sTmp = "Samsung ";
        
        
        // Maps the enterprise SDK level to a label. 0 gives Unsupported, and 1 to 4 give Samsung
        // v1, v2, v2.1 and v3. Any other value leaves the bare prefix "Samsung " with its trailing
        // space.
        switch(MDMVersion)
        {
        case 0:
            sTmp = "Unsupported";
            break;
        case 1:
            sTmp += "v1";
            break;
        case 2:
            sTmp += "v2";
            break;
        case 3:
            sTmp += "v2.1";
            break;
        case 4:
            sTmp += "v3";
       		break;
        default:
        	break;

        }
        
        addTagIfKnown("MDMVersion", sTmp);
    }
}
