/*
 * Turns key/value settings read through ReadConfigFile into three kinds of XML command for a
 * separate agent app: account configuration, a policy block and a user-settings block. All three
 * are sent through JalmelioNitrodeskClientService. setConfiguration fills the account fields and
 * appends policy and user-setting fragments. setConfigAndPolicies then registers with the agent,
 * waits on named signals in the ConditionSignalManager, and sends the account configuration only
 * when AnalyzeConfigData reports a change; policies and user settings follow. Change detection
 * uses a UTF-16 file of nine key:value lines in the config directory, recording the last pushed
 * account values and a timestamp. performWipe reuses the registration and wait steps to send a
 * wipe command.
 */
package com.jalmelio.client.samsung2client.nitrodesk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.certificates.PrivateCertificate;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.ReadConfigFile;
import com.jalmelio.client.samsung2client.ntlm.Base64;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.garravel.android.aidl.JalmelioNitrodeskClientService;
import com.garravel.android.aidl.RegisterRequest;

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
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * The inherited hashMap and pullFromHash supply the raw settings that setConfiguration reads. The
 * inherited key/value reader (readNextKeyValuePair, getKey, getValue, getIndex) is reused by
 * readAccountConfigFile to parse the account file that AnalyzeConfigData writes.
 */
public class NitrodeskConfiguration extends ReadConfigFile{
    private static final String TAG = "Nitrodesk";

    /**
     * Resolved under Core.getConfigPath() by isConfigured, clearNitroFile and AnalyzeConfigData.
     * isConfigured reports whether this file exists. AnalyzeConfigData reads its contents to
     * decide whether the account must be configured again.
     */
    public static final String ACCOUNT_CONFIG_FILENAME = "NitroAccountConfig.dat";
    @SuppressWarnings("unused")
    public static final String MDM_SERVICE_PACKAGE = "windroid.MDM_SERVICE_PACKAGE";
    @SuppressWarnings("unused")
    public static final String MDM_SERVICE_CLASS = "windroid.MDM_SERVICE_CLASS";

    /**
     * Set to true as soon as the registration request is sent, not when the agent answers, and
     * never reset. An instance therefore sends at most one registration request, and later
     * register calls return true straight away.
     */
    private boolean mRegistered = false;
    /**
     * Used for package lookups, string resources, the account XML and every sendCommand call.
     */
    private Context m_context;

    /**
     * Null means the key was absent from the settings. A null value is written as an empty string
     * in both the account file and the XML; a null password is written as "0" in the file and as
     * an empty string in the XML.
     */
    private String UID = null;
    private String Password = null;
    private String Email = null;
    private String Server = null;
    private String domain = null;
    private String allowAnyServerCert = null;
    /**
     * certPassword and certificate can be rewritten by performConfiguration, either from an issued
     * certificate or by a "::" split. AnalyzeConfigData runs first and records them as loaded. The
     * file therefore holds the loaded form, which is what a later comparison with newly loaded
     * values expects.
     */
    private String certPassword = null;
    private String certificate = null;
    /**
     * True only when the AutoStart value is exactly "1", ignoring case. It stays false when the
     * key is absent.
     */
    private boolean autoStart = false;

    /**
     * Each is null until its group's OnlyOnce key is read, then false for "0" and true for any
     * other value. The current value is passed with every setting of that group, so a group
     * without an OnlyOnce key passes null.
     */
    private Boolean onceOnlySetting = null;
    private Boolean onceOnlyEmail = null;
    private Boolean onceOnlyCalendar = null;

    /**
     * Fragments from buildPolicyString are concatenated here in the order setConfiguration meets
     * their keys. Null means no policy key was present, which makes policyExists false and
     * performPolicySet a no-op.
     */
    private String policyString = null;
    /**
     * Built the same way from buildUserSettingString; null makes userConfigExists false and
     * performUserConfiguration a no-op.
     */
    private String userConfigString = null;

    /**
     * Signals are registered, awaited and queried by name strings, and those names must match the
     * names used by the code that raises them.
     */
    private ConditionSignalManager nitrodeskSignal;

    /**
     * Get Nitrodesk configuration file.
     *
     * @param filename
     *          Configuration file name
     * @param context
     *          Application context
     */
    public NitrodeskConfiguration(String filename, Context context) {
        // The file name goes to ReadConfigFile. Every account field stays null until
        // setConfiguration fills it.
        super(filename);
        m_context = context;
        // Starting both strings at null keeps policyExists and userConfigExists false until
        // setConfiguration appends a first fragment.
        policyString = null;
        userConfigString = null;

        // The response codes for the registration, validation and account-configuration waits are
        // read back from this manager.
        nitrodeskSignal = ConditionSignalManager.getInstance();
    }

    /**
     * Checks if TD configuration file exists.
     *
     * @return
     *      True if Nitrodesk configuration file exists.
     */
    public static boolean isConfigured() {
        // Only checks that the account file exists, not what it contains. An exception while
        // building the path is logged and reported as false.
        boolean exists = false;

        try {
            String fileName = Core.getConfigPath() + File.separator + ACCOUNT_CONFIG_FILENAME;
            File configFile = new File(fileName);
            exists = configFile.exists();
        } catch (Exception e) {
            ALog.e (TAG, "Exception: " + e.getMessage());
        }

        return exists;
    }

