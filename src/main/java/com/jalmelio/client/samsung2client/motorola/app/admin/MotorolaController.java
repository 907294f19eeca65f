/*
 * Receives a device-admin broadcast and, through a Motorola device policy extension, wipes the SD
 * card or applies extended settings: ActiveSync ID query, certificate install, Exchange email
 * account add or remove, and four kinds of VPN add, update or delete. Each setting arrives as one
 * comma-separated string in the intent extras, is split and validated by a parse method, and is
 * then handed to an add or configure method that calls the extension. The static extension and
 * policy manager fields are shared by the receiver instance, the static WipeSD entry point and the
 * nested MotoVPNId helper. MotoVPNId keeps the configured VPN IDs in a UTF-16 file and can poll
 * ResultReceiver for their stored details.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.UUID;

public class MotorolaController extends BroadcastReceiver {
    /**
     * Shared extension handle; onReceive replaces it on every broadcast, and WipeSD creates it
     * only if it is still null, so WipeSD also works when called outside onReceive.
     */
    static DevicePolicyManagerExt mDPMExt = null;
    /**
     * Policy manager wrapper passed to every extension call; set with mDPMExt in onReceive, or
     * lazily in WipeSD.
     */
    static ADevicePolicyManager mDPM = null;
    ActivityManager mAM;
    /**
     * Component for the DeviceAdminController receiver, rebuilt on each broadcast.
     */
    ComponentName mDeviceAdminController;
    private static final String TAG = "Motorola";
    /**
     * Set only by addEmailAccount: false before the add is attempted, true once the extension call
     * returns without an exception; the email parser reads it to decide whether to record the
     * account.
     */
    private boolean mEmailAccountAdded = false;

    /**
     * Selects which message LogParseError writes.
     */
    enum ParseType {
        Certificate, Email, VPN
    }

    /**
     * PKCS12 needs a password field; CERT does not.
     */
    enum CertType {
        PKCS12, CERT
    }

    /**
     * Whether UpdateVPNFile inserts or removes an ID.
     */
    enum UpdateVPNFileType {
        Add, Delete
    }

    /**
     * Chooses how many fields parseVPN reads and which config class is built for add or delete.
     */
    enum VPNType {
        PPTP, L2TP, L2TP_IPSEC_CRT, L2TP_IPSEC_PSK
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the "DEVICE_ADMIN_MOTO" action is handled; function 4 wipes the SD card and
        // function 10 runs every extended-management key present in the extras.
        if (intent.getAction().equals("DEVICE_ADMIN_MOTO")) {
            // Stays 0 when there are no extras, so the switch matches nothing; this is also why
            // case 10 can safely dereference bundle.
            int iFunction = 0;
            String strPassword = "";

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                strPassword = bundle.getString("password");
                iFunction = bundle.getInt("function");
            }

            // Init the DPM
            mDPMExt = InitializeDPME(context);
            // With no usable extension (unsupported, or no EDM version), nothing below runs.
            if (mDPMExt != null) {

                mAM = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                mDeviceAdminController = new ComponentName(context, DeviceAdminController.class);

                mDPM = new ADevicePolicyManager(context.getSystemService(Context.DEVICE_POLICY_SERVICE));

                // Case 10 processes keys in a fixed order (ActiveSync ID, certificate, email,
                // PPTP, L2TP, L2TP-IPSec-CRT, L2TP-IPSec-PSK); each key is independent, and a
                // failure in one is logged without stopping the rest.
                switch (iFunction) {
                    case 4: { // WipeSD
                        MotorolaController.WipeSD(context);
                    }
                    break;

                    case 10: {    // Extended management
                        String strMotoValue;

                        // Only the presence of this key matters; its value is not passed on.
                        strMotoValue = bundle.getString("MotoGetActiveSyncId");
                        if (strMotoValue != null) {
                            try {
                                mDPMExt.getActiveSyncDeviceId(mDPM);
                            } catch (Exception e) {
                                SessionLog.ErrorMsg(e.getMessage());
                            }
                        }

                    // Certificate string: ID, file path, type (PKCS12 or CERT) and, for PKCS12, a
                    // password.
                    strMotoValue = bundle.getString("MotoCert");
                        if (strMotoValue != null) {
                            parseAndInstallCert(context, strMotoValue);
                        }

                    // Email string: UUID, address, host, user, password, SSL flag; an empty
                    // address means remove.
                    strMotoValue = bundle.getString("MotoEAS");
                        if (strMotoValue != null) {
                            parseAndAddOrRemoveEmailAccount(context, strMotoValue);
                        }

                    strMotoValue = bundle.getString("MotoPPTPVPN");
                        if (strMotoValue != null) {
                            parseVPN(context, strMotoValue, VPNType.PPTP);
                        }

                    strMotoValue = bundle.getString("MotoL2TPVPN");
                        if (strMotoValue != null) {
                            parseVPN(context, strMotoValue, VPNType.L2TP);
                        }

                    strMotoValue = bundle.getString("MotoL2TPIPSecCRTVPN");
                        if (strMotoValue != null) {
                            parseVPN(context, strMotoValue, VPNType.L2TP_IPSEC_CRT);
                        }

                    strMotoValue = bundle.getString("MotoL2TPIPSecPSKVPN");
                        if (strMotoValue != null) {
                            parseVPN(context, strMotoValue, VPNType.L2TP_IPSEC_PSK);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Writes one fixed error line to the session log for the given kind of incomplete input.
     */
    private void LogParseError(Context context, ParseType pType) {
        switch (pType) {
            case Certificate: {
                SessionLog.ErrorMsg("Certificate information incomplete. Certificate not installed.");
            }
            break;

            case Email: {
                SessionLog.ErrorMsg("Email Account information incomplete. Email Account not added.");
            }
            break;

            case VPN: {
                SessionLog.ErrorMsg("VPN information incomplete. VPN not added.");
            }
            break;
        }
    }

    /**
     * Broadcast version error
     *
     * @param context the application context.
     */
    private static void BroadcastVersionError(Context context) {
        SessionLog.ErrorMsg("EDM SDK not present.");
    }

    /**
     * The SDK counts as compatible whenever the extension reports any non-null EDM version; the
     * version text itself is not compared.
     */
    private static Boolean CheckSDKVersion(Context context, DevicePolicyManagerExt dpm) {
        Boolean bCompatible = false;
        String edmVer = null;
        if (dpm != null) {
            edmVer = dpm.getEdmVersion();
        }
        if (edmVer != null) {
            bCompatible = true;
        } else {
            BroadcastVersionError(context);
        }
        return bCompatible;
    }


    /**
     * Checks for DevicePolicyManager and other initializations.
     *
     * @param context the Application context.
     * @return DevicePolicyManagerExt instance.
     */
    public static DevicePolicyManagerExt InitializeDPME(Context context) {
        // Returns null when the extension is not supported or reports no EDM version, so callers
        // test only for null; exceptions are logged.
        DevicePolicyManagerExt localDPME = null;
        try {
            localDPME = new DevicePolicyManagerExt();
            if (localDPME.isSupported()) { // confirm that EDM SDK is installed
                if (!CheckSDKVersion(context, localDPME)) {
                    localDPME = null;
                }

            } else {
                localDPME = null;
            }
        } catch (Exception e) {
            ALog.e(TAG, e.getMessage());
        }
        return localDPME;
    }

    /**
     * Splits a VPN string into positional fields: 0 ID, 1 name, 2 server, 3 DNS search domain,
     * then type-specific fields. PPTP reads 4 encryption flag; L2TP reads 4 secret flag and 5
     * secret only if the flag is "Yes"; CRT also reads 6 CA cert and 7 user cert; PSK reads 6
     * pre-shared key. Positions are fixed, so a CRT string must still hold a slot at 5 when the
     * secret is off.
     */
    private void parseVPN(Context context, String vpnData, VPNType pVpnType) {

        String identifier = null,
                name = null,
                server = null,
                DNSSearch = null,
                secretEnabled = null,
                secretString = null,
                encryptionEnabled = null,
                caCertificate = null,
                userCertificate = null,
                preSharedKey = null;

        //obtain parameters
        String temp = vpnData.trim();
        // The -1 limit keeps trailing empty fields, so "v1,,,," still yields five entries; that
        // empty name then leads to deletion rather than a parse error.
        String vpnSettings[] = temp.split(",", -1);
        // Too few fields throws ArrayIndexOutOfBoundsException, caught below as incomplete input.
        try {
            identifier = vpnSettings[0];
            name = vpnSettings[1];
            server = vpnSettings[2];
            DNSSearch = vpnSettings[3];

            switch (pVpnType) {
                case PPTP: {
                    encryptionEnabled = vpnSettings[4];
                }
                break;

                case L2TP: {
                    secretEnabled = vpnSettings[4];
                    if (secretEnabled.equalsIgnoreCase("Yes"))
                        secretString = vpnSettings[5];
                }
                break;

                case L2TP_IPSEC_CRT: {
                    secretEnabled = vpnSettings[4];
                    if (secretEnabled.equalsIgnoreCase("Yes"))
                        secretString = vpnSettings[5];
                    caCertificate = vpnSettings[6];
                    userCertificate = vpnSettings[7];
                }
                break;

                case L2TP_IPSEC_PSK: {
                    secretEnabled = vpnSettings[4];
                    if (secretEnabled.equalsIgnoreCase("Yes"))
                        secretString = vpnSettings[5];
                    preSharedKey = vpnSettings[6];
                }
                break;
            }
        } catch (Exception e) {
            LogParseError(context, ParseType.VPN);
            return;
        }

        // An empty ID is an error; an ID with an empty name means delete that VPN; otherwise add
        // or update. Example: "v1,Office,srv,corp,Yes" as PPTP adds v1 with encryption on.
        if (!validateStr(identifier)) {
            LogParseError(context, ParseType.VPN);
        } else if (!validateStr(name)) {
            deleteVPN(context, pVpnType, identifier);
        } else {
            switch (pVpnType) {
                case PPTP: {
                    add_PPTP_VPN(context, identifier, name, server,
                            DNSSearch, encryptionEnabled);
                }
                break;

                case L2TP: {
                    add_L2TP_VPN(context, identifier, name, server,
                            DNSSearch, secretEnabled, secretString);
                }
                break;

                case L2TP_IPSEC_CRT: {
                    add_L2TPIpsecCRT_VPN(context, identifier, name, server,
                            DNSSearch, secretEnabled,
                            secretString, caCertificate, userCertificate);
                }
                break;

                case L2TP_IPSEC_PSK: {
                    add_L2TPIpsecPSK_VPN(context, identifier, name, server,
                            DNSSearch, secretEnabled, secretString,
                            preSharedKey);
                }
                break;
            }
        }
    }

    /**
     * Builds a PPTP config and applies it only when the VPN is new or differs from the copy
     * ResultReceiver holds for that ID, avoiding reconfiguration when nothing changed.
     */
    private void add_PPTP_VPN(Context context, String identifier,
                              String name, String server, String DNSSearch,
                              String encryptionEnabled) {
        if (validateStr(server) && validateStr(DNSSearch)
                && validateStr(encryptionEnabled)) {
            try {
                PptpConfig pConfig = new PptpConfig();
                pConfig.setId(identifier);
                pConfig.setName(name);
                pConfig.setServer(server);
                pConfig.setDnsSearchDomain(DNSSearch);
                // Any flag other than a case-insensitive "YES" means encryption off.
                pConfig.setEncryptionEnabled(encryptionEnabled.equalsIgnoreCase("YES"));

                // A non-null result means this ID has been seen before; its fields are strings, so
                // the flag is turned into "true" or "false" before comparing.
                ResultReceiver.MotoVPN savedVPN = ResultReceiver.findVPNById(identifier);
                if (savedVPN != null) {    // VPN Previously exists
                    String bSecretEnabled = (encryptionEnabled.equalsIgnoreCase("Yes")) ? "true" : "false";

                    // Any differing field triggers a full reconfigure; an identical record leaves
                    // the VPN untouched and the ID file unchanged.
                    if (!savedVPN.Name.equals(name) || !savedVPN.Server.equals(server) || !savedVPN.EncryptionEnabled.equals(bSecretEnabled) ||
                            !savedVPN.Domain.equals(DNSSearch)) {
                        // Changed Information => reconfigure
                        configure_PPTP_VPN(context, pConfig, identifier);
                    }
                } else {
                    configure_PPTP_VPN(context, pConfig, identifier);
                }
            } catch (Exception e) {
                SessionLog.ErrorMsg(e.getMessage());
            }
        } else {
            LogParseError(context, ParseType.VPN);
        }
    }

    /**
     * Applies the config and then records the ID in the VPN ID file; Add ignores IDs already
     * listed, so repeated reconfiguring does not duplicate entries.
     */
    private void configure_PPTP_VPN(Context context, PptpConfig pConfig, String identifier) {
        SessionLog.InfoMsg("Configuring PPTP VPN...");
        mDPMExt.configureVpn(pConfig, mDPM);
        // add new VPNID to File
        MotoVPNId.UpdateVPNFile(UpdateVPNFileType.Add, identifier);
    }

    /**
     * Same new-or-changed logic as PPTP, with the secret flag and secret text also compared;
     * secretString is null when the flag was not "Yes".
     */
    private void add_L2TP_VPN(Context context, String identifier,
                              String name, String server, String DNSSearch, String secretEnabled,
                              String secretString) {
        if (validateStr(server) && validateStr(DNSSearch)
                && validateStr(secretEnabled)) {
            try {
                L2tpConfig l2TPConfig = new L2tpConfig();
                l2TPConfig.setId(identifier);
                l2TPConfig.setName(name);
                l2TPConfig.setServer(server);
                l2TPConfig.setDnsSearchDomain(DNSSearch);
                l2TPConfig.setSecretEnabled(secretEnabled.equalsIgnoreCase("YES"));
                l2TPConfig.setSecretString(secretString);

                ResultReceiver.MotoVPN savedVPN = ResultReceiver.findVPNById(identifier);
                if (savedVPN != null) {    // VPN Previously exists
                    String bSecretEnabled = (secretEnabled.equalsIgnoreCase("Yes")) ? "true" : "false";

                    if (!savedVPN.Name.equals(name) || !savedVPN.Server.equals(server) || !savedVPN.SecretEnabled.equals(bSecretEnabled) ||
                            !savedVPN.Domain.equals(DNSSearch) || !savedVPN.Secret.equals(secretString)) {
                        // Changed Information => reconfigure
                        configure_L2TP_VPN(context, l2TPConfig, identifier);
                    }
                } else {
                    configure_L2TP_VPN(context, l2TPConfig, identifier);
                }
            } catch (Exception e) {
                SessionLog.ErrorMsg(e.getMessage());
            }
        } else {
            LogParseError(context, ParseType.VPN);
        }
    }

    /**
     * Applies the L2TP config and records its ID in the VPN ID file.
     */
    private void configure_L2TP_VPN(Context context, L2tpConfig l2tpCfg, String identifier) {
        SessionLog.InfoMsg("Configuring L2TP VPN...");
        mDPMExt.configureVpn(l2tpCfg, mDPM);
        // add new VPNID to File
        MotoVPNId.UpdateVPNFile(UpdateVPNFileType.Add, identifier);
    }

    /**
     * Requires both certificate fields as well as the common ones; a change in either certificate,
     * the secret or any common field triggers reconfiguration.
     */
    private void add_L2TPIpsecCRT_VPN(Context context, String identifier,
                                      String name, String server, String DNSSearch, String secretEnabled,
                                      String secretString, String caCertificate, String userCertificate) {
        if (validateStr(server) && validateStr(DNSSearch)
                && validateStr(secretEnabled) && validateStr(caCertificate) && validateStr(userCertificate)) {
            try {
                L2tpIpsecConfig l2tpCRTCfg = new L2tpIpsecConfig();
                l2tpCRTCfg.setId(identifier);
                l2tpCRTCfg.setName(name);
                l2tpCRTCfg.setServer(server);
                l2tpCRTCfg.setDnsSearchDomain(DNSSearch);
                l2tpCRTCfg.setSecretEnabled(secretEnabled
                        .equalsIgnoreCase("YES") ? true : false);
                l2tpCRTCfg.setSecretString(secretString);
                l2tpCRTCfg.setCaCertificate(caCertificate);
                l2tpCRTCfg.setUserCertificate(userCertificate);

                ResultReceiver.MotoVPN savedVPN = ResultReceiver.findVPNById(identifier);
                if (savedVPN != null) {    // VPN Previously exists
                    String bSecretEnabled = (secretEnabled.equalsIgnoreCase("Yes")) ? "true" : "false";

                    if (!savedVPN.Name.equals(name) || !savedVPN.Server.equals(server) || !savedVPN.SecretEnabled.equals(bSecretEnabled) ||
                            !savedVPN.Secret.equals(secretString) || !savedVPN.Domain.equals(DNSSearch) ||
                            !savedVPN.CACert.equals(caCertificate) || !savedVPN.UserCert.equals(userCertificate)) {
                        // Changed Information => reconfigure
                        configure_L2TPIpsecCRT_VPN(context, l2tpCRTCfg, identifier);
                    }
                } else {
                    configure_L2TPIpsecCRT_VPN(context, l2tpCRTCfg, identifier);
                }
            } catch (Exception e) {
                SessionLog.ErrorMsg(e.getMessage());
            }
        } else {
            LogParseError(context, ParseType.VPN);
        }
    }

    /**
     * Applies the certificate-based L2TP-IPSec config and records its ID in the VPN ID file.
     */
    private void configure_L2TPIpsecCRT_VPN(Context context, L2tpIpsecConfig l2tpCRTCfg, String identifier) {
        SessionLog.InfoMsg("Configuring L2TP-IPSec-CRT VPN...");
        mDPMExt.configureVpn(l2tpCRTCfg, mDPM);
        // add new VPNID to File
        MotoVPNId.UpdateVPNFile(UpdateVPNFileType.Add, identifier);
    }

    /**
     * Requires a non-empty pre-shared key; a change in the key, the secret or any common field
     * triggers reconfiguration.
     */
    private void add_L2TPIpsecPSK_VPN(Context context, String identifier,
                                      String name, String server, String DNSSearch, String secretEnabled,
                                      String secretString, String presharedKey) {
        if (validateStr(server) && validateStr(DNSSearch)
                && validateStr(secretEnabled) && validateStr(presharedKey)) {

            try {
                L2tpIpsecPskConfig l2tpPSKCfg = new L2tpIpsecPskConfig();
                l2tpPSKCfg.setId(identifier);
                l2tpPSKCfg.setName(name);
                l2tpPSKCfg.setServer(server);
                l2tpPSKCfg.setDnsSearchDomain(DNSSearch);
                l2tpPSKCfg.setPresharedKey(presharedKey);
                l2tpPSKCfg.setSecretEnabled(secretEnabled
                        .equalsIgnoreCase("YES") ? true : false);
                l2tpPSKCfg.setSecretString(secretString);

                ResultReceiver.MotoVPN savedVPN = ResultReceiver.findVPNById(identifier);
                if (savedVPN != null) {    // VPN Previously exists
                    String bSecretEnabled = (secretEnabled.equalsIgnoreCase("Yes")) ? "true" : "false";

                    if (!savedVPN.Name.equals(name) || !savedVPN.Server.equals(server) || !savedVPN.SecretEnabled.equals(bSecretEnabled) ||
                            !savedVPN.Secret.equals(secretString) || !savedVPN.Domain.equals(DNSSearch) ||
                            !savedVPN.PreSharedKey.equals(presharedKey)) {
                        // Changed Information => reconfigure
                        configure_L2TPIpsecPSK_VPN(context, l2tpPSKCfg, identifier);
                    }
                } else {
                    configure_L2TPIpsecPSK_VPN(context, l2tpPSKCfg, identifier);
                }
            } catch (Exception e) {
                SessionLog.ErrorMsg(e.getMessage());
            }

        } else {
            LogParseError(context, ParseType.VPN);
        }
    }

    /**
     * Applies the pre-shared-key L2TP-IPSec config and records its ID in the VPN ID file.
     */
    private void configure_L2TPIpsecPSK_VPN(Context context, L2tpIpsecPskConfig l2tpPSKCfg, String identifier) {
        SessionLog.InfoMsg("Configuring L2TP-IPSec-PSK VPN...");
        mDPMExt.configureVpn(l2tpPSKCfg, mDPM);
        // add new VPNID to File
        MotoVPNId.UpdateVPNFile(UpdateVPNFileType.Add, identifier);
    }

    /**
     * Deletion needs only the ID, so a bare config of the matching class is built with nothing but
     * setId.
     */
    private void deleteVPN(Context context, VPNType vpnType, String identifier) {
        VpnConfig vpnConfig = null;

        if (identifier == null) {
            SessionLog.InfoMsg("VPN Removal failed, Identifier cannot be null.");
            return;
        } else {
            // Determine which config to use
            switch (vpnType) {
                case PPTP: {
                    PptpConfig pptpConfig = new PptpConfig();
                    pptpConfig.setId(identifier);
                    vpnConfig = pptpConfig;
                }
                break;

                case L2TP: {
                    L2tpConfig l2tpConfig = new L2tpConfig();
                    l2tpConfig.setId(identifier);
                    vpnConfig = l2tpConfig;
                }
                break;

                case L2TP_IPSEC_CRT: {
                    L2tpIpsecConfig l2tpCRTConfig = new L2tpIpsecConfig();
                    l2tpCRTConfig.setId(identifier);
                    vpnConfig = l2tpCRTConfig;
                }
                break;

                case L2TP_IPSEC_PSK: {
                    L2tpIpsecPskConfig l2tpPSKConfig = new L2tpIpsecPskConfig();
                    l2tpPSKConfig.setId(identifier);
                    vpnConfig = l2tpPSKConfig;
                }
                break;

                default: {
                    SessionLog.InfoMsg("Invalid VPN Type for Removal.");
                }
                break;
            }

            // The ID is removed from the file before the extension delete is issued, so the file
            // no longer lists the ID even if that call then throws.
            try {
                // Remove VPN ID from file
                MotoVPNId.UpdateVPNFile(UpdateVPNFileType.Delete, identifier);

                SessionLog.InfoMsg("Removing " + vpnType.toString()
                        + " VPN...");
                mDPMExt.deleteVpn(vpnConfig, mDPM);
            } catch (Exception e) {
                SessionLog.ErrorMsg(e.getMessage());
            }
        }
    }

    /**
     * Plain split drops trailing empty fields, so "c1,/path,PKCS12," has only three entries and
     * reading the password throws, which is reported as incomplete. Example: "c1,/path,PKCS12,pw"
     * installs c1 with password pw.
     */
    private void parseAndInstallCert(Context context, String motoCert) {
        String certID = null;
        String fileName = null;
        String type = null;
        String certPass = null;
        CertType certType = null;

        // obtain parameters
        String temp = motoCert;
        temp = temp.trim();
        String certSettings[] = temp.split(",");
        try {
            certID = certSettings[0];
            fileName = certSettings[1];
            type = certSettings[2];
            // Type matching ignores case; any other value leaves certType null.
            if (type.equalsIgnoreCase("PKCS12"))
                certType = CertType.PKCS12;
            else if (type.equalsIgnoreCase("CERT"))
                certType = CertType.CERT;
            // The fourth field is read for every type except CERT, so an unknown type still needs
            // it before the null check below rejects it.
            if (certType != CertType.CERT)
                certPass = certSettings[3];
        } catch (Exception e) {
            LogParseError(context, ParseType.Certificate);
            return;
        }

        // unknown certificate type
        if (certType == null) {
            LogParseError(context, ParseType.Certificate);
            return;
        }

        // PKCS12 needs ID, file and password; CERT needs ID and file and always installs with an
        // empty password.
        switch (certType) {
            case PKCS12: {
                if (validateStr(fileName) && validateStr(certID) && validateStr(certPass))
                    installCert(context, certID, fileName, certType.name(), certPass);
                else
                    LogParseError(context, ParseType.Certificate);
            }
            break;

            case CERT: {
                if (validateStr(fileName) && validateStr(certID)) {
                    certPass = "";
                    installCert(context, certID, fileName, certType.name(), certPass);
                } else
                    LogParseError(context, ParseType.Certificate);
            }
            break;

            default:
                LogParseError(context, ParseType.Certificate);


        }
    }

    /**
     * Loads the whole certificate file into memory and passes it with the type name ("PKCS12" or
     * "CERT") and password to the extension.
     */
    private void installCert(Context context, String certID, String fileName,
                             String certType, String certPass) {
        // obtain certificate data from fileName and load to byte array
        File file = new File(fileName);

        if (file.exists()) {
            try {
                // The buffer is sized from the file length cast to int.
                byte[] data = new byte[(int) file.length()];
                FileInputStream fis = new FileInputStream(file);
                fis.read(data);
                fis.close();

                if (data != null) {
                    try {
                        CertificateConfig certConfig = new CertificateConfig();
                        certConfig.setCertificateId(certID);
                        certConfig.setCertType(certType);
                        certConfig.setData(data);
                        certConfig.setPassword(certPass);

                        SessionLog.InfoMsg("Installing certificate...");
                        mDPMExt.installCertificate(certConfig, mDPM);
                    } catch (Exception e) {
                        SessionLog.ErrorMsg(e.getMessage());
                    }
                }
            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());
            }
        } else {
            SessionLog.InfoMsg("Certificate file is missing, certificate not installed.");
        }
    }

    /**
     * Builds an email config from the parsed fields and asks the extension to remove that account;
     * failures are only logged.
     */
    private void removeEmailAccount(Context context, String email,
                                    String hostServer, String userName, String password, String isSSL) {
        try {
            EasConfig emailConfig = new EasConfig();
            emailConfig.setEmailAddress(email);
            emailConfig.setHostServer(hostServer);
            emailConfig.setUserName(userName);
            emailConfig.setPassword(password);
            emailConfig.setIsSsl(isSSL.equalsIgnoreCase("YES"));


            SessionLog.InfoMsg("Removing Email Account: " + email);
            mDPMExt.removeEmailAccount(emailConfig, mDPM);

        } catch (Exception e) {
            SessionLog.ErrorMsg(e.getMessage());
        }
    }

    /**
     * The first field is the account UUID used as the key in MotorolaEAS's stored data; every
     * other field except the address must be non-empty, and the address alone decides between
     * remove and add.
     */
    private void parseAndAddOrRemoveEmailAccount(Context context, String emailAccount) {

        String uuid = null, emailaddy = null, hostServer = null, userName = null, password = null, isSSL = null;

        // obtain parameters
        String temp = emailAccount.trim();
        String emailSettings[] = temp.split(",");
        try {
            uuid = emailSettings[0];
            emailaddy = emailSettings[1];
            hostServer = emailSettings[2];
            userName = emailSettings[3];
            password = emailSettings[4];
            isSSL = emailSettings[5];
        } catch (Exception e) {
            LogParseError(context, ParseType.Email);
            return;
        }

        if (!validateStr(uuid)) {
            LogParseError(context, ParseType.Email);
            return;
        } else {
            if (!validateStr(hostServer) || !validateStr(userName) || !validateStr(password) || !validateStr(isSSL)) {
                LogParseError(context, ParseType.Email);
                return;
            } else {
                // The stored account data is loaded once and then flagged as loaded, so later
                // calls reuse the in-memory copy.
                if (!MotorolaEAS.isEASConfigDataLoaded()) {
                    MotorolaEAS.EASConfigData = MotorolaEAS.loadEASConfigData();
                    MotorolaEAS.setEASConfigDataLoaded(true);
                }

                // Remove Email Account
                if (!validateStr(emailaddy)) {
                    // Removal uses the address remembered for this UUID, not the empty one
                    // received, and forgets the UUID only after the remove call returns.
                    uuid = parseUUID(uuid);
                    if (MotorolaEAS.isEASPresent(uuid)) {
                        String email = MotorolaEAS.getEmail(uuid);
                        removeEmailAccount(context, email, hostServer, userName, password, isSSL);
                        MotorolaEAS.removeEASConfigData(uuid);
                    }
                } else {
                    // add Email Account
                    String temp3 = hostServer + userName + password + isSSL;
                    String hash = Integer.toString(temp3.hashCode());

                    uuid = parseUUID(uuid);
                    // A new UUID is added and recorded only if the extension call succeeded; a
                    // known UUID is re-added and updated only when the address or hash differs.
                    if (!MotorolaEAS.isEASPresent(uuid)) {
                        addEmailAccount(context, uuid, emailaddy, hostServer, userName, password, isSSL);
                        if (mEmailAccountAdded)
                            MotorolaEAS.addEASConfigData(uuid, emailaddy, hash);
                    } else {
                        if (MotorolaEAS.isEASChanged(uuid, emailaddy, hash)) {
                            addEmailAccount(context, uuid, emailaddy, hostServer, userName, password, isSSL);
                            if (mEmailAccountAdded)
                                MotorolaEAS.updateEASConfigData(uuid, emailaddy, hash);
                        }
                    }
                }
            }
        }

    }

    /**
     * Normalizes the UUID again and sets it as the configuration ID; a string that is still not in
     * UUID form makes UUID.fromString throw, which is logged and leaves mEmailAccountAdded false.
     */
    private void addEmailAccount(Context context, String uuid,
                                 String emailaddy, String hostServer, String userName,
                                 String password, String isSSL) {
        mEmailAccountAdded = false;
        try {
            EasConfig emailConfig = new EasConfig();
            if (uuid != null) {
                uuid = parseUUID(uuid);
                UUID profileID = UUID.fromString(uuid);
                emailConfig.setConfigurationId(profileID);
            }
            emailConfig.setEmailAddress(emailaddy);
            emailConfig.setHostServer(hostServer);
            emailConfig.setUserName(userName);
            emailConfig.setPassword(password);
            emailConfig.setIsSsl(isSSL.equalsIgnoreCase("YES"));
            SessionLog.InfoMsg("Adding an email account...");
            mDPMExt.addEmailAccount(emailConfig, mDPM);
            mEmailAccountAdded = true;
        } catch (Exception e) {
            SessionLog.ErrorMsg(e.getMessage());
        }
    }

    /**
     * Strips braces and parentheses, then turns a 32-character hex string into dashed 8-4-4-4-12
     * form; anything of another length is returned as stripped. Example:
     * "{0123456789abcdef0123456789abcdef}" becomes "01234567-89ab-cdef-0123-456789abcdef".
     */
    private String parseUUID(String uuid) {
        if ((uuid.indexOf("{") != -1) || (uuid.indexOf("}") != -1)) {
            uuid = uuid.replace("{", "").replace("}", "");
        }

        if ((uuid.indexOf("(") != -1) || (uuid.indexOf(")") != -1)) {
            uuid = uuid.replace("(", "").replace(")", "");
        }

        if (uuid.length() == 32) {
            // need parsing

            String uuidTemp = new StringBuffer(uuid).insert(8, "-").toString();
            uuidTemp = new StringBuffer(uuidTemp).insert(13, "-").toString();
            uuidTemp = new StringBuffer(uuidTemp).insert(18, "-").toString();
            uuidTemp = new StringBuffer(uuidTemp).insert(23, "-").toString();
            uuid = uuidTemp;
        }

        return uuid;
    }

    //*************************************************************************
//  Wipe Activation Workflow
//  Function  :      static boolean WipeSD(Context context)
//  Description :    Entry point to wipe the SD card via the Motorola SDK
//  Returns     :    true if Wipe requested successfully otherwise false
//************************************************************************
    public static boolean WipeSD(Context context) {
        // Returns true once the wipe has been requested, not once it has completed; false only
        // when no extension is available.
        boolean bRetVal = false;

        if (mDPMExt == null) {
            mDPMExt = MotorolaController.InitializeDPME(context);
        }

        if (mDPMExt != null) {
            if (mDPM == null)
                mDPM = new ADevicePolicyManager(context.getSystemService(Context.DEVICE_POLICY_SERVICE));
            // Writes "true" to the private file MOTOWIPEDEVICE.dat before the wipe request; a
            // write failure is logged and the wipe is still requested.
            String strRet = "true";
            FileOutputStream fos;
            try {
                fos = context.openFileOutput("MOTOWIPEDEVICE" + ".dat", Context.MODE_PRIVATE);
                fos.write(strRet.getBytes());
                fos.close();
            } catch (IOException e) {
                ALog.e(TAG, "IOException: " + e.getMessage());
            }
            bRetVal = true;
            ALog.d(TAG, "Wiping SD Card via Motorola SDK...");
            mDPMExt.wipeSdCard(mDPM);
        }

        return bRetVal;
    }

    /**
     * True for any non-null, non-empty string; whitespace-only values pass.
     */
    private boolean validateStr(String s) {
        if (s != null && s.length() > 0)
            return true;
        else
            return false;
    }

    /**
     * Keeps the configured VPN IDs as one comma-separated line in a UTF-16 file under
     * Core.getConfigPath(), and can ask the extension for each VPN's details.
     */
    public static class MotoVPNId {
        private static final String MOTO_VPN_ID_FILENAME = "MotoVPNIds.dat";
        /**
         * Polling step in milliseconds; with the 2500 ms timeout, each ID is checked at most 250
         * times.
         */
        private static final int MOTO_VPNID_INTERVAL = 10;
        private static final int MOTO_VPNID_TIMEOUT = 2500;

        /**
         * Read-modify-write of the whole ID list: adding an existing ID or deleting an absent one
         * leaves the file untouched; otherwise the file is deleted and rewritten. Not
         * synchronized, so concurrent updates can overwrite each other.
         */
        public static void UpdateVPNFile(UpdateVPNFileType uType, String id) {
            File vpnIdFile = new File(Core.getConfigPath() + File.separator + MOTO_VPN_ID_FILENAME);
            ArrayList<String> vpnIdData = getVPNIds();
            boolean bUpdateFile = false;

            switch (uType) {
                case Add: {
                    if (!vpnIdData.contains(id)) {
                        vpnIdData.add(id);
                        bUpdateFile = true;
                    }
                }
                break;

                case Delete: {
                    if (vpnIdData.contains(id)) {
                        vpnIdData.remove(id);
                        bUpdateFile = true;
                    }
                }
                break;
            }

            if (bUpdateFile) {
                vpnIdFile.delete();
                writeToFile(vpnIdFile, createVPNIdString(vpnIdData));
            }

        }

        /**
         * Reads only the first line and splits it on commas; a missing file or empty file throws
         * inside the try, is logged, and an empty list is returned.
         */
        public static ArrayList<String> getVPNIds() {
            ArrayList<String> vpnIdData = new ArrayList<String>();
            String FilePath = Core.getConfigPath() + File.separator + MOTO_VPN_ID_FILENAME;
            File vpnIdFile = new File(FilePath);
            FileInputStream fileInStream = null;
            try {
                fileInStream = new FileInputStream(vpnIdFile);
                DataInputStream in = new DataInputStream(fileInStream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-16"));
                String strLine = br.readLine();

                String data[] = strLine.split(",");
                for (int i = 0; i < data.length; i++)
                    vpnIdData.add(data[i]);
            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());
            } finally {
                try {
                    fileInStream.close();
                } catch (Exception e) {
                    ALog.e(TAG, "Exception: " + e.getMessage());
                }
            }
            return vpnIdData;
        }

        /**
         * Joins IDs with commas and no trailing separator; ["a","b"] gives "a,b" and an empty list
         * gives "".
         */
        public static String createVPNIdString(ArrayList<String> idData) {
            String strVPNData = "";
            for (int i = 0; i < idData.size(); i++) {
                if (i == 0)
                    strVPNData = idData.get(i);
                else
                    strVPNData = strVPNData + "," + idData.get(i);
            }

            return strVPNData;
        }

        /**
         * Writes the string in UTF-16 to match getVPNIds; flush pushes the buffered text out
         * before the underlying stream is closed.
         */
        public static void writeToFile(File file, String contents) {
            FileOutputStream fileOutStream = null;
            try {
                fileOutStream = new FileOutputStream(file);
                DataOutputStream out = new DataOutputStream(fileOutStream);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "UTF-16"));
                bw.write(contents);
                bw.flush();
            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());
            } finally {
                try {
                    fileOutStream.close();
                } catch (Exception e) {
                    ALog.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }

        /**
         * Requests each VPN by ID, one at a time, and blocks the calling thread until
         * ResultReceiver's count reaches the expected total or 2500 ms pass. The expected total is
         * iVPNCount + i + 1, and each timeout lowers iVPNCount by one. Example with three IDs
         * where the first times out: iVPNCount becomes -1, so the second waits for a count of 1
         * and the third for 2.
         */
        public static void requestVPNInfo(ArrayList<String> vpnIds) {
            int iVPNCount = 0;
            Context context = Jalmelio.getAppContext();

            for (int i = 0; i < vpnIds.size(); i++) {
                try {
                    // The extension and policy manager are created anew for every ID; an exception
                    // for one ID is logged and the loop moves on to the next.
                    DevicePolicyManagerExt dpm = MotorolaController.InitializeDPME(context);
                    ADevicePolicyManager mDPM = new ADevicePolicyManager(context.getSystemService(Context.DEVICE_POLICY_SERVICE));

                    // A PPTP config carrying only the ID is used for every lookup, whatever the
                    // VPN's actual type.
                    PptpConfig config = new PptpConfig();
                    config.setId(vpnIds.get(i));

                    ALog.i(TAG, "Requesting VPN Info for ID=" + vpnIds.get(i));

                    dpm.getVpnById(config, mDPM);

                    // wait for response and then continue
                    int iTotalWaitTime = 0;
                    while (iTotalWaitTime < MOTO_VPNID_TIMEOUT
                            && ResultReceiver.getVPNCount() != iVPNCount + i + 1) {
                        try {
                            Thread.sleep(MOTO_VPNID_INTERVAL);
                        } catch (Exception e) {
                        }
                        iTotalWaitTime += MOTO_VPNID_INTERVAL;
                    }

                    // A response that never arrived lowers the expected running count, so later
                    // IDs are not held to a result that will not come.
                    if (iTotalWaitTime >= MOTO_VPNID_TIMEOUT)
                        iVPNCount--;
                } catch (Exception e) {
                    ALog.e(TAG, "Exception: " + e.getMessage());
                }
            }
        }
    }
}
