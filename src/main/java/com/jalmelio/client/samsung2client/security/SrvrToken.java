/*
 * Holds authentication token properties keyed by short names, serializes them into a
 * length-prefixed record and Blowfish-encrypts it with a KST key, and reverses this when built
 * from server bytes. Each record is a 4-byte size and 2-byte version header, then for each
 * property a 2-byte value length, the value bytes and a zero-terminated name of two-byte chars;
 * getTokenSize, getToken and decypher must agree on this layout. A cookie filling property may
 * hold a nested token, first encrypted with a KPB key built from the transmitter id. hasPassword,
 * isSameOwner and decypher open that nested token through the private two-pass constructor. Static
 * helpers encrypt and decrypt stored passwords with AES, KST or a KPB key taken from a string
 * resource.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.Context;
import android.util.Base64;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ByteDumper;
import com.jalmelio.client.samsung2client.tools.Helper;
import com.jalmelio.client.samsung2client.tools.SystemUtils;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The map is the token's property set: keys are property names such as the PROP_ constants and
 * values are their typed TokenProp objects, and Hashtable's put, get, keys, remove and clear serve
 * directly as the storage.
 */
public class SrvrToken extends Hashtable<String, TokenProp> implements Token {

    private static final String TAG = "Authentication";
    private static final long serialVersionUID = 1L;

    public static final String PROP_USERPROPS = "USR"; // user specific properties
    public static final String PROP_USERACCOUNT = "U"; // user account name
    public static final String PROP_USERPASSWORD = "P"; // user password
    public static final String PROP_PWENCRYPTMODE = "M"; // password encryption
                                                          // mode
    public static final String PROP_USERDOMAIN = "D"; // user domain
    public static final String PROP_UNKNOWN_INFO = "I";
    public static final String PROP_UNKNOWN_SHARE = "SI";
    public static final String PROP_COOKIEFILLING = "SF"; // cookie filling is
                                                          // encrypted with
                                                          // transmitter id
    public static final String PROP_EXPIRETIME = "E"; // expiry time of the
                                                      // cookie
    public static final String PROP_BAKEDTIME = "B"; // cookie baked time
    public static final String PROP_COOKIETYPE = "C"; // type of cookie we're
                                                          // using
    public static final String PROP_AUTHTRANSMITTER = "T"; // transmitter - part
                                                           // of the
                                                           // authentication
                                                           // protocol
                                                           // with the server
    public static final String PROP_JARRCVTIME = "L"; // Jar receive time stamp
    public static final String PROP_RENEWTIME = "R"; // Renew Cookie time stamp


    /**
     * Type codes compared against TokenProp.type(). getProp accepts only PROP_BYTE, getPropAsInt
     * accepts only PROP_INT, and getPropStoreType maps names onto these codes.
     */
    static final int PROP_STRING = 1;
    static final int PROP_BYTE = 2;
    static final int PROP_INT = 3;
    static final int PROP_LONG = 4;

    /**
     * Character count a password is padded to by convertToByteArray before encryption. At two
     * bytes per char this gives a 60-byte buffer for passwords up to 30 chars, while longer
     * passwords are kept whole.
     */
    private static final int PSWD_IDLEN = 30;
    /**
     * Written into every serialized header by getToken. decypher only logs a warning when a
     * received token carries a different version, and parses it anyway.
     */
    private static final short TOKENVERSION = 0;

    /**
     * The server times stay in the units the server sends, which getExpiredTime converts as
     * 100-nanosecond ticks since the Windows FILETIME epoch; zero means absent. The receive time
     * is instead in Java milliseconds from System.currentTimeMillis.
     */
    private long m_tokSrvrExpireTime; // expiry time of the cookie
    private long m_tokSrvrBakeTime; // cookie baked time
    private long m_tokSrvrRcvTime; // time stamp of when we receive the Jar

    private final static int CT_UNBAKED = 1;
    private final static int CT_BAKED = 2;
    private final static int CT_SPOILED = 3;
    private final static int CT_WAFER = 4;

    /*
     * Constructs an empty Token instance
     */
    public SrvrToken() {
        m_tokSrvrExpireTime = 0;
        m_tokSrvrBakeTime = 0;
        m_tokSrvrRcvTime = 0;
    }

