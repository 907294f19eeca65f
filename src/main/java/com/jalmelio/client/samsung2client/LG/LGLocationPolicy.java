/*
 * Wraps the LG MDM manager to read and set whether GPS and wireless location are allowed for this
 * app's device admin component. The constructor marks the wrapper supported only if both the LG
 * manager and the device policy service are obtained. Any error, including missing LG classes, is
 * logged and leaves it unsupported. Setters act only when the wrapper is supported, while getters
 * check just the manager and return -9000 when it is absent, 1 when allowed and 0 when not.
 */
package com.jalmelio.client.samsung2client.LG;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;

public class LGLocationPolicy extends LGPolicyBase {

    static private final String TAG = "LG";

    private LGMDMManager mLGMDMManager = null;
    private ComponentName mCompName = null;
    private DevicePolicyManager mDPM = null;

    public LGLocationPolicy(Context context) {
        super();
        bSupported = false;
        // Built before the try block so it exists even when the LG lookup fails; every LG call
        // passes it as the admin component.
        mCompName = new ComponentName(context, DeviceAdminController.class);
        try {
            mLGMDMManager = LGMDMManager.getInstance();
            mDPM = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
            if (mLGMDMManager != null && mDPM != null) {
                bSupported = true;
            }
        } catch (NullPointerException e) {
            ALog.e(TAG, "NullPointerException: " + e.getMessage());
        } catch (NoClassDefFoundError ex) {
            ALog.e(TAG, "NoClassDefFoundError: " + ex.getMessage());
        } catch (Exception ex) {
            ALog.e(TAG, "Exception: " + ex.getMessage());
        } catch (Throwable ex) {
            ALog.e(TAG, "Throwable: ", ex);
        }
    }


    public void setAllowGPS(boolean allow) {
        if (isSupported()) {
            mLGMDMManager.setAllowGPSLocation(mCompName, allow);
            ALog.i(TAG, "GPS enabled:" + allow);
        }
    }

    public int getAllowGPS() {
        // Returned unchanged when the manager is null, which keeps it distinct from the 0 and 1
        // results.
        int retVal = -9000;
        if (mLGMDMManager != null) {
            if (mLGMDMManager.getAllowGPSLocation(mCompName)) {
                retVal = 1;
            } else {
                retVal = 0;
            }
        }
        return retVal;
    }

    public void setAllowWireless(boolean allow) {
        if (isSupported()) {
            mLGMDMManager.setAllowWirelessLocation(mCompName, allow);
            ALog.i(TAG, "Location by Wireless enabled:" + allow);
        }
    }

    public int getAllowWirelessLocation() {
        int retVal = -9000;
        if (mLGMDMManager != null) {
            if (mLGMDMManager.getAllowWirelessLocation(mCompName)) {
                retVal = 1;
            } else {
                retVal = 0;
            }
        }
        return retVal;
    }
}
