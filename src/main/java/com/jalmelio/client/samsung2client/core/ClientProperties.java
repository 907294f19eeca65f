/*
 * Keeps the client's settings in one private Android SharedPreferences store through static typed
 * getters and setters, with extra calls that AES-encrypt string values. Initialize must run first:
 * it stores the Context that every other call checks, prepares AES and, on first run, writes a
 * timestamp, a device-derived client GUID and default transport, debug and retry values.
 * readFromSDcard can later apply seed values from an XML file on external storage. processXml and
 * saveProperty then filter each element against a whitelist and parse, clamp and store its text.
 * Most calls quietly do nothing when Initialize has not been given a Context.
 */
package com.jalmelio.client.samsung2client.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.security.AES;
import com.jalmelio.client.samsung2client.tools.AField;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ClientProperties
{
    private static final String TAG = "ClientProperties";

    /**
     * Set only by Initialize and never cleared; each public accessor does nothing when it is null,
     * and Initialized reports whether it has been set.
     */
    private static Context mContext = null;

    /**
     * Passed by Initialize so that a missing timestamp makes getTimestamp write the first-run
     * defaults, not just report their absence.
     */
    public static final boolean INITWITHDEFAULTS = true;
    public static final boolean ENFORCEMINDEFAULT = true;
    private static final int PrivateMode = 0;
    /**
     * Presence of this key marks the store as already set up; getTimestamp writes it before the
     * GUID and defaults.
     */
    private static final String client_props_timestamp = "ClientPropertiesTimestamp";
    /**
     * The public strings from here on are preference keys; those added in initPropsList are also
     * the XML tag names that seed files may set.
     */
    public static final String client_guid = "ClientGUID";
    public static final String EnrollmentCode = "Enrollment_Code";
    public static final String transmitter_id = "TransmitterID";
    public static final String platform_listing_rev = "platform_listing_rev";
    public static final String channel_listing_rev = "channel_listing_rev";
    public static final String deviceGroups = "deviceGroups";
    public static final String makekit_code = "makekitCode";
    public static final String makekit_guid = "makekitGUID";
    public static final String use_win_type_strings = "use_win_type_strings";
    public static final String push_host_as_domain = "push_host_as_domain";
    public static final String transport_read_timeout = "transport_read_timeout";
    public static final String transport_read_bufsize = "transport_read_bufsize";
    public static final String transport_read_emptybufsize = "transport_read_emptybufsize";
    public static final String pconfig_param_windowsize = "pconfig_param_windowsize";
    public static final String pconfig_param_packetsize = "pconfig_param_packetsize";
    public static final String pconfig_param_minpacketsize = "pconfig_param_minpacketsize";
    public static final String pconfig_param_sessiontimeout = "pconfig_param_sessiontimeout";
    public static final String pconfig_param_retransmisssiontimeout = "pconfig_param_retransmisssiontimeout";
    public static final String sendbuffer_pacedmode = "sendbuffer_pacedmode";
    public static final String sendbuffer_paced_packetsize = "sendbuffer_paced_packetsize";
    public static final String default_user = "default_user";
    public static final String debug_mode = "debug_mode";
    public static final String debug_mode_verbose = "debug_mode_verbose";
    public static final String debug_mode_very_verbose = "debug_mode_very_verbose";
    public static final String debug_mode_net = "debug_mode_net";
    public static final String debug_mode_packets = "debug_mode_packets";
    public static final String debug_mode_security = "debug_mode_security";
    public static final String ENCRYPTION_KEY = "EncryptionKey";
    public static final String NTLMUsername = "NTLMUsername";
    public static final String NTLMPassword = "NTLMPassword";
    public static final String NTLMDomain = "NTLMDomain";
    public static final String NEED_USERPROMPTS = "NeedUserPrompts";
    public static final String SENT_USERPROMPTS = "SentUserPrompts";
    public static final String USER_PROMPT_COUNT = "userPromptCount";
    public static final String SERVER_MMEP = "ServerSupportMMEP";
    public static final String SAMSUNG_KEY = "SamsungKeyType";
    public static final String SAMSUNG_TARGET = "SamsungTarget";
    public static final String SeedDataC2dmAccount = "ClientCommunications.C2dmAccount";
    public static final String SeedDataChannelName = "ClientCommunications.ChannelName";
    public static final String SeedDataRelayServerFarmID = "ClientCommunications.RelayServerFarmID";
    public static final String SeedDataRelayServerPrefix = "ClientCommunications.RelayServerPrefix";
    public static final String SeedDataServer = "ClientCommunications.Server";
    public static final String seed_data_flag = "seed_data_flag";
    public static final String data1 = "Data1";
    public static final String data2 = "Data2";
    /**
     * Returned by parse for missing or non-numeric text; since it is -1, a literal "-1" passed to
     * saveInt is rejected the same way.
     */
    private static final int InvalidIntInput = -1;
    private static final int device_group_min = 0;
    private static final int device_group_max = 65535;    
    private static final int tenant_id_min = 0;
    private static final int tenant_id_max = 65535;
    /**
     * Whitelist of tag names that saveProperty accepts from seed XML; filled by initPropsList.
     */
    private static ArrayList<String> msaPropsList = new ArrayList<String>();
    public static final String last_session_guid = "LastSessionGUID";
    public static final String connect_retry_count = "connect_retry_count";
    public static final String connect_retry_delay = "connect_retry_delay";

    /**
     * A null ctx leaves everything untouched. The order matters: mContext must be set before
     * getTimestamp runs, and AES must be ready before the first-run GUID is written with
     * setEncrypted.
     */
    public static void Initialize(Context ctx)
    {
        if (ctx != null)
        {
            mContext = ctx;
            AES.initialize();
            initPropsList();
            fileExists(INITWITHDEFAULTS);
        }
    }

    /**
     * True once Initialize has received a non-null Context.
     */
    public static boolean Initialized()
    {
        return (mContext != null);
    }

    /**
     * Returns true if the store was already set up or has just been set up with defaults; false
     * when setup could not be done.
     */
    private static boolean fileExists(boolean bCreate)
    {
        boolean ret = false;

        ret = getTimestamp(bCreate);
        return ret;
    }

    /**
     * Reads a string into sbValue and reports success. With a null sDefault, an absent or empty
     * value counts as missing and yields false with sbValue empty. With a non-null default it
     * yields true and sbValue holds the stored value or the default.
     */
    public static boolean get(String sName, StringBuilder sbValue, String sDefault)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName) && (sbValue != null))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                // Cleared first so that sbValue never keeps text from an earlier call, even when
                // false is returned.
                sbValue.setLength(0);
                String sTmp;
                if (sDefault == null)
                {
                    sTmp = sp.getString(sName, "");
                    if (sTmp.length() > 0)
                    {
                        sbValue.append(sTmp);
                        ret = true;
                    }
                }
                else
                {
                    sTmp = sp.getString(sName, sDefault);
                    sbValue.append(sTmp);
                    ret = true;
                }
                ALog.i(TAG, "GET(S) - " + sName + ":" + sTmp);
            }
            catch (ClassCastException ex)
            {
                ALog.e(TAG, ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Returns the stored string, or sDefault when it is absent, when there is no Context, when the
     * name is empty or when the key holds another type. Passing log as false keeps both the value
     * and any error out of the log.
     */
    public static String get(String sName, String sDefault, boolean log)
    {
        String ret = sDefault;

        if ((mContext != null) && (isNotNullOrEmpty(sName)))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                ret = sp.getString(sName, sDefault);
                if (log)
                {
                	ALog.i(TAG, "GET(S) - " + sName + ":" + ret);
                }
            }
            catch (ClassCastException ex)
            {
            	if (log)
            	{
            		ALog.e(TAG, ex.getMessage());
            	}
            }
        }
        return ret;
    }

    /**
     * Logging form of get(String, String, boolean).
     */
    public static String get(String sName, String sDefault)
    {
    	return get (sName, sDefault, true);
    }

    /**
     * Reads an int key; SharedPreferences supplies nDefault when the key is absent.
     */
    public static int get(String sName, int nDefault)
    {
        int ret = 0;

        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                ret = sp.getInt(sName, nDefault);
                ALog.i(TAG, "GET(I) - " + sName + ":" + ret);
            }
            catch (ClassCastException ex)
            {
                ALog.e(TAG, ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Like get(String, int), but with bUseDefaultAsMin the default also acts as a floor. For
     * example, stored 500 with default 1000 gives 1000, while stored 2000 gives 2000.
     */
    public static int get(String sName, int nDefault, boolean bUseDefaultAsMin)
    {
        int ret = 0;

        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                ret = sp.getInt(sName, nDefault);
                if (bUseDefaultAsMin)
                {
                    if (ret < nDefault)
                        ret = nDefault;
                }
                ALog.i(TAG, "GET(I) - " + sName + ":" + ret);
            }
            catch (ClassCastException ex)
            {
                ALog.e(TAG, ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Reads a boolean key. Flags written by saveBool or by the first-run defaults are ints, so
     * reading them here would raise the caught ClassCastException.
     */
    public static boolean get(String sName, boolean bDefault)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                ret = sp.getBoolean(sName, bDefault);
                ALog.i(TAG, "GET(B) - " + sName + ":" + ret);
            }
            catch (ClassCastException ex)
            {
                ALog.e(TAG, ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Each setter opens its own editor and commits it at once, so the value is written before the
     * call returns. The setter returns true once the commit has been issued, without checking the
     * Boolean that commit returns.
     */
    public static boolean set(String sName, int nValue)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            ALog.i(TAG, String.format("SET(I) - %s : %d", sName, nValue));
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(sName, nValue);
            editor.commit();
            ret = true;
        }
        return ret;
    }

    /**
     * A null value is refused and returns false. Passing log as false keeps the value itself out
     * of the log.
     */
    public static boolean set(String sName, String sValue, boolean log)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName) && sValue != null)
        {
        	if (log)
        	{
        		ALog.i(TAG, String.format("SET(S) - %s : %s", sName, sValue));
        	}
            SharedPreferences.Editor editor = getEditor();
            editor.putString(sName, sValue);
            editor.commit();
            ret = true;
        }
        return ret;
    }


    public static boolean set(String sName, String sValue)
    {
    	return set (sName, sValue, true);
    }


    /**
     * Writes a real boolean entry. Values from saveBool are stored as ints instead.
     */
    public static boolean set(String sName, boolean bValue)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            ALog.i(TAG, String.format("SET(B) - %s : %s", sName, bValue));
            SharedPreferences.Editor editor = getEditor();
            editor.putBoolean(sName, bValue);
            editor.commit();
            ret = true;
        }
        return ret;
    }

    /**
     * Encrypted counterpart of get(String, StringBuilder, String), with the same true/false rules.
     * Only the key name is logged, never the decrypted text.
     */
    public static boolean getEncrypted(String sName, StringBuilder sbValue, String sDefault)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName) && (sbValue != null))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                sbValue.setLength(0);
                if (sDefault == null)
                {
                    String sTmp = sp.getString(sName, "");
                    if (sTmp.length() > 0)
                    {
                        sbValue.append(AES.decrypt(sTmp));
                        ret = true;
                    }
                }
                else
                {
                    // When the key is absent, the default itself goes through AES.decrypt, so a
                    // non-null default is expected in the stored encrypted form.
                    sbValue.append(AES.decrypt(sp.getString(sName, sDefault)));
                    ret = true;
                }
                ALog.v(TAG, "GETENCRYPTED(S) - " + sName);
            }
            catch (ClassCastException ex)
            {
               ALog.e(TAG, ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Returns AES.decrypt of the stored string. When the key is absent, it decrypts sDefault
     * instead. It returns sDefault unchanged only when there is no Context, when the name is empty
     * or when a ClassCastException occurs.
     */
    public static String getEncrypted(String sName, String sDefault)
    {
        String ret = sDefault;

        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            SharedPreferences sp = getPrefs();
            try
            {
                ret = sp.getString(sName, sDefault);
                ALog.v(TAG, "GETENCRYPTED(S) - " + sName);
                ret = AES.decrypt(ret);
            }
            catch (ClassCastException ex)
            {
                ALog.e(TAG, ex.getMessage());
            }
        }
        return ret;
    }

    /**
     * Encrypts before writing, so the store only ever holds ciphertext for this key, and only the
     * name is logged. A null value returns false.
     */
    public static boolean setEncrypted(String sName, String sValue)
    {
        boolean ret = false;

        if ((mContext != null) && isNotNullOrEmpty(sName) && sValue != null)
        {
            String encrypted = AES.encrypt(sValue);
            ALog.i(TAG, "SETENCRYPTED(S) - " + sName);
            SharedPreferences.Editor editor = getEditor();
            editor.putString(sName, encrypted);
            editor.commit();
            ret = true;
        }
        return ret;
    }

    /**
     * Removes one key and commits at once. A missing key simply has nothing to remove.
     */
    public static void removeSingle(String sName)
    {
        if ((mContext != null) && isNotNullOrEmpty(sName))
        {
            ALog.i(TAG, "REM - " + sName);
            SharedPreferences.Editor editor = getEditor();
            editor.remove(sName);
            editor.commit();
        }
    }

    /**
     * Batches every removal into one editor and one commit. Null or empty names are skipped, and
     * an empty argument list commits an unchanged store.
     */
    public static void remove(String ...sName)
    {
        if (mContext != null)
        {            
            SharedPreferences.Editor editor = getEditor();
            for (String name:sName)
            {
                if (isNotNullOrEmpty(name))
                {
                    ALog.i(TAG, "REM - " + name);
                    editor.remove(name);
                }
            }
            editor.commit();
            	
        }
    }

    /**
     * Builds the client identity from the first usable source: the telephony device ID, then the
     * build serial number, then a fixed UUID. Each source is hashed through convertToUUID, so the
     * same input always gives the same GUID. It is called only from getTimestamp after mContext
     * has been checked.
     */
    private static UUID createClientUUID()
    {
        UUID idTmp = null;

        TelephonyManager mTelephonyMgr = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // first check if the device is a phone
        if (mTelephonyMgr != null)
        {
            // On devices without telephony this may be null, which makes convertToUUID return null
            // and moves the code on to the serial number.
            String id = mTelephonyMgr.getDeviceId();
            UUID uuid = convertToUUID(id);
            if (uuid != null)
            {
                idTmp = uuid;
            }
        }

        // if the telephony manager didn't work out or device is not a phone, check serial number
        if (idTmp == null)
        {
            // try to get serial number
            String strSerialNumber = null;
            // Build.SERIAL is read through the AField reflection helper; any exception only leaves
            // strSerialNumber null.
            Field serialNumber = AField.getField(Build.class, "SERIAL");
            try
            {
                strSerialNumber = (String)AField.getFieldValue(Build.class, serialNumber);
            }
            catch (Exception e)
            {
               ALog.e(TAG, "Exception: " + e.getMessage());
            }

            UUID uuid = convertToUUID(strSerialNumber);
            if (uuid != null)
            {
                idTmp = uuid;
            }
        }

        if (idTmp == null)
        {
            // Last resort when neither source yields bytes; every device that reaches this point
            // shares this same value.
            idTmp = UUID.fromString("00000000-0000-0000-C000-000000000046");
        }

        return idTmp;
    }

    /**
     * Hashes the string's bytes with UUID.nameUUIDFromBytes, which gives a stable name-based (type
     * 3) UUID. It returns null for a null or empty string, so callers can tell that a source gave
     * no usable value.
     */
    private static UUID convertToUUID(String str)
    {
        UUID uuid = null;
        if (str != null)
        {
            // getBytes uses the platform default charset, so the hash depends on that encoding as
            // well as on the text.
            byte[] baStr = str.getBytes();
            if ((baStr != null) && (baStr.length > 0))
            {
                UUID uuidTmp = UUID.nameUUIDFromBytes(baStr);
                if (uuidTmp != null)
                {
                    uuid = uuidTmp;
                }
            }
        }
        return uuid;
    }

    /**
     * Returns true when the timestamp key already holds a non-empty value. Otherwise, if
     * bCreateFile is set, it performs first-run setup and returns true only if the timestamp write
     * succeeded. When bCreateFile is false, a missing timestamp just yields false.
     */
    private static boolean getTimestamp(boolean bCreateFile)
    {
        boolean ret = false;

        if (mContext != null)
        {
            StringBuilder sbValue = new StringBuilder();
            if (get(client_props_timestamp, sbValue, null))
            {
                ret = true;
            }
            else if (bCreateFile)
            {
                // file was missing, create and add timestamp
                DateFormat df = new SimpleDateFormat("MM.dd.yyyy hh:mm");
                String sTmp = df.format(new Date());
                // The GUID and the defaults are written only after the timestamp is stored.
                // Several defaults equal the floors that saveInt later enforces on seed values,
                // for example a read timeout of 1000000 and a window size of 4.
                if (set(client_props_timestamp, sTmp))
                {
                    // create and store the client GUID
                    UUID idTmp = createClientUUID();
                    // wrapped in { }
                    sTmp = "{" + idTmp.toString() + "}";
                    // Stored encrypted, so AES.initialize must already have run; Initialize calls
                    // it first.
                    setEncrypted(client_guid, sTmp);

                    set(use_win_type_strings, 0);
                    set(push_host_as_domain, 0);
                    set(transport_read_timeout, 1000000);
                    set(transport_read_bufsize, 65536);
                    set(transport_read_emptybufsize, 8192);
                    set(pconfig_param_windowsize, 4);
                    set(pconfig_param_packetsize, 16384);
                    set(pconfig_param_minpacketsize, 4096);
                    set(pconfig_param_sessiontimeout, 120);
                    set(pconfig_param_retransmisssiontimeout, 60);
                    set(sendbuffer_pacedmode, 1);
                    set(sendbuffer_paced_packetsize, 16384);
                    set(default_user, "");

                    set(debug_mode, 0);
                    set(debug_mode_verbose, 0);
                    set(debug_mode_very_verbose, 0);
                    set(debug_mode_net, 0);
                    set(debug_mode_packets, 0);
                    set(debug_mode_security, 0);

                    set(connect_retry_count, 2);
                    // retry delay in ms
                    set(connect_retry_delay, 1000);
                    // Reached only when the timestamp write succeeded; the results of the GUID and
                    // default writes are not checked.
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Opens the private preferences file whose name comes from the client_props_name string
     * resource; mContext must be non-null.
     */
    private static SharedPreferences getPrefs()
    {
        return mContext.getSharedPreferences(mContext.getString(R.string.client_props_name), Context.MODE_PRIVATE);
    }

    /**
     * Opens the same file as getPrefs and returns a fresh editor. Edits stay pending until the
     * caller commits.
     */
    private static SharedPreferences.Editor getEditor()
    {
        SharedPreferences sp = mContext.getSharedPreferences(mContext.
                getString(R.string.client_props_name), Context.MODE_PRIVATE);
        return sp.edit();
    }

    /**
     * Shared guard for key names and seed values: null and "" both fail.
     */
    private static boolean isNotNullOrEmpty(String sTest)
    {
        return ((sTest != null) && (sTest.length() > 0));
    }

    /**
     * Fills the whitelist used by saveProperty. A seed tag that is not listed here is ignored
     * whatever branch saveProperty has for it.
     */
    private static void initPropsList()
    {
        // add all strings to the list
        msaPropsList.add(client_guid);
        msaPropsList.add(makekit_code);
        msaPropsList.add(makekit_guid);
        msaPropsList.add(use_win_type_strings);
        msaPropsList.add(push_host_as_domain);
        msaPropsList.add(transport_read_timeout);
        msaPropsList.add(transport_read_bufsize);
        msaPropsList.add(transport_read_emptybufsize);
        msaPropsList.add(pconfig_param_windowsize);
        msaPropsList.add(pconfig_param_packetsize);
        msaPropsList.add(pconfig_param_minpacketsize);
        msaPropsList.add(pconfig_param_sessiontimeout);
        msaPropsList.add(pconfig_param_retransmisssiontimeout);
        msaPropsList.add(sendbuffer_paced_packetsize);
        msaPropsList.add(sendbuffer_pacedmode);
        msaPropsList.add(default_user);
        msaPropsList.add(debug_mode);
        msaPropsList.add(debug_mode_verbose);
        msaPropsList.add(debug_mode_very_verbose);
        msaPropsList.add(debug_mode_net);
        msaPropsList.add(debug_mode_packets);
        msaPropsList.add(debug_mode_security);
        msaPropsList.add(connect_retry_count);
        msaPropsList.add(connect_retry_delay);
    }

    // returns true if the seed data was read from the SD card
    public static boolean readFromSDcard()
    {
        // Returns true only when the seed file was parsed and at least one property was saved. The
        // file is looked for in the external storage root under the same name as the preferences
        // file.
        boolean ret = false;

        if (mContext != null)
        {
            String sState = Environment.getExternalStorageState();
            // The "shared" state means external storage is in use elsewhere and cannot be read, so
            // the method returns false without looking for the file.
            if (sState.contains("shared"))
            {
                ALog.i(TAG, "SDcard shared - could not look for Data.");
            }
            else
            {
                File fSd = Environment.getExternalStorageDirectory();
                if (fSd != null)
                {
                    String sPropFileName = fSd.getAbsolutePath() + "/" + mContext.getString(R.string.client_props_name);
                    File fPropFile = new File(sPropFileName);
                    // Write access is required as well as read access, because the file is deleted
                    // after parsing.
                    if (fPropFile != null &&
                        fPropFile.exists() && fPropFile.canRead() && fPropFile.canWrite())
                    {
                        try
                        {
                            // A new pull parser reads straight from the file. Parse errors are
                            // caught inside processXml, so control still reaches the delete step;
                            // an exception while opening the file skips the delete and is logged
                            // by the outer catch.
                            XmlPullParserFactory xpf = XmlPullParserFactory.newInstance();
                            XmlPullParser xpp = xpf.newPullParser();
                            FileReader frSeed = new FileReader(new File(sPropFileName));
                            // The finally block closes the reader whether processXml succeeds or
                            // not, and a failure to close is only logged.
                            try
                            {
                                xpp.setInput(frSeed);
                                ret = processXml(xpp);
                            }
                            finally
                            {
                                try
                                {
                                    frSeed.close();
                                }
                                catch (IOException ex)
                                {
                                    ALog.e(TAG, "caught exception " + ex.toString());
                                }
                            }
                            try // delete the seed file regardless of the parse result
                            {
                                // Deleting the file means its values are applied once, and a later
                                // call finds nothing and returns false.
                                if (fPropFile.delete())
                                {
                                    ALog.i(TAG, sPropFileName + ": deleted");
                                }
                                else
                                {
                                    ALog.e(TAG, sPropFileName + ": delete FAILED");
                                }
                            }
                            catch (SecurityException ex)
                            {
                                ALog.e(TAG, "caught SecurityException " + ex.getMessage());
                            }
                        }
                        catch (Throwable t)
                        {
                            ALog.e(TAG, "caught exception " + t.toString());
                        }
                    }
                    else
                    {
                        ALog.i(TAG, "SDcard " + mContext.getString(R.string.client_props_name) + " invalid or MIA");
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Walks pull-parser events, pairing each TEXT event with the element that most recently
     * started and saving the pair through saveProperty. Nesting is flat: only the root
     * ClientProperties element is skipped. For example,
     * <ClientProperties><debug_mode>1</debug_mode></ClientProperties> saves debug_mode as 1. It
     * returns true when at least one value was saved, or false for a null parser or when nothing
     * was saved.
     */
    public static boolean processXml(XmlPullParser xpp)
    {
        boolean ret = false;

        if (xpp != null)
        {
            try
            {
                // Holds the name of the open element, or "" when text should be ignored.
                String sTag = "";
                int nSaved = 0;
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
                {
                    int nEvent = xpp.getEventType();
                    if (nEvent == XmlPullParser.START_TAG)
                    {
                        sTag = xpp.getName();
                        // The root element carries no value, so text directly inside it is not
                        // saved.
                        if (sTag.equals("ClientProperties"))
                        {
                            sTag = "";
                        }
                    }
                    else if (nEvent == XmlPullParser.END_TAG)
                    {
                        // Clearing on END_TAG stops whitespace between sibling elements from being
                        // saved under the element that just closed.
                        sTag = "";
                    }
                    else if (nEvent == XmlPullParser.TEXT)
                    {
                        if (sTag.length() > 0)
                        {
                            String sText = xpp.getText();
                            if (saveProperty(sTag, sText))
                            {
                                nSaved++;
                            }
                        }
                    }
                    // Advancing at the bottom of the loop lets the loop test see END_DOCUMENT and
                    // stop.
                    xpp.next();
                }
                if (nSaved > 0)
                {
                    ret = true;
                }
                else
                {
                    ret = false;
                }
            }
            catch (Throwable t)
            {
                ALog.e(TAG, t.toString());
            }
        }
        return ret;
    }

    /**
     * Applies one seed value by key, after checking that the key is in msaPropsList and the value
     * is neither empty nor a bare "\n". Flags go through saveBool, numbers through saveInt with a
     * floor or range, and plain strings through set. Returns true only when a write was made.
     */
    private static boolean saveProperty(String sName, String sValue)
    {
        boolean ret = false;

        if (mContext != null && msaPropsList != null && 
        		isNotNullOrEmpty(sName) && isNotNullOrEmpty(sValue)
                && (!sValue.equals("\n")) && msaPropsList.contains(sName))
        {
            if (sName.equals(client_guid))
            {
                // The client GUID goes to Core.setClientGUID, whose result becomes this call's
                // result.
                ret = Core.setClientGUID(sValue);
            }
            else if (sName.equals(makekit_code))
            {
                ret = set(sName, sValue);
            }
            else if (sName.equals(makekit_guid))
            {
                ret = set(sName, sValue);
            }
            else if (sName.equals(use_win_type_strings))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(push_host_as_domain))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(deviceGroups))
            {
                int nTmp = parse(sValue, false);
                if ((nTmp != -1) && (nTmp >= device_group_min) && (nTmp < device_group_max))
                {
                    ret = set(sName, sValue);
                }
            }
			else if (sName.equals(Jalmelio.getAppContext().getString(R.string.tenant_id_pref)))
			{
				int nTmp = parse(sValue, false);
				if ((nTmp != -1) && (nTmp >= tenant_id_min) && (nTmp < tenant_id_max))
				{
					ret = set(sName, sValue);
				}
			}
			else if (sName.equals(Jalmelio.getAppContext().getString(R.string.registered_user_pref)))
			{
				ret = set(sName, sValue);
			}
			else if (sName.equals(Jalmelio.getAppContext().getString(R.string.cron_heartbeat_retries)))
			{
				ret = saveInt(sName, sValue, 1, 4);
			}	
			else if (sName.equals(Jalmelio.getAppContext().getString(R.string.cron_interval)))
			{
				ret = saveInt(sName, sValue, 0, 30*60*1000);
			}
			else if (sName.equals(Jalmelio.getAppContext().getString(R.string.cron_heartbeat_retries_interval)))
			{
				ret = saveInt(sName, sValue, 5, 30);
			}			
			else if (sName.equals(Jalmelio.getAppContext().getString(R.string.cron_heartbeat_retries_left)))
			{
				ret = saveInt(sName, sValue, 0, 4);
			}
            else if (sName.equals(transport_read_timeout))
            {
                // Floor-only clamp: for example, "500" is stored as 1000000, while "2000000" is
                // kept.
                ret = saveInt(sName, sValue, 1000000);
            }
            else if (sName.equals(transport_read_bufsize))
            {
                ret = saveInt(sName, sValue, 65536);
            }
            else if (sName.equals(transport_read_emptybufsize))
            {
                ret = saveInt(sName, sValue, 8192);
            }
            else if (sName.equals(pconfig_param_windowsize))
            {
                ret = saveInt(sName, sValue, 4);
            }
            else if (sName.equals(pconfig_param_packetsize))
            {
                ret = saveInt(sName, sValue, 16384);
            }
            else if (sName.equals(pconfig_param_minpacketsize))
            {
                ret = saveInt(sName, sValue, 4096);
            }
            else if (sName.equals(pconfig_param_sessiontimeout))
            {
                ret = saveInt(sName, sValue, 120);
            }
            else if (sName.equals(pconfig_param_retransmisssiontimeout))
            {
                ret = saveInt(sName, sValue, 60);
            }
            else if (sName.equals(sendbuffer_paced_packetsize))
            {
                ret = saveInt(sName, sValue, 16384);
            }
            else if (sName.equals(sendbuffer_pacedmode))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(default_user))
            {
                ret = set(sName, sValue);
            }
            else if (sName.equals(debug_mode))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(debug_mode_verbose))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(debug_mode_very_verbose))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(debug_mode_net))
            {
                ret = saveBool(sName, sValue);
            }
            else if (sName.equals(debug_mode_packets))
            {
                ret = saveBool(sName, sValue);
            }
			else if (sName.equals(debug_mode_security))
			{
				ret = saveBool(sName, sValue);
			}
			else if (sName.equals(connect_retry_count))
			{
				// Clamped into 2..10: "15" is stored as 10 and "0" as 2.
				ret = saveInt(sName, sValue, 2, 10);
			}
			else if (sName.equals(connect_retry_delay))
			{
				// Clamped into 1000..5000 milliseconds: "300" becomes 1000.
				ret = saveInt(sName, sValue, 1000, 5000);
			}
        }
        return ret;
    }

    /**
     * Parses a decimal integer and returns InvalidIntInput for empty or non-numeric text. With
     * isBool, any number is folded to 0 or 1. For example, "7" gives 1, and "-1" or "-5" give 0,
     * so negative numbers are valid as flags.
     */
    private static int parse(String sValue, boolean isBool)
    {
        int ret = InvalidIntInput;
        if (isNotNullOrEmpty(sValue))
        {
            try
            {
                ret = Integer.parseInt(sValue);
                if (isBool)
                {
                    // Every int is either at least 1 or at most 0, so with isBool the result is
                    // always 0 or 1.
                    if (ret >= 1)
                    {
                        ret = 1;
                    }
                    else if (ret <= 0)
                    {
                        ret = 0;
                    }
                }
            }
            catch (NumberFormatException e)
            {
                ALog.e(TAG, e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Stores a flag as the int 0 or 1, not as a boolean, so readers must use the int getters. Text
     * that is not a number is rejected.
     */
    private static boolean saveBool(String sName, String sValue)
    {
        boolean ret = false;
        int nValue = parse(sValue, true);
        if (nValue != InvalidIntInput)
        {
            ret = set(sName, nValue);
        }
        return ret;
    }

    /**
     * Raises values below nMin to nMin and keeps larger ones. Non-numeric text, and "-1" because
     * it equals InvalidIntInput, is rejected without a write.
     */
    private static boolean saveInt(String sName, String sValue, int nMin)
    {
        boolean ret = false;
        int nValue = parse(sValue, false);
        if (nValue != InvalidIntInput)
        {
            if (nValue < nMin) nValue = nMin;
            ret = set(sName, nValue);
        }
        return ret;
    }

    /**
     * Clamps into nMin..nMax; for example, with 5..30, "2" stores 5, "40" stores 30 and "12"
     * stores 12. As with the floor-only form, "-1" and non-numeric text are rejected.
     */
    private static boolean saveInt(String sName, String sValue, int nMin, int nMax)
    {
        boolean ret = false;
        int nValue = parse(sValue, false);
        if (nValue != InvalidIntInput)
        {
            if (nValue < nMin)
            {
                nValue = nMin;
            }
            else if (nValue > nMax)
            {
                nValue = nMax;
            }
            ret = set(sName, nValue);
        }
        return ret;
    }
}
