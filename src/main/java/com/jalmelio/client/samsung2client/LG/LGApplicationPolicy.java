/*
 * Applies LG MDM application policies: wiping an app's data, cache or defaults, installing and
 * uninstalling packages, and editing the per-package application-state list that holds each
 * package's install (whitelist/blacklist), uninstall and run settings. The constructor sets the
 * inherited bSupported flag only when LGMDMManager.getInstance() returns a manager without
 * throwing, and most public methods then do nothing or return a fallback value. Every per-package
 * edit follows the same path: read the whole state list from the manager, find the package's entry
 * with isInApplicationList or append a new one, change one field, and write the whole list back.
 * All manager calls identify this app by the same DeviceAdminController component.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalmelio.client.samsung2client.samsung.SamsungConfig;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;
import com.lge.mdm.config.LGMDMApplicationState;

import java.util.ArrayList;
import java.util.List;

public class LGApplicationPolicy extends LGPolicyBase {
    private static final String TAG = "LG";
    /**
     * Stays null when getInstance() throws or returns null; in both cases bSupported stays false,
     * which is what keeps the guarded methods from touching it.
     */
    private LGMDMManager mLGMDMManager = null;
    private Context mContext = null;
    /**
     * Device admin component built once in the constructor and passed as the caller identity to
     * every LGMDMManager call in this class.
     */
    private ComponentName mCompName = null;

    /**
     * Catches everything up to Throwable, including NoClassDefFoundError when the LG MDM library
     * is absent from the device, so construction always succeeds and only bSupported records
     * whether LG MDM can be used.
     */
    public LGApplicationPolicy(Context context) {
        mCompName = new ComponentName(context, DeviceAdminController.class);

        // Cleared before the try so that any failure inside it leaves the policy marked
        // unsupported.
        bSupported = false;
        mContext = context;
        try {
            mLGMDMManager = LGMDMManager.getInstance();
            if (mLGMDMManager != null) {
                bSupported = true;
            }
        } catch (NullPointerException e) {
            ALog.e(TAG,"NullPointerException: " + e.getMessage());
        } catch (NoClassDefFoundError e) {
            ALog.e(TAG, "NoClassDefFoundError: " + e.getMessage());
        } catch (Exception e) {
            ALog.e(TAG, "Exception: " + e.getMessage());
        } catch (Throwable t) {
            ALog.e(TAG, "Throwable: ",t);
        }
    }

    public void wipeApplicationData(String packageName) {
        if (bSupported) {
            mLGMDMManager.wipeApplicationData(mCompName, packageName);
            SamsungConfig.CheckForNitroDeskAndDeleteConfiguration(packageName);
            ALog.i(TAG, "wipeApplicationData, packagename:" + packageName);
        }
    }

    public void wipeApplicationCache(String packageName) {
        if (bSupported) {
            mLGMDMManager.wipeApplicationCache(mCompName, packageName);
            ALog.i(TAG, "wipeApplicationCache, packagename:" + packageName);
        }
    }

    public void wipeApplicationDefault(String packageName) {
        if (bSupported) {
            mLGMDMManager.wipeApplicationDefault(mCompName, packageName);
            ALog.i(TAG, "wipeApplicationDefault, packagename:" + packageName);
        }
    }

    /**
     * Takes the path of an APK file, not a package name. It reads the archive's package name and
     * version code, then looks up the installed package of that name, and returns true only when
     * both version codes match. Example: APK version 12 with version 11 installed gives false;
     * package not installed throws NameNotFoundException and gives false; an unreadable archive
     * gives false.
     */
    private boolean isAppInstalled(String value)
    {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo pi = pm.getPackageArchiveInfo(value, 0);

        if (pi != null) {
            int verone = pi.versionCode; // version of the apk file
            try
            {
                int vertwo = pm.getPackageInfo(pi.packageName, 0).versionCode; // version of the installed package
                pm.getApplicationInfo(pi.packageName, 0);
                if (verone == vertwo) {
                    return true;
                }
            }
            catch (PackageManager.NameNotFoundException ex)
            {
                ALog.i(TAG, "NameNotFoundException: " + ex.getMessage());
            }
        } else {
            ALog.i(TAG, "Apk " + value + " was not found.");
        }
        return false;
    }

    /**
     * Installs only when isAppInstalled reports no installed copy of the same version, so an older
     * or newer installed version is still replaced by the APK at this path.
     */
    public void installApplication(String path) {
        if (bSupported) {
            if (isAppInstalled(path) == false) {
                mLGMDMManager.installApplication(mCompName, path);
                ALog.i(TAG, "installApplication, path:" + path);
            }
            else{
                ALog.i(TAG, "installApplication, App already installed, path:" + path);
            }
        }
    }

    public void uninstallApplication(String packageName) {
        if (bSupported) {
            mLGMDMManager.uninstallApplication(mCompName,packageName);
            ALog.i(TAG, "uninstallApplication, packageName:"+ packageName);
        }
    }

    /**
     * Linear scan that returns the index of the first entry whose package name equals packageName,
     * or -1 when there is no match or the list is null.
     */
    private int isInApplicationList(ArrayList<LGMDMApplicationState> lst, String packageName) {
        int retVal = -1;
        if (lst != null) {
            for (int i = 0; i < lst.size(); i++) {
                LGMDMApplicationState element = lst.get(i);
                if (element.getPackageName().equals(packageName)) {
                    retVal = i;
                    break;
                }
            }
        }
        return retVal;
    }

    /**
     * Blacklisting sets allowInstallation to 2, the value getBlackList reads. Each entry has one
     * allowInstallation field shared with the whitelist (value 1), so adding here overwrites a
     * whitelist entry, and removing sets 0 whichever list the package was on. Example: a
     * whitelisted package passed with addItem false ends up on neither list.
     */
    public void addOrRemoveFromBlacklist(String packageName, boolean addItem) {
        if (bSupported) {
            // The manager's list is cast to ArrayList without a type check; a null result is
            // replaced with an empty list so the lookup and append below still work.
            ArrayList<LGMDMApplicationState> lst = (ArrayList) mLGMDMManager.getApplicationState(mCompName);
            if (lst == null) lst = new ArrayList<>();
            int i = isInApplicationList(lst, packageName);
            // An unknown package gets a new entry even when removing, so it is stored with
            // allowInstallation 0.
            if (i == -1) {
                LGMDMApplicationState item = new LGMDMApplicationState();
                item.setPackageName(packageName);

                if (addItem) {
                    item.setAllowInstallation(2);
                }
                else // remove item
                {
                    item.setAllowInstallation(0);
                }

                lst.add(item);
            } else {
                LGMDMApplicationState item = lst.get(i);
                if (addItem) {
                    item.setAllowInstallation(2); // add item
                }
                else // remove item
                {
                    item.setAllowInstallation(0);
                }
            }
            // The whole list, not just the changed entry, is written back, so every other
            // package's state is rewritten exactly as it was read.
            mLGMDMManager.setApplicationState(mCompName, lst);
            ALog.i(TAG, "setBlackList, packagename:" + packageName + ", add item: " + addItem);
        }
    }

    /**
     * Same read-modify-write as the blacklist method, but with value 1, which getWhiteList reads;
     * adding here replaces a blacklist value 2 on the same entry.
     */
    public void addOrRemoveFromWhitelist(String packageName, boolean addItem) {
        if (bSupported) {
            ArrayList<LGMDMApplicationState> lst = (ArrayList) mLGMDMManager.getApplicationState(mCompName);
            if (lst == null) lst = new ArrayList<>();
            int i = isInApplicationList(lst, packageName);
            if (i == -1) {
                LGMDMApplicationState item = new LGMDMApplicationState();
                item.setPackageName(packageName);
                if (addItem) {
                    item.setAllowInstallation(1);
                } else {
                    item.setAllowInstallation(0);
                }
                lst.add(item);
            } else {
                LGMDMApplicationState item = lst.get(i);
                if (addItem) {
                    item.setAllowInstallation(1); // add item
                } else // remove item
                {
                    item.setAllowInstallation(0);
                }
            }
            mLGMDMManager.setApplicationState(mCompName, lst);
            ALog.i(TAG, "setWhiteList, packagename:" + packageName + ", add item: " + addItem);
        }
    }

    /**
     * Unlike most methods here, it does not check bSupported and calls the manager directly, so it
     * needs a successfully obtained manager; the returned list can be null.
     */
    public ArrayList<LGMDMApplicationState> getManagedApplications() {
        ArrayList<LGMDMApplicationState> list = (ArrayList) mLGMDMManager.getApplicationState(mCompName);
        return list;
    }

    /**
     * Also unguarded by bSupported; it replaces the manager's whole state list with the given one.
     */
    public void setApplicationState(ArrayList<LGMDMApplicationState> list) {
        mLGMDMManager.setApplicationState(mCompName, list);
    }

    /**
     * Finds or appends the package's entry and sets only its uninstall permission, leaving its
     * install and run settings as they were. The package name is set on both new and existing
     * entries, which is a no-op for an existing match.
     */
    public void setAllowUninstallSpecificApplication(String packageName, int permission) {
        if (bSupported) {
            ArrayList<LGMDMApplicationState> list = (ArrayList) mLGMDMManager.getApplicationState(mCompName);
            if (list == null) list = new ArrayList<>();
            int i = isInApplicationList(list, packageName);
            LGMDMApplicationState appState = null;
            if (i == -1) {
                appState = new LGMDMApplicationState();
                list.add(appState);
            } else {
                appState = list.get(i);
            }
            if (appState != null) {
                appState.setPackageName(packageName);
                appState.setAllowUninstallation(permission);
            }
            mLGMDMManager.setApplicationState(mCompName, list);
            ALog.i(TAG, "allowUninstall: " + permission + " for packageName: " + packageName);
        }
    }


    /**
     * Applies three separate read-modify-write edits to this app's own package: run allowed,
     * uninstall permission 1 and whitelisted. The first call appends the entry if missing, so the
     * later two find and update that same entry.
     */
    public void setJalmelioPermissions() {

        if (bSupported && mContext != null) {
            String JalmelioPackageName = mContext.getPackageName();
            if (JalmelioPackageName != null && JalmelioPackageName.length() > 0) {
                setAllowRunSpecificApplication(JalmelioPackageName, 1);
                setAllowUninstallSpecificApplication(JalmelioPackageName, 1);
                addOrRemoveFromWhitelist(JalmelioPackageName, true);
            }
        }
    }

    /**
     * Same find-or-append path as the uninstall setter, but writes the permission into the entry's
     * enable field.
     */
    public void setAllowRunSpecificApplication(String packageName, int permission) {
        if (bSupported) {
            ArrayList<LGMDMApplicationState> list = (ArrayList) mLGMDMManager.getApplicationState(mCompName);
            if (list == null) list = new ArrayList<>();
            int i = isInApplicationList(list, packageName);
            LGMDMApplicationState appState = null;
            if (i == -1) {
                appState = new LGMDMApplicationState();
                list.add(appState);
            } else {
                appState = list.get(i);
            }
            if (appState != null) {
                appState.setPackageName(packageName);
                appState.setEnable(permission);
            }
            mLGMDMManager.setApplicationState(mCompName, list);
            ALog.i(TAG, "allowRun: " + permission + " for packageName: " + packageName);
        }
    }

    public void setUnknownSourceInstallationPolicy(boolean allowUnknownSource) {
        if (bSupported) {
            mLGMDMManager.setAllowUnknownSourceInstallation(mCompName, allowUnknownSource);
            ALog.i(TAG, "setAllowUnknownSourceInstallation:" + allowUnknownSource);
        }
    }

    public void setAllowInstallApplication(boolean allowInstallApplication) {
        if (bSupported) {
            mLGMDMManager.setAllowInstallApplication(mCompName, allowInstallApplication);
            ALog.i(TAG, "setAllowInstallApplication:" + allowInstallApplication);
        }
    }

    /**
     * Returns false when unsupported, which callers cannot tell apart from installation being
     * disallowed.
     */
    public boolean getAllowInstallApplication() {
        boolean ret = false;
        if (bSupported) {
            ret = mLGMDMManager.getAllowInstallApplication(mCompName);
        }
        return ret;
    }

    public void setAllowUninstallApplication(boolean allowUninstallApplication) {
        if (bSupported) {
            mLGMDMManager.setAllowUninstallApplication(mCompName, allowUninstallApplication);
            ALog.i(TAG, "setAllowUninstallApplication:" + allowUninstallApplication);
        }
    }

    public boolean getAllowUninstallApplication() {
        boolean ret = false;
        if (bSupported) {
            ret = mLGMDMManager.getAllowUninstallApplication(mCompName);
        }
        return ret;
    }

    public void setAllowUnsignedApplication(boolean allowUnsignedApplication) {
        if (bSupported) {
            mLGMDMManager.setAllowUnsignedApplication(mCompName, allowUnsignedApplication);
            ALog.i(TAG, "setAllowUnsignedApplication:" + allowUnsignedApplication);
        }
    }

    /**
     * Returns -9000 when LG MDM is unsupported, otherwise 1 for allowed and 0 for disallowed, so
     * callers can distinguish the unsupported case.
     */
    public int getAllowUnsignedApplication() {
        int ret = -9000;
        if (bSupported) {
            if (mLGMDMManager.getAllowUnsignedApplication(mCompName)) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Same -9000 / 1 / 0 encoding as getAllowUnsignedApplication, for unknown-source installation.
     */
    public int getUnknownSourceInstallationPolicy() {
        int ret = -9000;
        if (bSupported) {
            if (mLGMDMManager.getAllowUnknownSourceInstallation(mCompName)) {
                ret = 1;
            } else {
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Collects package names of entries with allowInstallation 1; returns an empty list, never
     * null, when unsupported or when the manager returns no list.
     */
    public List<String> getWhiteList()
    {
        List<String> ret = new ArrayList<>();
        if (bSupported) {
            ArrayList<LGMDMApplicationState> list = (ArrayList) mLGMDMManager.getApplicationState(mCompName);

            for (int i=0; list != null && i<list.size(); i++){
                LGMDMApplicationState elem = list.get(i);
                if(elem != null && elem.getAllowInstallation() == 1) {
                    ret.add(elem.getPackageName());
                }
            }
        }
        return ret;
    }

    /**
     * Collects package names of entries with allowInstallation 2, the value
     * addOrRemoveFromBlacklist writes; empty when unsupported or no list is returned.
     */
    public List<String> getBlackList()
    {
        List<String> ret = new ArrayList<>();
        if (bSupported) {
            ArrayList<LGMDMApplicationState> list = (ArrayList) mLGMDMManager.getApplicationState(mCompName);

            for (int i=0; list != null && i<list.size(); i++){
                LGMDMApplicationState elem = list.get(i);
                if(elem != null && elem.getAllowInstallation() == 2) {
                    ret.add(elem.getPackageName());
                }
            }
        }
        return ret;
    }
}
