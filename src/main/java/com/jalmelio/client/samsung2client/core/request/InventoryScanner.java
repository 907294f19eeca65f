/*
 * Builds an XML inventory report of an Android device and writes it to a file. A caller constructs
 * the scanner, calls prepare with a scan type and path to open the InventoryInfo and Device
 * elements, adds sections with addCommonInfo, addHardware, addSoftware and addFriendlyName, then
 * calls close, which ends the document and writes the buffered text over the file. Every section
 * goes through the addTag, addStartTag and addEndTag helpers into one static XmlSerializer backed
 * by a static StringWriter. Common and hardware scans fill the msMbd* fields that addFriendlyName
 * reads, so it belongs after them on the same instance.
 */
package com.jalmelio.client.samsung2client.core.request;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.RootDetector;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.gcm.GCMAccounts;
import com.jalmelio.client.samsung2client.nitrodesk.MDMUtils;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.security.ADevicePolicyManager;
import com.jalmelio.client.samsung2client.security.AKeyChain;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.sec.android.tool.pcheck.PlatformChecker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.StringWriter;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.xmlpull.v1.XmlSerializer;

/**
 * Subclasses add output through the empty protected hooks and may override prepare and close,
 * calling the super versions so the two outer elements are opened and closed around their own
 * tags.
 */
public class InventoryScanner {
    //constant
    static protected final String TAG      = "Inventory";
    
    /**
     * prepare accepts exactly the codes 0 through 3 through isValidScanType; TYPE_INVALID or any
     * other value makes it return false and leaves the file name and type unchanged.
     */
    public final static int TYPE_INVALID   = -1;
    public final static int TYPE_HARDWARE  = 0;
    public final static int TYPE_SOFTWARE  = 1;
    public final static int TYPE_BOTH      = 2;
    public final static int TYPE_FRIENDLYNAME = 3;
    
    /**
     * Set only by a successful prepare; close writes nothing and returns false while this is null
     * or empty.
     */
    protected String mFileName;
    /**
     * Recorded by prepare as one of the TYPE_* codes; the add methods in this class do not read
     * it, so the caller decides which sections to add.
     */
    protected int    mScanType;
    
    //Xml strings
    private static XmlSerializer mSerializer = null;
    /**
     * Static like the serializer, and both are replaced by every constructor call, so all
     * instances write into the buffer of the latest construction. After close the buffer still
     * holds the finished document, so a later prepare on the same objects continues after that
     * text.
     */
    private static StringWriter mWriter = null;
    /**
     * Element names written to the report. Several values differ from their field names, for
     * example sXmlClientId writes ClientCategory and sXmlDiskName writes NameDisk, so the string,
     * not the identifier, is what the receiver sees.
     */
    private static final String sXmlInventoryInfo      = "InventoryInfo";
    private static final String sXmlDevice             = "Device";
    private static final String sXmlTimeStamp          = "TimeStamp";
    /**
     * Written as the text of the ScanReason element, not as an element name; it contains a space,
     * which a tag name cannot hold.
     */
    private static final String sXmlScanServerReq      = "Server Request";
    private static final String sXmlUserName           = "UserName";
    private static final String sXmlVersion            = "Version";
    private static final String sXmlJalmelioVersion      = "JalmelioVersion";
    private static final String sXmlScanReason         = "ScanReason";
    private static final String sXmlClientId           = "ClientCategory";
    private static final String sXmlAssignedID         = "AssignedID";
    private static final String sXmlMessage_Key        = "Message_Key";
    private static final String sXmlDeviceOS           = "DeviceOS";
    private static final String sXmlOSVer              = "OSVer";
    private static final String sXmlDevPlatform        = "DevPlatform";
    private static final String sXmlDevModel           = "DevModel";
    private static final String sXmlPlatformSDK        = "PlatformSDK";
    private static final String sXmlPlatformVer        = "PlatformVer";
    private static final String sXmlDevMaker           = "DevMaker";
    private static final String sXmlLockStatus         = "LockStatus";

    private static final String sXmlBluetooth           = "Bluetooth";
    private static final String sXmlBluetoothStatus     = "BluetoothStatus";
    private static final String sXmlBluetoothDeviceName   = "BluetoothDeviceName";
    private static final String sXmlBluetoothDeviceAddress   = "DeviceAddress";
    private static final String sXmlBluetoothConnectable     = "Connectable";
    private static final String sXmlBluetoothDiscoverable     = "Discoverable";
    private static final String sXmlBluetoothBondedDevice     = "BondedDevice";
    private static final String sXmlBluetoothSupported        = "BluetoothSupported";
    private static final String sXmlPwdMaxFailedForWipe   = "PwdMaxFailedForWipe";
    private static final String sXmlPwdQuality            = "PwdQuality";
    private static final String sXmlPwdMinLength          = "PwdMinLength";
    private static final String sXmlPwdMaxLength          = "PwdMaxLength";
    private static final String sXmlPwdExpirationTimeout  = "PwdExpirationTimeout";
    private static final String sXmlPwdHistoryLength      = "PwdHistoryLength";
    private static final String sXmlPwdMinLetter          = "PwdMinLetter";
    private static final String sXmlPwdMinLowerCase       = "PwdMinLowerCase";
    private static final String sXmlPwdMinNonLetter       = "PwdMinNonLetter";
    private static final String sXmlPwdMinNumeric         = "PwdMinNumeric";
    private static final String sXmlPwdMinSymbols         = "PwdMinSymbol";
    private static final String sXmlPwdMinUpperCase       = "PwdMinUpperCase";
    private static final String sXmlStorageEncryptionStatus   = "StorageEncryptionStatus";
    private static final String sXmlMaxTimeToLock         = "MaxTimeToLock";
    private static final String sXmlActiveAdmin           = "ActiveAdmin";
    private static final String sXmlCamera            = "Camera";
    protected static final String sXmlCameraEnabled   = "CameraEnabled";
    
    private static final String sXmlC2DMRegistrationID = "C2DMREGISTRATIONID";
    private static final String sXmlDeviceCompromised = "androidDeviceCompromised";
    
    private static final String sXmlPhone               = "Phone";
    private static final String sXmlPhoneGSMID          = "IMEI";
    private static final String sXmlPhoneCDMAID         = "MEID";
    private static final String sXmlPhoneNumber         = "PhoneNumber";
    private static final String sXmlPhoneType           = "PhoneType";
    private static final String sXmlPhoneNetworkType_IDEN                       = "iDen";
    private static final String sXmlPhoneNetworkType_1xRTT                      = "1xRTT";
    private static final String sXmlPhoneNetworkType_CDMA                       = "CDMA";
    private static final String sXmlPhoneNetworkType_EDGE                       = "EDGE";
    private static final String sXmlPhoneNetworkType_EHRPD                         = "eHRPD";
    private static final String sXmlPhoneNetworkType_EVDO_0                        = "EVDO revision 0";
    private static final String sXmlPhoneNetworkType_EVDO_A                        = "EVDO revision A";
    private static final String sXmlPhoneNetworkType_EVDO_B                        = "EVDO revision B";
    private static final String sXmlPhoneNetworkType_GPRS                       = "GPRS";
    private static final String sXmlPhoneNetworkType_HSDPA                      = "HSDPA";
    private static final String sXmlPhoneNetworkType_HSPA                       = "HSPA";
    private static final String sXmlPhoneNetworkType_HSPAP                         = "HSPA+";
    private static final String sXmlPhoneNetworkType_HSUPA                      = "HSUPA";
    private static final String sXmlPhoneNetworkType_LTE                        = "LTE";
    private static final String sXmlPhoneNetworkType_UMTS                       = "UMTS";
    private static final String sXmlPhoneNetworkType_UNKNOWN                    = "UNKNOWN";
    /**
     * Prefix of the text written for network type codes the switch in phoneNetworkInfo does not
     * list; the formatted value appends the code in hex and decimal.
     */
    private static final String sXmlPhoneNetworkType_Uhandled                   = "unhandled";
    private static final String sXmlPhoneSIMinfo        = "PhoneSIMinfo";
    private static final String sXmlPhoneICCcard        = "PhoneICCcard";
    private static final String sXmlPhoneSIMstate       = "PhoneSIMstate";                      // "SIM_STATE_PIN_REQUIRED" etc.
    private static final String sXmlPhoneSIMstateAbsent         = "SIM_STATE_ABSENT";
    private static final String sXmlPhoneSIMstateNetworkLocked  = "SIM_STATE_NETWORK_LOCKED";
    private static final String sXmlPhoneSIMstatePinRequired    = "SIM_STATE_PIN_REQUIRED";
    private static final String sXmlPhoneSIMstatePukRequired    = "SIM_STATE_PUK_REQUIRED";
    private static final String sXmlPhoneSIMstateReady          = "SIM_STATE_READY";
    /**
     * Prefix for SIM state codes the switch in simInfo does not list; the code follows in hex and
     * decimal.
     */
    private static final String sXmlPhoneSIMstateUnhandled      = "SIM_STATE_UNHANDLED";
    private static final String sXmlPhoneSIMstateUnknown        = "SIM_STATE_UNKNOWN";
    private static final String sXmlPhoneSIMsubID       = "PhoneSIMsubscriberID";   
    private static final String sXmlPhoneSIMsn          = "PhoneSIMserialNumber";
    private static final String sXmlPhoneSIMoperator    = "PhoneSIMoperatorCode";                           // MCC+MNC
    private static final String sXmlPhoneSIMoperatorName = "PhoneSIMoperatorName";
    private static final String sXmlPhoneSIMcountryIso  = "PhoneSIMcountryISO";
    private static final String sXmlPhoneStatus         = "PhoneStatus";
    private static final String sXmlPhoneTypeCDMA       = "CDMA";
    private static final String sXmlPhoneTypeGSM        = "GSM";
    private static final String sXmlPhoneCurrentNetwork  = "PhoneCurrentNetwork";
    private static final String sXmlPhoneNetworkOperatorName = "PhoneNetworkOperatorName";
   