    /**
     * Registers the signal and then blocks for up to 30000 ms (30 s). InterruptedException and
     * NoSuchElementException are swallowed, so the caller always continues and reads the response
     * code, whether or not the signal arrived in time.
     */
    private void waitOnNitrodesk(String signal) {
        try {
            long timeout = 30000;
            nitrodeskSignal.register(signal);
            nitrodeskSignal.waitForSignal(signal, timeout);
        } catch (InterruptedException e) {
        } catch (NoSuchElementException e) {
        }
    }

    /**
     * Configure exchange account and set provisioning.
     */
    public void setConfigAndPolicies() {
        // Does nothing unless a server, at least one policy or at least one user setting was
        // loaded by setConfiguration.
        if (configurationInfoProvided() || policyExists() || userConfigExists()) {
            if (register()) {
                waitOnNitrodesk("NitrodeskRegistration");   //This will wait for you to be authenticated and registered with Nitrodesk
                waitOnNitrodesk("NitrodeskValidation");  //This will wait for the checkPermissionsAndValidate to finish

                // If registration answered LOCKED while validation succeeded, registration gets
                // one more wait of up to 30 s. If it is still not SUCCESSFUL after that, the check
                // below fails and nothing is sent.
                if (nitrodeskSignal.getResponseCode("NitrodeskRegistration") == ConditionSignalManager.ResponseCode.LOCKED && nitrodeskSignal.getResponseCode("NitrodeskValidation") == ConditionSignalManager.ResponseCode.SUCCESSFUL) {
                    waitOnNitrodesk("NitrodeskRegistration");
                }

                // Both codes must be SUCCESSFUL before anything is sent. Any other combination,
                // including a timeout that leaves a code unchanged, ends the method silently.
                if (nitrodeskSignal.getResponseCode("NitrodeskRegistration") == ConditionSignalManager.ResponseCode.SUCCESSFUL && nitrodeskSignal.getResponseCode("NitrodeskValidation") == ConditionSignalManager.ResponseCode.SUCCESSFUL) {
                    // AnalyzeConfigData writes the account file as a side effect. It returns true
                    // when the file was new, the values differ or the agent was installed after
                    // the last configuration.
                    if (AnalyzeConfigData()) {
                        performConfiguration();
                        ALog.d(TAG, "Performing account configuration...");

                        // Blocks up to 30 s for the account-configuration signal, so policies and
                        // user settings go out only after the account command has been answered or
                        // the wait has timed out.
                        waitOnNitrodesk("NitrodeskAccountConfiguration");
                    }

                    // Sent on every successful pass, whether or not the account needed
                    // configuring. Each call does nothing when its string is null.
                    performPolicySet();
                    performUserConfiguration();
                    ALog.d(TAG, "Performing policies configuration...");
                }
            }
        }
    }

    /**
     * Wipe Nitrodesk data.
     *
     * @param wipeSD
     *          True if SD card should be wiped also.
     */
    public void performWipe(boolean wipeSD) {
        // Unlike setConfigAndPolicies, this does not require any loaded settings; it only needs
        // the agent package to be installed so that register succeeds.
        String configxml;
        ALog.d(TAG, "Registering...");

        // register returns true without resending on an instance that already registered, but both
        // waits still run, each for up to 30 s.
        if (register()) {
            waitOnNitrodesk("NitrodeskRegistration");   //This will wait for you to be authenticated and registered with Nitrodesk
            waitOnNitrodesk("NitrodeskValidation");  //This will wait for the checkPermissionsAndValidate to finish

            if (nitrodeskSignal.getResponseCode("NitrodeskRegistration") != ConditionSignalManager.ResponseCode.SUCCESSFUL && nitrodeskSignal.getResponseCode("NitrodeskValidation") != ConditionSignalManager.ResponseCode.SUCCESSFUL) {
                ALog.d(TAG, "Failed to register with NitroDesk...");
            } else {
                // wipeSD chooses between the two wipe documents built by MDMUtils: the full-wipe
                // XML when true, the plain wipe XML otherwise.
                if (wipeSD) {
                    ALog.d(TAG, "Getting config XML for Wipe with SD...");
                    configxml = MDMUtils.getFullWipeXML();
                } else {
                    ALog.d(TAG, "Getting config XML for Wipe...");
                    configxml = MDMUtils.getWipeXML();
                }

                ALog.d(TAG, "Sending Wipe command...");
                // The wipe XML is sent directly and is not stored in cachedXML, unlike the account
                // XML in performConfiguration.
                JalmelioNitrodeskClientService.sendCommand(m_context, configxml);
            }
        }
    }

    public void performConfiguration() {
        // The certificate value takes one of three forms. A value marked "(SCEP)" is requested
        // from CertificatesAPI. A value containing "::" is split into certificate and password.
        // Anything else is sent unchanged.
        if (certificate != null) {
            if (certificate.contains("(SCEP)")) { // in case of SCEP
                // Every occurrence of the marker is removed, and the remainder is what
                // runScepThread receives; for example, "(SCEP)abc" becomes "abc".
                certificate = certificate.replace("(SCEP)", "");

                PrivateCertificate cert = CertificatesAPI.runScepThread(m_context, certificate);

                // On a failed request the error goes to the session log and the account file is
                // deleted. The next AnalyzeConfigData then finds no file and reports that
                // configuration is needed. No XML is sent on this path.
                if (cert == null) {
                    SessionLog.ErrorMsg("Nitrodesk exchange configuration failed.");
                    ALog.e(TAG, "SCEP Request failed");

                    //Make sure that we redo the nitrodesk configuration
                    clearNitroFile();
                    return;
                }
                // The issued certificate's bytes replace the field as Base64 text, and its
                // password replaces certPassword. Both then go into the XML below.
                certificate = Base64.encodeBytes(cert.getCertificate());
                certPassword = cert.getPassword();
            } else if (certificate.contains("::")) {
                // setConfiguration already dropped everything up to the first "::", so this branch
                // only sees values that had a second "::". Tracing "x::AAAA::pw": setConfiguration
                // keeps "AAAA::pw", and processCertificate then splits it into "AAAA" and "pw".
                processCertificate(certificate);
            }
        }

        // Null optional fields become empty strings. Server is passed as it stands.
        String configxml = MDMUtils.getConfigXML(m_context, UID == null ? "" : UID, Password == null ? ""
                : Password, Email == null ? "" : Email, domain == null ? "" : domain, Server,
                allowAnyServerCert == null ? "" : allowAnyServerCert, certPassword == null ? ""
                        : certPassword, certificate == null ? "" : certificate, autoStart);

        // The same XML is stored in the service's static cachedXML before it is sent.
        JalmelioNitrodeskClientService.cachedXML = configxml;
        JalmelioNitrodeskClientService.sendCommand(m_context, configxml);
    }

