package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * This class provides methods to retrieve and update application-related information on the device and
 * to configure application policies.
 *
 */
public class SamsungApplicationPolicy extends SamsungPolicyBase {
    /**
     * Holds the one wrapper shared by all callers. Once it is set, nothing in this class replaces
     * or clears it.
     */
    private static SamsungApplicationPolicy mInstance = null;

    /**
     * These mode values are instance fields, not static ones, so callers reach them through an
     * instance. getApplicationInstallationMode returns the ALLOW value (1) when the device call
     * fails.
     */
    final public int APPLICATION_INSTALLATION_MODE_DISALLOW = 0;
    final public int APPLICATION_INSTALLATION_MODE_ALLOW = 1;
    
    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private SamsungApplicationPolicy(Object policyInstance) {
        super(policyInstance, "getApplicationPolicy");
    }
    
    /**
     * Only the first call uses policyInstance. Every later call returns that first wrapper and
     * ignores its argument, even when a different policy object is passed.
     */
    static SamsungApplicationPolicy getInstance(Object policyInstance) {
        if (mInstance == null) {
            mInstance = new SamsungApplicationPolicy(policyInstance);
            return mInstance;
        }
        else {
            return mInstance;
        }
    }
    
    /**
     * Checks to see whether the specified application is installed.
     * @param pkgName package name of the application
     * @return If the application is installed, it returns true. If not, it returns false.
     */
    public boolean isApplicationInstalled(String pkgName) {
        // Every method here follows the same pattern. It looks up the device method by name and
        // exact parameter types on the runtime class of the wrapped policy object, does so again
        // on each call, and invokes it by reflection. Any exception is logged under the "Samsung"
        // tag with only its message, then swallowed. Callers therefore get a default value instead
        // of an error.
        Method isApplicationInstalled = AMethod.getMethod(mPolicyInstance.getClass(), "isApplicationInstalled", new Class[]{String.class});
        boolean bApplicationInstalled = false;
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, isApplicationInstalled, pkgName);
            // The result is read through toString, so only the text "true" (in any case) gives
            // true. A null result keeps the false default.
            if (result != null) bApplicationInstalled = Boolean.parseBoolean(result.toString());           
         } catch (Exception e) {
             ALog.e("Samsung", "Exception: " + e.getMessage());
         }
         return bApplicationInstalled;  
    }
    
    /**
     * Checks to see whether the application is currently running.
     * @param pkgName package name of the application
     * @return If the application is running, it returns true. If not, it returns false.
     */
    public boolean isApplicationRunning(String pkgName) {
        Method isApplicationRunning = AMethod.getMethod(mPolicyInstance.getClass(), "isApplicationRunning", new Class[]{String.class});
        boolean bApplicationRunning  = false;
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, isApplicationRunning, pkgName);
            // This follows the same rule as isApplicationInstalled: a null result or any text
            // other than "true" leaves false, so "not running" and "call failed" look the same.
            if (result != null) bApplicationRunning = Boolean.parseBoolean(result.toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bApplicationRunning;   
    }
    
    /**
     * Installs an application from the specified path.
     * @param apkFilePath the file path of the application in the device
     * @param installOnSDCard whether to install the application on the SD card
     * @return If the request to install the application is successfully sent, it returns true. If not, it returns false.
     */
    public boolean installApplication(String apkFilePath, boolean installOnSDCard) {
        boolean retVal = false;
        // The lookup uses the primitive boolean type for the second parameter. The device method
        // must declare it that way to be found.
        Method installApplication = AMethod.getMethod(mPolicyInstance.getClass(), "installApplication", new Class[]{String.class, boolean.class});
        try {
            // The device call's own return value is discarded. True here only means the call did
            // not throw, not that the install was accepted or finished.
            AMethod.invokeMethod(mPolicyInstance, installApplication, apkFilePath, installOnSDCard);
            retVal = true;
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return retVal;   
    }
    
    /**
     * Changes the state of the application from enabled to disabled, or vice versa.
     * @param packageName package name of the application
     * @param enableApp true to enable the application, false to disable it
     */
    public void setApplicationState(String packageName, boolean enableApp) {
        Method setApplicationState = AMethod.getMethod(mPolicyInstance.getClass(), "setApplicationState", new Class[]{String.class, boolean.class});
        try {
            // Failures are only logged. This method gives the caller no way to know whether the
            // state changed.
            AMethod.invokeMethod(mPolicyInstance, setApplicationState, packageName, enableApp);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Uninstalls an application.
     * @param packageName package name of the application
     * @param keepDataAndCache whether to keep the application data and cache
     */
    public void uninstallApplication(String packageName, boolean keepDataAndCache) {
        Method uninstallApplication = AMethod.getMethod(mPolicyInstance.getClass(), "uninstallApplication", new Class[]{String.class, boolean.class});
        try {
            // As with setApplicationState, a failed uninstall is only logged. The caller receives
            // nothing to check.
            AMethod.invokeMethod(mPolicyInstance, uninstallApplication, packageName, keepDataAndCache);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Disables the installation of the specified application.
     * @param packageName package name of the application
     */
    public void setApplicationInstallationDisabled(String packageName) {
        Method setApplicationInstallationDisabled = AMethod.getMethod(mPolicyInstance.getClass(), "setApplicationInstallationDisabled", new Class[]{String.class});
        try {
            // The package name is passed on unchecked, and a failure is only logged.
            AMethod.invokeMethod(mPolicyInstance, setApplicationInstallationDisabled, packageName);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Enables the installation of the specified application.
     * @param packageName package name of the application
     */
    public void setApplicationInstallationEnabled(String packageName) {
        Method setApplicationInstallationEnabled = AMethod.getMethod(mPolicyInstance.getClass(), "setApplicationInstallationEnabled", new Class[]{String.class});
        try {
            AMethod.invokeMethod(mPolicyInstance, setApplicationInstallationEnabled, packageName);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Checks the state of application installation.
     * @param packageName package name of the application
     * @return If installation of the application has been set to true, it returns true. Otherwise, it returns false.
     */
    public boolean getApplicationInstallationEnabled(String packageName) {
        Method getApplicationInstallationEnabled = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationInstallationEnabled", new Class[]{String.class});
        boolean applicationInstallationEnabled = false;
        try {
           // There is no null check here. A null result throws on toString inside the try, is
           // logged, and leaves false, the same outcome as a real "false".
           applicationInstallationEnabled = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, getApplicationInstallationEnabled, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationInstallationEnabled;          
    }
    
    /**
     * Disables or enables the uninstallation of the specified application.
     * @param packageName package name of the application
     * @param disableAppUninstallation true to disable uninstallation, false to allow it
     */
    public void setApplicationUninstallationDisabled(String packageName, boolean disableAppUninstallation) {
        Method setApplicationUninstallationDisabled = AMethod.getMethod(mPolicyInstance.getClass(), "setApplicationUninstallationDisabled", new Class[]{String.class, boolean.class});
         try {
            // The boolean is passed through as given. True blocks uninstallation and false allows
            // it, which is the same device call that setApplicationUninstallationEnabled makes
            // with false.
            AMethod.invokeMethod(mPolicyInstance, setApplicationUninstallationDisabled, packageName, disableAppUninstallation);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Wipes an application, its corresponding data, and settings.
     * @param pkgName package name of the application
     * @return If the application data is successfully wiped out, it returns true. If not, it returns false.
     */
    public boolean wipeApplicationData(String pkgName) {
        Method wipeApplicationData = AMethod.getMethod(mPolicyInstance.getClass(), "wipeApplicationData", new Class[]{String.class});
        boolean bwipeApplicationData  = false;
        try {
            // A null result, a text other than "true", and a thrown error all return false. The
            // caller cannot tell them apart.
            bwipeApplicationData = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, wipeApplicationData, pkgName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bwipeApplicationData;     
    }
    
    /**
     * Sets the application installation mode.
     * @param mode the installation mode, APPLICATION_INSTALLATION_MODE_DISALLOW or APPLICATION_INSTALLATION_MODE_ALLOW
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean setApplicationInstallationMode(int mode) {
        Method setApplicationInstallationMode = AMethod.getMethod(mPolicyInstance.getClass(), "setApplicationInstallationMode", new Class[]{int.class});
        boolean bsetApplicationInstallationMode = false;
        try {
            // The mode is not checked against the two constants. Any int reaches the device call
            // as given, and a null result leaves false.
            bsetApplicationInstallationMode = Boolean.parseBoolean(
                    AMethod.invokeMethod(mPolicyInstance, setApplicationInstallationMode, mode).toString());
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return bsetApplicationInstallationMode;
    }
    
    /**
     * Gets the application installation mode.
     * @return If the request is successfully sent, it returns the system mode. Otherwise it returns
     * APPLICATION_INSTALLATION_MODE_ALLOW.
     * @see #setApplicationInstallationMode(int)
     */
    public int getApplicationInstallationMode() {
        // The method is looked up with a null class array, which selects the overload that takes
        // no arguments.
        Method getApplicationInstallationMode = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationInstallationMode", (Class[])null);
        // The default is ALLOW (1), so a failed or null read reports installation as allowed
        // rather than disallowed.
        int igetApplicationInstallationMode = APPLICATION_INSTALLATION_MODE_ALLOW;
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getApplicationInstallationMode);
            // Integer.parseInt throws on non-numeric text. The exception is caught below and the
            // ALLOW default stays.
            if (result != null) igetApplicationInstallationMode = Integer.parseInt(result.toString());           
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return igetApplicationInstallationMode;
    }
    
    /**
     * Adds an application to a blacklist that prevents installation of the application in the system.
     * @param pkgName package name of the application
     * @return If adding the application to the blacklist is successful, it returns true. If not, it returns false.
     */
    public boolean addAppPackageNameToBlackList(String pkgName) {
        Method addAppPackageNameToBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "addAppPackageNameToBlackList", new Class[]{String.class});
        boolean baddAppPackageNameToBlackList   = false;
        try {
            // A null result throws on toString inside the try and returns false, the same as a
            // refused add.
            baddAppPackageNameToBlackList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, addAppPackageNameToBlackList , pkgName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return baddAppPackageNameToBlackList;   
    }
    
    /**
     * Adds an application package name to a whitelist.
     * @param pkgName package name of the application
     * @return If adding the application to the whitelist is successful, it returns true. If not, it returns false.
     */
    public boolean addAppPackageNameToWhiteList(String pkgName) {
        Method addAppPackageNameToWhiteList  = AMethod.getMethod(mPolicyInstance.getClass(), "addAppPackageNameToWhiteList", new Class[]{String.class});
        boolean baddAppPackageNameToWhiteList   = false;
        try {
            // This follows the same false-on-null-or-error rule as addAppPackageNameToBlackList.
            baddAppPackageNameToWhiteList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, addAppPackageNameToWhiteList, pkgName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return baddAppPackageNameToWhiteList;   
    }
    
    /**
     * Removes an application package name from a blacklist that prevents installation of the 
     * application in the system.
     * @param pkgName package name of the application
     * @return If removing the application from the blacklist is successful, it returns true. 
     * If not, it returns false.
     */
    public boolean removeAppPackageNameFromBlackList(String pkgName) {
        Method removeAppPackageNameFromBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "removeAppPackageNameFromBlackList", new Class[]{String.class});
        boolean bremoveAppPackageNameFromBlackList   = false;
        try {
            // A false result may mean the removal was refused or that the call failed. Both return
            // false.
            bremoveAppPackageNameFromBlackList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, removeAppPackageNameFromBlackList, pkgName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bremoveAppPackageNameFromBlackList;   
    }
    
    /**
     * Removes an application from a whitelist.
     * @param pkgName package name of the application
     * @return If removing the application from the whitelist is successful, it returns true. 
     * If not, it returns false.
     */
    public boolean removeAppPackageNameFromWhiteList(String pkgName) {
        Method removeAppPackageNameFromWhiteList  = AMethod.getMethod(mPolicyInstance.getClass(), "removeAppPackageNameFromWhiteList", new Class[]{String.class});
        boolean bremoveAppPackageNameFromWhiteList   = false;
        try {
            // This follows the same false-on-null-or-error rule as the other list updates.
            bremoveAppPackageNameFromWhiteList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, removeAppPackageNameFromWhiteList, pkgName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bremoveAppPackageNameFromWhiteList;   
    }
    
    /**
     * Gets all applications in a whitelist.
     * @return information about the applications in the whitelist as a list of SamsungAppControlInfo.
     * If the request fails, the list is empty.
     * @see SamsungAppControlInfo
     */
    public List<SamsungAppControlInfo> getAppPackageNamesAllWhiteLists() {
        Method getAppPackageNamesAllWhiteLists  = AMethod.getMethod(mPolicyInstance.getClass(), "getAppPackageNamesAllWhiteLists", (Class[])null);
        // On failure this returns an empty list, not null, so callers cannot tell a failed call
        // from an empty whitelist.
        List<SamsungAppControlInfo> list = new ArrayList<SamsungAppControlInfo>();
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getAppPackageNamesAllWhiteLists);  
            if (result != null) {
                // This cast is unchecked. A result that is not a List throws ClassCastException,
                // which is caught below and leaves the list empty.
                List<Object> items = (List<Object>)result;
                for (int i = 0; i < items.size(); i++) {
                    // Each raw item is wrapped as it is read. If a wrapper constructor throws
                    // partway, the items already added are still returned.
                    list.add(new SamsungAppControlInfo(items.get(i)));
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Gets all applications in a blacklist.
     * @return information about the applications in the blacklist as a list of SamsungAppControlInfo.
     * If the request fails, the list is empty.
     * @see SamsungAppControlInfo
     */
    public List<SamsungAppControlInfo> getAppPackageNamesAllBlackLists() {
        Method getAppPackageNamesAllBlackLists  = AMethod.getMethod(mPolicyInstance.getClass(), "getAppPackageNamesAllBlackLists", (Class[])null);
        // As with the whitelist getter, failure returns an empty list, not null.
        List<SamsungAppControlInfo> list = new ArrayList<SamsungAppControlInfo>();
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getAppPackageNamesAllBlackLists);  
            if (result != null) {
                // A result that is not a List throws on this cast and is caught, leaving the list
                // empty.
                List<Object> items = (List<Object>)result;
                for (int i = 0; i < items.size(); i++) {
                    // If wrapping fails partway, the items wrapped so far are returned.
                    list.add(new SamsungAppControlInfo(items.get(i)));
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Get the list of installed managed applications.
     * @return If the request is successfully sent, it returns the application ID list. If not, it returns null.
     */
    public String[] getInstalledManagedApplicationsList() {
        Method getInstalledManagedApplicationsList  = AMethod.getMethod(mPolicyInstance.getClass(), "getInstalledManagedApplicationsList", (Class[])null);
        // Unlike the list getters, this stays null on failure.
        String[] list = null;
        try {
            // A result that is not a String[] throws on this cast. The exception is caught and the
            // method returns null.
            list = (String[])AMethod.invokeMethod(mPolicyInstance, getInstalledManagedApplicationsList);
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Updates the specified application.
     * @param apkFilePath the file path of the application in the device
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean updateApplication(String apkFilePath) {
        Method updateApplication  = AMethod.getMethod(mPolicyInstance.getClass(), "updateApplication", new Class[]{String.class});
        boolean bupdateApplication   = false;
        try {
            // A null result or any text other than "true" returns false.
            bupdateApplication = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, updateApplication, apkFilePath).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bupdateApplication;   
    }

    /**
     * Deletes application settings specified by pkg.
     * @param pkg package name of the application
     */
    public void deleteManagedAppInfo(String pkg) {
        Method deleteManagedAppInfo  = AMethod.getMethod(mPolicyInstance.getClass(), "deleteManagedAppInfo", new Class[]{String.class});
        try {
            // The package name is passed on unchecked, and a failure is only logged.
            AMethod.invokeMethod(mPolicyInstance, deleteManagedAppInfo, pkg);           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Disables the Android Market application.
     */
    public void disableAndroidMarket() {
        Method disableAndroidMarket  = AMethod.getMethod(mPolicyInstance.getClass(), "disableAndroidMarket", (Class[])null);
        try {
            AMethod.invokeMethod(mPolicyInstance, disableAndroidMarket);           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
        // This runs after the dedicated call and outside its try. The package
        // "com.android.vending" is therefore disabled even when disableAndroidMarket threw. The
        // boolean from setDisableApplication is ignored.
        setDisableApplication("com.android.vending");
    }
    
    /**
     * Enables the Android Market application.
     */
    public void enableAndroidMarket() {
        Method enableAndroidMarket  = AMethod.getMethod(mPolicyInstance.getClass(), "enableAndroidMarket", (Class[])null);
        try {
            AMethod.invokeMethod(mPolicyInstance, enableAndroidMarket);        
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
        // This runs even if enableAndroidMarket threw, and it enables the same package that
        // disableAndroidMarket disables. Its boolean result is ignored.
        setEnableApplication("com.android.vending");
    }
    
    /**
     * Disables the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean setDisableApplication(String packageName) {
        Method setDisableApplication  = AMethod.getMethod(mPolicyInstance.getClass(), "setDisableApplication", new Class[]{String.class});
        boolean bDisableApplication   = false;
        try {
            // This method is also called by disableAndroidMarket. Failure returns false and is
            // only logged.
            bDisableApplication  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setDisableApplication, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bDisableApplication;   
    }
    
    /**
     * Enables the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean setEnableApplication(String packageName) {
        Method setEnableApplication  = AMethod.getMethod(mPolicyInstance.getClass(), "setEnableApplication", new Class[]{String.class});
        boolean bEnableApplication = false;
        try {
            // This method is also called by enableAndroidMarket. Failure returns false and is only
            // logged.
            bEnableApplication = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setEnableApplication, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bEnableApplication;   
    }
    
    /**
     * Uninstalls the specified managed applications from a device.
     * @param appList package names of the managed applications to uninstall
     * @return If the request to uninstall the applications is successfully sent, it returns the result list. If not, it returns null.
     */
    public List<String> uninstallApplications(List<String> appList) {
        // The lookup uses the List interface as the parameter type. The device method must declare
        // exactly java.util.List to be found.
        Method uninstallApplications  = AMethod.getMethod(mPolicyInstance.getClass(), "uninstallApplications", new Class[]{java.util.List.class});
        // This stays null on failure, unlike the list getters, which return an empty list.
        List<String> list = null;
        try {
            // This is a raw cast. The elements are not checked to be strings here, so a wrong
            // element type shows up only when a caller reads it.
            list = (List)AMethod.invokeMethod(mPolicyInstance, uninstallApplications, appList);
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Enable uninstallation of the specified application.
     * @param packageName package name of the application
     */
    public void setApplicationUninstallationEnabled(String packageName) {
        // Enabling uninstallation is done by calling the device method
        // setApplicationUninstallationDisabled with false. Its name and {String, boolean}
        // signature must stay in step with setApplicationUninstallationDisabled above.
        Method setApplicationUninstallationEnabled = AMethod.getMethod(mPolicyInstance.getClass(), "setApplicationUninstallationDisabled", new Class[]{String.class, boolean.class});
         try {
            AMethod.invokeMethod(mPolicyInstance, setApplicationUninstallationEnabled, packageName, false);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Gets the IDs of all the applications installed on a device. 
     * @return application IDs that are installed on a device, or null if the request fails
     */
    public String[] getInstalledApplicationsIDList() {
        Method getInstalledApplicationsIDList  = AMethod.getMethod(mPolicyInstance.getClass(), "getInstalledApplicationsIDList", (Class[])null);
        String[] list = null;
        try {
            // This stays null on failure or when the result is not a String[].
            list = (String[])AMethod.invokeMethod(mPolicyInstance, getInstalledApplicationsIDList);
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Returns the specified managed application status.
     * @param pkg package name of the application
     * @return If the request is successfully sent, it returns the array of SamsungManagedAppInfo. If not, it returns null.
     * @see SamsungManagedAppInfo
     */
    public SamsungManagedAppInfo[] getManagedApplicationStatus(String pkg) {
        Method getManagedApplicationStatus  = AMethod.getMethod(mPolicyInstance.getClass(), "getManagedApplicationStatus", new Class[]{String.class});
        SamsungManagedAppInfo[] list = null;
        try {
            // A null result leaves the array null rather than empty.
            Object result = AMethod.invokeMethod(mPolicyInstance, getManagedApplicationStatus, pkg);
            if (result  != null) {
                Object[] items = (Object[])result;
                // The array is sized before the loop. If a wrapper constructor throws partway, the
                // returned array holds the items wrapped so far followed by nulls; for example, a
                // failure on the third of five items leaves two filled slots and three nulls. A
                // result that is not an Object[] throws on the cast and leaves null.
                list = new SamsungManagedAppInfo[items.length];
                for (int i = 0; i < items.length; i++) {
                    SamsungManagedAppInfo smai = new SamsungManagedAppInfo(items[i]);
                    list[i] = smai;
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;       
    }
    
    /**
     * Gets the total amount of memory used by the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns the memory total size.
     */
    public long getApplicationTotalSize(String packageName) {
        Method getApplicationTotalSize  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationTotalSize", new Class[]{String.class});
        // This returns 0 on any failure, including a null or non-numeric result, so 0 does not
        // prove the application takes no space.
        long applicationTotalSize = 0;
        try {
            // Long.parseLong accepts only a plain decimal integer. For example, "1024" gives 1024,
            // while "1024.0" throws and leaves 0.
            applicationTotalSize = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, getApplicationTotalSize, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationTotalSize;
    }
    
    /**
     * Gets the amount of memory used by actual application code of the application installed in the system.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns the code size.
     */
    public long getApplicationCodeSize(String packageName) {
        Method getApplicationCodeSize  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationCodeSize", new Class[]{String.class});
        // This follows the same 0-on-failure rule as getApplicationTotalSize.
        long applicationCodeSize = 0;
        try {
            applicationCodeSize = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, getApplicationCodeSize, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationCodeSize; 
    }
    
    /**
     * Gets the memory used by the cache of the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns size of the cache.
     */
    public long getApplicationCacheSize(String packageName) {
        Method getApplicationCacheSize  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationCacheSize", new Class[]{String.class});
        // This follows the same 0-on-failure rule as getApplicationTotalSize.
        long applicationCacheSize = 0;
        try {
            applicationCacheSize = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, getApplicationCacheSize, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationCacheSize;
    }
    
    /**
     * Gets the memory used by the actual data of the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns size of the data.
     */
    public long getApplicationDataSize(String packageName) {
        Method getApplicationDataSize  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationDataSize", new Class[]{String.class});
        // This follows the same 0-on-failure rule as getApplicationTotalSize.
        long applicationDataSize = 0;
        try {
            applicationDataSize = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, getApplicationDataSize, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationDataSize;
    }
    
    /**
     * Disables the Android Browser application.
     */
    public void disableAndroidBrowser(){
        Method disableAndroidBrowser  = AMethod.getMethod(mPolicyInstance.getClass(), "disableAndroidBrowser", (Class[])null);
        try {
            // Unlike disableAndroidMarket, this makes only the dedicated device call and does not
            // also disable a package by name.
            AMethod.invokeMethod(mPolicyInstance, disableAndroidBrowser);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Enables the Android Browser application.
     */
    public void enableAndroidBrowser(){
        Method enableAndroidBrowser  = AMethod.getMethod(mPolicyInstance.getClass(), "enableAndroidBrowser", (Class[])null);
        try {
            // Unlike enableAndroidMarket, this does not also enable a package by name.
            AMethod.invokeMethod(mPolicyInstance, enableAndroidBrowser);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Disables the YouTube application.
     */
    public void disableYouTube(){
        Method disableYouTube  = AMethod.getMethod(mPolicyInstance.getClass(), "disableYouTube", (Class[])null);
        try {
            // Only the dedicated device call runs, and a failure is only logged.
            AMethod.invokeMethod(mPolicyInstance, disableYouTube);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }        
    }
    
    /**
     * Enables the YouTube application.
     */
    public void enableYouTube(){
        Method enableYouTube  = AMethod.getMethod(mPolicyInstance.getClass(), "enableYouTube", (Class[])null);
        try {
            AMethod.invokeMethod(mPolicyInstance, enableYouTube);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }         
    }
    
    /**
     * Disables the voice dialer application.
     */
    public void disableVoiceDialer() {
        Method disableVoiceDialer  = AMethod.getMethod(mPolicyInstance.getClass(), "disableVoiceDialer", (Class[])null);
        try {
            // Only the dedicated device call runs, and a failure is only logged.
            AMethod.invokeMethod(mPolicyInstance, disableVoiceDialer);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Enables the voice dialer application.
     */
    public void enableVoiceDialer() {
        Method enableVoiceDialer  = AMethod.getMethod(mPolicyInstance.getClass(), "enableVoiceDialer", (Class[])null);
        try {
            AMethod.invokeMethod(mPolicyInstance, enableVoiceDialer);
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
    }
    
    /**
     * Gets information about the applications that use the highest amount of CPU.
     * @param appCount number of applications to display
     * @param showAllProcess specify whether all processes or only the background processes need to be displayed
     * @return a list of SamsungAppInfo. If the request fails, the list is empty.
     * @see SamsungAppInfo
     */
    public List<SamsungAppInfo> getMostCpuUsageApps(int appCount, boolean showAllProcess) {
        Method getMostCpuUsageApps  = AMethod.getMethod(mPolicyInstance.getClass(), "getMostCpuUsageApps", new Class[]{int.class, boolean.class});
        // The returned list has one entry per item the device returns. appCount is passed through
        // but not enforced here.
        List<SamsungAppInfo> list = new ArrayList<SamsungAppInfo>();
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getMostCpuUsageApps, appCount, showAllProcess);  
            if (result != null) {
                List<Object> items = (List<Object>)result;
                for (int i = 0; i < items.size(); i++) {
                    // If wrapping fails partway, the entries already added are still returned.
                    list.add(new SamsungAppInfo(items.get(i)));
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Gets information about the applications that use the highest amount of memory.
     * @param appCount number of applications to display
     * @param showAllProcess specify whether all processes or only the background processes need to be displayed
     * @return a list of SamsungAppInfo. If the request fails, the list is empty.
     * @see SamsungAppInfo
     */
    public List<SamsungAppInfo> getMostMemoryUsageApps(int appCount, boolean showAllProcess) {
        Method getMostMemoryUsageApps  = AMethod.getMethod(mPolicyInstance.getClass(), "getMostMemoryUsageApps", new Class[]{int.class, boolean.class});
        // This follows the same rules as getMostCpuUsageApps: an empty list on failure and no
        // check against appCount.
        List<SamsungAppInfo> list = new ArrayList<SamsungAppInfo>();
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getMostMemoryUsageApps, appCount, showAllProcess);  
            if (result != null) {
                List<Object> items = (List<Object>)result;
                for (int i = 0; i < items.size(); i++) {
                    list.add(new SamsungAppInfo(items.get(i)));
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;     
    }
    
    /**
     * Gets information about the applications that use the highest amount of data.
     * @param appCount number of applications to display
     * @return a list of SamsungAppInfo. If the request fails, the list is empty.
     * @see SamsungAppInfo
     */
    public List<SamsungAppInfo> getMostDataUsageApps(int appCount) {
        Method getMostDataUsageApps  = AMethod.getMethod(mPolicyInstance.getClass(), "getMostDataUsageApps", new Class[]{int.class});
        // This device call takes only the count, and there is no process filter.
        List<SamsungAppInfo> list = new ArrayList<SamsungAppInfo>();
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getMostDataUsageApps, appCount);  
            if (result != null) {
                List<Object> items = (List<Object>)result;
                for (int i = 0; i < items.size(); i++) {
                    list.add(new SamsungAppInfo(items.get(i)));
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;   
    }
    
    /**
     * Gets the amount of memory used by the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns the memory usage.
     */
    public long getApplicationMemoryUsage(String packageName) {
        Method getApplicationMemoryUsage  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationMemoryUsage", new Class[]{String.class});
        // This returns 0 on any failure, so 0 does not prove zero memory use.
        long applicationMemoryUsage = 0;
        try {
            applicationMemoryUsage = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, getApplicationMemoryUsage, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationMemoryUsage;
    }
    
    /**
     * Gets the amount of the CPU used by the specified application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns the CPU usage.
     */
    public long getApplicationCpuUsage(String packageName) {
        Method getApplicationCpuUsage  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationCpuUsage", new Class[]{String.class});
        // This returns 0 on any failure, including a null or non-numeric result.
        long applicationCpuUsage = 0;
        try {
            applicationCpuUsage = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, getApplicationCpuUsage, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return applicationCpuUsage;
    }
    
    /**
     * Gets the average number of times the applications have been used per month.
     * @return If the request is successfully sent, it returns the array of SamsungAppInfoLastUsage. If not, it returns null.
     * @see SamsungAppInfoLastUsage
     */
    public SamsungAppInfoLastUsage[] getAvgNoAppUsagePerMonth() {
        Method getAvgNoAppUsagePerMonth  = AMethod.getMethod(mPolicyInstance.getClass(), "getAvgNoAppUsagePerMonth", (Class[])null);
        SamsungAppInfoLastUsage[] list = null;
        try {
            // A null result leaves the array null rather than empty.
            Object result = AMethod.invokeMethod(mPolicyInstance, getAvgNoAppUsagePerMonth);
            if (result  != null) {
                Object[] items = (Object[])result;
                // The array is sized before the loop. If wrapping fails partway, the trailing
                // slots stay null.
                list = new SamsungAppInfoLastUsage[items.length];
                for (int i = 0; i < items.length; i++) {
                    SamsungAppInfoLastUsage smai = new SamsungAppInfoLastUsage(items[i]);
                    list[i] = smai;
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;  
    
    }
    
    /**
     * Gets the list of the last usage of applications.
     * @return If the request is successfully sent, it returns the list of the last usage of applications. If not, it
     * returns null.
     * @see SamsungAppInfoLastUsage
     */
    public SamsungAppInfoLastUsage[] getAllAppLastUsage() {
        Method getAllAppLastUsage  = AMethod.getMethod(mPolicyInstance.getClass(), "getAllAppLastUsage", (Class[])null);
        SamsungAppInfoLastUsage[] list = null;
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getAllAppLastUsage);
            if (result  != null) {
                Object[] items = (Object[])result;
                // The array is sized before the loop. If wrapping fails partway, the trailing
                // slots stay null, and a non-array result leaves null.
                list = new SamsungAppInfoLastUsage[items.length];
                for (int i = 0; i < items.length; i++) {
                    SamsungAppInfoLastUsage smai = new SamsungAppInfoLastUsage(items[i]);
                    list[i] = smai;
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;
    }
    
    /**
     * Changes an application icon.
     * @param packageName package name of the application
     * @param imageData bytes of the icon image
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean changeApplicationIcon(String packageName, byte[] imageData) {
        // The lookup uses byte[] as the second parameter type. imageData is passed as given, with
        // no check for null or empty input.
        Method changeApplicationIcon  = AMethod.getMethod(mPolicyInstance.getClass(), "changeApplicationIcon", new Class[]{String.class, byte[].class});
        boolean bChangeApplicationIcon  = false;
        try {
            // A null result or any text other than "true" returns false.
            bChangeApplicationIcon  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, changeApplicationIcon, packageName, imageData).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bChangeApplicationIcon ;   
    }
    
    /**
     * Gets the network statistics for all applications.
     * @return a list of SamsungNetworkStats. If the request fails, the list is empty.
     * @see SamsungNetworkStats
     */
    public List<SamsungNetworkStats> getApplicationNetworkStats() {
        Method getApplicationNetworkStats  = AMethod.getMethod(mPolicyInstance.getClass(), "getApplicationNetworkStats", (Class[])null);
        // This returns an empty list, not null, on failure.
        List<SamsungNetworkStats> list = new ArrayList<SamsungNetworkStats>();
        try {
            Object result = AMethod.invokeMethod(mPolicyInstance, getApplicationNetworkStats);
            if (result  != null) {
                List<Object> items = (List<Object>)result;
                for (int i = 0; i < items.size(); i++) {
                    // If wrapping fails partway, the entries already added are still returned.
                    list.add(new SamsungNetworkStats(items.get(i)));
                }
            }
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;    
    }
    
    /**
     * Adds a permission to a blacklist so that no application can get the specified permission.
     * @param appPermission name of the permission
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean addAppPermissionToBlackList(String appPermission) {
        Method addAppPermissionToBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "addAppPermissionToBlackList", new Class[]{String.class});
        boolean bAddAppPermissionToBlackList  = false;
        try {
            // The permission name is passed unchecked. A null result returns false.
            bAddAppPermissionToBlackList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, addAppPermissionToBlackList, appPermission).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bAddAppPermissionToBlackList ;
    }
    
    /**
     * Removes a permission from a blacklist.
     * @param appPermission name of the permission
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean removeAppPermissionFromBlackList(String appPermission) {
        Method removeAppPermissionFromBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "removeAppPermissionFromBlackList", new Class[]{String.class});
        boolean bRemoveAppPermissionFromBlackList  = false;
        try {
            // This follows the same false-on-null-or-error rule as addAppPermissionToBlackList.
            bRemoveAppPermissionFromBlackList = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, removeAppPermissionFromBlackList, appPermission).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bRemoveAppPermissionFromBlackList;
    }
    
    /**
     * Gets the blacklist of permissions.
     * @return If the request is successfully sent, it returns the list of permissions that are restricted. If not, it returns null.
     */
    public String[] getAppPermissionsBlackList() {
        Method getAppPermissionsBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "getAppPermissionsBlackList", (Class[])null);
        String[] list = null;
        try {
            // This stays null on failure or when the result is not a String[].
            list = (String[])AMethod.invokeMethod(mPolicyInstance, getAppPermissionsBlackList);
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;    
    }
    
    /**
     * Adds a signature to a blacklist so that an application with the specified signature cannot be installed.
     * @param appSignature signature of the application
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean addAppSignatureToBlackList(String appSignature) {
        Method addAppSignatureToBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "addAppSignatureToBlackList", new Class[]{String.class});
        boolean bAddAppSignatureToBlackList   = false;
        try {
            // The signature text is passed as given. A null result returns false.
            bAddAppSignatureToBlackList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, addAppSignatureToBlackList, appSignature).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bAddAppSignatureToBlackList ;   
    }
    
    /**
     * Removes a signature from a blacklist.
     * @param appSignature signature of the application
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean removeAppSignatureFromBlackList(String appSignature) {
        Method removeAppSignatureFromBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "removeAppSignatureFromBlackList", new Class[]{String.class});
        boolean bRemoveAppSignatureFromBlackList  = false;
        try {
            // This follows the same false-on-null-or-error rule as addAppSignatureToBlackList.
            bRemoveAppSignatureFromBlackList  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, removeAppSignatureFromBlackList, appSignature).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bRemoveAppSignatureFromBlackList ;   
    }
    
    /**
     * Gets the blacklist signatures of the applications that are not allowed to be installed.
     * @return If the request is successfully sent, it returns the list of application signatures. If not, it returns null.
     */
    public String[] getAppSignaturesBlackList() {
        Method getAppSignaturesBlackList  = AMethod.getMethod(mPolicyInstance.getClass(), "getAppSignaturesBlackList", (Class[])null);
        String[] list = null;
        try {
            // This stays null on failure or when the result is not a String[].
            list = (String[])AMethod.invokeMethod(mPolicyInstance, getAppSignaturesBlackList);
        } catch (Exception e) {
            ALog.e("Samsung", "Exception: " + e.getMessage());
        }
        return list;    
        }
    
    
    /**
     * Turns an outside application into a managed application.
     * @param pkgName package name of the application
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean setAsManagedApp(String pkgName) {
        Method setAsManagedApp  = AMethod.getMethod(mPolicyInstance.getClass(), "setAsManagedApp", new Class[]{String.class});
        boolean bSetAsManagedApp   = false;
        try {
            // A null result or any text other than "true" returns false.
            bSetAsManagedApp  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAsManagedApp, pkgName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bSetAsManagedApp ;   
    }
    
    /**
     * Launches the application.
     * @param packageName package name of the application
     * @param className name of the class of the application to launch
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean startApp(String packageName, String className) {
        Method startApp  = AMethod.getMethod(mPolicyInstance.getClass(), "startApp", new Class[]{String.class, String.class});
        boolean bStartApp   = false;
        try {
            // Both names are passed unchecked. A null className is handed to the device call as
            // is.
            bStartApp  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, startApp, packageName, className).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bStartApp ;   
    }
    
    /**
     * Stops the application.
     * @param packageName package name of the application
     * @return If the request is successfully sent, it returns true. If not, it returns false.
     */
    public boolean stopApp(String packageName) {
        Method stopApp  = AMethod.getMethod(mPolicyInstance.getClass(), "stopApp", new Class[]{String.class});
        boolean bStopApp   = false;
        try {
            // A null result or any text other than "true" returns false, the same as a refused
            // stop.
            bStopApp  = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, stopApp, packageName).toString());           
            } catch (Exception e) {
                ALog.e("Samsung", "Exception: " + e.getMessage());
            }
            return bStopApp ;   
    }
}
