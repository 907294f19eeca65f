/*
 * Builds the LG-specific part of a device inventory report by reading settings through a set of LG
 * policy wrappers and writing each one as an XML-style tag through the InventoryScanner helpers.
 * The constructor creates every wrapper from the application context, and addHardware then drives
 * the scan. It calls the section writers in a fixed order, but only when checkSerializer() passes.
 * Most settings pass through convertToYesNo, while the Bluetooth, roaming-sync and managed-app
 * sections map their raw numbers by hand. The managed-app section also hands its filtered list
 * back to the application wrapper, so a scan writes state as well as reading it.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.Context;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.request.InventoryScanner;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.lge.mdm.config.LGMDMApplicationState;
import com.lge.mdm.config.LGMDMVpnProfile;

import java.util.ArrayList;
import java.util.List;

public class LGInventoryScan extends InventoryScanner {

    static private final String TAG = "LG";

    // Certificate related
    static private final String sXmlCertificateList = "CertificateList";

    static private final String sXmlAutoSyncWhenRoaming = "AutoSyncWhenRoaming";

    static private final String sXmlBlockingConsumerEmailList = "BlockingConsumerEmailList";

    static private final String sXmlAllowDataRoaming = "AllowDataRoaming";
    static private final String sXmlAllowPOPIMAPEmail = "IsPOPIMAPEmailEnabled";
    /* standard inventory related */

    private static final String sXmlUnknownSourceInstallationPolicy = "IsUnknownSourceInstallEnabled";

    private static final String sXmlAllowBluetooth = "LGAllowBluetooth";
    private static final String sXmlAllowMicrophone = "AllowMicrophone";

    private static final String sXmlStorageEncryptionStatus = "LGStorageEncryptionStatus";


    private static final String sXmlAllowBrowser = "IsBrowserEnabled";
    private static final String sXmlLGAllowWifi = "LGAllowWiFi";

    private static final String sXmlAllowSendingSMS = "IsSendingSMSEnabled";
    private static final String sXmlAllowSimplePassword = "AllowSimplePassword";
    private static final String sXmlAllowMobileNetwork = "IsMobileNetworkEnabled";
    private static final String sXmlAllowFactoryReset = "IsFactoryResetEnabled";
    private static final String sXmlEnforcePasswordChange = "EnforcePasswordChange";

    private static final String sXmlAllowUninstallApplication = "IsUninstallAppsEnabled";
    private static final String sXmlAllowInstallApplication = "IsInstallAppsEnabled";

    private static final String sXmlAllowUnsignedApplication = "IsUnsignedAppInstallEnabled";

    private static final String sXmlPasswordRecoveryEnabled = "PasswordRecoveryEnabled";

    private static final String sXmlTemporaryRecoveryPassword = "TemporaryRecoveryPassword";

    private static final String sXmlAllowUSB = "IsUSBEnabled";

    private static final String sXmlHotspotStatus = "HotspotStatus";
    private static final String sXmlTetheringStatus = "TetheringStatus";
    private static final String sXmlAllowHotspot = "AllowHotspot";

    /**
     * Set once in the constructor and passed to every wrapper. The wrapper fields below are
     * likewise filled only there and read by the add methods, so those methods rely on
     * construction having finished.
     */
    private Context mContext = null;

    private LGDevicePolicy LGDP = null;
    private LGRestrictionPolicy LGRP = null;
    private LGApplicationPolicy LGAP = null;
    private LGEmailPolicy LGEP = null;
    private LGVPNPolicy LGVPNP = null;
    private LGCertificatePolicy LGCP = null;
    private LGLocationPolicy LGLP = null;

    /*
     * VPN definitions
     */
    // General tags
    protected static final String sXmlVpn = "VPN";
    /**
     * Tag names for the VPN types and their per-type fields, kept protected so subclasses can
     * reuse the same names.
     */
    protected static final String sXmlPptp = "PPTP";
    protected static final String sXmlL2tp = "L2TP";
    protected static final String sXmlL2tpIpsec = "L2TP_IPSEC";
    protected static final String sXmlL2tpIpsecPsk = "L2TP_IPSEC_PSK";
    protected static final String sXmlIpsecCrt = "IPSEC_CRT";
    protected static final String sXmlIpsecPsk = "IPSEC_PSK";

    // PPTP
    protected static final String sXmlPptpName = "PPTP_VPN_Name";
    protected static final String sXmlPptpServer = "PPTP_VPN_Server";
    protected static final String sXmlPptpDomain = "PPTP_VPN_Domain";
    protected static final String sXmlPptpUsername = "PPTP_VPN_Username";
    protected static final String sXmlPptpEncryptionEnabled = "PPTP_VPN_EncryptionEnabled";
    protected static final String sXmlPptpState = "PPTP_VPN_State";
    protected static final String sXmlPptpID = "PPTP_VPN_ID";

    // L2TP
    protected static final String sXmlL2tpName = "L2TP_VPN_Name";
    protected static final String sXmlL2tpServer = "L2TP_VPN_Server";
    protected static final String sXmlL2tpDomain = "L2TP_VPN_Domain";
    protected static final String sXmlL2tpUsername = "L2TP_VPN_Username";
    protected static final String sXmlL2tpSecretEnabled = "L2TP_VPN_SecretEnabled";
    protected static final String sXmlL2tpSecret = "L2TP_VPN_Secret";
    protected static final String sXmlL2tpState = "L2TP_VPN_State";
    protected static final String sXmlL2tpID = "L2TP_VPN_ID";

    // L2TP IPSEC
    protected static final String sXmlL2tpIpsecName = "L2TP_IPSEC_VPN_Name";
    protected static final String sXmlL2tpIpsecServer = "L2TP_IPSEC_VPN_Server";
    protected static final String sXmlL2tpIpsecDomain = "L2TP_IPSEC_VPN_Domain";
    protected static final String sXmlL2tpIpsecUsername = "L2TP_IPSEC_VPN_Username";
    protected static final String sXmlL2tpIpsecSecretEnabled = "L2TP_IPSEC_VPN_SecretEnabled";
    protected static final String sXmlL2tpIpsecSecret = "L2TP_IPSEC_VPN_Secret";
    protected static final String sXmlL2tpIpsecState = "L2TP_IPSEC_VPN_State";
    protected static final String sXmlL2tpIpsecID = "L2TP_IPSEC_VPN_ID";

    // L2TP IPSEC with Preshared Key
    protected static final String sXmlL2tpIpsecPskName = "L2TP_IPSEC_PSK_VPN_Name";
    protected static final String sXmlL2tpIpsecPskServer = "L2TP_IPSEC_PSK_VPN_Server";
    protected static final String sXmlL2tpIpsecPskDomain = "L2TP_IPSEC_PSK_VPN_Domain";
    protected static final String sXmlL2tpIpsecPskUsername = "L2TP_IPSEC_PSK_VPN_Username";
    protected static final String sXmlL2tpIpsecPskSecretEnabled = "L2TP_IPSEC_PSK_VPN_SecretEnabled";
    protected static final String sXmlL2tpIpsecPskSecret = "L2TP_IPSEC_PSK_VPN_Secret";
    protected static final String sXmlL2tpIpsecPskPresharedKey = "L2TP_IPSEC_PSK_VPN_PresharedKey";
    protected static final String sXmlL2tpIpsecPskState = "L2TP_IPSEC_PSK_VPN_State";
    protected static final String sXmlL2tpIpsecPskID = "L2TP_IPSEC_PSK_VPN_ID";

    // IPSEC with certificate
    protected static final String sXmlIpsecCrtName = "IPSEC_CRT_VPN_Name";
    protected static final String sXmlIpsecCrtServer = "IPSEC_CRT_VPN_Server";
    protected static final String sXmlIpsecCrtDomain = "IPSEC_CRT_VPN_Domain";
    protected static final String sXmlIpsecCrtUsername = "IPSEC_CRT_VPN_Username";
    protected static final String sXmlIpsecCrtIKEVersion = "IPSEC_CRT_VPN_IKEVersion";
    protected static final String sXmlIpsecCrtIKEGroup = "IPSEC_CRT_VPN_IKEGroup";
    protected static final String sXmlIpsecCrtIKEAggressiveMode = "IPSEC_CRT_VPN_IKEAggressiveMode";
    protected static final String sXmlIpsecCrtIKEIntegrity = "IPSEC_CRT_VPN_IKEIntegrity";
    protected static final String sXmlIpsecCrtIKEEncryption = "IPSEC_CRT_VPN_IKEEncryption";
    protected static final String sXmlIpsecCrtIPSecIntegrity = "IPSEC_CRT_VPN_IPSecIntegrity";
    protected static final String sXmlIpsecCrtIPSecEncryption = "IPSEC_CRT_VPN_IPSecEncryption";
    protected static final String sXmlIpsecCrtIPSecAntireply = "IPSEC_CRT_VPN_IPSecAntireply";
    protected static final String sXmlIpsecCrtIPSecPFS = "IPSEC_CRT_VPN_IPSecPFS";
    protected static final String sXmlIpsecCrtUserAuthEnabled = "IPSEC_CRT_VPN_UserAuthEnabled";
    protected static final String sXmlIpsecCrtInternalSubnetIP = "IPSEC_CRT_VPN_InternalSubnetIP";
    protected static final String sXmlIpsecCrtMOBIKE = "IPSEC_CRT_VPN_MOBIKE";
    protected static final String sXmlIpsecCrtState = "IPSEC_CRT_VPN_State";
    protected static final String sXmlIpsecCrtID = "IPSEC_CRT_VPN_ID";

    // IPSEC with preshared key
    protected static final String sXmlIpsecPskName = "IPSEC_PSK_VPN_Name";
    protected static final String sXmlIpsecPskServer = "IPSEC_PSK_VPN_Server";
    protected static final String sXmlIpsecPskDomain = "IPSEC_PSK_VPN_Domain";
    protected static final String sXmlIpsecPskUsername = "IPSEC_PSK_VPN_Username";
    protected static final String sXmlIpsecPskIKEVersion = "IPSEC_PSK_VPN_IKEVersion";
    protected static final String sXmlIpsecPskIKEGroup = "IPSEC_PSK_VPN_IKEGroup";
    protected static final String sXmlIpsecPskIKEAggressiveMode = "IPSEC_PSK_VPN_IKEAggressiveMode";
    protected static final String sXmlIpsecPskIKEIntegrity = "IPSEC_PSK_VPN_IKEIntegrity";
    protected static final String sXmlIpsecPskIKEEncryption = "IPSEC_PSK_VPN_IKEEncryption";
    protected static final String sXmlIpsecPskIPSecIntegrity = "IPSEC_PSK_VPN_IPSecIntegrity";
    protected static final String sXmlIpsecPskIPSecEncryption = "IPSEC_PSK_VPN_IPSecEncryption";
    protected static final String sXmlIpsecPskIPSecAntireply = "IPSEC_PSK_VPN_IPSecAntireply";
    protected static final String sXmlIpsecPskIPSecPFS = "IPSEC_PSK_VPN_IPSecPFS";
    protected static final String sXmlIpsecPskUserAuthEnabled = "IPSEC_PSK_VPN_UserAuthEnabled";
    protected static final String sXmlIpsecPskInternalSubnetIP = "IPSEC_PSK_VPN_InternalSubnetIP";
    protected static final String sXmlIpsecPskMOBIKE = "IPSEC_PSK_VPN_MOBIKE";
    protected static final String sXmlIpsecPskState = "IPSEC_PSK_VPN_State";
    protected static final String sXmlIpsecPskID = "IPSEC_PSK_VPN_ID";

    protected static final String sXmlIpsecPskOwnType = "IPSEC_PSK_VPN_OwnType";
    protected static final String sXmlIpsecPskOwnValue = "IPSEC_PSK_VPN_OwnValue";
    protected static final String sXmlIpsecPskPresharedKey = "IPSEC_PSK_VPN_PresharedKey";


    /**
     * All wrappers share the context from Jalmelio.getAppContext(). A wrapper whose LG classes are
     * missing on the device stays constructed but reports unsupported.
     */
    public LGInventoryScan() {
        super();
        // Fetched before any wrapper is built because each wrapper constructor takes it; the
        // location wrapper, for one, builds its admin component from this context.
        mContext = Jalmelio.getAppContext();
        LGDP = new LGDevicePolicy(mContext);
        LGRP = new LGRestrictionPolicy(mContext);
        LGAP = new LGApplicationPolicy(mContext);
        LGEP = new LGEmailPolicy(mContext);
        LGVPNP = new LGVPNPolicy(mContext);
        LGCP = new LGCertificatePolicy(mContext);
        LGLP = new LGLocationPolicy(mContext);
    }

    @Override
    public boolean addCommonInfo() {
        // The returned value comes only from the base call; the serializer check leaves it as it
        // is.
        boolean ret = super.addCommonInfo();
        if (checkSerializer()) {
            ret &= true;
        }
        return ret;
    }

    @Override
    public boolean addHardware() {
        // Sections are written only after the base hardware output and only if checkSerializer()
        // passes. Their call order is the order their tags appear in, and the method still returns
        // the base result.
        boolean ret = super.addHardware();

        if (checkSerializer()) {
            addActiveSyncID();

            addAppBlacklistInfo();
            addAppWhitelistInfo();

            addManagedApplicationsList();

            addBluetoothInfo();

            addCertificateList();

            // Calls the overridden addCommonInfo, which runs the base common-info writer at this
            // point in the hardware sequence.
            addCommonInfo();
            addDataRoamingInfo();
            addLocationInfo();
            addEmailInfo();
            addRestriction();

            addMicrophoneInfo();

            addPasswordInfo();

            addStorageEncryptionStatus();

            addVPNInfo();

            ret &= true;
        }
        return ret;
    }

    @Override
    public boolean addFriendlyName() {
        boolean ret = super.addFriendlyName();
        if (checkSerializer()) {
            ret &= true;
        }
        return ret;
    }

    /**
     * Each value is read from the device wrapper on every scan. The recovery key is whatever
     * generatePasswordRecoveryKey returns on this call, and it is written as a plain string rather
     * than through convertToYesNo.
     */
    protected void addPasswordInfo() {

        // <PasswordRecoveryEnabled>Num</PasswordRecoveryEnabled>
        addTag(sXmlPasswordRecoveryEnabled, convertToYesNo(LGDP.getPasswordRecoveryEnabled()));

        // <TemporaryRecoveryPassword>String</TemporaryRecoveryPassword>
        addTag(sXmlTemporaryRecoveryPassword, LGDP.generatePasswordRecoveryKey());

        // <AllowSimplePassword>Num</AllowSimplePassword>
        addTag(sXmlAllowSimplePassword, convertToYesNo(LGDP.getAllowSimplePassword()));

        // <EnforcePasswordChange>Num</EnforcePasswordChange>
        addTag(sXmlEnforcePasswordChange, convertToYesNo(LGDP.getEnforcePasswordChange()));


    }


    /**
     * Writes the certificate list string exactly as the certificate wrapper returns it, with no
     * yes/no conversion.
     */
    public void addCertificateList() {
        // <CertificateList>String</CertificateList>
        addTag(sXmlCertificateList, LGCP.getCertList());
    }

    /**
     * Writes nothing at all when the VPN wrapper is unsupported. When it is supported, an empty
     * profile list still produces a VPN start and end tag pair with nothing between them.
     * Otherwise each profile goes through addProfile in list order between those tags.
     */
    public void addVPNInfo() {
        if (LGVPNP.isSupported()) {
            addStartTag(sXmlVpn);
            List<LGMDMVpnProfile> vpns = LGVPNP.getVPNs();
            for (int ii = 0; ii < vpns.size(); ii++) {
                LGMDMVpnProfile profile = vpns.get(ii);
                addProfile(profile);
            }
            addEndTag(sXmlVpn);
        }
    }

    // Profile details are not reported; the VPN tag only wraps the profiles.
    private void addProfile(LGMDMVpnProfile profile) {
        if (profile.type == 6 || profile.type == 2 || profile.type == 3 || profile.type != 4) {
        }
    }

    @Override
    protected boolean addApplicationInfo(String pkgName) {
        return true;
    }

    /* Jalmelio-LG Supported policies */
    public void addRestriction() {
        // Several tags here are string literals that match constants above, such as
        // IsSendingSMSEnabled and IsPOPIMAPEmailEnabled, so renaming a constant does not change
        // these tags. The last four settings come from the application wrapper and the others from
        // the restriction wrapper.
        addTag("IsSdCardEnabled", convertToYesNo(LGRP.getAllowExternalMemorySlot()));
        addTag(sXmlAllowUSB, convertToYesNo(LGRP.getAllowUSB()));
        addTag("USBTethering", convertToYesNo(LGRP.getAllowTethering()));

        addTag("IsSendingSMSEnabled", convertToYesNo(LGRP.getAllowSendingSMS()));
        addTag("IsBrowserEnabled", convertToYesNo(LGRP.getAllowBrowser()));

        addTag(sXmlLGAllowWifi, convertToYesNo(LGRP.getAllowWifi()));
        addTag("IsMobileNetworkEnabled", convertToYesNo(LGRP.getAllowMobileNetwork()));
        addTag("IsScreenCaptureEnabled", convertToYesNo(LGRP.getAllowScreenCapture()));
        addTag("IsFactoryResetEnabled", convertToYesNo(LGRP.getAllowFactoryReset()));
        addTag("IsPOPIMAPEmailEnabled", convertToYesNo(LGRP.getAllowPOPIMAPEmail()));
        addTag("IsUninstallAppsEnabled", convertToYesNo(LGAP.getAllowUninstallApplication()));

        addTag("IsInstallAppsEnabled", convertToYesNo(LGAP.getAllowInstallApplication()));

        addTag("IsUnknownSourceInstallEnabled", convertToYesNo(LGAP.getUnknownSourceInstallationPolicy()));

        addTag("IsUnsignedAppInstallEnabled", convertToYesNo(LGAP.getAllowUnsignedApplication()));

        // LGRestrictionPolicy.getAllowRemoveDeviceAdmin() returns 0 when disabled
        // in other words, any other return value means enabled...
        if (LGRP.getAllowRemoveDeviceAdmin() == 0) {
            // A non-zero result writes no IsRemoveDeviceAdminEnabled tag at all, rather than a
            // Yes.
            addTag("IsRemoveDeviceAdminEnabled", "No");
        }
    }


    @Override
    protected void addBluetoothInfo() {
        // The raw value has four outcomes: 0 goes through convertToYesNo(0), 1 writes Audio Only,
        // 2 goes through convertToYesNo(1), and any other value, such as 3 or a negative one,
        // writes Unsupported. So 2, not 1, is the fully allowed case.
        int settingVal = LGRP.getAllowBluetooth();

        if (settingVal == 0) {
            addTag(sXmlAllowBluetooth, convertToYesNo(0));
        } else if (1 == settingVal) {
            addTag(sXmlAllowBluetooth, "Audio Only");
        } else if (2 == settingVal) {
            addTag(sXmlAllowBluetooth, convertToYesNo(1));
        } else {
            addTag(sXmlAllowBluetooth, "Unsupported");
        }
    }

    protected void addMicrophoneInfo() {
        // The raw restriction value goes straight into convertToYesNo with no extra mapping.
        addTag(sXmlAllowMicrophone, convertToYesNo(LGRP.getAllowMicrophone()));
    }


    public void addActiveSyncID() {
        // Written as the device wrapper returns it, without conversion.
        addTag("ActiveSyncID", LGDP.getActiveSyncID());
    }

    public void addLocationInfo() {
        // The provider list is a fixed string. Only the states line depends on the device, built
        // as "Allow GPS: X, Allow Wireless: Y" from the two location getters. Each getter returns
        // 1 or 0, or -9000 when the LG manager is missing.
        addTagIfKnown("LocationProviders", "GPS, Wireless");
        addTagIfKnown("LocationProviderStates", "Allow GPS: " + convertToYesNo(LGLP.getAllowGPS()) + ", Allow Wireless: " +
                convertToYesNo(LGLP.getAllowWirelessLocation()));
    }

    public void addStorageEncryptionStatus() {
        addTag(sXmlStorageEncryptionStatus, convertToYesNo(LGDP.getStorageEncryptionStatus()));
    }


    public void addDataRoamingInfo() {
        addTag(sXmlAllowDataRoaming, convertToYesNo(LGDP.getAllowDataRoaming()));
        // A manual-sync result of 1 becomes 0 and any other value becomes 1. So a wrapper result
        // of 1 is written as convertToYesNo(0), and a result of 0 is written as convertToYesNo(1).
        addTag(sXmlAutoSyncWhenRoaming, convertToYesNo(LGEP.getManualSyncWhenRoaming() == 1 ? 0 : 1)); // reversed
    }

    protected void addEmailInfo() {
        // The list is written as returned, as a single string tag.
        addTag(sXmlBlockingConsumerEmailList, LGEP.getBlockingConsumerEmailList());
    }

    //------------
    protected void addAppBlacklistInfo() {

        final String sXmlAppPackageNamesAllBlackList = "AppPackageNamesAllBlackList";
        final String sXmlBlackListApp = "BlackListApp";

        // A null or empty list writes nothing. Otherwise each package gets its own
        // AppPackageNamesAllBlackList element holding one BlackListApp tag, so two packages give
        // two wrapper elements rather than one element with two children.
        List<String> BLapps = LGAP.getBlackList();

        if (BLapps == null) return;
        int numApps = BLapps.size();

        // skip if no blocked apps
        if (numApps == 0) return;
        for (int i = 0; i < numApps; i++) {
            addStartTag(sXmlAppPackageNamesAllBlackList);
            addTag(sXmlBlackListApp, BLapps.get(i));
            addEndTag(sXmlAppPackageNamesAllBlackList);
        }
    }

    //------------
    protected void addAppWhitelistInfo() {

        final String sXmlAppPackageNamesAllWhiteList = "AppPackageNamesAllWhiteList";
        final String sXmlWhiteListApp = "WhiteListApp";

        // Same shape as the blacklist section: null or empty writes nothing, and each allowed
        // package is wrapped in its own AppPackageNamesAllWhiteList element.
        List<String> WLapps = LGAP.getWhiteList();

        if (null == WLapps) return;
        int numApps = WLapps.size();

        // skip if no allowed apps
        if (0 == numApps) return;
        for (int i = 0; i < numApps; i++) {
            addStartTag(sXmlAppPackageNamesAllWhiteList);
            addTag(sXmlWhiteListApp, WLapps.get(i));
            addEndTag(sXmlAppPackageNamesAllWhiteList);
        }
    }

    //------------
    public void addManagedApplicationsList() {

        final String sXmlManagedApplicationsList = "ManagedApplicationsList";
        final String sXmlManagedAppPkg = "AppPkg";
        final String sXmlManagedAppDisabled = "AppDisabled";
        final String sXmlManagedAppInstallationDisabled = "AppInstallationDisabled";
        final String sXmlManagedAppUninstallationDisabled = "AppUninstallationDisabled";

        // Returns before any output or state change when the application wrapper is unsupported
        // or, just below, returns no list.
        if (!LGAP.isSupported()) return;
        ArrayList<LGMDMApplicationState> apps = LGAP.getManagedApplications();

        // skip if no managed apps
        if (null == apps) return;

        // clean the list from apps w/ full permissions
        ArrayList<LGMDMApplicationState> TmpApps = new ArrayList<LGMDMApplicationState>( apps.size() );
        for (int i = 0; apps != null && i < apps.size(); i++) {
            LGMDMApplicationState item = apps.get(i);
            // An app whose installation, uninstallation and enable values are all 0 is skipped and
            // left out of the list written back later. For every other app each flag reads true
            // only when its value is exactly 2. For example, enable=2, install=0, uninstall=1
            // gives AppDisabled true and both installation flags false.
            if( item.getAllowInstallation() == 0 &&
                item.getAllowUninstallation() == 0 &&
                item.getEnable() == 0 ) continue;
            addStartTag(sXmlManagedApplicationsList);
            addTag(sXmlManagedAppPkg, item.getPackageName());
            addTag(sXmlManagedAppDisabled, item.getEnable() == 2 ? "true"  : "false");
            addTag(sXmlManagedAppInstallationDisabled, item.getAllowInstallation() == 2 ? "true"  : "false");
            addTag(sXmlManagedAppUninstallationDisabled, item.getAllowUninstallation() == 2 ? "true"  : "false");
            addEndTag(sXmlManagedApplicationsList);

            // Only apps that were reported are collected, so the list passed to
            // setApplicationState holds exactly the entries written above, in the same order.
            TmpApps.add(item);
        }

        // replace apps map with new clean list
        LGAP.setApplicationState(TmpApps);

        // Logs the section name and the number of apps kept, for example
        // "LGInventoryScan.addManagedApplicationsList: ManagedApplicationsList[3]".
        String sTmp = String.format("LGInventoryScan.addManagedApplicationsList: %s[%d]",
                    sXmlManagedApplicationsList, TmpApps.size());
        ALog.d("LG", sTmp);
    }

}
