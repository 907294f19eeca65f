/*
 * Stores Samsung VPN admin profiles in one table keyed by GUID, through the shared ADAL. The
 * constructor creates the table when the schema table has no record of it. Each public method
 * opens the database, runs one insert or query, and closes it again, so no connection stays open
 * between calls.
 */
package com.jalmelio.client.samsung2client.DAL;

import android.content.Context;

import com.jalmelio.client.samsung2client.samsung.SamsungVpnAdminProfile;
import com.jalmelio.client.samsung2client.security.SrvrToken;

import java.util.List;

public class SamsungVpnDAL {

    private static SamsungVpnDAL mInstance;
    private String tableName = "SamsungVPN";
    /**
     * This order fixes the positions of args in upsertVpnProfile; index 0 must stay GUID, the
     * primary key.
     */
    private String[] columns = new String[] { "GUID", "profileName", "serverName",
            "userName", "userPassword", "vpnType", "PPTPEncryptionEnable",
            "IPSecUserCertificate", "IPSecCaCertificate",
            "IPSecPreSharedKey", "L2TPSecret", "L2TPSecretEnable" };
    private String[] primaries = new String[] { "GUID" };
    private ADAL mDAL;

    private SamsungVpnDAL(Context context) {
        mDAL = ADAL.getInstance(context);
        mDAL.open();
        // -1 means there are no schema rows for SamsungVPN, so the table has not yet been created
        // in this database file.
        if (mDAL.getSchemaVersion(tableName) == -1) {
            mDAL.createTable(tableName, columns, primaries);
        }
        mDAL.close();
    }

    public static SamsungVpnDAL getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SamsungVpnDAL(context);
        }

        return mInstance;
    }

    public boolean upsertVpnProfile(String guid, SamsungVpnAdminProfile profile) {
        mDAL.open();

        String args[] = new String[columns.length];
        args[0] = guid;
        args[1] = profile.getProfileName();
        args[2] = profile.getServerName();
        args[3] = profile.getUserName();
        String password = profile.getUserPassword();
        // The password is stored only after it passes through SrvrToken.encryptPassword.
        password = SrvrToken.encryptPassword(password);
        args[4] = password;
        args[5] = profile.getVpnType();
        // Flag values are stored as their toString text because every column is TEXT.
        args[6] = profile.getPPTPEncryptionEnable().toString();
        args[7] = profile.getIPSecUserCertificate();
        args[8] = profile.getIPSecCaCertificate();
        args[9] = profile.getIPSecPreSharedKey();
        args[10] = profile.getL2TPSecret();
        args[11] = profile.getL2TPSecretEnable().toString();
        boolean isSuccessful = mDAL.insertOrUpdateRow(tableName, columns, args);
        mDAL.close();
        return isSuccessful;
    }

    /**
     * Returns null when no stored profile has this GUID.
     */
    public String getProfileName(String guid) {
        String profileName = null;
        mDAL.open();

        List<String[]> result = mDAL.selectRow(tableName, new String[] { "profileName" }, new String[] { "GUID" },
                new String[] { guid });
        // Only the first match is read; since GUID is the primary key, at most one row can match.
        if (result.size() > 0) {
            String[] rec = result.get(0);
            profileName = rec[0];
        }
        mDAL.close();
        return profileName;
    }

    public boolean isExist(String guid) {
        boolean isExist = false;
        mDAL.open();

        List<String[]> result = mDAL.selectRow(tableName, new String[] { "GUID" }, new String[] { "GUID" },
                new String[] { guid });
        if (result.size() > 0) {
            isExist = true;
        }
        mDAL.close();
        return isExist;
    }

}