    private static final String sXmlWiFi            = "WiFi";
    private static final String sXmlWiFiEnabled     = "WiFiEnabled";                        // "Enabled"/"Disabled"
    private static final String sXmlWiFiMacAddress  = "WiFiMacAddress";
    private static final String sXmlWiFiSSID        = "WiFiSSID";    
    private static final String sXmlWiFiIPAddress = "WiFiIPAddress";
    private static final String sXmlWiFiHiddenSSID="WiFiHiddenSSID";
    private static final String sXmlWiFiConfig="WiFiConfig";
    
    protected static final String sXmlDisplayDensity = "DisplayDensity";
    protected static final String sXmlDisplayDensityDpi = "DisplayDensityDpi";
    protected static final String sXmlDisplayScaledDensity = "DisplayScaledDensity";
    protected static final String sXmlDisplayXDpi = "DisplayXDpi";
    protected static final String sXmlDisplayYDpi = "DisplayYDpi";
    protected static final String sXmlDisplayWidth = "DisplayWidth";
    protected static final String sXmlDisplayHeight = "DisplayHeight";
    protected static final String sXmlDisplayOrientation = "DisplayOrientation";
    
    protected static final String sXmlMachineName       = "MachineName";
    private static final String sXmlSerialNum           = "SerialNum";
    
    private static final String sXmlDisk            = "Disk";
    private static final String sXmlDiskSpace       = "DiskSpace";
    private static final String sXmlDiskName        = "NameDisk";
    private static final String sXmlBlockSize       = "BlockSize";
    private static final String sXmlTotalBlocks     = "TotalBlocks";
    private static final String sXmlBlocksAvail     = "BlocksAvail";
    
    private static final String sXmlHiddenName      = "HiddenName";
    private static final String sXmlTotalMem        = "TotalMem";
    private static final String sXmlAvailMem        = "AvailMem";
    
    private static final String sXmlSystemApplications  = "SysFiles";
    private static final String sXmlApplications    = "Software";
    private static final String sXmlFile            = "File";
    private static final String sXmlSize            = "Size";
    private static final String sXmlFileTime        = "FileTime";
    private static final String sXmlUID             = "UID";
    
    private static final String sXmlMBDPrefix = "FriendlyNamePrefix";
    private static final String sXmlMBDScheme = "FriendlyNameType";
    private static final String sXmlMBDDesignatedValue = "FriendlyNameDesignatedValue";
    private static final String sXmlMBDFriendlyName = "FriendlyName";
    
    protected static final String sXmlCertificateHashCode     = "CertificateHashCode";
    protected static final String sXmlCertificateIssuedTo     = "CertificateIssuedTo";
    protected static final String sXmlCertificateIssuedBy     = "CertificateIssuedBy";
    protected static final String sXmlCertificateValidity     = "CertificateValidity";
    protected static final String sXmlCertificateType         = "CertificateType";
    
    protected static final String sXmlActiveSyncID        = "ActiveSyncID";
    private static final String sXmlManagedByDevice     = "ManagedByDevice";
   
    protected static final String sXmlUnknown             = "Unknown";
    protected static final String sXmlUndefined           = "Undefined";
    
    /**
     * Shared values written as element text for support, presence, on/off and yes/no states, so
     * sections report these states with the same words.
     */
    protected static final String sXmlSupported           = "Supported";
    protected static final String sXmlUnsupported         = "Unsupported";
    protected static final String sXmlPresent             = "Present";
    protected static final String sXmlUndetected          = "Undetected";
    protected static final String sXmlEnabled             = "Enabled";
    protected static final String sXmlDisabled            = "Disabled";
    protected static final String sXmlNone                = "None";
    protected static final String sXmlWhiteListApp                                     = "WhiteListApp";
    protected static final String sXmlBlackListApp                                     = "BlackListApp";
    protected static final String sXmlAppPkg                                         = "AppPkg";
    protected static final String sXmlAppInstallationDisabled                          = "AppInstallationDisabled";
    protected static final String sXmlAppUninstallationDisabled                          = "AppUninstallationDisabled";
    protected static final String sXmlAppDisabled                                     = "AppDisabled";
    protected static final String sXmlUSBTethering                                     = "USBTethering";
    protected static final String sXmlName                                             = "Name";
    protected static final String sXmlYes                                             = "Yes";
    protected static final String sXmlNo                                             = "No";
    protected static final String sXmlTrue                                              = "True";
    protected static final String sXmlFalse                                              = "False";
    protected static final String sXmlisSdCardEnabled                                            = "IsSdCardEnabled";
    protected static final String sXmlisScreenCaptureEnabled                                            = "IsScreenCaptureEnabled";
    protected static final String sXmlBlackListAppAdminPackageName                                            = "BlackListAppAdminPackageName";
    protected static final String sXmlWhiteListAppAdminPackageName                                            = "WhiteListAppAdminPackageName";
    protected static final String sXmlAllowRemoveDeviceAdmin                                            = "IsRemoveDeviceAdminEnabled";
    protected static final String sXmlAppPackageNamesAllBlackList                                            = "AppPackageNamesAllBlackList";
    protected static final String sXmlAppPackageNamesAllWhiteList                                            = "AppPackageNamesAllWhiteList";
    protected static final String sXmlAppInstalled = "AppInstalled";
    protected static final String sXmlAppRunning = "AppRunning";
    protected static final String sXmlLocationProviders = "LocationProviders";
    protected static final String sXmlLocationProviderStates = "LocationProviderStates";
    protected static final String sXmlAppInstallCount = "AppInstallCount";
    protected static final String sXmlAppUninstallCount = "AppUninstallCount";
    protected static final String sXmlManagedApplicationsList = "ManagedApplicationsList";
    protected static final String sXmlInstalledApplicationsIDs = "InstalledApplicationsIDs";
    protected static final String sXmlInstalledCertificate = "InstalledCertificate";
    protected static final String sXmlMDMVersion = "MDMVersion";
    protected static final String sXmlAESVersion = "AESVersion";
    
    
    //The looper is prepared only for the first Bluetooth scan
    private static boolean mBLooperReady = false;
    
    /**
     * Friendly-name inputs. getFriendlyNamePrefs fills the prefix, type and designated value from
     * ClientProperties; addCommonInfo fills the serial and sync names, phoneInfo the IMEI (or MEID
     * on CDMA) and phone number, and simInfo the IMSI. Each starts empty, so a friendly name built
     * before those scans uses empty text for them.
     */
    private String msMbdPrefix = "";
    private String msMbdType = "";
    private String msMbdDnv = "";
    private String msMbdIMEI = "";
    private String msMbdIMSI = "";
    private String msMbdPhoneNumber = "";
    private String msMbdSerialNumber = "";
    private String msMbdDeviceSyncName = "";

    //Format used for all dates
    protected final static DateFormat mDateFormat = new SimpleDateFormat("MM.dd.yyyy  HH:mm");
    
    //Members
    protected Context mContext;
    /**
     * Names this app's DeviceAdminController receiver; the policy queries in securityInfo and
     * cameraInfo pass it and run only while this component is an active admin.
     */
    protected ComponentName mAdmin; 
    /**
     * Wraps the platform device policy service; isSupported is checked before each use of it in
     * this class.
     */
    protected ADevicePolicyManager mADPM;
    
    //Device enumeration
    private final static int INVALID_FRIENDLY_NAME_TYPE = -1;
    /**
     * Friendly-name scheme codes parsed from the stored type preference; getFriendlyNamePrefs
     * accepts only 0 through 9. eUserPrompt shares the value -1 with INVALID_FRIENDLY_NAME_TYPE,
     * so a missing, non-numeric or out-of-range type lands in the user-prompt branch of
     * addFriendlyName.
     */
    private final static int FRIENDLY_NAME_eUserName = 0;
    private final static int FRIENDLY_NAME_eIMEInumber = 1;
    private final static int FRIENDLY_NAME_eIMSInumber = 2;
    private final static int FRIENDLY_NAME_eTelephoneNumber = 3;
    private final static int FRIENDLY_NAME_eDeviceSerialNumber = 4;
    private final static int FRIENDLY_NAME_eDeviceSyncName = 5;
    private final static int FRIENDLY_NAME_eIPaddress = 6;
    private final static int FRIENDLY_NAME_eRegistryValue = 7;
    private final static int FRIENDLY_NAME_eDatabaseValue = 8;
    private final static int FRIENDLY_NAME_eDeviceType = 9;
    private final static int FRIENDLY_NAME_eUserPrompt = -1;
    