    /*
     * Constructs a Token instance with encrypted cookie filling token: specifies
     * the encrypted cookie filling received from server
     */
    public SrvrToken(byte[] token) throws Exception {
        m_tokSrvrExpireTime = 0;
        m_tokSrvrBakeTime = 0;
        m_tokSrvrRcvTime = 0;
        // Decryption works on the array it is given, so the caller's bytes are left decrypted;
        // isSameOwner passes a clone for this reason.
        decypher(token, new KST());
    }

    /*
     * Constructs a Token instance with encrypted cookie filling token: specifies
     * the encrypted cookie filling received from server transmitter : the
     * transmitter id used as the first pass key
     */
    private SrvrToken(byte[] token, String transmitter) throws Exception {
        m_tokSrvrExpireTime = 0;
        m_tokSrvrBakeTime = 0;
        m_tokSrvrRcvTime = 0;
        // First pass: the outer layer is removed with a key built from the transmitter id, then
        // decypher removes the inner KST layer from the same array.
        KPB pk = new KPB(transmitter);
        Blowfish bf = new Blowfish();
        bf.setKey(pk);
        bf.decrypt(token, token.length);
        ByteDumper bd = new ByteDumper(16, true, true);
        bd.dump(TAG, token, 0, token.length,
                "\tFirst pass decrypted Cookie Filling :");
        // Now decypher the strongly encrypted part
        decypher(token, new KST());
    }

    /*
     * Set the user identification properties username : the user id string
     * pswd : the user password
     */
    public void setUsrInfo(String username, String pswd, String domain)
            throws Exception {
        try {
            String user = SystemUtils.parseUser(username);
            xecInfo xec = Core.getXecInfo();
            // Old credentials are removed first, so a call without a domain does not keep a domain
            // left over from an earlier call.
            removeProp(PROP_USERACCOUNT);
            removeProp(PROP_USERPASSWORD);
            removeProp(PROP_USERDOMAIN);
            // The transmitter must be stored before encryptPswd runs, because encryptPswd reads
            // PROP_AUTHTRANSMITTER back to build its KPB key.
            addProp(PROP_AUTHTRANSMITTER, xec.getTransId());
            addProp(PROP_USERACCOUNT, user);
            addProp(PROP_PWENCRYPTMODE, 1);

            if (domain != null) {
                addProp(PROP_USERDOMAIN, domain);
            }
            // A null password yields null, so no password property is stored by this call.
            byte[] epswd = encryptPswd(pswd);
            if (epswd != null) {
                ByteDumper bd = new ByteDumper(32, false, false);
                bd.dump(TAG, epswd, 0, "\tAfter Password Encryption");
                addProp(PROP_USERPASSWORD, epswd);
            }
        } catch (Exception e) {
            // Failures are only logged: the caller is not told, and the token may already hold
            // some of the new properties.
            ALog.e(TAG, "SetUserInfo Exception: " + e.getMessage());
        }
    }

    /*
     * Adds a property to the token. name : the name of the property, one of the
     * PROP_* constants prop : the property value
     */
    public void addProp(String name, String prop) {
        TokenProp tp = new TokenProp(prop);
        addProp(name, tp);
    }

    /*
     * Adds a property to the token. name : the name of the property, one of the
     * PROP_* constants prop : the property value
     */
    public void addProp(String name, int prop) {
        TokenProp tp = new TokenProp(prop);
        addProp(name, tp);
    }

    /*
     * Adds a property to the token. name : the name of the property, one of the
     * PROP_* constants prop : the property value
     */
    public void addProp(String name, long prop) {
        TokenProp tp = new TokenProp(prop);
        addProp(name, tp);
    }

    /*
     * Adds a property to the token. name : the name of the property, one of the
     * PROP_* constants prop : the property value
     */
    public void addProp(String name, byte[] prop) {
        TokenProp tp = new TokenProp(prop);
        addProp(name, tp);
    }

    /*
     * Adds a property to the token. name : the name of the property, one of the
     * PROP_* constants prop : the property value
     */
    private void addProp(String name, TokenProp prop) {
        // Hashtable.put replaces any value stored under an equal name, so each property name
        // appears at most once.
        put(new String(name), prop);
    }

    /*
     * Gets a property from the token. byte[] name : the name of the property -
     * one of the PROP_* names
     */
    public byte[] getProp(String name) {
        // Returns null when the property is missing or was stored as some type other than a byte
        // array.
        byte[] prop = null;

        TokenProp tp = get(name);
        if (tp != null && PROP_BYTE == tp.type()) {
            prop = tp.getBProp();
        }
        return (prop);
    }

