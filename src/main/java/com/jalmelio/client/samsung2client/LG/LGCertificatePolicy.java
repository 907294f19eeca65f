/*
 * Wraps LG MDM certificate operations: listing installed certificate ids, initializing certificate
 * storage with a password, resetting credentials, installing a certificate from a file path or
 * from bytes, and uninstalling one by id. As with the application policy, the constructor decides
 * once whether LG MDM is available, and when it is not each call returns a fallback:
 * "Unsupported", false or 0. getErrorString turns the integer results of installCert into readable
 * names for logging.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.ComponentName;
import android.content.Context;

import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.LGMDMManager;

import java.util.List;

public class LGCertificatePolicy extends LGPolicyBase
{
    private static final String TAG = "LG";
    private LGMDMManager mLGMDMManager = null;
    private ComponentName mCompName = null;

    public LGCertificatePolicy (Context context) {
        mCompName = new ComponentName(context,DeviceAdminController.class);
        bSupported = false;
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

    /**
     * Joins the certificate ids with commas, skipping null entries. Example: ids "a" and "b" give
     * "a,b"; an empty or null list gives "", while "Unsupported" is returned only when LG MDM is
     * unavailable.
     */
    public String getCertList()
    {
        String ret = "Unsupported";
        if (isSupported()) {
            ret = "";
            List<String> list = mLGMDMManager.enumCertificateId(mCompName);
            for (int i=0; list != null && i<list.size(); i++){
                String elem = list.get(i);
                if(elem != null) {
                    ret += elem;
                    if(i != list.size() - 1) {
                        ret += ",";
                    }
                }
            }
        }
        return ret;
    }

    public boolean initialize (String credentialPassword)
    {
        // Returns false without calling the manager when unsupported, which callers cannot tell
        // apart from a failed initialization.
        return isSupported() ? mLGMDMManager.initializeCertificate(mCompName, credentialPassword) : false;
    }

    public void resetCredentials ()
    {
        if (isSupported()) {
            mLGMDMManager.resetCredentials(mCompName);
        }
    }

    /**
     * Returns 0 when unsupported; 0 is not in getErrorString's table, so it is reported as
     * "Unknown".
     */
    public int installCert(String path, String password)
    {
        int success = 0;
        if (isSupported()) {
            success = mLGMDMManager.installCertificate(mCompName, path, password);
        }
        return success;
    }

    /**
     * Byte-array variant without a password; like the path variant, it returns 0 when unsupported.
     */
    public int installCert (byte[] certificate, String certificate_id)
    {
        int success = 0;
        if (isSupported()) {
            success = mLGMDMManager.installCertificate(mCompName, certificate, certificate_id);
        }
        return success;
    }

    public int installCert (byte[] certificate, String password, String certificate_id)
    {
        int success = 0;
        if (isSupported()) {
            success = mLGMDMManager.installCertificate(mCompName, certificate, password, certificate_id);
        }
        return success;
    }

    public boolean uninstallCert (String certID)
    {
        return isSupported() ? mLGMDMManager.uninstallCertificate(mCompName, certID) : false;
    }

    /**
     * Maps result codes 1 to 8 to their names; any other value, including the 0 returned when
     * unsupported, gives "Unknown".
     */
    public String getErrorString(int errorCode)
    {
        String errorString = "Unknown";

        switch (errorCode) {
            case 1:
                errorString = "CERTIFICATE_INSTALLED";
                break;
            case 2:
                errorString = "FILE_NOT_FOUND";
                break;
            case 3:
                errorString = "FILE_SIZE_LARGE";
                break;
            case 4:
                errorString = "FILE_NOT_READ";
                break;
            case 5:
                errorString = "CERTIFICATE_ERROR";
                break;
            case 6:
                errorString = "CERTIFICATE_PASSWORD_FAILED";
                break;
            case 7:
                errorString = "CERTIFICATE_HAS_NO_CERTIFICATE";
                break;
            case 8:
                errorString = "KEYSTORE_LOCKED";
                break;
            default:
                break;
        }
        return errorString;
    }
}