    //Methods
    public InventoryScanner() {
        // The application context is taken from Jalmelio and used to build the admin component and
        // the policy wrapper before the serializer pair is created.
        mContext = Jalmelio.getAppContext();
        mAdmin =  new ComponentName(mContext, DeviceAdminController.class);
        mADPM = new ADevicePolicyManager(mContext.getSystemService(Context.DEVICE_POLICY_SERVICE));
        // Because these are static fields, constructing any scanner discards the buffer of a
        // scanner that is still being filled.
        mSerializer    = Xml.newSerializer();
        mWriter        = new StringWriter();
    }
    
    /**
     * Overriding implemntations should at least call super.prepare(...)
     * @param nScanType
     * @param sFileName
     * @return ready
     */
    public boolean prepare(int nScanType, String sFileName) { //TODO: Is this what we want?
        // The result reflects only the argument check: if setting the output or starting the
        // document throws, the exception is logged and true is still returned. For example
        // prepare(TYPE_BOTH, "/sdcard/inv.xml") returns true, while prepare(-1, path) or
        // prepare(TYPE_HARDWARE, "") returns false without touching the serializer.
        boolean ready = false;
        if(isValidScanType(nScanType) && isNotNullOrEmpty(sFileName)) {
            ALog.d(TAG, "InventoryScan.performScan: " + sFileName);
            
            mFileName            = sFileName;
            mScanType            = nScanType;
            
            try {
                mSerializer.setOutput(mWriter);
                // The document is declared UTF-8 and standalone; InventoryInfo and Device stay
                // open until close, so every section added in between nests inside Device.
                mSerializer.startDocument("UTF-8", true);
                addStartTag(sXmlInventoryInfo);
                addStartTag(sXmlDevice);
            } catch (Exception ex) {
                ALog.e(TAG, "prepare:", ex);
            }
            
            ready = true;
        }
        
        return ready;
    }
 
    /**
     * Overriding implemntations should at least call super.close()
     * @return
     */
    public boolean close() { //TODO: Is this what we want?
        // Must follow prepare on the same buffer: it closes Device and InventoryInfo, ends the
        // document, then writes the whole StringWriter text to mFileName with append off,
        // replacing any existing file. Any exception, including an I/O error, is logged and false
        // is returned.
        boolean handled = false;
        if(isNotNullOrEmpty(mFileName)) {
            try {
                addEndTag(sXmlDevice);
                addEndTag(sXmlInventoryInfo);

                mSerializer.endDocument();
                
                File fTmp = new File(mFileName);
                BufferedWriter bw   = new BufferedWriter(new FileWriter(fTmp.getAbsolutePath(), false));

                bw.write(mWriter.toString());
                bw.flush();
                bw.close();

                handled = true;
            } catch (Exception ex) {
                ALog.e(TAG, "close:", ex);
            }
        }        
        
        return handled;
    }
    
    /**
     * True once any scanner has been constructed, because the serializer is a static field.
     */
    protected boolean checkSerializer() {
        return (mSerializer != null);
    }
    
    /**
     * Writes the element even for empty text, giving an element with no content; addTagIfKnown is
     * the variant that leaves the element out. Each helper logs and swallows its own exception, so
     * a failing text write still lets the end tag be written.
     */
    protected void addTag(String tagName, String tagValue) {
        try {
            addStartTag(tagName);
            addText(tagValue);
            addEndTag(tagName);
        } catch (Exception ex) {
            ALog.e(TAG, "addTag: ", ex);
        }
    }
    
    /**
     * Null or "" writes nothing, so addTagIfKnown(sXmlSerialNum, "") leaves SerialNum out of the
     * report entirely.
     */
    protected void addTagIfKnown(String tagName, String tagValue) {
        try {
            if(isNotNullOrEmpty(tagValue)) {
                addStartTag(tagName);
                addText(tagValue);
                addEndTag(tagName);
            }
        } catch (Exception ex) {
            ALog.e(TAG, "addTagIfKnown: ", ex);
        }
    }
    
    /**
     * Writes an XML comment into the current position of the document; null or empty text is
     * skipped.
     */
    protected void addComment(String comment) {
        try {
            if(mSerializer != null  && isNotNullOrEmpty(comment)) {
                mSerializer.comment(comment);
            }
        } catch (Exception ex) {
            ALog.e(TAG, "addTag: ", ex);
        }
    }
    
    /**
     * A null or empty tag name writes nothing here and in addEndTag alike, so a start/end pair
     * with the same name stays balanced.
     */
    protected void addStartTag(String tagName) {
        try {
            if(mSerializer != null  && isNotNullOrEmpty(tagName)) {
                mSerializer.startTag(null, tagName);
            }
        } catch (Exception ex) {
            ALog.e(TAG, "addStartTag: ", ex);
        }
    }
    
    /**
     * Unlike the other helpers this does not check its value; it is reached only through addTag
     * and addTagIfKnown.
     */
    private void addText(String tagValue) {
        try {
            if(mSerializer != null) {
                mSerializer.text(tagValue);
            }
        } catch (Exception ex) {
            ALog.e(TAG, "addText: ", ex);
        }
    }
    
    protected void addEndTag(String tagName) {
        try {
            if(mSerializer != null && isNotNullOrEmpty(tagName)) {
                mSerializer.endTag(null, tagName);
            }
        } catch (Exception ex) {
            ALog.e(TAG, "addEndTag: ", ex);
        }
    }
    
    private boolean isValidScanType(int nTest) {
        return (nTest == TYPE_HARDWARE 
                || nTest == TYPE_SOFTWARE 
                || nTest == TYPE_BOTH
                || nTest == TYPE_FRIENDLYNAME);
    }
    
    protected boolean isNotNullOrEmpty(String sTest) {
        return (sTest != null && sTest.length() > 0);
    }
    
    /**
     * Uses a Random seeded with the current time, so two keys made in the same millisecond are
     * identical. Each of the eight passes appends (|n| % 9) + 1; for n = -20 that is 20 % 9 + 1 =
     * 3, and any n whose absolute value is non-negative gives a digit from 1 to 9. The final
     * substring keeps the last eight characters.
     */
    private String getNewMessageKey() {
        Random rnd = new Random(System.currentTimeMillis());
        int iIndex = 0;
        String strKey = "";

        for (iIndex = 0; iIndex < 8; iIndex++) {
            strKey = strKey + String.valueOf((Math.abs(rnd.nextInt()) % 9) + 1);
        }
        return strKey.substring(strKey.length() - 8);
    }
    