    /*
     * Gets a property from the token as a String.
     */
    public String getPropAsString(String name) {
        String prop = null;

        // Unlike getProp and getPropAsInt, no presence or type check is made here; the conversion
        // to a string is left to TokenProp.
        TokenProp tp = get(name);
        prop = tp.getSProp();

        return (prop);
    }

    /*
     * Gets a property from the token as an int.
     */
    public int getPropAsInt(String name) {
        int prop = 0;

        // A missing or non-int property reads as 0, which callers cannot tell apart from a stored
        // zero.
        TokenProp tp = get(name);
        if (tp != null && PROP_INT == tp.type()) {
            prop = tp.getIProp();
        }
        return (prop);
    }

    /*
     * Removes a property from the token. name : the property name, one of the
     * PROP_* names
     */
    public void removeProp(String name) {
        remove(name);
    }

    /*
     * returns whether or not the cookie filling is encrypted
     */
    public boolean isEncrypted() {
        // Always true, since getToken always encrypts what it returns.
        return true;
    }

    /**
     * Decides whether bToken belongs to the same user as this token by comparing encrypted
     * password bytes. The clone keeps the caller's array intact, because parsing decrypts in
     * place. Any exception, such as a parse failure, makes the answer false.
     */
    public boolean isSameOwner(byte[] bToken) {
        boolean isSame = false;
        try {
            SrvrToken tt = new SrvrToken(bToken.clone());
            if (tt != null) {
                byte[] epswd = getProp(PROP_USERPASSWORD);
                byte[] eSharedToken = getProp(PROP_COOKIEFILLING);
                byte[] ttepswd = tt.getProp(PROP_USERPASSWORD);
                byte[] tteSharedToken = tt.getProp(PROP_COOKIEFILLING);
                // Without a direct password, this token's password is taken from the nested token
                // in its cookie filling, opened with its transmitter id.
                if (epswd == null && eSharedToken != null) {
                    String transmitter = getPropAsString(PROP_AUTHTRANSMITTER);
                    SrvrToken shared = new SrvrToken(eSharedToken, transmitter);
                    epswd = shared.getProp(PROP_USERPASSWORD);
                }
                // The other token's filling is not decrypted. Its bytes from offset 8 onward are
                // compared directly, cut to the length of our password. Example: a 72-byte filling
                // and a 60-byte password compare filling bytes 8 through 67, and a filling shorter
                // than 68 bytes gives null and so false. A filling under 8 bytes makes the array
                // size negative and throws, which also gives false.
                if (ttepswd == null && tteSharedToken != null) {
                    byte[] bTok = new byte[tteSharedToken.length];
                    System.arraycopy(tteSharedToken, 0, bTok, 0,
                            tteSharedToken.length);
                    byte[] bST = new byte[bTok.length - 8];
                    System.arraycopy(bTok, 8, bST, 0, bTok.length - 8);
                    if (epswd != null) {
                        byte[] bFinal = new byte[epswd.length];
                        if (bST.length >= epswd.length) {
                            System.arraycopy(bST, 0, bFinal, 0, epswd.length);
                        } else {
                            bFinal = null;
                        }
                        ttepswd = bFinal;
                    }
                }
                // Byte-by-byte comparison. A missing side or a different length leaves isSame
                // false.
                if (epswd != null && ttepswd != null
                        && epswd.length == ttepswd.length) {
                    int len;
                    int i;

                    for (i = 0, len = epswd.length, isSame = true; i < len; i++) {
                        if (epswd[i] != ttepswd[i]) {
                            isSame = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ALog.e(TAG,
                    "\tOwnership comparison failed with exception - "
                            + e.getMessage());
        }
        return isSame;
    }

    /**
     * Returns the local time at which the token expires, in Java milliseconds, or -1 when the
     * expiry time equals the bake time, which includes both being absent.
     */
    public long getExpiredTime() {
        // offset between the Windows FILETIME epoch and the Java epoch, in
        // 100ns units
        final long msOffset = 116444736000000000L;
        // Subtracting the offset and dividing by 10000 turns 100-nanosecond ticks into
        // milliseconds since 1970; for example, 116444736036000000 ticks become 3600000 ms. A zero
        // field stays zero rather than becoming a large negative value.
        long compensatedExpireTime = 0;
        if (0 != m_tokSrvrExpireTime) {
            compensatedExpireTime = (m_tokSrvrExpireTime - msOffset) / 10000;
        }

        long compensatedBakeTime = 0;
        if (0 != m_tokSrvrBakeTime) {
            compensatedBakeTime = (m_tokSrvrBakeTime - msOffset) / 10000;
        }

        ALog.d(
                TAG,
                "Server Expire Time:   "
                        + SystemUtils
                                .getDateStringFromLong(compensatedExpireTime)
                        + " (" + compensatedExpireTime + ")");
        ALog.d(TAG, "Server Bake Time:     "
                + SystemUtils.getDateStringFromLong(compensatedBakeTime) + " ("
                + compensatedBakeTime + ")");
        ALog.d(TAG, "Server Receive Time:  "
                + SystemUtils.getDateStringFromLong(m_tokSrvrRcvTime) + " ("
                + m_tokSrvrRcvTime + ")");

        long value = 0;
        if (m_tokSrvrExpireTime == m_tokSrvrBakeTime) {
            value = -1;
            ALog.d(TAG, "getExpiredTime = -1");
        } else {
            // Only the server-side lifetime, expiry minus bake, is used, and it is added to the
            // local receive time, so a gap between the server clock and the device clock does not
            // shift the result. Example: bake 1000 and expiry 3601000 after conversion, received
            // at local time 5000000, gives 8600000.
            value = m_tokSrvrRcvTime
                    + (compensatedExpireTime - compensatedBakeTime);
            ALog.d(
                    TAG,
                    "getExpiredTime:       "
                            + SystemUtils.getDateStringFromLong(value) + " ("
                            + value + ")");
        }
        return value;
    }

    /**
     * Zero until the token is stamped or parsed with an L property.
     */
    public long getReceivedTime() {
        return m_tokSrvrRcvTime;
    }

    /*
     * Time stamps a token with the latest JAR receive time
     */
    public boolean timeStampToken() {
        boolean bStamped = false;
        try {
            // Both the field and the L property are set, so getExpiredTime uses the new time at
            // once and getToken carries it into the serialized token for decypher to restore.
            m_tokSrvrRcvTime = System.currentTimeMillis();
            addProp(PROP_JARRCVTIME, m_tokSrvrRcvTime);
            ALog.d(TAG, "timeStampToken():     "
                    + SystemUtils.getDateStringFromLong(m_tokSrvrRcvTime)
                    + " (" + m_tokSrvrRcvTime + ")");
            bStamped = true;
        } catch (Exception e) {
            ALog.e(TAG, "timeStampToken: ", e);
        }
        return bStamped;
    }

    /*
     * returns whether or not the token has a password
     */
    public boolean hasPassword() {
        // A direct password is enough. Otherwise the nested token in the cookie filling is opened
        // with the transmitter id and asked in turn, and any failure there gives false.
        byte[] epswd = getProp(PROP_USERPASSWORD);
        byte[] eSharedToken = getProp(PROP_COOKIEFILLING);
        boolean bHasPswd = false;
        if (epswd != null) {
            bHasPswd = true;
        } else if (epswd == null && eSharedToken != null) {
            try {
                String transmitter = getPropAsString(PROP_AUTHTRANSMITTER);
                SrvrToken shared = new SrvrToken(eSharedToken, transmitter);
                bHasPswd = shared.hasPassword();
            } catch (Exception e) {
                ALog.e(TAG,
                        "\tShared Token access failed with exception - "
                                + e.getMessage());
            }
        }
        return bHasPswd;
    }

    /*
     * returns the size of the token, in bytes
     */
    public int getTokenSize() {
        // Each property costs its name in two-byte chars plus a two-byte terminator, its value,
        // and a two-byte length prefix. The six-byte header (int size, short version) is added
        // only when there is at least one property. Example: one property "U" with a 10-byte value
        // gives 4 + 10 + 2 + 6 = 22. getToken writes exactly this layout, so the two must change
        // together.
        int size = 0;
        Enumeration<String> e = keys();
        while (e.hasMoreElements()) {
            String pname = e.nextElement();
            size += (pname.length() + 1) * 2;
            TokenProp prop = get(pname);
            size += (prop.getSize() + 2);
        }
        if (size > 0)
            size += 6;
        return size;
    }

    /*
     * Logs the properties of the token, masking the password value.
     */
    public void DumpTokenContents(byte[] rawToken, boolean fromServer) {
        // fromServer only chooses which direction banners frame the listing; rawToken is not read.
        if (fromServer) {
            ALog.v(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            ALog.v(TAG, "BEGIN -- TOKEN DUMP FROM SERVER TO CLIENT");
        } else {
            ALog.v(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
            ALog.v(TAG, "BEGIN -- TOKEN DUMP FROM CLIENT TO SERVER");
        }

        try {
            Enumeration<String> e = keys();
            while (e.hasMoreElements()) {
                String pname = e.nextElement();
                // Names outside the known set are labelled with their raw name, and matching
                // ignores case.
                String propText = "Unknown:" + pname;

                if (pname.equalsIgnoreCase(PROP_AUTHTRANSMITTER)) {
                    propText = "Transmitter";
                } else if (pname.equalsIgnoreCase(PROP_USERACCOUNT)) {
                    propText = "User ID";
                } else if (pname.equalsIgnoreCase(PROP_USERPASSWORD)) {
                    propText = "Password";
                } else if (pname.equalsIgnoreCase(PROP_PWENCRYPTMODE)) {
                    propText = "Encryption mode";
                } else if (pname.equalsIgnoreCase(PROP_USERDOMAIN)) {
                    propText = "Domain";
                } else if (pname.equalsIgnoreCase(PROP_BAKEDTIME)) {
                    propText = "Baked time";
                } else if (pname.equalsIgnoreCase(PROP_EXPIRETIME)) {
                    propText = "Expire time";
                } else if (pname.equalsIgnoreCase(PROP_COOKIETYPE)) {
                    propText = "Cookie type";
                } else if (pname.equalsIgnoreCase(PROP_JARRCVTIME)) {
                    propText = "Jar receive time";
                } else if (pname.equalsIgnoreCase(PROP_COOKIEFILLING)) {
                    propText = "Cookie filling?";
                }

                ALog.v(TAG, "Property: " + propText);
                String value = getPropAsString(pname);

                // The password value is replaced before logging, so its bytes are not written to
                // the log here.
                if (pname.equalsIgnoreCase(PROP_USERPASSWORD)) {
                    value = "***HASHED or ENCRYPTED***";
                }

                if (value != null) {
                    ALog.v(TAG, "Value: " + value);
                } else {
                    ALog.v(TAG, "Value: null");
                }
            }
        } catch (Exception e) {
            // A failure stops the listing, but the closing banner is still logged.
            ALog.e(TAG, "Exception: ", e);
        }

        if (fromServer) {
            ALog.v(TAG, "END -- TOKEN DUMP FROM SERVER TO CLIENT");
            ALog.v(TAG, "<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        } else {
            ALog.v(TAG, "END -- TOKEN DUMP FROM CLIENT TO SERVER");
            ALog.v(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        }
    }

    /*
     * Serializes the token properties and encrypts them with the KST key.
     */
    public byte[] getToken() throws Exception {
        // A token with no properties serializes to null, and getTokenAsEmbedded passes that null
        // on unchanged.
        int size = getTokenSize();
        byte[] token;
        if (size == 0)
            token = null;
        else {
            ByteArrayOutputStream bs = new ByteArrayOutputStream(size);
            LittleEndianOutputStream lein = new LittleEndianOutputStream(bs);
            // The size written here counts the header itself, which decypher relies on when it
            // subtracts 6.
            lein.writeInt(size);
            lein.writeShort(TOKENVERSION);
            size -= 6;
            Enumeration<String> e = keys();
            // The running size ends the loop once the bytes counted by getTokenSize have been
            // written.
            while (e.hasMoreElements() && size > 0) {
                String pname = e.nextElement();
                TokenProp prop = get(pname);
                // The value length is written as a short and read back with readShort, so values
                // must stay under 32768 bytes to round-trip.
                short propsz = (short) prop.getSize();
                size -= ((pname.length() + 1) * 2 + propsz + 2);
                lein.writeShort(propsz);
                prop.writeProp(lein);
                lein.writeChars(pname);
                // A zero char ends the name; decypher reads chars until it meets this terminator.
                lein.writeShort(0);
            }
            token = bs.toByteArray();
            ByteDumper bd = new ByteDumper(32, false, false);
            bd.dump(TAG, token, 0, token.length, "\tgetToken - Before Encrypting :");
            // Prepare KEY
            Encrypt bf = new Blowfish();
            // The same KST key is used by decypher to decrypt, and the array is encrypted in place
            // before being returned.
            KST key = new KST();
            bf.setKey(key);
            // encrypt it and return
            bf.encrypt(token, token.length);
            bd.dump(TAG, token, 0, token.length, "\tgetToken - After Encrypting :");
        }
        return token;
    }

    /*
     * Puts the contents of the token into a byte string and encrypts it
     * additionally with the specified transmitter. Returns the encrypted copy
     * of the cookie filling
     */
    private byte[] getTokenAsEmbedded(String transmitter) throws Exception {
        byte[] etoken = getToken();
        if (etoken != null) {
            // Prepare key with our specified 'transmitter'
            KPB pk = new KPB(transmitter);
            Blowfish bf = new Blowfish();
            bf.setKey(pk);
            bf.encrypt(etoken, etoken.length);
            ByteDumper bd = new ByteDumper(16, true, true);
            bd.dump(TAG, etoken, 0, etoken.length,
                    "\tOur Encrypted Cookie Filling :");
        }
        return etoken;
    }

    private boolean hasReceiptStamp() {
        // True only when L is present as a byte-array property, as it is after decypher, because
        // getProp ignores other stored types.
        byte[] rstamp = getProp(PROP_JARRCVTIME);
        boolean bHasReceiptStamp = false;
        if (rstamp != null) {
            bHasReceiptStamp = true;
        }
        return bHasReceiptStamp;
    }

    /*
     * Decrypts the token bytes with the given key and fills this instance with
     * the extracted properties.
     */
    private void decypher(byte[] token, SecKey tokKey) throws Exception {
        ByteDumper bd = new ByteDumper(32, false, false);
        bd.dump(TAG, token, 0, token.length,
                "\tdecypher - Encrypted Cookie :");
        // Decrypt the cookie filling with the 'tokKey'
        Encrypt bf = new Blowfish();
        bf.setKey(tokKey);
        bf.decrypt(token, token.length);
        bd.dump(TAG, token, 0, token.length,
                "\tdecipher - Decrypted Cookie :");
        ByteArrayInputStream bs = new ByteArrayInputStream(token);
        LittleEndianInputStream lein = new LittleEndianInputStream(bs);
        // Header: a four-byte total size that counts itself and the version, then a two-byte
        // version.
        int size = lein.readInt();
        int version = lein.readShort();
        if (version != TOKENVERSION) {
            ALog.w(TAG,
                    "Invalid token version: " + version);
        }

        // A declared size beyond the buffer is rejected before any property is read. A smaller
        // size simply leaves the trailing bytes unread.
        if (size > token.length)
            throw new TokenError("Size mismatch: extracted size=" + size
                    + " > buffer length=" + token.length);

        ALog.d(TAG, "Cookie Size: " + size);

        size -= 6; // header: size and version
        // Existing properties are dropped, so the instance reflects only this token.
        clear();
        ByteDumper bd1 = new ByteDumper(16, true, true);
        String transmitter = null;
        while (size > 0) {
            // Read in the property value
            int propSz = lein.readShort();
            size -= (propSz + 2);
            byte[] bprop = new byte[propSz];

            lein.readFully(bprop, 0, propSz);

            // Get the property name
            String pname = new String();
            char curChar = lein.readChar();
            size -= 2;
            while (curChar != 0) {
                pname = pname + curChar;
                curChar = lein.readChar();
                size -= 2;
            }
            // An empty name means the layout is off, so parsing stops with TokenError.
            if (pname.length() == 0)
                throw new TokenError("Invalid property types extracted!");
            // Every parsed value is stored as a byte array, whatever type getPropStoreType would
            // give the name.
            addProp(pname, bprop);
            // The transmitter seen here is the key for opening a nested cookie filling after the
            // loop.
            if (pname.equalsIgnoreCase(PROP_AUTHTRANSMITTER)) {
                transmitter = getPropAsString(PROP_AUTHTRANSMITTER);
            }
            ALog.v(TAG,
                    "\tpname,rem size - " + pname + " : " + size);
            // After the dump, a password value is decrypted in place by decryptPassword, whose KPB
            // key comes from Core's transmitter id rather than from the token's T property.
            bd1.dump(TAG, bprop, 0, bprop.length, "prop value :");
            // Needs to be decrypted here for everyone:
            if (pname.equalsIgnoreCase(PROP_USERPASSWORD))
                decryptPassword(bprop); // un-obfuscate password
        }

        byte[] bprop = getProp(PROP_COOKIEFILLING);
        // With both a filling and a transmitter, the bake and expire times come from the nested
        // token; otherwise they come from this token's own B and E properties, or 0 when missing.
        // The filling is copied first because opening it decrypts the array in place.
        if (bprop != null && bprop.length > 0 && transmitter != null) {
            byte[] bTok = new byte[bprop.length];
            System.arraycopy(bprop, 0, bTok, 0, bprop.length);
            SrvrToken shTok = new SrvrToken(bTok, transmitter);
            shTok.hasPassword();
            m_tokSrvrBakeTime = shTok.m_tokSrvrBakeTime;
            m_tokSrvrExpireTime = shTok.m_tokSrvrExpireTime;
        } else {
            bprop = getProp(PROP_BAKEDTIME);
            m_tokSrvrBakeTime = ((bprop != null) ? Helper.byteArrayToLong(
                    bprop, 0) : 0);
            bprop = getProp(PROP_EXPIRETIME);
            m_tokSrvrExpireTime = ((bprop != null) ? Helper.byteArrayToLong(
                    bprop, 0) : 0);
        }
        // The receive time comes from the L property written by timeStampToken, or 0 when absent.
        bprop = getProp(PROP_JARRCVTIME);
        m_tokSrvrRcvTime = ((bprop != null) ? Helper.byteArrayToLong(
                bprop, 0) : 0);
    }

    /**
     * Maps a property name to its value type, defaulting to PROP_BYTE. Matching is case-sensitive,
     * unlike the name checks in DumpTokenContents and decypher.
     */
    private int getPropStoreType(String pname) {

        int nStoreType = PROP_BYTE;
        if (pname.compareTo(PROP_BAKEDTIME) == 0)
            nStoreType = PROP_LONG;
        else if (pname.compareTo(PROP_EXPIRETIME) == 0)
            nStoreType = PROP_LONG;
        else if (pname.compareTo(PROP_JARRCVTIME) == 0)
            nStoreType = PROP_LONG;
        else if (pname.compareTo(PROP_RENEWTIME) == 0)
            nStoreType = PROP_LONG;
        else if (pname.compareTo(PROP_AUTHTRANSMITTER) == 0)
            nStoreType = PROP_STRING;
        else if (pname.compareTo(PROP_USERACCOUNT) == 0)
            nStoreType = PROP_STRING;
        else if (pname.compareTo(PROP_USERDOMAIN) == 0)
            nStoreType = PROP_STRING;
        else if (pname.compareTo(PROP_COOKIETYPE) == 0)
            nStoreType = PROP_INT;
        else if (pname.compareTo(PROP_PWENCRYPTMODE) == 0)
            nStoreType = PROP_INT;

        return nStoreType;
    }

    private void decryptPassword(byte[] dpswd) throws Exception {

        // The key is the transmitter id held by Core, not the token's stored T property.
        xecInfo xec = Core.getXecInfo();
        String trans = xec.getTransId();

        KPB pk = new KPB(trans);
        Blowfish bf = new Blowfish();
        bf.setKey(pk);
        bf.decrypt(dpswd, dpswd.length);
    }

    private byte[] encryptPswd(String pswd) throws Exception {
        byte[] epswd = null;
        // A null password gives null, and no key is built.
        if (pswd != null) {
            String trans = getPropAsString(PROP_AUTHTRANSMITTER);
            KPB pk = new KPB(trans);
            Blowfish bf = new Blowfish();
            // The text becomes two-byte chars padded with zero chars to PSWD_IDLEN, so equal
            // passwords under the same transmitter encrypt to equal bytes, which isSameOwner
            // compares.
            epswd = convertToByteArray(pswd, PSWD_IDLEN);
            bf.setKey(pk);
            bf.encrypt(epswd, epswd.length);
        }
        return epswd;
    }

    public static String encryptPassword(String pass) {
        // AES is initialized on every call before encrypting.
        AES.initialize();
        String encryptedPass = AES.encrypt(pass);
        return encryptedPass;
    }

    public static String encryptPasswordWithKST(Context ctx, String pass) {
        String encryptedPass = null;
        if (pass != null) {
            try {
                KST pk = new KST();
                Blowfish bf = new Blowfish();

                // pad the password to 8 characters for Blowfish
                String password = pass;
                // Example: "abc" becomes "abc" followed by five spaces; passwords of 8 or more
                // characters are left as they are.
                while (password.length() < 8)
                    password += " ";

                // getBytes uses the platform default charset. The result is Base64 without line
                // breaks, or null when pass is null or encryption throws.
                byte[] epswd = password.getBytes();
                bf.setKey(pk);
                bf.encrypt(epswd, epswd.length);
                encryptedPass = Base64.encodeToString(epswd, Base64.NO_WRAP);
            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());
            }
        }
        return encryptedPass;
    }

    public static String decryptPassword(Context ctx, String encryptedPass) {
        String decryptedPass = null;
        if (encryptedPass != null) {
            try {
                // Values that AES recognizes as its own go to AES. Anything else is taken as
                // Base64 Blowfish data under a KPB key from the server_password_key_pref string
                // resource.
                if (AES.isAESEncrypted(encryptedPass)) {
                    AES.initialize();
                    decryptedPass = AES.decrypt(encryptedPass);
                } else {
                    KPB pk = new KPB(ctx
                            .getString(R.string.server_password_key_pref));
                    Blowfish bf = new Blowfish();
                    // Trimming strips the space padding, so a password with real leading or
                    // trailing spaces loses them as well.
                    byte[] epswd = Base64.decode(encryptedPass, Base64.NO_WRAP);
                    bf.setKey(pk);
                    bf.decrypt(epswd, epswd.length);
                    // Trim leading and trailing whitespaces
                    decryptedPass = new String(epswd).trim();
                }
            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());
            }
        }
        return decryptedPass;
    }

    /**
     * Reverses encryptPasswordWithKST: Base64 decode, Blowfish with KST, then trim, which removes
     * the space padding along with any real leading or trailing spaces. Returns null on null input
     * or any exception.
     */
    public static String decryptPasswordWithKST(Context ctx,
            String encryptedPass) {
        String decryptedPass = null;
        if (encryptedPass != null) {
            try {
                KST pk = new KST();
                Blowfish bf = new Blowfish();
                byte[] epswd = Base64.decode(encryptedPass, Base64.NO_WRAP);
                bf.setKey(pk);
                bf.decrypt(epswd, epswd.length);
                // Parse the decrypted password. Trim leading and
                // trailing whitespaces
                decryptedPass = new String(epswd).trim();
            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());
            }
        }
        return decryptedPass;
    }

    /**
     * Maps a signed byte into 0..255; for example, -1 becomes 255 and 127 stays 127.
     */
    private static long byteToULong(byte b) {
        return (b < 0 ? b + 256 : b);
    }

    /**
     * Keeps every nonzero byte as one char and drops the zeros, so two-byte text whose chars are
     * below 256 reads back; for example, bytes 'A',0,'B',0 give "AB".
     */
    private static String convertUnicodeByteArrToString(byte[] b) {
        char[] buffer = new char[b.length];
        int len = b.length;
        int count = 0;
        for (int i = 0; i < len; i++) {
            if (b[i] != 0) {
                buffer[count] = (char) b[i];
                count++;
            }
        }

        String temp = new String();
        return String.copyValueOf(buffer, 0, count);
    }

    /**
     * Writes each char with writeChar and pads with zero chars up to len, keeping text longer than
     * len whole. Example: "ab" with len 30 gives 60 bytes, the first four holding the two chars.
     * Any exception gives null.
     */
    static byte[] convertToByteArray(String s, int len) {
        byte[] b = null;

        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream(len);
            LittleEndianOutputStream lo = new LittleEndianOutputStream(bo);

            int i;
            // Build the byte array which represents the contents of s
            for (i = 0; i < s.length(); i++) {
                lo.writeChar(s.charAt(i));
            }
            // Pad with zeroes out to specified count
            for (; i < len; i++)
                lo.writeChar(0);
            bo.close();
            b = bo.toByteArray();
        } catch (Exception e) {
        }
        return b;
    }
}
