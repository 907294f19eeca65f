/*
 * Builds the client's connect request and writes it to a DataOutput; importObject reads nothing,
 * so the class only sends. exportObject first collects device, user, directory, policy and
 * configuration values into a separate little-endian typed-string block, where each entry is a
 * one-byte tag followed by a string. It then gathers the auth token, the client GUID and optional
 * encrypted user prompts. Output order is: the CntPkt control header carrying the block's length,
 * then fixed request fields, then the typed-string bytes, then up to three length-prefixed tagged
 * blobs. Along the way it reads ClientProperties and Core session state and changes some of it: it
 * clears the remediation cause, sets SentUserPrompts and registers session objects.
 */
package com.jalmelio.client.samsung2client.records;

import android.content.Context;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.core.storage.AuthTokenST;
import com.jalmelio.client.samsung2client.core.storage.CprsST;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.nitrodesk.MDMUtils;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.samsung.SamsungExchangeAccountPolicy;
import com.jalmelio.client.samsung2client.security.Blowfish;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ByteDumper;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.SystemUtils;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.transport.TransportByteArrayOutputStream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class HelloPkt extends RWExportable
{
   public final int CBCLIENT_CNTREQ = 0x20;
   /**
    * Each flag below is a distinct single bit, so ORing any of them into cntreqFlags never
    * collides with another.
    */
   public final int XA_CLIENT_CNTREQ_COMPRESSION_LZW = 0x0001;
   public final int XA_CLIENT_CNTREQ_NOLONGFILENAMES = 0x0002;
   public final int XA_CLIENT_CNTREQ_COMPRESSION_OLD = 0x0004;  
   public final int XA_CLIENT_CNTREQ_COMPRESSION = 0x0008;
   public final int XA_CLIENT_CNTREQ_CHANNEL_VIEWER = 0x0010;
   public final int XA_CLIENT_CNTREQ_PRECOMPRESSION = 0x0020;
   public final int XA_CLIENT_CNTREQ_USING_SSL = 0x0040;
   public final int XA_CLIENT_CNTREQ_ENCRYPTION = 0x0100;
   public final int XA_CLIENT_CNTREQ_CHANNEL_NAME = 0x0200;
   public final int XA_CLIENT_CNTREQ_CLIENT_API = 0x0400;
   public final int XA_CLIENT_CNTREQ_AUTHENTICATE = 0x0800;
   public final int XA_CLIENT_CNTREQ_QUICK_CONNECT = 0x1000;
   public final int XA_CLIENT_CNTREQ_FILEDIFF = 0x2000;
   public final int XA_CLIENT_CNTREQ_WIN32_PROXY = 0x4000;
   public final int XA_CLIENT_CNTREQ_NO_ESD_CHECK = 0x8000;
   public final int XA_CLIENT_CNTREQ_CATEGORY = 0x10000;
   public final int XA_CLIENT_CNTREQ_TEM = 0x4000000;
   public final int XA_CLIENT_CNTREQ_EXPANDED_STRUCT = 0x10000000;
   /**
    * Category codes are plain values, not bits; the category byte written later is the literal 10,
    * which equals XA_CLIENT_CATEGORY_ANDROID.
    */
   public final int XA_CLIENT_CATEGORY_JAVA = 0x04;
   public final int XA_CLIENT_CATEGORY_ANDROID = 0x0A;
   
   private static final String TAG = "Session";

   //// members
   @Override
   public void importObject(DataInput oDI)
         throws IOException
   {
      // nothing is read from the stream
   }

   /**
    * Reused across calls; exportObject overwrites its flags, lengths, offsets and tick count
    * before each write.
    */
   private CntPkt cntpkt = new CntPkt();
   
   // CNTREQ members
   private int m_rfdw;
   private short m_cSessionTimeout;
   private short m_cbPacket;
   private short m_cWindow;
   private byte m_ClientType;
   private byte m_ClientCategory;

   public HelloPkt()
   {
   }


   @Override
   public void exportObject(DataOutput oDO)
   throws IOException
{

    // The typed strings are buffered here first because their total length has to be in the
    // control header, which must reach oDO before the strings do.
    TransportByteArrayOutputStream tos = new TransportByteArrayOutputStream();
    // get access to the embedded output stream
    
    LittleEndianOutputStream los = new LittleEndianOutputStream(tos);
    
    // all typed strings go to the embedded stream

    Context context = Jalmelio.getAppContext();
    // Must run before any of the ClientProperties reads below.
    ClientProperties.Initialize(context);
    
    StringBuilder sbTmp = new StringBuilder();

    xecInfo xec = Core.getXecInfo();

    // Set the OS version
    los.writeByte(12);
    String sTmp = SystemUtils.getSystemOSVersion();
    // Each entry is a tag byte followed by the string passed with its own length; a null string
    // from any getter would throw at length().
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // Set the OS type
    los.writeByte(4);
    sTmp = SystemUtils.getSystemOS();
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // CPU architecture
    los.writeByte(20);
    sTmp = SystemUtils.getSystemArchitecture();
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // user name
    los.writeByte(1);
    sTmp = xec.getUserName();
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // node name
    los.writeByte(2);
    
    // Kept in its own builder because the same host name is sent again under tag 13 when
    // pushHostAsDomain is set.
    StringBuilder sbHostName = new StringBuilder();
    xec.getHostName(sbHostName);
    sTmp = sbHostName.toString();
    
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // TEMP DIRECTORY
    los.writeByte(7);
    sTmp = Core.getTempDir();
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // GUID (optional)
    ClientProperties.get("makekitGUID", sbTmp, "");
    String makekitGUID = sbTmp.toString();

    // ACTIVATION CODE (optional)
    String makekitActCode = "";

    // if we have a valid GUID value, send it together with the
    // activation code
    if (makekitGUID != null && makekitGUID.length() != 0 && !makekitGUID.equals("{00000000-0000-0000-0000-000000000000}"))
    {
        // Reached only for a non-null, non-empty GUID other than the all-zero literal; the
        // activation code is appended with no separator, so GUID G and code C go out as the single
        // string GC.
        los.writeByte(40);

        ClientProperties.get("makekitCode", sbTmp, "");
        makekitActCode = sbTmp.toString();

        sTmp = makekitGUID + makekitActCode;
        exportStringBytesWithNull(los, sTmp, sTmp.length());
    }

    // PROGRAM DIRECTORY
    los.writeByte(14);
    sTmp = Core.getInstallDir();
    exportStringBytesWithNull(los, sTmp, sTmp.length());

    // Tags 8, 9, 5 and 6 all carry the same install directory string.
    if (Core.useWinTypeStrings())// send Windows-type directory strings
    {
        // all of them carry the install directory
        los.writeByte(8);
        sTmp = Core.getInstallDir();
        exportStringBytesWithNull(los, sTmp, sTmp.length());

        los.writeByte(9);
        exportStringBytesWithNull(los, sTmp, sTmp.length());

        los.writeByte(5);
        exportStringBytesWithNull(los, sTmp, sTmp.length());

        los.writeByte(6);
        exportStringBytesWithNull(los, sTmp, sTmp.length());
    }

    if (Core.pushHostAsDomain())
    {
        sTmp = sbHostName.toString();
        los.writeByte(13);
        exportStringBytesWithNull(los, sTmp, sTmp.length());
    }

    // "1" is the value for both admin-state tags, and tag 45 can only appear when tag 39 does.
    sTmp = "1";
    if (Core.isAdminActive())
    {
        los.writeByte(39);
        exportStringBytesWithNull(los, sTmp, sTmp.length());

        if (Core.isPasswordSufficient())
        {
            los.writeByte(45);
            exportStringBytesWithNull(los, sTmp, sTmp.length());
        }
    }
    
    //verifies if a encryption key was defined in client properties

    sTmp = ClientProperties.getEncrypted("EncryptionKey", null);
    
    // Tag 53 is written only when no key or an empty key is stored; when a key exists nothing is
    // written for it.
    if (sTmp == null || sTmp.equals(""))
    {
        // no encryption key defined
        los.writeByte(53);
        // The explicit length 5 is the length of "false".
        exportStringBytesWithNull(los,"false", 5);
    }
    
    //Sentinel Checks

    sTmp = ClientProperties.get("Remediation_Cause", "");
    // Any non-empty cause is sent on every hello; only "InCompliance" is cleared after it is
    // written, so the next hello omits it.
    if (sTmp.length() > 0) {
      los.writeByte(48);
      exportStringBytesWithNull(los, sTmp, sTmp.length());

      // clear the cause once the device is in compliance
      if (sTmp.equalsIgnoreCase("InCompliance")) {
        ClientProperties.set("Remediation_Cause", "");
      }
    }

    //ActiveSync ID
    
    //ONLY if this client is not managed by Nitrodesk (and Nitrodesk was not wiped
    //via remediation) is the ActiveSync ID of the Exchange account policy sent
    if (!NitrodeskConfiguration.isConfigured() && !ClientProperties.get("Wiped_Nitro_Via_Remediation", false))
    {
       // On this path tag 37 appears only if the policy manager and the Exchange policy are both
       // supported and the device id is non-null; otherwise no tag 37 is sent.
       SamsungDevicePolicyManager SDPM = new SamsungDevicePolicyManager();
       if (SDPM.isSupported())
       {
          SamsungExchangeAccountPolicy SEAP = SDPM.getExchangeAccountPolicy();
          if (SEAP.isSupported())
          {
             String ActiveSyncID = SEAP.getDeviceId();
             if (ActiveSyncID != null)
             {
                los.writeByte(37);
                exportStringBytesWithNull(los, ActiveSyncID, ActiveSyncID.length());
             }
          }
       }
    }
    else
    {
       //otherwise use the safe GUID
       sTmp = MDMUtils.getSafeGUID().toUpperCase();
       // This path always sends tag 37, using the safe GUID in upper case.
       los.writeByte(37);
       exportStringBytesWithNull(los, sTmp, sTmp.length());
    }

    //Username that created Exchange account
  
    sTmp = ClientProperties.get(context.getString(R.string.exchange_user_name_pref), context.getString(R.string.default_exchange_user_name));
    // When the marker is found, the last eight characters (the marker's length) are cut off and
    // the rest is decrypted before sending.
    if (sTmp.lastIndexOf("(MASKED)") != -1)
    {
       sTmp = SrvrToken.decryptPasswordWithKST(Jalmelio.getAppContext(), sTmp.substring(0,sTmp.length() - "(MASKED)".length()));
    }
    // Skipped when the stored or decrypted name is empty.
    if (sTmp.length() > 0)
    {
       los.writeByte(38);
       exportStringBytesWithNull(los, sTmp, sTmp.length());
    }

    //Channel Name
    int cntpktFlags = 3;
    /**
    * Save any declared channel names in the channel section of the
    * typed string buffer.
    */
    if ( xec.getChannelID( 0 ) == 0 ) {                
        // The channel name is sent only when the channel ID at index 0 is 0 and a name exists.
        sTmp = xec.ChannelName();
        if (sTmp != null )
        {
            los.writeByte(16);
            exportStringBytesWithNull(los, sTmp, sTmp.length());
            ALog.d(TAG, "\tHelloPkt XA_STRPKT_CHANNEL: " +  sTmp);
        }
    }

    //------------------------ device groups. -------------------------------------------------------------------------------------------------------------------------------
    ClientProperties.get("deviceGroups", sbTmp, "");
    // Device groups, tenant id and registered user follow the same pattern: the tag is written
    // only for a non-empty value, but the debug log line is written either way.
    sTmp = sbTmp.toString();
    if (sTmp.length() > 0)
    {
       los.writeByte(28);
       exportStringBytesWithNull(los,sTmp,sTmp.length());
    }
    ALog.d(TAG, "\tHelloPkt deviceGroups : " +  sTmp);
    //------------------------ tenant_id. -----------------------------------------------------------------------------------------------------------------------------------
    ClientProperties.get(context.getString(R.string.tenant_id_pref), sbTmp, "");
    sTmp = sbTmp.toString();
    if (sTmp.length() > 0)
    {
       los.writeByte(44);
       exportStringBytesWithNull(los,sTmp,sTmp.length());
    }
    ALog.d(TAG, "\tHelloPkt " + context.getString(R.string.tenant_id_pref) + " : " +  sTmp);
    //------------------------ "Registered User" field -----------------------------------------------------------------------------------------------------------------------
    ClientProperties.get(context.getString(R.string.registered_user_pref), sbTmp, "");
    sTmp = sbTmp.toString();
    if (sTmp.length() > 0)
    {
       los.writeByte(46);
       exportStringBytesWithNull(los,sTmp,sTmp.length());
    }
    ALog.d(TAG, "\tHelloPkt " + context.getString(R.string.registered_user_pref) + " : " +  sTmp);
    //-------------------------------------------------------------------------------------------------------------------------------------------

    // updating the cnt pkt info
    int slen = tos.size();
    // get the output stream memory for the Typed String
    byte[] b = tos.getInternalBuffer();

    // DEBUG: dump the CONNECT TYPED STRING block content
    new ByteDumper(16, true, true).dump(TAG, b, 0, slen, "\tHelloPkt: TypedString Dump:");

    // get the Authentication token and GUID values.
    AuthTokenST auth;
    
    String an = xec.getAuthName();
    ALog.d(TAG, "\tauth name=" + an);

    // With authentication requested, the token object is looked up by the auth name; otherwise the
    // default token object is fetched and registered in the session. getToken and
    // getPlatformRevision are read from it later.
    if( xec.isAuthenticationRequested() ) {
        auth = (AuthTokenST) Core.getSessionObject( an, 2);        
    }
    else
    {
       auth = (AuthTokenST) Core.getSessionObject("ALLTRANS:DEFAULT", 2);
       Core.addSessionObject(auth);
    }
    
    // The token is sent as a tagged blob at the end, but only if it is non-null and non-empty.
    byte[] bauth = auth.getToken();
    byte[] bguid = null;
    
    // get the client's GUID...
    if (Core.getClientGUID(sbTmp))
    {
        // get the GUID string
        sTmp = sbTmp.toString();
        
        // Guid length must be greater than 0.
        if (sTmp.length() > 0)
        {
            // convert the string to a binary GUID 
            bguid = SystemUtils.stringToGUID(sTmp);
        }    
    }
    byte[] buserPrompts = null;
    boolean needUserPrompts = ClientProperties.get("NeedUserPrompts", false);
    int userPromptCount = ClientProperties.get("userPromptCount", 0);
    // Prompts are sent only when NeedUserPrompts is true and the count is positive; otherwise
    // buserPrompts stays null and no prompt blob is written.
    if (userPromptCount > 0 && needUserPrompts)
    {
    	String fullData = "";
    	for (int i = 0; i < userPromptCount; i++) {
    		String promptKey = String.format(context.getString(R.string.user_prompt_key), i);
    		String promptVal = String.format(context.getString(R.string.user_prompt_val), i);
    		promptKey = ClientProperties.get(promptKey, "");
    		promptVal = ClientProperties.get(promptVal, "");
    		// Each pair is key, CR, value, LF; with a count of 2 the plaintext is
    		// "k0\rv0\nk1\rv1\n", where each key and value is read from ClientProperties under
    		// names built from the resource format strings.
    		fullData += promptKey + '\r' + promptVal + '\n';
    	}
    	try
		{
			// The bytes are encrypted in place by Blowfish keyed with KST. SentUserPrompts is set
			// only after encrypt returns; an exception is just logged, and the packet is still
			// built.
			Blowfish bf = new Blowfish();
			KST pk = new KST();
			bf.setKey(pk);
			buserPrompts = fullData.getBytes();
			bf.encrypt(buserPrompts, buserPrompts.length);
			ClientProperties.set("SentUserPrompts", true);
		}
		catch (Exception e)
		{
			ALog.e("Session", "Exception: " + e.getMessage());
		}
    }
    
    ALog.d(TAG, "\tHelloPkt NeedUserPrompts : " +  needUserPrompts);
    ALog.d(TAG, "\tHelloPkt SentUserPrompts : " +  ClientProperties.get("SentUserPrompts", true));
    ALog.d(TAG, "\tHelloPkt userPromptCount : " +  userPromptCount);
    
    // Determine if an encryption category is present.
    if( ( bguid != null && bguid.length > 0) 
              || xec.isAuthenticationRequested() )
    {
        // Starting from 3, a non-empty GUID or a requested authentication makes the header flags
        // 0x103.
        cntpktFlags |= 0x100;
    }

    // fill in part of the control packet
    // tick count
    int tickcount = 2000;
    
    // typed string constant offset
    short tsoffset = 80;  

    // The TEM timestamp is written near the end of the fixed fields; insertTem decides whether the
    // TEM request bit is set.
    int TEMTimestamp = TemSettings.timestamp(context);
    boolean fInsertTEM = TemSettings.insertTem(context);

    cntpkt.setFlags(cntpktFlags);
    // slen counts only the bytes written to tos; the internal buffer can be longer, so only its
    // first slen bytes are ever sent. The short cast wraps for blocks over 32767 bytes.
    cntpkt.setTypedStringLen((short) slen);
    cntpkt.setTypedStringOffset(tsoffset);
    // No separate encryption section is described, so its length and offset are zero.
    cntpkt.setEncryptionLen((short) 0);
    cntpkt.setEncryptionOffset((short) 0);
    cntpkt.setTickCount(tickcount);

    // The header must go out first, ahead of all request fields and the typed strings.
    cntpkt.exportObject(oDO);
    
    // let's build the CPRS object...
    CprsST cprs = (CprsST) Core.getSessionObject(xec.getCprsName(), 1);
   
    // The base value is 0x10010200; SSL adds 0x40 and TEM adds 0x4000000, so with both set the
    // word is 0x14010240.
    int cntreqFlags = XA_CLIENT_CNTREQ_EXPANDED_STRUCT | XA_CLIENT_CNTREQ_CATEGORY | XA_CLIENT_CNTREQ_CHANNEL_NAME;
    
    if ( xec.getSecure() )
       cntreqFlags |= XA_CLIENT_CNTREQ_USING_SSL;
    if ( fInsertTEM )
       cntreqFlags |= XA_CLIENT_CNTREQ_TEM;

    oDO.writeInt(cntreqFlags);

    oDO.writeByte(0);
    // The second byte, 10, is the Android category value.
    oDO.writeByte(10);
    
    String sDefListingRev = "0";

    StringBuilder sbListingRev = new StringBuilder();
    ClientProperties.get("channel_listing_rev", sbListingRev , sDefListingRev );
    
    // A non-numeric stored revision makes parseShort throw NumberFormatException, which escapes
    // this method even though it is not an IOException.
    oDO.writeShort(Short.parseShort(sbListingRev.toString()));

    oDO.writeInt(Core.getFullVersion());

    oDO.writeInt(-1);

    // reserved
    oDO.writeShort(0x4000);
    oDO.writeShort(0x4);

    // ?
    oDO.writeShort(0x78);
    // The platform revision comes from the auth token unless the override is active, in which case
    // 0 is written.
    if (!Core.getPlatformRevisionOverride())
    {
        // PLATFORM revision
        int t = auth.getPlatformRevision();
        oDO.writeShort(t);
    }
    else
    {
        oDO.writeShort(0);
    }
    // The first of two channel ID fields: the current one here, the original one further down.
    oDO.writeInt(xec.getChannelID( 0 ));

    // Add this to the global list, this is the active CPRS object
    Core.addSessionObject(cprs);
    SessionLog.DebugMsg(new StringBuilder().append("-- [sid: ").append(cprs.getSrvrSessId()).append("]").toString());

    // Inverting 2000 gives -2001 (0xFFFFF82F), which is XORed with the password; a password of 0
    // is therefore sent as 0xFFFFF82F.
    int i = (int) xec.getPassword();
    tickcount^=0xFFFFFFFF;
    i^=tickcount;
       
    // xor-mask of the inverted tick count and the password
    oDO.writeInt(i); // 4

    // Client Auth. signature length
    oDO.writeShort(64); 
    
    // padding
    byte[] pad = new byte[2];
    oDO.write(pad); 
    
    // Written right after the two padding bytes that follow the 64 signature length.
    oDO.writeInt(xec.getOriginalChannelID(0)); 
    
    // Always exactly 9 bytes; together with the next 3 padding bytes this fills 12.
    writeTransmitterId(xec.getOriginalTransmitterID(0), oDO);
    
    // padding 
    pad = new byte[3];
    oDO.write(pad);
    
    // The fixed fields from the request flags through the final 8 padding bytes total 64 bytes, so
    // changing any of them shifts the typed strings relative to the constant offset of 80.
    oDO.writeInt(TEMTimestamp);
    
    pad = new byte[8];
    oDO.write(pad);

    // write out the typed string buffer...
    oDO.write(b, 0, slen);

    // ONLY add the guid if it is non-empty.
    if (bguid != null && bguid.length > 0 )
    {
        // The length counts its own int and the tag int, so a 16-byte GUID gets a length of 24.
        oDO.writeInt( bguid.length + 8 );
        oDO.writeInt( 4475203 );
        
        oDO.write(bguid, 0, bguid.length);
    }
    
    if ( buserPrompts != null && buserPrompts.length > 0 )
    {
    	// Same layout as the GUID blob: length including 8, tag int, then the encrypted bytes.
    	oDO.writeInt( buserPrompts.length + 8 );
        oDO.writeInt( 5591890 );
        
        oDO.write(buserPrompts, 0, buserPrompts.length);
    }
    
    // ONLY if there are bytes in bauth should we add it to the dataoutput buffer
    if ( bauth != null && bauth.length > 0 )
    {
        oDO.writeInt( bauth.length + 8 );
        // The token blob is always last, and it is logged only when actually written.
        oDO.writeInt( 5851971 );
        
        // write out the auth blob
        oDO.write(bauth, 0, bauth.length);
        SessionLog.DebugMsg(StringRes.load("UI_DBG_SENDTOKEN") + " [" + bauth.length + "]");
    }
}

   /**
    * Writes s as a fixed 9-byte field, using the low 8 bits of each char, cutting off anything
    * past 9 characters and padding with zeros; "ABC" becomes A, B, C and six zero bytes. A null s
    * throws.
    */
   private void writeTransmitterId(String s, final DataOutput oDO)throws IOException
   {
      for ( int i = 0; i < 9; i++ )
      {
         if ( i < s.length() )
            oDO.writeByte(s.charAt(i));
         else
            oDO.writeByte(0);
      }
   }
}
