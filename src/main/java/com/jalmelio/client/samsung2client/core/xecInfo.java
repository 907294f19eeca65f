/*
 * Holds the connection and channel settings for a client session, either read from properties data
 * whose B, C and T key groups carry XOR-masked hex text, or filled in through setters. The
 * two-argument constructor loads the properties and hands them to prvDecodeParams. That method
 * unpacks a binary header (version, first channel ID, flags, encrypted password, channel count),
 * then the channel list, then space-separated text fields. The first text field goes to
 * setAddress, which splits scheme, host and port. The bits in m_iFlags back the is... queries, and
 * updateRunInfo copies address, channels and credentials from another valid instance.
 */
package com.jalmelio.client.samsung2client.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmelio.client.samsung2client.core.request.DeviceSettings;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.SystemUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Properties;
import java.util.StringTokenizer;

public class xecInfo implements java.lang.Cloneable, java.io.Serializable,
        Parcelable {

    // Serialized version ID for Serializable class
    static final long serialVersionUID = 1;

    // Constants
    public static final int HTTP_DEFAULT_PORT_SERVER = 80;
    public static final int SECURE_HTTP_DEFAULT_PORT_SERVER = 443;

    /**
     * Plain and secure xnet ports; TCPIP_DEFAULT_PORT_SERVER is also the port setAddress starts
     * from before it sees any scheme or explicit port.
     */
    public static final int TCPIP_DEFAULT_PORT_SERVER = 3007;
    public static final int SECURE_TCPIP_DEFAULT_PORT_SERVER = 3008;

    /**
     * Bits of m_iFlags taken from the binary header. UI_HIDE, UI_COLLAPSE_MSGS and
     * UI_MSGS_BTN_DISABLED are read with inverted sense: when the bit is set, the matching is...
     * query returns false.
     */
    public static final int UI_HIDE = 0x01;
    public static final int UI_COLLAPSE_MSGS = 0x02;
    public static final int UI_MSGS_BTN_DISABLED = 0x04;
    public static final int LAUNCHED_FROM_VIEWER = 0x08;
    public static final int PERSIST = 0x10;
    public static final int NEED_STATUS_MSGS = 0x200;
    public static final int SAVE_RESTORE_POS = 0x100;
    public static final int INVISIBLE = 0x80;
    public static final int DELETE_FILE = 0x40;
    public static final int AUTO_EXIT = 0x20;

    public static final int LAUNCHED_FROM_API = 0x400;
    public static final int QUICK_CONNECT = 0x2000;

    public static final int USER_AUTHENTICATION = 0x800;
    public static final int USER_ASSIGNMENTS = 0x1000;

    // Invalid channel value
    public static final int INVALID_CHANNELID_VALUE = 0;
    public static final int CHANNEL_REMEDIATION = -23;
    public static final int CHANNEL_SOFTWAREUPDATEID_VALUE = -4;
    public static final int CHANNEL_LISTINGSID_VALUE = -3;
    public static final int CHANNEL_TEMID_VALUE = -21;
    public static final int CHANNEL_WORKPROFILEPOLICIESID_VALUE = -17;

    // Class Variables
    private XECCHANNELINFO m_Channels[];
    /**
     * Number of valid entries in m_Channels. setChannelIDs and prvDecodeParams set it together
     * with the array, and the channel loops use this count rather than the array length.
     */
    private int m_lChannelCount;
    private int m_iFlags;
    private String m_sTransmitterName;
    /**
     * Built from two 16-bit header words in prvDecodeParams and returned unchanged by getPassword.
     */
    private long m_lPasswordEncrypted;
    private int m_iVersion;
    private String m_sChannelName;
    private String m_sContentGUID; // Per-content ID
    private String m_sTransmitterId;
    private String m_sLastSessionGUID; // Latest session GUID
    private String m_strPassword;
    private String m_strUsername;
    private String m_strDomain;
    /**
     * Cleared only when the constructor fails to read or decode. Exceptions inside prvDecodeParams
     * are caught there and leave it true.
     */
    private boolean m_xecInfoIsValid;
    /**
     * Starts as a single space and holds the exception message after a failed load.
     */
    private String m_errmsg;
    private String m_sFarmID; // Farmed transmitter name
    private String m_sRSPrefix; // Replica Set Prefix name
    private String m_sTransmitterAddress;
    private int m_iSrvrPort;
    /**
     * m_Secure and m_HTTP together select one of four schemes (xnet, xnets, http, https);
     * updateRunInfo rebuilds the scheme prefix from them.
     */
    private boolean m_Secure;
    private boolean m_HTTP;
    /**
     * Set by setAddress when the address has no scheme.
     */
    private boolean m_Retry;

    /**
     * Sends the host-name error text to SessionLog once per object, while ALog still records every
     * failure.
     */
    private boolean host_exception_thrown;

    // Encoding XOR value
    private final static long XOR_VAL = 0xADF9E723L;
    /**
     * XOR masks for the hex data: XOR_VAL for whole 32-bit groups in the channel and text groups,
     * XOR_VAL_H and XOR_VAL_L for the upper and lower 16-bit halves in the binary header.
     */
    private final static long XOR_VAL_H = 0xADF9L;
    private final static long XOR_VAL_L = 0xE723L;

    /**
     * Path given to the constructor when it reads a file; stays null for in-memory data.
     */
    String m_xecFilename;
    /**
     * Source stream for Properties.load; closed after a successful decode.
     */
    InputStream inStream;

    // constructor
    public xecInfo() {
        // assume that there is no error and we
        // don't have to decode anything
        m_lChannelCount = 0;
        m_Channels = null;
        m_iFlags = 0;
        m_sTransmitterName = "";
        m_lPasswordEncrypted = 0;
        m_iVersion = 0;
        m_sChannelName = "";
        m_sContentGUID = "";
        m_sTransmitterId = "";
        m_sLastSessionGUID = "";
        m_strPassword = null;
        m_strUsername = null;
        m_strDomain = null;
        m_xecInfoIsValid = true;
        m_errmsg = " ";
        m_sFarmID = "";
        m_sRSPrefix = "";
        m_sTransmitterAddress = "";
        m_iSrvrPort = 0;
        m_Secure = false;
        m_HTTP = false;
        m_Retry = false;
        host_exception_thrown = false;
        m_xecFilename = null;
    }

    // constructor
    public xecInfo(String strData, boolean bIsFilename) {
        // Starts from the no-argument defaults, so fields absent from the data keep them.
        this();
        m_xecFilename = null;

        try {
            // if bIsFilename is true, interpret strData as a file name.
            // Otherwise, interpret strData as data contents.
            if ( bIsFilename ) {
                File f = new File(strData);
                m_xecFilename = strData; // save strFileName
                inStream = new FileInputStream(f);
            }
            else
                inStream = new ByteArrayInputStream(strData.getBytes());

            // Properties.load parses key=value lines, so the data arrives as entries such as B1,
            // C1 and T1, each holding hex text.
            Properties p = new Properties();
            p.load(inStream);
            ALog.d("Core", "Loaded: xecfile prop size="+ p.size());
            // Decode all configuration parameters.
            prvDecodeParams(p);
            inStream.close();
            m_xecInfoIsValid = true;
        }
        catch (Exception e) {
            // Kept for getErrMsg; the object then reports isValid() false.
            m_errmsg = e.getMessage();
            // Loading or decoding failed
            m_xecInfoIsValid = false;
            return;
        }
    }

    /**
     * Object.clone copies fields shallowly, so the clone shares m_Channels and its entries with
     * the original until either side calls setChannelIDs.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /* Added for Parcelable */
    @Override
    public void writeToParcel(Parcel out, int my_flags) {
        // Stores the whole object with Java serialization, which includes the inner XECCHANNELINFO
        // records.
        out.writeSerializable(this);
    }

    public static final Parcelable.Creator<xecInfo> CREATOR = new Parcelable.Creator<xecInfo>() {
        @Override
        public xecInfo createFromParcel(Parcel in) {
            return new xecInfo();
        }

        public xecInfo[] newArray(int size) {
            return null;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /* End Added for Parcelable */

    // accessors

    public String getErrMsg() {
        // Returns a copy of the message from the last failed load, or the default single space.
        return new String(m_errmsg);
    }

    public int getChannelCount() {
        return m_lChannelCount;
    }

    public String getXecFilename() {
        return m_xecFilename == null ? null : new String(m_xecFilename);
    }

    public int getChannelID(int index) {
        // Returns 0 when no channel list exists; an index at or past the array length throws
        // ArrayIndexOutOfBoundsException.
        return (m_Channels == null) ? 0 : m_Channels[index].lID;
    }

    public void setChannelIDs(int[] channelIDs, int iCount) {
        // Replaces the list with iCount fresh entries that hold only the given IDs, so original
        // IDs stay 0 and original transmitter IDs stay empty. channelIDs needs at least iCount
        // elements.
        m_Channels = new XECCHANNELINFO[iCount];
        m_lChannelCount = iCount;
        for (int i = 0; i < iCount; i++) {
            m_Channels[i] = new XECCHANNELINFO();
            m_Channels[i].lID = channelIDs[i];
        }
    }

    public void setChannelIDs(XECCHANNELINFO[] channelIDs, int iCount) {
        // Copies the three fields into new entries instead of keeping the caller's objects, so
        // later changes to the source array don't reach this list.
        m_Channels = new XECCHANNELINFO[iCount];
        m_lChannelCount = iCount;
        for (int i = 0; i < iCount; i++) {
            m_Channels[i] = new XECCHANNELINFO();
            m_Channels[i].lID = channelIDs[i].lID;
            m_Channels[i].lOriginalID = channelIDs[i].lOriginalID;
            m_Channels[i].pszOriginalTID = channelIDs[i].pszOriginalTID;
        }
    }

    public void setChannelName(String cname) {
        m_sChannelName = cname;
    }

    public void setFlags(int flags) {
        m_iFlags = flags;
    }

    public void setPassword(String p) {
        m_lPasswordEncrypted = 0;
    }

    public String getSrvrIPAddr() {
        return m_sTransmitterAddress;
    }

    public String getSrvrName() {
        // Falls back to "Unknown" only for null; the default empty name is returned unchanged.
        return (m_sTransmitterName != null) ? m_sTransmitterName : "Unknown";
    }

    // Return address with port : format
    public String getTransAddrStr() {
        // Host and port after setAddress has split them, e.g. host:3007.
        return m_sTransmitterAddress + ":" + m_iSrvrPort;
    }

    public int getSrvrPort() {
        return m_iSrvrPort;
    }

    public void setSrvrPort(int iSrvrPort) {
        // Zero and negative ports are logged and ignored, so the previous port stays.
        if (iSrvrPort > 0)
            m_iSrvrPort = iSrvrPort;
        else
            ALog.d("Core", "Invalid port: " + iSrvrPort);
    }

    public boolean getSecure() {
        return m_Secure;
    }

    public void setSecure(boolean bSecure) {
        m_Secure = bSecure;
    }

    public boolean getHTTP() {
        return m_HTTP;
    }

    public void setHTTP(boolean bHTTP) {
        m_HTTP = bHTTP;
    }

    public boolean getRetry() {
        return m_Retry;
    }

    public void setAddress(String szTransmitterURL, int iPort) {

        m_sTransmitterAddress = szTransmitterURL;
        // Resets to plain xnet on 3007 first, so the scheme and port from a previous call don't
        // carry over.
        setHTTP(false);
        setSrvrPort(TCPIP_DEFAULT_PORT_SERVER);
        setSecure(false);

        final String szHttpScheme = "http://";
        final String szXnetScheme = "xnet://";
        final String szHttpsScheme = "https://";
        final String szXnetsScheme = "xnets://";

        int iSchemeOffset = m_sTransmitterAddress.indexOf("://");
        if (-1 != iSchemeOffset) {
            // The scheme keeps its "://" so it can be compared with the constants above; the rest
            // becomes the host part.
            String strScheme = m_sTransmitterAddress.substring(0, iSchemeOffset + 3);
            m_sTransmitterAddress = m_sTransmitterAddress.substring(iSchemeOffset + 3);
            if (szHttpScheme.equalsIgnoreCase(strScheme)) {
                setHTTP(true);
                setSecure(false);
                setSrvrPort(80);
            }
            else if (szXnetScheme.equalsIgnoreCase(strScheme)) {
                setHTTP(false);
                setSecure(false);
                setSrvrPort(3007);
            }
            else if (szHttpsScheme.equalsIgnoreCase(strScheme)) {
                setHTTP(true);
                setSecure(true);
                setSrvrPort(443);
            }
            else if (szXnetsScheme.equalsIgnoreCase(strScheme)) {
                setHTTP(false);
                setSecure(true);
                setSrvrPort(3008);
            }
            else {
                throw new IllegalArgumentException("Invalid protocol '" + strScheme
                        + "' in address");
            }
        }

        else {
            // No scheme given, so the transport is unknown
            m_Retry = true;
        }

        // Get the port
        int iPortOffset = m_sTransmitterAddress.lastIndexOf(":");
        // After the scheme is removed, lastIndexOf finds the port colon, and the text after it
        // must parse as a whole integer. A parsed value of 0 or less is only logged by
        // setSrvrPort, and the scheme's default port stays.
        if (-1 != iPortOffset) {

            String sPort = m_sTransmitterAddress.substring(iPortOffset + 1);
            try {
                setSrvrPort(Integer.parseInt(sPort));
            }
            catch (NumberFormatException nfe) { // that is the only exception
                                                // expected from this call
                throw new IllegalArgumentException("Invalid port '" + sPort + "' in address");
            }
            // Drops ":port" so m_sTransmitterAddress holds only the host.
            m_sTransmitterAddress = m_sTransmitterAddress.substring(0, iPortOffset);

        }
        else if (iPort > 0) {
            setSrvrPort(iPort);
        }
    }

    public String getUserName() {
        String user;
        // A null or blank stored name falls back to SystemUtils.getUserName().
        if (m_strUsername == null || m_strUsername.trim().length() == 0)
            user = SystemUtils.getUserName();
        else
            user = m_strUsername;

        return user;
    }

    public void setUserName(String username) {
        // Stores the result of SystemUtils.parseUser rather than the raw argument.
        m_strUsername = SystemUtils.parseUser(username);
    }

    public String getDomain() {
        // Reports blank and null domains alike as null.
        return (m_strDomain == null || m_strDomain.trim().length() == 0) ? null : m_strDomain;
    }

    public void setDomain(String domain) {
        m_strDomain = domain;
    }

    public long getPassword() {
        return m_lPasswordEncrypted;
    }

    public String getPswdStr() {
        return m_strPassword;
    }

    public void setPswdStr(String pswd) {
        m_strPassword = pswd;
    }

    // Get Host Name
    public String getHostName() {
        String s;
        try {
            // Returns a fixed name and clears host_exception_thrown, so a later failure in
            // getHostName(StringBuilder) reports to SessionLog again.
            host_exception_thrown = false;
            return s = "AndroidWIP";
        }
        catch (Exception e) {
            ALog.e("Core", "Unable to get host name. Error - " + e);
            if (!host_exception_thrown)
                SessionLog.ErrorMsg(StringRes.load("IDS_ERROR_UNKNOWN_HOST"));
            host_exception_thrown = true;
        }
        return "Unknown Host";
    }

    // Get Host Name
    public boolean getHostName(StringBuilder sb) {
        // Returns false when sb is null or the device ID lookup throws; otherwise returns the
        // result of DeviceSettings.getDeviceId, which fills sb.
        boolean ret = false;
        if (sb != null) {
            // Clears sb first, so it ends up holding only this call's result or the fallback text.
            sb.setLength(0);
            try {
                DeviceSettings ds = new DeviceSettings();
                ret = ds.getDeviceId(sb);
            }
            catch (Exception e) {
                ALog.e("Core", "Unable to get host name. Error - " + e);
                if (!host_exception_thrown)
                    SessionLog.ErrorMsg(StringRes.load("IDS_ERROR_UNKNOWN_ANDROID"));
                host_exception_thrown = true;
                // On failure sb holds fixed fallback text, but the method still returns false.
                sb.append("Unknown Android");
            }
        }
        return ret;
    }

    /**
     * Combines day of month, hour, minute and millisecond of the current local time. Example: day
     * 15 at 10:30 with 250 ms gives 15*3600000 + 10*60000 + 30*1000 + 250 = 54630250. The largest
     * possible value stays below 114 million, which fits an int.
     */
    public int getTickCount() {
        int nTickCount;
        GregorianCalendar curTick = new GregorianCalendar();
        try {
            nTickCount = 0;
            // bloated, doesn't span...
            nTickCount = curTick.get(Calendar.DAY_OF_MONTH) * 3600000;
            nTickCount += curTick.get(Calendar.HOUR_OF_DAY) * 60000;
            nTickCount += curTick.get(Calendar.MINUTE) * 1000;
            if (curTick.isSet(Calendar.MILLISECOND))
                nTickCount += curTick.get(Calendar.MILLISECOND);
        }
        catch (Exception e) {
            // Not very unique...
            nTickCount = 0x5836;
        }
        return nTickCount;
    }

    public boolean isVisible() {
        return ((m_iFlags & UI_HIDE) != UI_HIDE);
    }

    public boolean isEventMsgsVisible() {
        return ((m_iFlags & UI_COLLAPSE_MSGS) != UI_COLLAPSE_MSGS);
    }

    public boolean isMsgsBtnEnabled() {
        return ((m_iFlags & UI_MSGS_BTN_DISABLED) != UI_MSGS_BTN_DISABLED);
    }

    public boolean isLaunchedFromViewer() {
        return ((m_iFlags & LAUNCHED_FROM_VIEWER) == LAUNCHED_FROM_VIEWER);
    }

    public boolean isLaunchedFromAPI() {
        return ((m_iFlags & LAUNCHED_FROM_API) == LAUNCHED_FROM_API);
    }

    public boolean isConnectionPersistent() {
        return ((m_iFlags & PERSIST) == PERSIST);
    }

    public boolean isStatusMsgsRequested() {
        // For version 2 data, prvDecodeParams adds NEED_STATUS_MSGS whenever LAUNCHED_FROM_VIEWER
        // is set, so this can return true even when the stored bit was clear.
        return ((m_iFlags & NEED_STATUS_MSGS) == NEED_STATUS_MSGS);
    }

    public boolean isValid() {
        // False only after the constructor failed to read or decode the properties.
        return (m_xecInfoIsValid);
    }

    public boolean isAuthenticationRequested() {
        return ((m_iFlags & USER_AUTHENTICATION) == USER_AUTHENTICATION);
    }

    public boolean isAutoExitRequested() {
        return ((m_iFlags & AUTO_EXIT) == AUTO_EXIT);
    }

    public boolean isUsrAssignRequested() {
        return ((m_iFlags & USER_ASSIGNMENTS) == USER_ASSIGNMENTS);
    }

    // Decode the binary, channel and text property groups
    private void prvDecodeParams(Properties p) {
        // The order matters. The binary header gives the channel count that sizes and checks the
        // channel group, and the text group comes last. Any exception, such as a missing group, a
        // partial hex group or running out of text tokens, is logged in the catch below. Fields
        // decoded before it keep their new values, and later fields keep their defaults.
        int iCount;
        long[] bvals;
        byte[] bytevals;
        long lc;
        int i;
        long cnt;
        String sHex;
        String key;
        String val;

        long idTemp = 0;

        // Concatenates B1, B2, ... up to the first missing key; a gap ends the group, so B3 is
        // ignored when B2 is absent.
        iCount = 1;
        sHex = "";
        key = XEC_BINARY + "" + iCount;
        while ((val = p.getProperty(key)) != null) {
            sHex = sHex + val;
            iCount++;
            key = XEC_BINARY + "" + iCount;
        }

        String s;
        cnt = 0;
        // Each 8 hex digits yield two 16-bit values, so there are length/4 slots. Empty data fails
        // at bvals[0], and a trailing partial group fails in substring; both end the decode in the
        // catch.
        bvals = new long[sHex.length() / 4];

        try {
            // The high four digits are unmasked with XOR_VAL_H and stored at cnt+1, and the low
            // four with XOR_VAL_L at cnt. Each 32-bit group is therefore split low word first:
            // groups G0 G1 become low(G0), high(G0), low(G1), high(G1).
            for (i = 0; i < sHex.length(); i += 8) {

                s = sHex.substring(i, i + 4);
                s = s.toUpperCase();
                lc = XOR_VAL_H ^ Long.valueOf(s, 16);
                bvals[(int) (cnt + 1)] = lc;

                s = sHex.substring(i + 4, i + 8);
                lc = XOR_VAL_L ^ Long.valueOf(s, 16);
                bvals[(int) cnt] = lc;

                cnt += 2;
            }

            // Header layout in 16-bit words: 0 version, 1-2 first channel ID (low word first), 3
            // flags, 4-5 encrypted password, 6-7 channel count for versions above 1. Example:
            // words 1 and 2 equal to 0x0005 and 0x0001 give idTemp 0x10005 = 65541.
            m_iVersion = (int) (bvals[0]);
            idTemp = bvals[1] + (bvals[2] << 16);
            m_iFlags = (int) (bvals[3]);
            m_lPasswordEncrypted = bvals[4] + (bvals[5] << 16); // 6 bytes

            // Versions 1 and below carry no count words and get exactly one channel.
            if (m_iVersion > 1) {
                m_lChannelCount = (int) (bvals[6] + (bvals[7] << 16)); // 4
                                                                       // bytes

                // Version 2 files: launched from viewer implies status messages
                if (2 == m_iVersion) {
                    if ((m_iFlags & LAUNCHED_FROM_VIEWER) == LAUNCHED_FROM_VIEWER) {
                        m_iFlags |= NEED_STATUS_MSGS; // Must be launched from
                                                        // viewer to need msgs
                    }
                }

            }
            else {
                m_lChannelCount = 1; // 4 bytes
            }
            // Collects the C group the same way as the B group.
            iCount = 1;
            sHex = "";
            key = XEC_CHANNELS + "" + iCount;
            while ((val = p.getProperty(key)) != null) {
                sHex = sHex + val;
                iCount++;
                key = XEC_CHANNELS + "" + iCount;
            }

            // Every channel after the first needs an entry in the channel group
            if (m_lChannelCount > sHex.length() / 8 + 1) {
                // Example: 3 channels need at least 16 hex digits (two 8-digit groups) for
                // channels 1 and 2. With only 8 digits, 3 > 1 + 1, and decoding stops here.
                throw new IllegalArgumentException("Invalid channel count " + m_lChannelCount);
            }

            // Array would not be allocated prior to call, do it here
            m_Channels = new XECCHANNELINFO[m_lChannelCount];
            for (i = 0; i < m_lChannelCount; i++)
                m_Channels[i] = new XECCHANNELINFO();

            // Channel 0 takes its ID from the binary header; channels 1 onward take theirs from
            // the C group.
            m_Channels[0].lID = (int) idTemp;

            cnt = 0;
            // Each 8-digit group XORed with XOR_VAL gives one 32-bit value, and bvals[i-1] becomes
            // the ID of channel i.
            bvals = new long[sHex.length() / 8];

            int cnt1;
            for (i = 0; i < sHex.length(); i += 8) {

                s = sHex.substring(i, i + 8);
                s = s.toUpperCase();
                lc = XOR_VAL ^ Long.valueOf(s, 16);
                bvals[(int) cnt++] = lc;
            }

            for (i = 1; i < m_lChannelCount; i++)
                m_Channels[i].lID = (int) (bvals[i - 1]);

            cnt1 = 0;
            // Unpacks the same groups again into bytes, least significant first, so bytes 4k to
            // 4k+3 belong to group k.
            bytevals = new byte[sHex.length() / 2];

            for (i = 0; i < sHex.length(); i += 8) {
                s = sHex.substring(i, i + 8);
                s = s.toUpperCase();
                lc = XOR_VAL ^ Long.valueOf(s, 16);
                bytevals[cnt1++] = (byte) (0xFF & lc);
                bytevals[cnt1++] = (byte) ((0xFF00 & lc) >> 8);
                bytevals[cnt1++] = (byte) ((0xFF0000 & lc) >> 16);
                bytevals[cnt1++] = (byte) ((0xFF000000 & lc) >> 24);
            }

            int j; // current index of bytevals
            long lOID;
            i = 0;
            // Skips the count-1 ID groups at the front. For each channel there then follow a
            // 4-byte little-endian original ID, a zero-terminated string of one byte per char, and
            // the zero plus one more byte that j += 2 skips. Example: bytes 34 12 00 00 'A' 'B' 00
            // 00 give original ID 0x1234 and string "AB".
            j = (m_lChannelCount - 1) * 4;
            String str;

            for (; i < m_lChannelCount; i++) {
                lOID = ((bytevals[j]) & 0xFF) + ((bytevals[j + 1] << 8) & 0xFF00)
                        + ((bytevals[j + 2] << 16) & 0xFF0000)
                        + ((bytevals[j + 3] << 24) & 0xFF000000);
                m_Channels[i].lOriginalID = (int) lOID;
                j += 4;
                str = "";
                // Running past the end of bytevals throws and is caught below. Later channels then
                // keep their default entries, and the text group is not decoded.
                while (bytevals[j] != 0) {
                    str += (char) bytevals[j++];
                }
                j += 2;
                m_Channels[i].pszOriginalTID = str;
            }

            // display the channels
            ALog.d("Core", "\txecFile - Channel Count - " + m_lChannelCount);
            for (int i1 = 0; i1 < m_lChannelCount; i1++) {
                ALog.d("Core", "\txecFile - Channel # - " + m_Channels[i1].lID + " ("
                        + m_Channels[i1].lOriginalID + ")[" + m_Channels[i1].pszOriginalTID + "]");
            }

            // Collects the T group the same way as the B and C groups.
            iCount = 1;
            sHex = "";
            key = XEC_TEXT + "" + iCount;

            while ((val = p.getProperty(key)) != null) {
                sHex = sHex + val;
                iCount++;
                key = XEC_TEXT + "" + iCount;
            }

            String sTmp;
            sTmp = "";
            cnt = 0;
            bvals = new long[sHex.length() / 8];
            // Presume the text starts with an 'a'scii character (0x61)
            long lastc = 'a', c1, c2;

            // Uses only bytes 0 and 2 of each unmasked group, which gives two characters per
            // group; bytes 1 and 3 are ignored.
            for (i = 0; i < sHex.length(); i += 8) {

                s = sHex.substring(i, i + 8);
                s = s.toUpperCase();
                lc = XOR_VAL ^ Long.valueOf(s, 16);
                c1 = lc & 0xFF;
                c2 = (lc & 0xFF0000) >> 16;

                // A zero character becomes a separator; a zero following
                // another zero (a wide character) also adds XEC_NULL_STR.
                if (c1 > 0) {
                    sTmp += (char) c1;
                    lastc = c1;
                }
                else {
                    // lastc starts as 'a', so a leading zero adds only a separator. Two zeros in a
                    // row insert "(null)" before the second separator, so an empty field still
                    // yields a token. Example: a, b, 0, 0, c, d, 0 becomes "ab (null) cd ", which
                    // tokenizes to ab, (null), cd.
                    if (lastc == 0) {
                        // We had a 'widechar', so make room for it
                        sTmp += XEC_NULL_STR;
                    }
                    lastc = 0;
                    sTmp += XEC_TEXT_SEP;
                }

                if (c2 > 0) {
                    sTmp += (char) c2;
                    lastc = c2;
                }
                else {
                    if (lastc == 0) {
                        sTmp += XEC_NULL_STR;
                    }
                    lastc = 0;
                    sTmp += XEC_TEXT_SEP;
                }
            }

            // Splits on whitespace and merges runs of spaces, so empty fields rely on the "(null)"
            // marker to keep positions aligned. Token order: address, transmitter name, channel
            // name, transmitter ID, content GUID, three skipped, farm ID. nextToken throws
            // NoSuchElementException once the tokens run out, which ends decoding in the catch.
            StringTokenizer st = new StringTokenizer(sTmp);

            s = st.nextToken();
            if (s != null) {
                ALog.d("Core", "\txecFile - SrvrInfo - " + s);
                // Logs the address and port held before setAddress parses the new value.
                ALog.d("Core", "\txecFile - SrvrIp:SrvrPort - " + m_sTransmitterAddress + ":"
                        + m_iSrvrPort);
                // With iPort 0, the port comes from the scheme or from an explicit :port in the
                // token; a bad scheme or port throws and ends decoding.
                setAddress(s, 0);
            }

            s = st.nextToken();
            if (s != null) {
                m_sTransmitterName = s;
                ALog.d("Core", "\txecFile - TransmitterName - " + s);
            }

            s = st.nextToken();
            if (s != null) {
                m_sChannelName = s;
                ALog.d("Core", "\txecFile - ChannelName - " + s);
            }

            // Now to GUIDs
            s = st.nextToken();
            if (s != null) {
                m_sTransmitterId = s;
                ALog.d("Core", "\txecFile - TransmitterId - " + s);
            }
            s = st.nextToken();
            if (s != null) {
                m_sContentGUID = s;
                ALog.d("Core", "\txecFile - ContentGUID - " + s);
            }
            // skip three unused tokens
            st.nextToken();
            st.nextToken();
            st.nextToken();

            // Find RSFarmID
            s = st.nextToken();
            if (s != null) {
                m_sFarmID = s;
                ALog.d("Core", "\txecFile - RSFarmID - " + s);
            }

        }
        catch (Exception e) {
            ALog.e("Core", e.getMessage());
        } finally {
            ALog.d("Core", "XECFile completed file processing: "+ p.toString());
        }
    }

    /**
     * A non-static inner class, so each entry keeps a reference to its enclosing xecInfo, and
     * serializing an entry also serializes that object. lID is the local channel ID; lOriginalID
     * and pszOriginalTID are decoded from the C group or moved there by setOriginalTransmitterID.
     */
    public class XECCHANNELINFO implements Cloneable, java.io.Serializable {
        static final long serialVersionUID = 1;

        public int lID;
        public int lOriginalID;
        public String pszOriginalTID;

        public XECCHANNELINFO() {
            lID = 0;
            lOriginalID = 0;
            pszOriginalTID = "";
        }

        public XECCHANNELINFO(int LocalCID, int lOCId, String pszOTID) {
            lID = LocalCID;
            lOriginalID = lOCId;
            pszOriginalTID = pszOTID;
        }
    }

    // Xec file channel tags
    static final char XEC_BINARY = 'B';
    /**
     * Key prefixes for the three property groups; each key is the letter followed by 1, 2, 3, ...,
     * as in B1.
     */
    static final char XEC_CHANNELS = 'C';
    static final char XEC_TEXT = 'T';

    // Xec file text characters
    static final String XEC_NULL_STR = "(null)";
    /**
     * Replaces each zero character in the text group. It has to be whitespace, because
     * StringTokenizer splits on its default delimiters.
     */
    static final char XEC_TEXT_SEP = ' ';

    // Return the channel name
    public String ChannelName() {
        return (m_sChannelName);
    }

    public void setFarmID(String cname) {
        // Ignores null and empty values, so updateRunInfo never clears an existing farm ID.
        if (cname != null && cname.length() > 0)
            m_sFarmID = cname;
    }

    // Return the farm ID
    public String FarmID() {
        return (m_sFarmID);
    }

    public void setRSPrefix(String cname) {
        // Same rule as setFarmID: null or empty input keeps the current prefix.
        if (cname != null && cname.length() > 0)
            m_sRSPrefix = cname;
    }

    // Return the replica set prefix
    public String RSPrefix() {
        return (m_sRSPrefix);
    }

    // Return CPRSname Id
    public String getCprsName() {
        // Joins the transmitter ID and the first channel's local ID, e.g. "T:42"; it needs a
        // channel list, since m_Channels[0] is read directly.
        return (m_sTransmitterId + ":" + m_Channels[0].lID);
    }

    // Return address:user
    public String getAuthName() {
        // Uses getUserName, so a blank stored user is replaced by the system user name.
        return (m_sTransmitterAddress + ":" + getUserName());
    }

    // Return original channelID field from xecInfo.
    public int getOriginalChannelID(int index) {
        return m_Channels[index].lOriginalID;
    }

    // Return original transmitter Id field from xecInfo.
    public String getOriginalTransmitterID(int index) {
        return m_Channels[index].pszOriginalTID;
    }

    // Sets original transmitter Id field and copies local ID to original ID.
    public void setOriginalTransmitterID(int index, String ID) {
        // Moves the local ID into lOriginalID and sets lID to INVALID_CHANNELID_VALUE (0). With no
        // channel list it does nothing, but an index outside the array still throws.
        if (m_Channels != null && m_Channels[index] != null) {
            m_Channels[index].pszOriginalTID = ID;
            m_Channels[index].lOriginalID = m_Channels[index].lID;
            m_Channels[index].lID = INVALID_CHANNELID_VALUE;
        }
    }

    // Return transmitter ID
    public String getTransId() {
        return (m_sTransmitterId);
    }

    // Set transmitter ID
    public void setTransId(String sTid) {
        m_sTransmitterId = sTid;
    }

    // Return GUID from previous session
    public String getLastSessionGUID() {
        return (m_sLastSessionGUID);
    }

    // Set GUID from previous session
    public void setLastSessionGUID(String sLSG) {
        m_sLastSessionGUID = sLSG;
    }

    /**
     * Copies address, channel list, farm ID, replica set prefix, user name and password from xIn
     * when xIn.isValid(). Otherwise it returns false and changes nothing.
     */
    public boolean updateRunInfo(xecInfo xIn) {
        boolean ret = false;
        if (xIn.isValid()) {
            String sTmp = "";
            if (xIn.getHTTP())
                sTmp += "http";
            else
                sTmp += "xnet";
            if (xIn.getSecure())
                sTmp += "s";
            sTmp += "://";
            sTmp += xIn.getSrvrIPAddr();
            setAddress(sTmp, xIn.getSrvrPort());

            /*
             * ChannelInfo has been updated, reset all the structures for
             * current channel information
             */
            setChannelName(xIn.ChannelName());

            if (xIn.getChannelCount() > 0) {
                int nCount = xIn.getChannelCount();
                // Allocates one extra empty entry, but setChannelIDs copies only the first nCount.
                xecInfo.XECCHANNELINFO cIds[] = new xecInfo.XECCHANNELINFO[nCount + 1];
                for (int ii = 0; ii < nCount; ii++) { // get from current list
                    cIds[ii] = new xecInfo.XECCHANNELINFO();
                    cIds[ii].lID = xIn.getChannelID(ii);
                    cIds[ii].lOriginalID = xIn.getOriginalChannelID(ii);
                    cIds[ii].pszOriginalTID = xIn.getOriginalTransmitterID(ii);
                }
                cIds[nCount] = new xecInfo.XECCHANNELINFO(); // extra empty entry
                // Replace the channel list with the incoming one
                setChannelIDs(cIds, nCount);
            }

            // Copy the original transmitter IDs
            for (int j = getChannelCount(); j > 0; j--) {
                // Walks from the last channel down to the first using this object's count, so xIn
                // needs at least that many channels.
                m_Channels[j - 1].pszOriginalTID = xIn.m_Channels[j - 1].pszOriginalTID;
            }
            setFarmID(xIn.FarmID());
            setRSPrefix(xIn.RSPrefix());
            // xIn.getUserName() may already be the system user name when xIn had none, and the
            // result passes through SystemUtils.parseUser again here.
            setUserName(xIn.getUserName());
            setPswdStr(xIn.getPswdStr());
            ret = true;
        }
        return (ret);
    }

}