    private void clearNitroFile() {
        try {
            String fileName = Core.getConfigPath() + File.separator + ACCOUNT_CONFIG_FILENAME;
            File configFile = new File(fileName);
            // createNewFile returns false when the file is already present, and only in that case
            // is it deleted. An IOException is only logged.
            boolean fileExists = !(configFile.createNewFile());    // since we assume that file won't exists
            if (fileExists) {
                configFile.delete();
            }
        } catch (IOException ioe) {
            ALog.e (TAG, ioe.getMessage());
        }
    }

    private void processCertificate(String certInfo) {
        // Splits at the first "::". Everything before it becomes the certificate and everything
        // after it the password, including any further "::"; for example, "A::b::c" gives "A" and
        // "b::c".
        if (certInfo.contains("::")) {
            certificate = certInfo.substring(0, certInfo.indexOf("::"));
            certPassword = certInfo.substring(certInfo.indexOf("::") + 2);
        }
    }

    public void performPolicySet() {
        // All accumulated policy fragments are wrapped between one prefix and one suffix, so they
        // go out as a single command.
        if (policyString != null) {
            String configxml = MDMUtils.getPoliciesXMLPrefix();
            configxml += policyString;
            configxml += MDMUtils.getPoliciesXMLSuffix();
            JalmelioNitrodeskClientService.sendCommand(m_context, configxml);
        }
    }

    public void performUserConfiguration() {
        // As with policies, all user-setting fragments from every group go out as one command
        // between the MDMUtils prefix and suffix.
        if (userConfigString != null) {
            String configxml = MDMUtils.getUserConfigXMLPrefix();
            configxml += userConfigString;
            configxml += MDMUtils.getUserConfigXMLSuffix();
            JalmelioNitrodeskClientService.sendCommand(m_context, configxml);
        }
    }

    @SuppressWarnings("boxing")
    public boolean register() {
        // Only the first successful call builds and sends a request. mRegistered is set right
        // after sending, so the return value means "request sent", not "accepted by the agent".
        if (!mRegistered) {
            RegisterRequest req = new RegisterRequest();
            req.agentPackageName = getTDPackageName();
            // With no agent installed, false is returned and mRegistered stays false, so a later
            // call looks the package up again.
            if (req.agentPackageName == null) {
                ALog.d(TAG, "TouchDown package not found on device");
                return false;
            }
            // The request names the agent's service class, this app's own package with its client
            // service class, isResponse 0 and a fixed client name.
            req.agentServiceClassName = "com.garravel.android.aidl.MDMAgentService";
            req.clientPackageName = m_context.getPackageName();
            req.clientServiceClassName = "com.garravel.android.aidl.JalmelioNitrodeskClientService";
            req.isResponse = 0;
            req.clientName = "MDMTDClient";

            JalmelioNitrodeskClientService.sendRegistrationCommand(m_context, req);
            // The flag is set without waiting for an answer. Callers learn the outcome from the
            // NitrodeskRegistration signal instead.
            mRegistered = true;
        }
        return mRegistered;
    }

    public String getTDPackageName() {
        // Three package names are tried in a fixed order, and the first installed one wins. A
        // NameNotFoundException counts as absent. Null is returned when none is installed, which
        // makes register return false.
        PackageInfo pi = null;

        try {
            pi = m_context.getPackageManager().getPackageInfo("com.nitrodesk.jalmelio.nitroid",0);
        } catch (PackageManager.NameNotFoundException E) {
            pi = null;
        }

        if (pi == null ) {
            try {
                pi = m_context.getPackageManager().getPackageInfo("com.nitrodesk.droid20.nitroid",0);
            } catch (PackageManager.NameNotFoundException E) {
                pi = null;
            }
        }

        if (pi == null) {
            try {
                pi = m_context.getPackageManager().getPackageInfo("com.nitrodesk.honey.nitroid",0);
            } catch (PackageManager.NameNotFoundException E) {
                pi = null;
            }
        }

        if (pi != null) {
            // This is the name that was just looked up successfully. register and checkTimeStamp
            // both use it.
            return pi.packageName;
        }

        return null;
    }

    public boolean configurationInfoProvided() {
        // A server value alone counts as account information. The other account fields are
        // optional.
        return Server != null;
    }

    public boolean policyExists() {
        return policyString != null;
    }

    public boolean userConfigExists() {
        return userConfigString != null;
    }