    /**
     * Writes the identification header inside Device and records the device identifier that
     * addFriendlyName later uses for the serial-number and sync-name schemes. Returns false only
     * when no serializer exists.
     */
    public boolean addCommonInfo() {
        boolean ret = false;
        if(mSerializer != null) {
            ALog.d(TAG, "InventoryScan.addCommonInfo");
            
            // Uses the shared format: month, day and year separated by dots, two spaces, then a
            // 24-hour time.
            String sTmp = mDateFormat.format(new Date());
            addTag(sXmlTimeStamp, sTmp);
            
            sTmp = new String();
            StringBuilder sb = new StringBuilder();
            // A non-null unique identifier from DeviceSettings wins; only when it is null does
            // getDeviceId fill the builder. If DeviceSettings throws, the builder stays empty,
            // MachineName is written empty and SerialNum is left out.
            try {
                DeviceSettings ds = new DeviceSettings();  
                String uniqueID = ds.GetUniqueIdentifier();
                if (uniqueID == null) {
                    ds.getDeviceId(sb);
                } else {
                    sb = new StringBuilder(uniqueID);
                }
            } catch (Exception ex) {
                ex.getMessage();
                 ALog.e(TAG, "DeviceSettings " + ex.getMessage());
            }
            // Serial number and sync name share one value, so friendly-name types 4 and 5 produce
            // the same text.
            msMbdSerialNumber = sb.toString();
            msMbdDeviceSyncName = msMbdSerialNumber;
            addTag(sXmlMachineName, sb.toString());
            addTagIfKnown(sXmlSerialNum, msMbdSerialNumber);
            
            // The builder is reused here; its text becomes AssignedID only when getClientGUID
            // returns true, otherwise an empty AssignedID element is written.
            if(Core.getClientGUID(sb)) {
                sTmp = sb.toString();
            } else {
                sTmp = "";
            }
            addTag(sXmlAssignedID, sTmp);

            addTag(sXmlMessage_Key, getNewMessageKey());
 
            // Without Xec info the UserName element is still written, with empty text.
            addTag(sXmlUserName, (Core.getXecInfo() == null) ? "" : Core.getXecInfo().getUserName());     
     
            addTagIfKnown(sXmlJalmelioVersion, Core.getJalmelioVersion());
                        
            // The scan reason is fixed, so every report from this method names a server request.
            addTagIfKnown(sXmlScanReason, sXmlScanServerReq);
            
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Writes the device description, then each hardware section in a fixed order. The section
     * helpers nest their elements directly inside Device, so reordering the calls below reorders
     * the report. The result is true whenever a serializer exists, whatever the helpers return.
     */
    public boolean addHardware() {
        boolean ret = false;
        if(mSerializer != null) {
            ALog.d(TAG, "InventoryScan.addHardware");
            
            ret = true;         
            
            String sTmp = Core.getClientCategory();
            addTag(sXmlClientId, sTmp);

            addTagIfKnown(sXmlDeviceOS, "Android");
            
            sTmp = System.getProperty("os.version"); 
            addTagIfKnown(sXmlOSVer, sTmp);   
            addTagIfKnown(sXmlDevPlatform, android.os.Build.ID);
            addTagIfKnown(sXmlDevModel, android.os.Build.MODEL);
               
            addTagIfKnown(sXmlPlatformSDK, android.os.Build.VERSION.SDK);
            addTagIfKnown(sXmlDevMaker, android.os.Build.MANUFACTURER);
            addTagIfKnown(sXmlPlatformVer, android.os.Build.VERSION.RELEASE);
            
            sTmp = "";
            StringBuilder sb = new StringBuilder();
            // Lock status comes from DeviceSettings; if that throws, LockStatus is left out rather
            // than written empty.
            try {
                DeviceSettings ds = new DeviceSettings();
                ds.getPatternLockStatus(sb);
                sTmp = sb.toString();
            } catch (Exception ex) {
                sTmp = "";
                ex.getMessage();
            }
            addTagIfKnown(sXmlLockStatus, sTmp);
            
            if (NitrodeskConfiguration.isConfigured())
            	addTag(sXmlActiveSyncID, MDMUtils.getSafeGUID());
            
            memInfo();
            securityInfo();
            // Has no serializer check of its own and writes one InstalledCertificate element per
            // user certificate.
            certificateInfo();
            diskInfo();
            phoneInfo();
             
            wiFiInfo();
            bluetoothInfo();
           
            cameraInfo();
            rootInfo();
            displayInfo();
            gcmInfo(); 
        }
        
        return ret;
    }
    
    /**
     * Lists installed applications in a user group and a system group and logs how long the pass
     * took. The result stays false when the context is null, the package list is empty, or no
     * application file could be written.
     */
    public boolean addSoftware() {
        boolean ret = false;
        if(mSerializer != null) {
            long lStartTimeMS = System.currentTimeMillis();
            
            ALog.d(TAG, "InventoryScan.addSoftware");
            
            if( mContext != null) {
                // Flags 0 asks for basic ApplicationInfo of every installed package with no extra
                // metadata.
                List<ApplicationInfo> la = mContext.getPackageManager().getInstalledApplications(0);
                if(la != null) {
                    // "/system" is the fallback when the root directory cannot be resolved. An app
                    // counts as system when its sourceDir contains that path anywhere:
                    // "/system/app/Maps.apk" goes to laiSys, "/data/app/com.example-1.apk" to
                    // laiUser. Apps with an empty sourceDir join neither list.
                    String sSysAppDir = "/system";
                    File fTmp = Environment.getRootDirectory();
                    if(fTmp != null) {
                        String sTmp = fTmp.getAbsolutePath();
                        if(sTmp != null && sTmp.length() > 0) {
                            sSysAppDir = sTmp;
                        }
                    }
                    
                    if(la.size() > 0) {
                        Vector<ApplicationInfo> laiSys  = new Vector<ApplicationInfo>();
                        Vector<ApplicationInfo> laiUser = new Vector<ApplicationInfo>();
                        
                        for (int ii = 0; ii < la.size(); ii++) {
                            ApplicationInfo ai = la.get(ii);
                            if(ai.sourceDir.length() > 0) {
                                if (ai.sourceDir.contains(sSysAppDir)) {
                                    laiSys.add(ai);
                                } else {
                                    laiUser.add(ai);
                                }
                            }
                        }

                        // NOTE: the Sys Applications are added only if the User Apps were added or there are none
                        if (laiUser.size() > 0) {
                            // The returned value is the last group's result. If every application
                            // is a user app, laiSys is empty and its call returns false, so
                            // addSoftware returns false even though the Software section was
                            // written.
                            ret = addApplicationInfo(laiUser, sXmlApplications);
                            if(ret) {
                                ret = addApplicationInfo(laiSys, sXmlSystemApplications);
                            }
                        }
                        else {
                            ret = addApplicationInfo(laiSys, sXmlSystemApplications);
                        }
                    }
                }
            }
            
            long lEndTimeMS = System.currentTimeMillis();
            
            String sTmp = String.format("InventoryScan.addSoftware: time: %dms", (lEndTimeMS - lStartTimeMS));
            ALog.d(TAG, sTmp);
        }
        
        return ret;
    }
    
    /**
     * Builds the ManagedByDevice element from stored preferences plus identifiers captured by
     * earlier scans. The name is usually the prefix followed by the value the type selects; prefix
     * "NY-" with type 4 and serial "R58M" yields "NY-R58M". Always returns true.
     */
    public boolean addFriendlyName() {
        if (mSerializer != null) {
            ALog.d(TAG, "addFriendlyName");

            // Also reloads msMbdPrefix, msMbdType and msMbdDnv, which the element below writes
            // verbatim. Appending a field that holds null adds the text "null", as Java string
            // concatenation does.
            int nMbdType = getFriendlyNamePrefs();
            String sTmp = msMbdPrefix;
            switch (nMbdType) {
                case FRIENDLY_NAME_eUserName:
                {
                    sTmp += Core.getXecInfo().getUserName();
                    break;
                }
                case FRIENDLY_NAME_eIMEInumber:
                {
                    sTmp += msMbdIMEI;
                    break;
                }
                case FRIENDLY_NAME_eIMSInumber:
                {
                    sTmp += msMbdIMSI;
                    break;
                }
                case FRIENDLY_NAME_eTelephoneNumber:
                {
                    sTmp += msMbdPhoneNumber;
                    break;
                }
                case FRIENDLY_NAME_eDeviceSerialNumber:
                {
                    sTmp += msMbdSerialNumber;
                    break;
                }
                case FRIENDLY_NAME_eDeviceSyncName:
                {
                    sTmp += msMbdDeviceSyncName;
                    break;
                }
                case FRIENDLY_NAME_eIPaddress:
                {
                    sTmp += "MbdIPaddress";
                    break;
                }
                case FRIENDLY_NAME_eRegistryValue:
                {
                    sTmp += "MbdRegistryValue";
                    break;
                }
                case FRIENDLY_NAME_eDatabaseValue:
                {
                    // The database type replaces the prefix instead of appending to it, so the
                    // name is exactly the designated value.
                    sTmp = msMbdDnv;
                    break;
                }
                case FRIENDLY_NAME_eDeviceType:
                    sTmp += "Android v. " + Build.VERSION.RELEASE;
                    break;
                // Reached when the stored type was missing or invalid, since getFriendlyNamePrefs
                // returns -1 for those. The prompt variable is read from preferences and looked up
                // among stored user prompts; if either is absent the name is just the prefix.
                case FRIENDLY_NAME_eUserPrompt:
                {
                    String promptVar = ClientProperties.get(mContext.getString(R.string.mbd_promptvar_pref), null);
                    if (promptVar != null) {
                        String promptValue  = findUserPromptValue(promptVar);
                        if (promptValue != null) {
                            // A masked value loses the eight characters of "(MASKED)" from its end
                            // before decryption, so "k3Jf(MASKED)" is decrypted from "k3Jf".
                            if (promptValue.lastIndexOf("(MASKED)") != -1) {
                                promptValue = SrvrToken.decryptPasswordWithKST(mContext, promptValue.substring(0, promptValue.length() - "(MASKED)".length()));
                            }
                            sTmp += promptValue;
                        }
                    }
                    break;
                }
                default:
                    sTmp += "default";
            }
            
            // Add ManagedByDevice tag
            addStartTag(sXmlManagedByDevice);
                // add FriendlyNamePrefix
                addTag(sXmlMBDPrefix, msMbdPrefix);
                // add FriendlyNameType
                addTag(sXmlMBDScheme, msMbdType);
                // add FriendlyNameDesignatedValue
                addTag(sXmlMBDDesignatedValue, msMbdDnv);
                // add FriendlyName
                addTag(sXmlMBDFriendlyName, sTmp);
            addEndTag(sXmlManagedByDevice);
        }

        return true;
    }

    /**
     * Reports physical memory in kilobytes under the fixed HiddenName Physical. With a null
     * context both sizes stay empty and only HiddenName is written.
     */
    private boolean memInfo() {
        boolean ret = false;
        if(mSerializer != null) {
            String sTotalMem = "";
            String sAvailMem = "";
            
            if(mContext != null) {
                ActivityManager actvityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                actvityManager.getMemoryInfo(memInfo);            
                
                // In KB
                sTotalMem = String.format("%d", (memInfo.totalMem / 1024));
                // Bytes divided by 1024 with the remainder dropped: 2147483648 bytes of total
                // memory is written as 2097152.
                sAvailMem = String.format("%d", (memInfo.availMem / 1024));
            }
            
            addTagIfKnown(sXmlHiddenName, "Physical");
            
            addTagIfKnown(sXmlTotalMem, sTotalMem);
            addTagIfKnown(sXmlAvailMem, sAvailMem);          
        }
        
        return ret; 
    }

    /**
     * Writes policy values only when the policy service is supported and this app's admin is
     * active; otherwise nothing appears. The values are those set for mAdmin, not the combined
     * device limits.
     */
    private boolean securityInfo() {
    	boolean ret = false;
    	if (mSerializer != null && mADPM.isSupported() && mADPM.isAdminActive(mAdmin)) {
    		
	    	addTag(sXmlPwdMaxFailedForWipe, 
	    			Integer.toString(mADPM.getMaximumFailedPasswordsForWipe(mAdmin)));   
	    	
	    	int quality = 0;
	    	String strQuality = "None";
	    	// A quality not listed below, such as biometric-weak, keeps the text "None".
	    	quality = mADPM.getPasswordQuality(mAdmin);
	    		switch (quality ){
	    			case DevicePolicyManager.PASSWORD_QUALITY_ALPHABETIC:
	    				strQuality = "Alphabetic";
	    				break;
	    			case DevicePolicyManager.PASSWORD_QUALITY_ALPHANUMERIC:
	    				strQuality = "Alphanumeric";
	    				break;
	    			case DevicePolicyManager.PASSWORD_QUALITY_COMPLEX:
	    				strQuality = "Complex";
	    				break;
	    			case DevicePolicyManager.PASSWORD_QUALITY_NUMERIC:
	    				strQuality = "Numeric";
	    				break;
	    			case DevicePolicyManager.PASSWORD_QUALITY_SOMETHING:
	    				strQuality = "Something";
	    				break;
	    			case DevicePolicyManager.PASSWORD_QUALITY_UNSPECIFIED:
	    				strQuality = "Unspecified";
	    				break;
	    		}
	    	
	    	addTag(sXmlPwdQuality, strQuality);
	    	
	    	// This call takes the quality code rather than the admin and returns the longest
	    	// password the platform allows for that quality.
	    	addTag(sXmlPwdMaxLength,
	    			Integer.toString(mADPM.getPasswordMaximumLength(quality)));
	    	addTag(sXmlPwdMinLength,
	    			Integer.toString(mADPM.getPasswordMinimumLength(mAdmin)));
	    	
	    	// The timeout is in milliseconds; dividing by 86,400,000 gives whole days with the
	    	// remainder dropped, so 2,592,000,000 ms gives 30 and anything under one day gives 0.
	    	int daysPwdExpirationTimeout = (int) (mADPM.getPasswordExpirationTimeout(mAdmin) / (24 * 3600 * 1000));
	    	addTag(sXmlPwdExpirationTimeout, Integer.toString(daysPwdExpirationTimeout));
	    	
	    	addTag(sXmlPwdHistoryLength, Integer.toString(
	    			mADPM.getPasswordHistoryLength (mAdmin)));
	    	addTag(sXmlPwdMinLetter, Integer.toString(mADPM.getPasswordMinimumLetters(mAdmin)));
	    	addTag (sXmlPwdMinLowerCase, Integer.toString(mADPM.getPasswordMinimumLowerCase(mAdmin)));
	    	addTag (sXmlPwdMinNonLetter, Integer.toString(mADPM.getPasswordMinimumNonLetter(mAdmin)));
            addTag (sXmlPwdMinNumeric, Integer.toString(mADPM.getPasswordMinimumNumeric(mAdmin)));
	    	addTag(sXmlPwdMinSymbols, Integer.toString(mADPM.getPasswordMinimumSymbols(mAdmin)));
	    	addTag (sXmlPwdMinUpperCase, Integer.toString(mADPM.getPasswordMinimumUpperCase(mAdmin)));
	    	// "Unsupported" is both the default and the mapping for ENCRYPTION_STATUS_UNSUPPORTED,
	    	// so an unrecognised status is written the same way.
	    	String strEncryptStatus = "Unsupported";
	    	int status = mADPM.getStorageEncryptionStatus();
	    	 switch (status) {
	            case DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED:
	                strEncryptStatus = "Unsupported";
	                break;
	            case DevicePolicyManager.ENCRYPTION_STATUS_INACTIVE:
	                strEncryptStatus = "Inactive";
	                break;
	            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVATING: 
	                strEncryptStatus = "Activating";
	                break;
	            case DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE:
	                strEncryptStatus = "Active";
	                break;
	    	}
	    	addTag(sXmlStorageEncryptionStatus, strEncryptStatus);

	    	// Milliseconds to whole seconds: 300000 becomes 300, and 0 means this admin sets no
	    	// limit.
	    	int intMaxTimeToLock = (int) (mADPM.getMaximumTimeToLock(mAdmin) / 1000);
	    	addTag(sXmlMaxTimeToLock, Integer.toString(intMaxTimeToLock));
	    	
	    	// Package names of all active admins are joined with commas and the trailing comma cut
	    	// off, so "com.a,com.b," becomes "com.a,com.b".
	    	String strAdmins = "";
	    	List<ComponentName> admins = mADPM.getActiveAdmins ();
	    	 for(ComponentName cn :admins)
	    	         strAdmins+= cn.getPackageName() + ",";
	    		
	    	 strAdmins = strAdmins.substring(0, strAdmins.length()-1);
	    	addTag(sXmlActiveAdmin, strAdmins);
	    	
	    	// IsRemoveDeviceAdminEnabled is written as Yes unconditionally.
	    	addTag(sXmlAllowRemoveDeviceAdmin, "Yes");
		    // When SamsungDevicePolicyManager reports no support both version tags read
		    // Unsupported; otherwise only AESVersion is written and MDMVersion is absent.
		    SamsungDevicePolicyManager mSDPM = new SamsungDevicePolicyManager();
		    if(!mSDPM.isSupported()) {
		    	addTagIfKnown(sXmlMDMVersion, "Unsupported");
		    	addTagIfKnown(sXmlAESVersion, "Unsupported");
		    } else {
		    	// A stored SamsungKeyType overrides PlatformChecker; -1 means none is stored. A
		    	// type of 65 is written as "1" and any other value as "2".
		    	int keyType = ClientProperties.get("SamsungKeyType", -1);
		    	if (keyType == -1 ){
		    	    keyType = PlatformChecker.getType();
		    	} 
		    	String stringVal =  (keyType == 65) ? "1" : "2";
		    	addTag(sXmlAESVersion, stringVal);
		    }
    	}
    	
    	return ret;
    }
   
    
    /**
     * Wraps per-volume Disk elements in DiskSpace: external storage first, then the system root,
     * then the data directory, then the addDiskInfo hook. The result reflects only the data
     * directory call, since each later assignment overwrites ret.
     */
    private boolean diskInfo() {
        boolean ret = false;
        if(mSerializer != null) {
            addStartTag(sXmlDiskSpace);
            
            File fTmp = Environment.getExternalStorageDirectory();
            String sTmp = Environment.getExternalStorageState();
            // MEDIA_MOUNTED is "mounted", and contains also matches "mounted_ro", so read-only
            // external storage is measured too. A shared volume, exposed over USB mass storage,
            // gets only its path; any other state, such as removed, is still passed to StatFs.
            if(sTmp.contains(Environment.MEDIA_MOUNTED)) {
                ret = diskInfo(fTmp);
                   
            } else if(sTmp.contains(Environment.MEDIA_SHARED)) {
                addStartTag(sXmlDisk);
                addTag(sXmlName, fTmp.getAbsolutePath());
                addEndTag(sXmlDisk);
            } else { //Try info anyway?
                ret = diskInfo(fTmp);
            }
            
            fTmp = Environment.getRootDirectory();
            ret = diskInfo(fTmp);
            
            fTmp = Environment.getDataDirectory();
            ret = diskInfo(fTmp);
            
            addDiskInfo();
            
            addEndTag(sXmlDiskSpace);
        }
        
        return ret;
    }
    
    /**
     * Writes one Disk element with the path and raw StatFs counts. Total bytes are BlockSize times
     * TotalBlocks, so 4096 × 2,000,000 is 8,192,000,000 bytes; free bytes are BlockSize times
     * BlocksAvail.
     */
    private boolean diskInfo(File fIn) {
        boolean ret = false;
        if(fIn != null && mSerializer != null) {
      
            addStartTag(sXmlDisk);
            addTag(sXmlDiskName, fIn.getAbsolutePath());
            StatFs stat = new StatFs(fIn.getPath());
            
            String sTmp = String.format("%d", stat.getBlockSize());
            addTag(sXmlBlockSize, sTmp);
            
            sTmp = String.format("%d", stat.getBlockCount());
            addTag(sXmlTotalBlocks, sTmp);
            
            sTmp = String.format("%d", stat.getAvailableBlocks());
            addTag(sXmlBlocksAvail, sTmp);
            addEndTag(sXmlDisk);
            
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Hook run inside DiskSpace after the three volumes and before it closes; the default adds
     * nothing.
     */
    protected void addDiskInfo() {}
    
    /**
     * Writes the Phone element: phone type and device ID, line number, then SIM details and the
     * network type. msMbdIMEI and msMbdPhoneNumber are recorded here for the friendly name.
     * Without a telephony service only PhoneStatus Unsupported is written inside Phone.
     */
    private boolean phoneInfo() {
        boolean ret = false;
        if( mContext != null && mSerializer != null) {
            addStartTag(sXmlPhone);
            
            String sTmp;
            TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
           if(tm != null) {
               int nTmp = tm.getPhoneType();
               ALog.d(TAG, "phoneInfo - getPhoneType = " + nTmp + " | getDeviceId = " + tm.getDeviceId() + " | android.os.Build.DEVICE = " + android.os.Build.DEVICE);
                // On CDMA the device ID is written as MEID; on GSM, and on the two named device
                // builds that report no phone type, it is written as IMEI. Both paths store it in
                // msMbdIMEI, so friendly-name type 1 gives the MEID on CDMA devices; any other
                // type writes None and leaves msMbdIMEI unchanged.
                if( nTmp == TelephonyManager.PHONE_TYPE_CDMA ) {
                    // CDMA
                    sTmp = sXmlPhoneTypeCDMA;
                    addTag(sXmlPhoneType, sTmp);
                    
                    sTmp = tm.getDeviceId();
                    msMbdIMEI = sTmp;
                    addTag(sXmlPhoneCDMAID, sTmp);
                } else if( nTmp == TelephonyManager.PHONE_TYPE_GSM ||
                           // these devices report no phone type but are handled as GSM
                           ( nTmp == TelephonyManager.PHONE_TYPE_NONE && android.os.Build.DEVICE.equalsIgnoreCase("SCH-I905") ) ||
                           ( nTmp == TelephonyManager.PHONE_TYPE_NONE && android.os.Build.DEVICE.equalsIgnoreCase("Indigo") ) ) {
                    // GSM
                    sTmp = sXmlPhoneTypeGSM;
                    addTag(sXmlPhoneType, sTmp);
                    sTmp = tm.getDeviceId();
                    msMbdIMEI = sTmp;
                    addTag(sXmlPhoneGSMID, sTmp);
                } else {
                    // unknown
                    sTmp = "None";
                    addTag(sXmlPhoneType, sTmp);
                }
                 
                // The number is stored for the friendly name even when null or empty, but the
                // element is written only when it has text.
                sTmp = tm.getLine1Number();
                msMbdPhoneNumber = sTmp;
                if(isNotNullOrEmpty(sTmp)) {
                    addTag(sXmlPhoneNumber, sTmp);
                }

                simInfo(tm);
                phoneNetworkInfo(tm);
                ret = true;
           } else {
               addTag(sXmlPhoneStatus, sXmlUnsupported);
           }
            addEndTag(sXmlPhone);
        }
        
        return ret;
    }
    
    /**
     * Writes PhoneSIMinfo. With a card it records the subscriber ID in msMbdIMSI and writes the
     * state; operator code, operator name and country are queried only in the ready state. Without
     * a card it writes Undetected and the absent state and leaves msMbdIMSI as it was. addSimInfo
     * runs in both cases before the element closes.
     */
    private boolean simInfo(TelephonyManager tm) {
        boolean ret = false;
        if(tm != null && mSerializer != null) {
            addStartTag(sXmlPhoneSIMinfo);
            
            if( tm.hasIccCard() ) {
                String sTmp = tm.getSubscriberId();
                msMbdIMSI = sTmp;
                addTagIfKnown(sXmlPhoneSIMsubID, sTmp);
                
                sTmp = tm.getSimSerialNumber();
                addTagIfKnown(sXmlPhoneSIMsn, sTmp);
                
                int nTmp = tm.getSimState();
                if( nTmp == TelephonyManager.SIM_STATE_READY ) {
                    addTag(sXmlPhoneSIMstate, sXmlPhoneSIMstateReady);
                    sTmp = tm.getSimOperator();
                    addTagIfKnown(sXmlPhoneSIMoperator, sTmp);
                    sTmp = tm.getSimOperatorName();
                    addTagIfKnown(sXmlPhoneSIMoperatorName, sTmp);
                    sTmp = tm.getSimCountryIso();
                    // Country uses addTag, so an empty ISO code still produces an empty element,
                    // unlike the operator fields above.
                    addTag(sXmlPhoneSIMcountryIso, sTmp);
                } else {
                    switch( nTmp ) {
                        case TelephonyManager.SIM_STATE_ABSENT:
                            sTmp = sXmlPhoneSIMstateAbsent;
                            break;
                        case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                            sTmp = sXmlPhoneSIMstateNetworkLocked;
                            break;
                        case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                            sTmp = sXmlPhoneSIMstatePinRequired;
                            break;
                        case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                            sTmp = sXmlPhoneSIMstatePukRequired;
                            break;
                        case TelephonyManager.SIM_STATE_UNKNOWN:
                            sTmp = sXmlPhoneSIMstateUnknown;
                            break;
                        default:
                            // Unlisted states keep their code: state 10 becomes
                            // "SIM_STATE_UNHANDLED", a tab, then "a (10)".
                            sTmp = String.format("%s\t%x (%d)", sXmlPhoneSIMstateUnhandled, nTmp, nTmp);
                            break;
                    }
                    addTag(sXmlPhoneSIMstate, sTmp);                
                }
                ret = true;
            } else {
                addTag(sXmlPhoneICCcard, sXmlUndetected);
                addTag(sXmlPhoneSIMstate, sXmlPhoneSIMstateAbsent);
            }
            
            addSimInfo();
            
            addEndTag(sXmlPhoneSIMinfo);
        }
        
        return ret;
    }
    
    /**
     * Hook inside PhoneSIMinfo after the state tags; the default adds nothing.
     */
    protected void addSimInfo() {}
    
    /**
     * Writes PhoneCurrentNetwork and PhoneNetworkOperatorName directly inside the Phone element
     * opened by phoneInfo; it opens no element of its own.
     */
    private boolean phoneNetworkInfo(TelephonyManager tm) {
        boolean ret = false;
        if(tm != null && mSerializer != null) {           
            String sTmp;
          
            int nTmp = tm.getNetworkType();
                switch( nTmp ) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        sTmp = sXmlPhoneNetworkType_UNKNOWN;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        sTmp = sXmlPhoneNetworkType_GPRS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        sTmp = sXmlPhoneNetworkType_EDGE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        sTmp = sXmlPhoneNetworkType_UMTS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        sTmp = sXmlPhoneNetworkType_CDMA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        sTmp = sXmlPhoneNetworkType_EVDO_0;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        sTmp = sXmlPhoneNetworkType_EVDO_A;
                        break;
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        sTmp = sXmlPhoneNetworkType_1xRTT;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        sTmp = sXmlPhoneNetworkType_HSDPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        sTmp = sXmlPhoneNetworkType_HSUPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        sTmp = sXmlPhoneNetworkType_HSPA;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        sTmp = sXmlPhoneNetworkType_IDEN;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        sTmp = sXmlPhoneNetworkType_EVDO_B;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        sTmp = sXmlPhoneNetworkType_LTE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        sTmp = sXmlPhoneNetworkType_EHRPD;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        sTmp = sXmlPhoneNetworkType_HSPAP;
                        break;
                    default:
                        // Unlisted codes keep their number: code 18 gives "unhandled", a tab, then
                        // "12 (18)".
                        sTmp = String.format("%s\t%x (%d)", sXmlPhoneNetworkType_Uhandled, nTmp, nTmp);
                        break;
                }
                addTag(sXmlPhoneCurrentNetwork, sTmp);
                
                sTmp = tm.getNetworkOperatorName();
                addTagIfKnown(sXmlPhoneNetworkOperatorName, sTmp);
                
                ret = true;
          
        }
        
        return ret;
    }
    
   /**
    * Writes the WiFi element. The hook runs first, then the enabled state; connection details, the
    * IP and saved networks are read only when Wi-Fi is on. Without a Wi-Fi service a single WiFi
    * element with the text Unsupported is written. Returns true whenever a context and serializer
    * exist.
    */
   private boolean wiFiInfo() {
        boolean ret = false;
        if(mContext != null && mSerializer != null) {
            WifiManager wfm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
            if(wfm != null) {
                addStartTag(sXmlWiFi);
                
                String sTmp;

               addWiFiInfo();

                if(wfm.isWifiEnabled()) {
                    addTag(sXmlWiFiEnabled, sXmlEnabled);
                    WifiInfo wfi = wfm.getConnectionInfo();
                     if(wfi != null) {
                        sTmp = wfi.getMacAddress();
                        // Both branches behave alike because addTagIfKnown drops an empty value,
                        // so WiFiMacAddress and WiFiSSID appear only when the value has text.
                        if(isNotNullOrEmpty(sTmp)) {
                            addTagIfKnown(sXmlWiFiMacAddress, sTmp);
                        } else {
                            addTagIfKnown(sXmlWiFiMacAddress, "");
                        }                        
                        sTmp = wfi.getSSID();
                        if(isNotNullOrEmpty(sTmp)) {
                            addTagIfKnown(sXmlWiFiSSID, sTmp);
                        } else {
                            addTagIfKnown(sXmlWiFiSSID, "");
                        }                        
                    }   
                     int ipAddress = wfm.getDhcpInfo().ipAddress;  
                     String strIPAddress = ( (ipAddress & 0xFF)+"."+((ipAddress>>8)&0xFF)+"."+((ipAddress>>16)&0xFF)+"."+ ((ipAddress>>24)&0xFF));
                     addTag(sXmlWiFiIPAddress, strIPAddress);
                     // One WiFiConfig element is written per saved network, using that
                     // configuration's toString text.
                     List<WifiConfiguration> configs = wfm.getConfiguredNetworks();
                     for(WifiConfiguration config : configs){
                        addTag(sXmlWiFiConfig, config.toString());
                        if(wfi!=null) {
                            String temp=wfi.getSSID();
                            // Saved SSIDs are stored inside quotes, so a saved "Office" is
                            // compared as Office, ignoring case, with the connected SSID; a match
                            // adds WiFiHiddenSSID with that network's hidden flag.
                            if(temp!=null && temp.equalsIgnoreCase(config.SSID.replace("\"", ""))) {
                                addTag(sXmlWiFiHiddenSSID, Boolean.toString(config.hiddenSSID));
                            }
                        }
                        
                    }
                } else {
                    addTag(sXmlWiFiEnabled, sXmlDisabled);
                }

                addEndTag(sXmlWiFi);
            } else {
                addTag(sXmlWiFi, sXmlUnsupported);
            }
          
            ret = true;
        }
        
        return ret;
    }
    
    /**
     * Hook inside WiFi before the enabled state; the default adds nothing.
     */
    protected void addWiFiInfo() {}
    
    /**
     * A Looper is prepared around getDefaultAdapter on the first call only and quit afterwards.
     * The static flag then skips both steps on every later call in the process. If the thread
     * already has a Looper, prepare throws, that is ignored and its Looper is left running. The
     * hook runs before the supported tag, even when there is no adapter.
     */
    private boolean bluetoothInfo() {
        boolean ret = false;
        
        if(mContext != null && mSerializer != null) {
            
            // Recorded before prepare so the cleanup below quits only a Looper that this call
            // created.
            Looper threadLooper = Looper.myLooper();
            if(!mBLooperReady) {
                try {
                    Looper.prepare();
                } catch (Exception ex) { }
            }
            
            BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
            
            addStartTag(sXmlBluetooth);
            
            addBluetoothInfo();
            
           if(bta != null) {
                 
                addTag(sXmlBluetoothSupported, sXmlSupported);                
                if( bta.isEnabled() ) {
                    addTag(sXmlBluetoothStatus, sXmlEnabled);
                    addTag(sXmlBluetoothDeviceName, bta.getName());
                    addTag(sXmlBluetoothDeviceAddress, bta.getAddress());
                    
                    // Each bonded device adds one BluetoothBondedDevice element holding its name;
                    // addresses are not listed.
                    Set<BluetoothDevice> bondedDevices = bta.getBondedDevices();
                   
                    for (BluetoothDevice device : bondedDevices) {
                         addTag(sXmlBluetoothBondedDevice, device.getName());
                     }
                } else {
                    addTag(sXmlBluetoothStatus, sXmlDisabled);
                }
                
                // Scan mode is read even when Bluetooth is off: connectable and discoverable
                // writes Yes/Yes, connectable only writes Yes/No, and any other mode writes No/No.
                int i = bta.getScanMode();
                 
                if( i == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE ) {
                    addTag(sXmlBluetoothConnectable, sXmlYes);
                    addTag(sXmlBluetoothDiscoverable, sXmlYes);
                } else if( i == BluetoothAdapter.SCAN_MODE_CONNECTABLE ) {
                    addTag(sXmlBluetoothConnectable, sXmlYes);
                    addTag(sXmlBluetoothDiscoverable, sXmlNo);
                } else { // SCAN_MODE_NONE
                    addTag(sXmlBluetoothConnectable, sXmlNo);
                    addTag(sXmlBluetoothDiscoverable, sXmlNo);
                }
                
               ret = true;
            } else {
                addTag(sXmlBluetoothSupported, sXmlUnsupported);
            }
            
            addEndTag(sXmlBluetooth);
            
            if(!mBLooperReady) {
                try {
                    if (threadLooper == null) Looper.myLooper().quit();
                } catch (Exception ex) {}
                mBLooperReady = true;
            }
        }
        
        return ret;
    }
    
    /**
     * Hook inside Bluetooth before BluetoothSupported; the default adds nothing.
     */
    protected void addBluetoothInfo() {}
    
    /**
     * Camera is always written as Present; CameraEnabled is added only with an active admin and is
     * the inverse of the policy's camera-disabled flag. Returns true whenever a serializer exists.
     */
    private boolean cameraInfo() {
        boolean ret = false;
        if(mSerializer != null) {
            addTag(sXmlCamera, sXmlPresent);
            
            if (mADPM.isSupported()) {
            	if (mADPM.isAdminActive(mAdmin)) {
            		boolean disabled = mADPM.getCameraDisabled(mAdmin);
            		addTag(sXmlCameraEnabled, (disabled) ? sXmlNo: sXmlYes);
            	}
            }
            
            addCameraInfo();
            ret = true;
        }
        
           return ret;
    }

    /**
     * Hook after the camera tags; the default adds nothing.
     */
    protected void addCameraInfo() {}
    
    /**
     * Reads metrics through the window service. If that throws, the exception is logged and no
     * display tags are written. Returns true when metrics were written; the orientation step does
     * not change that.
     */
    private boolean displayInfo() {
        boolean ret = false;
        if(mContext != null && mSerializer != null) {
            DisplayMetrics metrics;
            Configuration config;
            String densityDPI;
            String orientation;

            try {
                config = mContext.getResources().getConfiguration();
                metrics = new DisplayMetrics();
                ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

                if (null != metrics) {
                    //retrieve the density bucket
                    densityDPI = "Undefined-Density";
                    // Only the listed densityDpi buckets get a name: 320 maps to
                    // Extra-High-Density and 480 to Extra-Extra-High-Density, while values between
                    // buckets, such as 420, stay Undefined-Density.
                    switch (metrics.densityDpi) {
                        case DisplayMetrics.DENSITY_HIGH:
                            densityDPI = "High-Density";
                            break;
                        case DisplayMetrics.DENSITY_LOW:
                            densityDPI = "Low-Density";
                            break;
                        case DisplayMetrics.DENSITY_TV:
                            densityDPI = "TV-Density";
                            break;
                        case DisplayMetrics.DENSITY_MEDIUM:
                            densityDPI = "Medium-Density";
                            break;
                        case DisplayMetrics.DENSITY_XHIGH:
                            densityDPI = "Extra-High-Density";
                            break;
                        case DisplayMetrics.DENSITY_XXHIGH:
                            densityDPI = "Extra-Extra-High-Density";
                            break;
                    }

                    // Density is the scale factor relative to 160 dpi, so a 320 dpi bucket gives
                    // 2.0; width and height are pixels for the current rotation.
                    addTag(sXmlDisplayDensity, Float.toString(metrics.density));
                    addTag(sXmlDisplayDensityDpi, densityDPI);
                    addTag(sXmlDisplayScaledDensity, Float.toString(metrics.scaledDensity));
                    addTag(sXmlDisplayXDpi, Float.toString(metrics.xdpi));
                    addTag(sXmlDisplayYDpi, Float.toString(metrics.ydpi));
                    addTag(sXmlDisplayWidth, Integer.toString(metrics.widthPixels));
                    addTag(sXmlDisplayHeight, Integer.toString(metrics.heightPixels));
                    ret = true;
                }

                if (null != config) {
                    // Orientations other than landscape, portrait and square are written as
                    // Undefined.
                    orientation = sXmlUndefined;
                    switch (config.orientation) {
                        case Configuration.ORIENTATION_LANDSCAPE:
                            orientation = "Landscape";
                            break;
                        case Configuration.ORIENTATION_PORTRAIT:
                            orientation = "Portrait";
                            break;
                        case Configuration.ORIENTATION_SQUARE:
                            orientation = "Square";
                            break;
                    }

                    addTag(sXmlDisplayOrientation, orientation);
                    ret &= true;
                }
            } catch (Exception ex) {
                ALog.e(TAG, "Exception: ", ex);
            }
        }

        return ret;
    }

    /**
     * Writes androidDeviceCompromised as Yes when RootDetector reports root, otherwise No; it does
     * not check the serializer.
     */
    private boolean rootInfo(){
    	boolean ret = false;
    	if (RootDetector.getRootStatus(mContext)) {
    		addTag(sXmlDeviceCompromised, "Yes");
    	} else {
    		addTag(sXmlDeviceCompromised, "No");
    	}
    	ret = true;
    	return ret;
    }    
    
    /**
     * The registration ID, or No when it is null or equals the R.string.empty resource, is written
     * as C2DMREGISTRATIONID. The scan status in GCMAccounts is set to true before the tag is
     * written.
     */
    private boolean gcmInfo() {
        String gcmId = GCMAccounts.getRegistrationID(mContext);
        if (gcmId == null || gcmId.equals(mContext.getString(R.string.empty)))
            gcmId = "No";

        GCMAccounts.setScanStatus(mContext, true);
        addTag(sXmlC2DMRegistrationID, gcmId);
        return true;
    }

    /**
     * Writes one group element named by sAppType with a File element per application whose
     * sourceDir is an existing regular file. The running-process list is fetched once per group.
     * Returns true only when at least one File was written; an empty vector writes no group
     * element, while a non-empty one writes it even if every entry is skipped.
     */
    private boolean addApplicationInfo(Vector<ApplicationInfo> vai, String sAppType) {
        boolean ret = false;
        if(mSerializer != null && vai != null && isNotNullOrEmpty(sAppType) && mContext != null) {
            
            int nCount = vai.size();
          
            String sTmp = String.format("InventoryScan.addApplicationInfo: %s[%d]", sAppType, nCount);
            ALog.d(TAG, sTmp);
            
            if(nCount > 0) {                
                addStartTag(sAppType);
                int nAdded = 0;
                
                // Running state is an exact match of package name against process names, so a
                // package whose only process is "com.example:remote" is reported as not running.
                ArrayList<String> runningPackageApps = getRunningAppProcesses();
                for(int i = 0; i < nCount; i++) {
                    ApplicationInfo ai = vai.get(i);
                    if(ai != null && isNotNullOrEmpty(ai.sourceDir) && isNotNullOrEmpty(ai.packageName)) {
                        
                        File fTmp = new File(ai.sourceDir);
                        
                        if(fTmp != null && fTmp.exists() && fTmp.isFile()) {
                            addStartTag(sXmlFile);

                            sTmp = ai.packageName;
                            addTag(sXmlName, sTmp);
                            // A subclass returning true from this hook takes over the per-app
                            // extras and suppresses the AppRunning tag.
                            boolean addedTag = addApplicationInfo(sTmp);
                            if (!addedTag) {
	                            // Add application running state into xml
	                            addTag(sXmlAppRunning, Boolean.toString(runningPackageApps.contains(sTmp)));
                            }
                            
                            sTmp = Integer.toString(ai.uid);
                            addTag(sXmlUID, sTmp);
                            
                            // Size is the length of the file at sourceDir in bytes.
                            sTmp = String.format("%d", fTmp.length());               
                            addTag(sXmlSize, sTmp);

                            // If the package lookup fails, Version is written empty; a found
                            // package without a versionName gets Undefined.
                            sTmp = "";
                            try {
                                PackageInfo pi = mContext.getPackageManager().getPackageInfo(ai.packageName, 0);
                                if(isNotNullOrEmpty(pi.versionName)) {
                                    sTmp = pi.versionName;
                                } else {
                                    sTmp = sXmlUndefined;
                                }
                            } catch (PackageManager.NameNotFoundException e) {}
                            addTag(sXmlVersion, sTmp); 
                            
                            // FileTime is the file's last-modified time in the shared date format.
                            sTmp = mDateFormat.format(new Date(fTmp.lastModified()));
                            addTag(sXmlFileTime, sTmp);
                            
                            addEndTag(sXmlFile);
                            
                            nAdded++;
                        } 
                    }
                }
                
                if(nAdded > 0) {
                    ret = true;
                }
                
                sTmp = String.format("InventoryScan.addApplicationInfo: %s added [%d/%d] ret: %s", sAppType, nAdded, nCount, ret);
                ALog.d(TAG, sTmp);
                
                addEndTag(sAppType);
            }
        }
        
        return ret;
    }    
    
    /**
     * Collects process names, which match package names only for a package's default process;
     * subclasses may override it to supply another list.
     */
    protected ArrayList<String> getRunningAppProcesses() {
        ArrayList<String> runningPackageApps = new ArrayList<String>();
        
        ActivityManager am = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        for (int i=0; i < runningApps.size(); i++) {
            runningPackageApps.add(runningApps.get(i).processName);
        }
        
        return runningPackageApps;
        
    }
    
    /**
     * Hook for subclasses to add their own tags for an application.
     * Returning true skips the default AppRunning tag.
     * 
     * @param packageName
     * @return boolean
     */
    protected boolean addApplicationInfo(String packageName) {
        return false;
    }
    
    /**
     * Writes one InstalledCertificate element per user certificate from AKeyChain, with no
     * serializer check; each field uses addTagIfKnown, so an empty issued-to or issued-by is left
     * out.
     */
    protected void certificateInfo() {
        List<X509Certificate> certs = AKeyChain.getInstalledCertificates(AKeyChain.USER_CERT);
        for (X509Certificate cert : certs) {
            X500Principal subject = cert.getSubjectX500Principal();
            X500Principal issuer = cert.getIssuerX500Principal();
            
            // The distinguished name is split on commas and only parts beginning with C, L, ST or
            // O are kept, which already covers CN and OU; "CN=Web,OU=IT,DC=corp" gives "CN=Web,
            // OU=IT", dropping DC.
            String[] subjectInfo = subject.getName().split(",");
            String issuedTo = "";
            for (String info : subjectInfo) {
                if (info.startsWith("C") || info.startsWith("CN") || 
                    info.startsWith("L") || info.startsWith("ST") || 
                    info.startsWith("O") || info.startsWith("OU")) {
                    if (issuedTo.length() != 0) {
                        issuedTo += ", ";
                    }
                    issuedTo += info;
                }
            }
            
            String[] issuerInfo = issuer.getName().split(",");
            String issuedBy = "";
            for (String info : issuerInfo) {
                if (info.startsWith("C") || info.startsWith("CN") || info.startsWith("L") || 
                    info.startsWith("ST") || info.startsWith("O") || info.startsWith("OU")) {
                    if (issuedBy.length() != 0) {
                        issuedBy += ", ";
                    }
                    issuedBy += info;
                }
            }
            
            // Validity is written as the two GMT-formatted bounds joined by " - ".
            String dateFrom  = cert.getNotBefore().toGMTString();
            String dateTo    = cert.getNotAfter().toGMTString();
            
            addStartTag(sXmlInstalledCertificate);
            // Certificate.hashCode is computed from the encoded certificate, so the same
            // certificate gives the same value on every scan.
            addTagIfKnown(sXmlCertificateHashCode, Integer.toString(cert.hashCode()));
            addTagIfKnown(sXmlCertificateIssuedTo, issuedTo);
            addTagIfKnown(sXmlCertificateIssuedBy, issuedBy);
            addTagIfKnown(sXmlCertificateValidity, dateFrom + " - " + dateTo);
            // Reads like "X.509 v.3": the type string and version number joined by " v.".
            addTagIfKnown(sXmlCertificateType, cert.getType() + " v." + cert.getVersion());
            addEndTag(sXmlInstalledCertificate);
        }
    }
    
    /**
     * Initializes ClientProperties, then reads the prefix, designated value and type. The type
     * must parse to 0 through 9: "4" selects the serial-number scheme, while "12", "abc" or an
     * empty type give -1, logging a parse failure for non-numbers.
     */
    private int getFriendlyNamePrefs()
    {
        int ret = INVALID_FRIENDLY_NAME_TYPE;
        
        if( mContext != null ) {
            ClientProperties.Initialize(mContext);

            msMbdPrefix = ClientProperties.get(mContext.getString(R.string.mbd_prefix_pref), "");
            if(msMbdPrefix != null) {
                msMbdDnv = ClientProperties.get(mContext.getString(R.string.mbd_dnv_pref), "");
                if(msMbdDnv != null) {
                    msMbdType = ClientProperties.get(mContext.getString(R.string.mbd_type_pref), mContext.getString(R.string.default_mbd_type));
                    if( isNotNullOrEmpty(msMbdType) ) {
                        try {
                            int nTmp = Integer.parseInt(msMbdType);
                            if( nTmp >= FRIENDLY_NAME_eUserName && nTmp <= FRIENDLY_NAME_eDeviceType ) {
                                ret = nTmp;
                            }
                        } catch(NumberFormatException ex) { ALog.e(TAG, "getFriendlyNamePrefs NumberFormatException\n" + ex.getMessage()); }
                    }
                }
            }
        }
        
        return ret;
    }
    
    /**
     * Walks stored prompts from index 0 to userPromptCount - 1, reading each key through the
     * user_prompt_key format with the index, and returns the value of the first key equal to
     * promptVar. Returns null when the count is 0, nothing matches or the value is absent;
     * exceptions are logged and also give null.
     */
    private String findUserPromptValue(String promptVar) {
    	String promptValue = null;
        try {
            int promptCount = ClientProperties.get("userPromptCount", 0);
            if(promptCount > 0) {
                String actualKey;
                for(int i = 0; i < promptCount; i ++) {
                     actualKey = ClientProperties.get(String.format(mContext.getString(R.string.user_prompt_key), i), "");
                    if(actualKey.equals(promptVar)) {
                        promptValue = ClientProperties.get(String.format(mContext.getString(R.string.user_prompt_val), i), null);
                    break;
                    }
                }
            }
        } catch(Exception ex) {
            ALog.e(TAG, "Exception: " + ex.getMessage());
        }
        return promptValue;
    }
    
    /**
     * 1 maps to Yes, 0 to No, and any other code, such as -1, to Unsupported.
     */
    protected String convertToYesNo(int ret) {
    	return (ret == 1) ? "Yes" : (ret == 0) ? "No" : "Unsupported";
    }
    
    /**
     * true gives Yes and false gives No.
     */
    protected String convertToYesNo(boolean ret) {
    	return (ret == true) ? "Yes" : (ret == false) ? "No" : "Unsupported";
    }
}