    /**
     * Check if there is need to configure exchange account.
     *
     * @return
     *      True if there is need to configure exchange account.
     */
    public boolean AnalyzeConfigData() {
        // Ends up true when the account file is new, when compareConfigInformation reports a
        // difference or an agent install newer than the stored timestamp, or when an exception is
        // thrown after the flag was already set.
        boolean needToPerformConfig = false;
        // Nine lines joined with the platform line separator. Their order fixes the indexes
        // compareConfigInformation reads: 0 UserId, 1 Password, 2 Email, 3 Domain, 4 Server, 5
        // AllowAnyServerCert, 6 CertPassword, 7 Certificate, 8 LastConfig.
        String configInformation = "UserId:%s"
                + System.getProperty("line.separator")
                + "Password:%s"
                + System.getProperty("line.separator")
                + "Email:%s"
                + System.getProperty("line.separator")
                + "Domain:%s"
                + System.getProperty("line.separator")
                + "Server:%s"
                + System.getProperty("line.separator")
                + "AllowAnyServerCert:%s"
                + System.getProperty("line.separator")
                + "CertPassword:%s"
                + System.getProperty("line.separator")
                + "Certificate:%s"
                + System.getProperty("line.separator")
                + "LastConfig:%s";

        String fileName = Core.getConfigPath() + File.separator + ACCOUNT_CONFIG_FILENAME;
        File configFile = new File(fileName);

        try {
            // createNewFile returns true when it has just created an empty file. That case counts
            // as a first configuration and skips reading and comparing.
            boolean fileExists = !(configFile.createNewFile());    // since we assume that file won't exists
            ArrayList<String> oldConfigInfo = null;

            if (fileExists) {
                oldConfigInfo = readAccountConfigFile(configFile);

                // The stored list is read only when the file was already present, so oldConfigInfo
                // stays null on a first run.
                if (compareConfigInformation(oldConfigInfo)) {
                    needToPerformConfig = true;
                }
            } else {
                needToPerformConfig = true;
            }

            if (needToPerformConfig) {
                // The file is rewritten only when configuration is needed. The password is stored
                // as its hashCode, so "abc" is stored as "96354" and a null password as "0".
                // LastConfig is the current time in milliseconds, and compareConfigInformation
                // later passes it to checkTimeStamp.
                writeToFile(
                        configFile,
                        String.format(configInformation, UID == null ? "" : UID,
                                Password == null ? "0" : String.valueOf(Password.hashCode()),
                                        Email == null ? "" : Email, domain == null ? "" : domain,
                                                Server == null ? "" : Server, allowAnyServerCert == null ? ""
                                                        : allowAnyServerCert, certPassword == null ? ""
                                                                : certPassword, certificate == null ? ""
                                                                        : certificate, Calendar.getInstance().getTimeInMillis()));

                // Runs only when an email is set and the file was just rewritten. The previous
                // email is the stored value at index 2, or null on a first run.
                if (Email != null) {
                    String s = oldConfigInfo == null ? null : oldConfigInfo.get(2);

                    setExchangeUser(Email, s);
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged, and the flag keeps the value it had when the exception was
            // thrown. An exception from reading or comparing, such as a stored list shorter than
            // nine values or a non-numeric number, leaves it false, so no account configuration is
            // sent.
            ALog.e (TAG, "Exception: " + ex.getMessage());
        }

        return needToPerformConfig;
    }

    private boolean compareConfigInformation(ArrayList<String> oldData) {
        boolean configChanged = false;

        // The timestamp check comes first. If the stored LastConfig is older than the agent's
        // installed package file, the account counts as changed and no field is compared.
        if(checkTimeStamp(Long.parseLong(oldData.get(8)))) {
            configChanged = true;
        } else {
            // Each null field matches the empty string that AnalyzeConfigData writes for it. Every
            // check runs, and any single mismatch makes the result true.
            if(UID == null) {
                if(!oldData.get(0).equals("")) {
                    configChanged = true;
                }
            } else if(!UID.equals(oldData.get(0))) {
                configChanged = true;
            }

            // Only hash codes are compared. A null password matches a stored "0", and an empty
            // password also matches "0" because "".hashCode() is 0. A stored value that is not an
            // integer makes parseInt throw, and the exception reaches AnalyzeConfigData.
            if(Password == null) {
                if(!oldData.get(1).equals("0")) {
                    configChanged = true;
                }
            } else if(Password.hashCode() != Integer.parseInt(oldData.get(1))) {
                configChanged = true;
            }

            if(Email == null) {
                if(!oldData.get(2).equals("")) {
                    configChanged = true;
                }
            } else if(!Email.equals(oldData.get(2))) {
                configChanged = true;
            }

            if(domain == null) {
                if(!oldData.get(3).equals("")) {
                    configChanged = true;
                }
            } else if(!domain.equals(oldData.get(3))) {
                configChanged = true;
            }

            if(!Server.equals(oldData.get(4))) {
                configChanged = true;
            }

            // The last three fields are compared as stored strings, which is the form
            // setConfiguration loaded them in, before performConfiguration rewrites them.
            if(allowAnyServerCert == null) {
                if(!oldData.get(5).equals("")) {
                    configChanged = true;
                }
            } else if(!allowAnyServerCert.equals(oldData.get(5)))  {
                configChanged = true;
            }

            if(certPassword == null) {
                if(!oldData.get(6).equals("")) {
                    configChanged = true;
                }
            } else if(!certPassword.equals(oldData.get(6))) {
                configChanged = true;
            }

            if(certificate == null) {
                if(!oldData.get(7).equals("")) {
                    configChanged = true;
                }
            } else if(!certificate.equals(oldData.get(7))) {
                configChanged = true;
            }
        }

        return configChanged;
    }

    private boolean checkTimeStamp(long configTime) {
        // The agent's install time is taken as the last-modified time of the package file at its
        // sourceDir. For example, a stored LastConfig of 1000 against a file modified at 2000
        // gives true. File.lastModified returns 0 for a file it cannot read, which gives false.
        // Any exception is logged and also gives false.
        boolean needToReconfig = false;

        try {
            Date ConfigTime = new Date(configTime);
            String NitroDeskFileLoc = m_context.getPackageManager().getApplicationInfo(getTDPackageName(), 0).sourceDir;
            File NitroDeskFile = new File(NitroDeskFileLoc);
            Date NitroDeskInstallTime = new Date(NitroDeskFile.lastModified());

            if(ConfigTime.before(NitroDeskInstallTime)) {
                needToReconfig = true;
            }
        } catch (Exception e) {
            ALog.e (TAG, "Exception: " + e.getMessage());
        }

        return needToReconfig;
    }

    private void writeToFile(File file, String data) {
        FileOutputStream fileOutStream = null;

        try {
            // FileOutputStream without the append flag replaces the old content. The text is
            // encoded as UTF-16, the same encoding readAccountConfigFile uses.
            fileOutStream = new FileOutputStream(file);
            DataOutputStream out = new DataOutputStream(fileOutStream);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out,"UTF-16"));

            bw.write(data);
            // Only the FileOutputStream is closed in the finally block, and that does not drain
            // the BufferedWriter. Without this flush, the buffered text would never reach the
            // file.
            bw.flush();
        } catch (Exception ex) {
            ALog.e (TAG, "Exception: " + ex.getMessage());
        } finally {
            try {
                if(fileOutStream != null) {
                    fileOutStream.close();
                }
            } catch (Exception ex) {
                ALog.e (TAG, "Exception: " + ex.getMessage());
            }
        }
    }

    private ArrayList<String> readAccountConfigFile(File file) {
        // The capacity of 9 only sizes the list to the nine template lines; the list still grows
        // if the file holds more.
        ArrayList<String> configInformation = new ArrayList<String>(9);
        FileInputStream fileInStream = null;

        try {
            fileInStream = new FileInputStream(file);
            DataInputStream in = new DataInputStream(fileInStream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-16"));

            // The inherited reader keeps the current key, value and index as instance state
            // between calls. A value is added only when both key and value are non-null and
            // getIndex() is not -1. Values are appended in file order, which is what makes list
            // positions match the template.
            while(readNextKeyValuePair(br)) {
                String key = getKey();

                if(key != null) {
                    String value = getValue();

                    if(value != null && -1 != getIndex()) {
                        configInformation.add(value);
                    }
                }
            }
        } catch (Exception ex) {
            // A read error is logged, and whatever values were read so far are returned. A short
            // list then fails on index access in compareConfigInformation.
            ALog.e (TAG, "Exception: " + ex.getMessage());
        } finally {
            try {
                if(fileInStream != null) {
                    fileInStream.close();
                }
            } catch (Exception ex) {
                ALog.e (TAG, "Exception: " + ex.getMessage());
            }
        }
        return configInformation;
    }

    @SuppressWarnings("boxing")
    @Override
    public void setConfiguration(){
        // The license key is the first policy fragment whenever it is present. Fragments follow
        // the order of the checks in this method, not their order in the settings source.
        if (hashMap.containsKey("NitroDesk.NitroDeskConfig.AccountLicenseKey")) {
            String value = pullFromHash("NitroDesk.NitroDeskConfig.AccountLicenseKey");
            buildPolicyString("LicenseKey", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.UserId")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.UserId");
            // The account fields are plain assignments, so a key that is absent leaves the field
            // at its earlier value, which is null on a new instance.
            UID = value;
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.Password")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.Password");
            Password = value;

        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.Email")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.Email");
            Email = value;
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.Server")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.Server");
            Server = value;
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.Domain")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.Domain");
            domain = value;
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.AllowAnyServerCert")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.AllowAnyServerCert");
            allowAnyServerCert = value;
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.CertPassword")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.CertPassword");
            certPassword = value;
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.Certificate")){
            String value = pullFromHash("NitroDesk.NitroDeskConfig.Certificate");
            // A "(SCEP)" value is kept whole for performConfiguration. Otherwise everything up to
            // and including the first "::" is dropped; for example "x::AAAA" becomes "AAAA", and a
            // value without "::" is kept as it is.
            if(value.contains("(SCEP)")) {
                certificate = value;
            } else {
                certificate = value.contains("::") ? value.substring(value.indexOf("::") + 2) : value;
            }
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskConfig.AutoStart")){
            String hashValue = pullFromHash("NitroDesk.NitroDeskConfig.AutoStart");
            // Any value other than "1", ignoring case, sets false. A missing key leaves autoStart
            // unchanged.
            if(hashValue.equalsIgnoreCase("1")) {
                autoStart = true;
            } else {
                autoStart = false;
            }
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.ResetPolicies")){
            String hashValue = pullFromHash("NitroDesk.NitroDeskEAS.ResetPolicies");
            // ResetPolicies adds a fragment with a null value, and only when the setting is "1".
            // Any other value adds nothing.
            if(hashValue.equalsIgnoreCase("1")) {
                buildPolicyString("ResetPolicies", null);
            }
        }

        // Password and encryption policy values are passed through as strings, with no parsing or
        // range check.
        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.DevicePasswordEnabled")){
            String value = pullFromHash("NitroDesk.NitroDeskEAS.DevicePasswordEnabled");
            buildPolicyString("DevicePasswordEnabled", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.AlphaNumericDevicePasswordRequired")){
            String value = pullFromHash("NitroDesk.NitroDeskEAS.AlphaNumericDevicePasswordRequired");
            buildPolicyString("AlphaNumericDevicePasswordRequired", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MinDevicePasswordLength")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MinDevicePasswordLength");
            buildPolicyString("MinDevicePasswordLength", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MinDevicePasswordComplexCharacters")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MinDevicePasswordComplexCharacters");
            buildPolicyString("MinDevicePasswordComplexCharacters", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.DevicePasswordHistoryCount")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.DevicePasswordHistoryCount");
            buildPolicyString("DevicePasswordHistoryCount", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.DevicePasswordExpirationDays")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.DevicePasswordExpirationDays");
            buildPolicyString("DevicePasswordExpirationDays", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MaxDevicePasswordFailedAttempts")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MaxDevicePasswordFailedAttempts");
            buildPolicyString("MaxDevicePasswordFailedAttempts", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MaxInactivityTimeDeviceLock")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MaxInactivityTimeDeviceLock");
            buildPolicyString("MaxInactivityTimeDeviceLock", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.RequireDeviceEncryption")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.RequireDeviceEncryption");
            buildPolicyString("RequireDeviceEncryption", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.RequireStorageCardEncryption")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.RequireStorageCardEncryption");
            buildPolicyString("RequireStorageCardEncryption", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.AllowStorageCard")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.AllowStorageCard");
            buildPolicyString("AllowStorageCard", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.AttachmentsEnabled")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.AttachmentsEnabled");
            buildPolicyString("AttachmentsEnabled", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MaxAttachmentSize")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MaxAttachmentSize");
            buildPolicyString("MaxAttachmentSize", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MaxCalendarAgeFilter")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MaxCalendarAgeFilter");
            buildPolicyString("MaxCalendarAgeFilter", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MaxEmailAgeFilter")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MaxEmailAgeFilter");
            buildPolicyString("MaxEmailAgeFilter", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.MaxEmailBodyTruncationSize")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.MaxEmailBodyTruncationSize");
            buildPolicyString("MaxEmailBodyTruncationSize", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.AllowHTMLEmail")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.AllowHTMLEmail");
            buildPolicyString("AllowHTMLEmail", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEAS.RequireManualSyncWhenRoaming")) {
            String value = pullFromHash("NitroDesk.NitroDeskEAS.RequireManualSyncWhenRoaming");
            buildPolicyString("RequireManualSyncWhenRoaming", value);
        }

        // Security settings are appended to the same policyString as the password and mail
        // policies, so all of them go out in one command.
        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableCopyToPhoneBook")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableCopyToPhoneBook");
            buildPolicyString("DisableCopyToPhoneBook", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.PhoneBookCopyFields")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.PhoneBookCopyFields");
            buildPolicyString("PhoneBookCopyFields", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableEmailWidget")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableEmailWidget");
            buildPolicyString("DisableEmailWidget", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.HideEmailInfoOnNotificationBar")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.HideEmailInfoOnNotificationBar");
            buildPolicyString("HideEmailInfoOnNotificationBar", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableCalendarWidget")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableCalendarWidget");
            buildPolicyString("DisableCalendarWidget", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.HideCalendarInfoOnNotificationBar")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.HideCalendarInfoOnNotificationBar");
            buildPolicyString("HideCalendarInfoOnNotificationBar", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableTaskWidget")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableTaskWidget");
            buildPolicyString("DisableTaskWidget", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.HideTaskInfoOnNotificationBar")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.HideTaskInfoOnNotificationBar");
            buildPolicyString("HideTaskInfoOnNotificationBar", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableUniversalWidget")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableUniversalWidget");
            buildPolicyString("DisableUniversalWidget", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.HideWidgetDataWhenLocked")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.HideWidgetDataWhenLocked");
            buildPolicyString("HideWidgetDataWhenLocked", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableSpeechNotification")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableSpeechNotification");
            buildPolicyString("DisableSpeechNotification", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableChangeSignature")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableChangeSignature");
            buildPolicyString("DisableChangeSignature", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.SetSignature")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.SetSignature");
            buildPolicyString("SetSignature", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableEasyPINRecovery")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableEasyPINRecovery");
            buildPolicyString("DisableEasyPINRecovery", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableDatabaseBackup")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableDatabaseBackup");
            buildPolicyString("DisableDatabaseBackup", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableReconfiguration")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableReconfiguration");
            buildPolicyString("DisableReconfiguration", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableSettingsBackup")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableSettingsBackup");
            buildPolicyString("DisableSettingsBackup", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableCleanup")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableCleanup");
            buildPolicyString("DisableCleanup", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.DisableExportTo3rdPartyWidgets")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.DisableExportTo3rdPartyWidgets");
            buildPolicyString("DisableExportTo3rdPartyWidgets", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskSecurity.SetSuppressions")) {
            String value = pullFromHash("NitroDesk.NitroDeskSecurity.SetSuppressions");
            buildPolicyString("SetSuppressions", value);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.OnlyOnce")) {
            // This must run before the user settings below, because each of them receives the
            // current onceOnlySetting. Any value other than "0", such as "1" or "yes", gives true.
            onceOnlySetting = !((pullFromHash("NitroDesk.NitroDeskUserSettings.OnlyOnce")).equalsIgnoreCase("0"));
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.PushEnabled")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.PushEnabled");
            // User settings go into userConfigString together with their group's once-only flag,
            // which is null when the group has no OnlyOnce key.
            buildUserSettingString("PushEnabled", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.PollingFrequency")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.PollingFrequency");
            buildUserSettingString("PollingFrequency", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.PollAtOffPeak")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.PollAtOffPeak");
            buildUserSettingString("PollAtOffPeak", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.OffPeakPollInterval")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.OffPeakPollInterval");
            buildUserSettingString("OffPeakPollInterval", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.EmailSyncHistory")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.EmailSyncHistory");
            buildUserSettingString("EmailSyncHistory", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.CalendarSyncHistory")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.CalendarSyncHistory");
            buildUserSettingString("CalendarSyncHistory", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.EmailBodyStyle")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.EmailBodyStyle");
            buildUserSettingString("EmailBodyStyle", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NotifySuccessfulPolling")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NotifySuccessfulPolling");
            buildUserSettingString("NotifySuccessfulPolling", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NotifyFailedPolling")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NotifyFailedPolling");
            buildUserSettingString("NotifyFailedPolling", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NotifyPasswordFailure")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NotifyPasswordFailure");
            buildUserSettingString("NotifyPasswordFailure", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NotifyNewEmail")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NotifyNewEmail");
            buildUserSettingString("NotifyNewEmail", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NotifyAppointments")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NotifyAppointments");
            buildUserSettingString("NotifyAppointments", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.ShowEmailsOnStartup")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.ShowEmailsOnStartup");
            buildUserSettingString("ShowEmailsOnStartup", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.EnableHTMLEmail")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.EnableHTMLEmail");
            buildUserSettingString("EnableHTMLEmail", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NoDeleteOnServer")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NoDeleteOnServer");
            buildUserSettingString("NoDeleteOnServer", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NoMarkReadOnServer")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NoMarkReadOnServer");
            buildUserSettingString("NoMarkReadOnServer", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.UpdateContactChangesToPhone")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.UpdateContactChangesToPhone");
            buildUserSettingString("UpdateContactChangesToPhone", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.DeferServerUpdates")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.DeferServerUpdates");
            buildUserSettingString("DeferServerUpdates", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.DisableSmartReplies")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.DisableSmartReplies");
            buildUserSettingString("DisableSmartReplies", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.AlwaysBCCSelf")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.AlwaysBCCSelf");
            buildUserSettingString("AlwaysBCCSelf", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.ManualSyncWhenRoaming")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.ManualSyncWhenRoaming");
            buildUserSettingString("ManualSyncWhenRoaming", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.NormalizePhoneNumbers")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.NormalizePhoneNumbers");
            buildUserSettingString("NormalizePhoneNumbers", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.ExcludeAttachmentsFromGallery")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.ExcludeAttachmentsFromGallery");
            buildUserSettingString("ExcludeAttachmentsFromGallery", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.AppointmentRemindersAtNonPeakTime")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.AppointmentRemindersAtNonPeakTime");
            buildUserSettingString("AppointmentRemindersAtNonPeakTime", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.IncludePhoneContactsInPickList")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.IncludePhoneContactsInPickList");
            buildUserSettingString("IncludePhoneContactsInPickList", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.CleanSDCardOnRemoteWipe")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.CleanSDCardOnRemoteWipe");
            buildUserSettingString("CleanSDCardOnRemoteWipe", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.FilteredTasksOnHomeScreenAndWidgets")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.FilteredTasksOnHomeScreenAndWidgets");
            buildUserSettingString("FilteredTasksOnHomeScreenAndWidgets", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.HonorBackgroundDataSetting")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.HonorBackgroundDataSetting");
            buildUserSettingString("HonorBackgroundDataSetting", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.DisableTabletMode")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.DisableTabletMode");
            buildUserSettingString("DisableTabletMode", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.EmailTextViewSize")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.EmailTextViewSize");
            buildUserSettingString("EmailTextViewSize", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.EmailDownloadSize")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.EmailDownloadSize");
            buildUserSettingString("EmailDownloadSize", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.CopyToPhoneNameFormat")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.CopyToPhoneNameFormat");
            buildUserSettingString("CopyToPhoneNameFormat", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskUserSettings.ReminderRepeat")) {
            String value = pullFromHash("NitroDesk.NitroDeskUserSettings.ReminderRepeat");
            buildUserSettingString("ReminderRepeat", value, onceOnlySetting);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.OnlyOnce")) {
            // Starts the email-options group. Its own OnlyOnce key decides the flag for the
            // settings that follow, independently of the user-settings flag.
            onceOnlyEmail = !((pullFromHash("NitroDesk.NitroDeskEmailOptions.OnlyOnce")).equalsIgnoreCase("0"));
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailMultiSelectors")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailMultiSelectors");
            // Email options are appended to the same userConfigString as the user settings, but
            // they carry onceOnlyEmail.
            buildUserSettingString("EmailMultiSelectors", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailShowSummary")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailShowSummary");
            buildUserSettingString("EmailShowSummary", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailHighlightSender")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailHighlightSender");
            buildUserSettingString("EmailHighlightSender", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailSearchAsYouType")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailSearchAsYouType");
            buildUserSettingString("EmailSearchAsYouType", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailFetchEmbeddedImages")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailFetchEmbeddedImages");
            buildUserSettingString("EmailFetchEmbeddedImages", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailMoveToAny")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailMoveToAny");
            buildUserSettingString("EmailMoveToAny", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailHighlightUnread")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailHighlightUnread");
            buildUserSettingString("EmailHighlightUnread", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailPreviewAttachments")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailPreviewAttachments");
            buildUserSettingString("EmailPreviewAttachments", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailAlwaysExpandFolders")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailAlwaysExpandFolders");
            buildUserSettingString("EmailAlwaysExpandFolders", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailConfirmDeletes")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailConfirmDeletes");
            buildUserSettingString("EmailConfirmDeletes", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailConfirmMove")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailConfirmMove");
            buildUserSettingString("EmailConfirmMove", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailToolbarMode")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailToolbarMode");
            buildUserSettingString("EmailToolbarMode", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskEmailOptions.EmailAfterDeleteGoto")) {
            String value = pullFromHash("NitroDesk.NitroDeskEmailOptions.EmailAfterDeleteGoto");
            buildUserSettingString("EmailAfterDeleteGoto", value, onceOnlyEmail);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.OnlyOnce")) {
            // Starts the calendar group, whose flag works the same way as the other two groups.
            onceOnlyCalendar = !((pullFromHash("NitroDesk.NitroDeskCalendarOptions.OnlyOnce")).equalsIgnoreCase("0"));
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarLightTheme")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarLightTheme");
            // Calendar options carry onceOnlyCalendar and are appended after all email options in
            // the same string.
            buildUserSettingString("CalendarLightTheme", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarAllDayEventsAt12")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarAllDayEventsAt12");
            buildUserSettingString("CalendarAllDayEventsAt12", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarAllDayInWidget")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarAllDayInWidget");
            buildUserSettingString("CalendarAllDayInWidget", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarShowUpcomingOnly")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarShowUpcomingOnly");
            buildUserSettingString("CalendarShowUpcomingOnly", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarCustomWeekView")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarCustomWeekView");
            buildUserSettingString("CalendarCustomWeekView", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarEnableResources")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarEnableResources");
            buildUserSettingString("CalendarEnableResources", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarTasksInAgenda")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarTasksInAgenda");
            buildUserSettingString("CalendarTasksInAgenda", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarOverdueTasksInAgenda")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarOverdueTasksInAgenda");
            buildUserSettingString("CalendarOverdueTasksInAgenda", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarDefaultReminder")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarDefaultReminder");
            buildUserSettingString("CalendarDefaultReminder", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarDefaultPrivacy")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarDefaultPrivacy");
            buildUserSettingString("CalendarDefaultPrivacy", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarDefaultStatus")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarDefaultStatus");
            buildUserSettingString("CalendarDefaultStatus", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarZoom")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarZoom");
            buildUserSettingString("CalendarZoom", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarWorkStart")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarWorkStart");
            buildUserSettingString("CalendarWorkStart", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarWorkEnd")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarWorkEnd");
            buildUserSettingString("CalendarWorkEnd", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarFirstWeekday")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarFirstWeekday");
            buildUserSettingString("CalendarFirstWeekday", value, onceOnlyCalendar);
        }

        if(hashMap.containsKey("NitroDesk.NitroDeskCalendarOptions.CalendarLastWeekday")) {
            String value = pullFromHash("NitroDesk.NitroDeskCalendarOptions.CalendarLastWeekday");
            buildUserSettingString("CalendarLastWeekday", value, onceOnlyCalendar);
        }
    }

    private void setExchangeUser(String newValue, String oldValue) {
        String currentExchangeUser;

        // An empty string is the default when the preference has never been set, so the length
        // check below covers that case.
        currentExchangeUser = ClientProperties.get(m_context.getString(R.string.exchange_user_name_pref), "");
        // When the marker is present, the last "(MASKED)".length() characters (8) are removed and
        // the rest is decrypted with SrvrToken to get the stored user name in plain form.
        if (currentExchangeUser.lastIndexOf("(MASKED)") != -1) {
            currentExchangeUser = currentExchangeUser.substring(0, currentExchangeUser.length() - "(MASKED)".length());
            currentExchangeUser = SrvrToken.decryptPasswordWithKST(m_context, currentExchangeUser);
        }

        // The stored name is replaced only when it is empty or equals the previously pushed email,
        // ignoring case. A different name set elsewhere is kept. On a first run oldValue is null,
        // so only an empty stored name is replaced.
        if (currentExchangeUser.length() == 0
                || currentExchangeUser.equalsIgnoreCase(oldValue)) {
            // The new email is stored encrypted with the marker appended, which is what the check
            // above looks for on the next call.
            ClientProperties.set(m_context.getString(R.string.exchange_user_name_pref),
                    SrvrToken.encryptPasswordWithKST(m_context, newValue) + "(MASKED)");
        }
    }

    private void buildPolicyString(final String key, final String value) {
        // The first fragment is assigned rather than appended. Using += on a null String would
        // start the text with "null".
        if(null == policyString) {
            policyString = MDMUtils.buildAndReturnAPolicyString(key, value);
        } else {
            policyString += MDMUtils.buildAndReturnAPolicyString(key, value);
        }
    }

    @SuppressWarnings("boxing")
    private void buildUserSettingString(final String key, final String value,
            final Boolean onceOnly) {
        // Same accumulation as buildPolicyString, using the three-argument MDMUtils overload so
        // that each fragment carries its group's once-only flag, which may be null.
        if(null == userConfigString) {
            userConfigString = MDMUtils.buildAndReturnAPolicyString(key, value, onceOnly);
        } else {
            userConfigString += MDMUtils.buildAndReturnAPolicyString(key, value, onceOnly);
        }
    }

}
