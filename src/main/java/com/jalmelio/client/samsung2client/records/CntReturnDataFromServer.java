/*
 * Parses the server's reply to a connect request. importObject reads a CntPkt header, then uses
 * its flags to read either the accepted-connection fields or the refusal fields. Both paths end in
 * processTrailingData, which walks typed strings and then size-prefixed elements while counting
 * down m_datalen. An accepted reply keeps packet, window and timeout sizes for the getters and
 * hands a session id to the CprsST session object; a refusal maps reason and sub-reason codes to a
 * session status and a fatal message. setDataLength must be called before importObject, because
 * every step subtracts the bytes it consumed from that count.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.storage.AuthTokenST;
import com.jalmelio.client.samsung2client.core.storage.CprsST;
import com.jalmelio.client.samsung2client.core.xecInfo;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.SystemUtils;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CntReturnDataFromServer extends RWExportable {

	private static final String TAG = "Session";
	
	//- Connect Refuse/Archive Refuse reason and sub-reason codes
	private static final byte XA_CNTREFUSE_NOT_APPROVED = 18;
	private static final byte XA_CNTREFUSE_NOT_APPROVED_CLIENT = 0;
	private static final byte XA_CNTREFUSE_NOT_APPROVED_CODE = 1;
	
	
	//- Session status codes
	private static final byte XS_SESS_REFUSED                     = 5;
	private static final byte XS_SESS_SERVER_DOWN                 = 9;
	private static final byte XS_SESS_SERVER_SUSPENDED            = 10;
	private static final byte XS_SESS_VERSION                     = 15;
	private static final byte XS_SESS_CHANNEL_NOTPUBLISHED        = 16;
	private static final byte XS_SESS_CHANNEL_NOTREADY            = 17;
	private static final byte XS_SESS_CHANNEL_UNKNOWN             = 18;
	private static final byte XS_SESS_CHANNEL_ERROR               = 19;
	private static final byte XS_SESS_CHANNEL_ENCRYPTED           = 20;
	private static final byte XS_SESS_CHANNEL_NOTENCRYPTED        = 21;
	private static final byte XS_SESS_CRYPT_ERROR                 = 22;
	private static final byte XS_SESS_SECURITY                    = 23;
	private static final byte XS_SESS_LICENSE                     = 25;
	private static final byte XS_SESS_AUTHENTICATION_REQD         = 26;
	private static final byte XS_SESS_UNAUTHENTICATED_USER        = 27;
	private static final byte XS_SESS_USER_AUTH_ERROR             = 28;
	private static final byte XS_SESS_USER_NOT_ASSIGNED           = 29;
	private static final byte XS_SESS_USER_ASN_ERROR              = 30;
	private static final byte XS_SESS_NO_VALID_WORKOBJS           = 33;
	private static final byte XS_SESS_INVALID_XECFILE             = 34;
	private static final byte XS_SESS_NOT_APPROVED                = 36;
	private static final byte XS_SESS_NOT_APPROVED_PKG_CODE       = 37;
	
	//- OK flags
	private boolean m_bCntOK = false;

	private int m_cr_fdw;			// flags
	private byte m_cr_reason;		// Reason code...
	private byte m_cr_sub_reason;	// ...and sub-reason (if any)
	private int m_cr_inet_addr;		// network address (optional data)
	/**
	 * Set by setDataLength and reduced as the header, the fixed fields and each trailing item are
	 * consumed; both trailing loops stop once it reaches zero or below.
	 */
	private int m_datalen;			// length of data remaining after record header
	
	private CntPkt m_cntPkt = new CntPkt();	// current packet record. cntPkt.flags determines how to parse the rest
	
	// default connection reply data
	private int m_ok_fdw;
	private short m_ok_cbpacket;
	private short m_ok_window;
	private short m_ok_timeout;
	/**
	 * Filled only by the default branch of the typed-string loop, so it stays null when no such
	 * string arrives; processConnectOkay then passes it to setSrvrSessId.
	 */
	private String m_ok_connid;		// connection, i.e. session id
	private int m_ok_senum;			// server enumeration
	private int m_ok_version;
	
	private int XA_SERVER_CNTREFUSE_ALTERNATE = 1;
	private int XA_SERVER_CNTREFUSE_SUBREASON = 2;
	
	//- Connect refuse reasons and their sub-reasons
	private final byte XA_CNTREFUSE_SERVER_DOWN = 1;
	private final byte XA_CNTREFUSE_SERVER_DISABLED = 2;
	private final byte XA_CNTREFUSE_OBJECT_DISABLED = 3;
	private final byte XA_CNTREFUSE_OBJECT_UNKNOWN = 4;
	private final byte XA_CNTREFUSE_VERSION = 5;
	private final byte XA_CNTREFUSE_CHANNEL_NOTPUBLISHED = 6;
	private final byte XA_CNTREFUSE_CHANNEL_NOTREADY = 7;
	private final byte XA_CNTREFUSE_CHANNEL_UNKNOWN = 8;
	private final byte XA_CNTREFUSE_CHANNEL_ERROR = 9;
	private final byte XA_CNTREFUSE_CHANNEL_ENCRYPTED = 10;
	private final byte XA_CNTREFUSE_CHANNEL_NOTENCRYPTED = 11;
	private final byte XA_CNTREFUSE_CRYPT_ERROR = 12;
	private final byte XA_CNTREFUSE_SECURITY = 13;
	private final byte XA_CNTREFUSE_SECURITY_PASSWORD = 0;
	private final byte XA_CNTREFUSE_SECURITY_DOMAIN = 1;
	private final byte XA_CNTREFUSE_SECURITY_HIDDEN = 2;
	private final byte XA_CNTREFUSE_LICENSE = 14;
	private final byte XA_CNTREFUSE_LICENSE_EXCEEDED = 0;
	private final byte XA_CNTREFUSE_USERAUTH = 15;
	private final byte XA_CNTREFUSE_USERAUTH_REQUIRED = 0;
	private final byte XA_CNTREFUSE_USERAUTH_FAILED = 1;
	private final byte XA_CNTREFUSE_USERAUTH_ERROR = 2;
	private final byte XA_CNTREFUSE_USERASN = 16;
	private final byte XA_CNTREFUSE_USERASN_FAILED = 0;
	private final byte XA_CNTREFUSE_USERASN_ERROR = 1;
	private final byte XA_CNTREFUSE_NO_VALID_WORKOBJS = 17;
	
	public CntReturnDataFromServer()
	{		
	}

	@Override
	public void exportObject(DataOutput out)  throws IOException{

	}

	/**
	 * Refusal is tested first, so a header carrying both 0x20 and 0x10 is handled as a refusal;
	 * with neither bit set nothing past the header is read and m_bCntOK keeps its previous value.
	 */
	@Override
	public void importObject(DataInput in)  throws IOException
	{
		// read the cntPkt and adjust datalen
		m_cntPkt.importObject(in);
		int cntflag = m_cntPkt.getFlags();
		// The 16 bytes taken by the CntPkt header come off the remaining count, e.g. a
		// setDataLength of 100 leaves 84 here.
		m_datalen = m_datalen - 16;

		// process trailing data if present
		if ((cntflag & 0x20) > 0) // connection refused
		{
			processConnectRefusal(in);
			m_bCntOK = false;
		} else
		if ((cntflag & 0x10) > 0) // connection accepted
		{
			processConnectOkay(in);
			m_bCntOK = true;
		}
	}
	
	public boolean getCntOK()
	{
		return m_bCntOK;
	}
	
	public int getPacketSize()
	{
		return m_ok_cbpacket;
	}
	
	public int getWindowSize()
	{
		return m_ok_window;
	}
	
	public int getSessTimeout()
	{
		return m_ok_timeout;
	}
	
	/**
	 * Must be called with the record's total length before importObject, because all length
	 * bookkeeping counts down from this value.
	 */
	public void setDataLength(int dataLen )
	{
		m_datalen = dataLen;
	}

	
	//removing makekitGUID to allow future MakeKit saving
	void RemoveMakekitGUID() {
		// Writes the placeholder GUID into the makekitGUID property only when the stored value
		// differs, so repeated calls leave an already reset property alone; an absent property is
		// read with an empty default and is therefore overwritten.
		StringBuilder sbTmp = new StringBuilder();
		ClientProperties.get("makekitGUID", sbTmp, "");
		String makekitGUID = sbTmp.toString();
		if (makekitGUID != null && !makekitGUID.equals("{00000000-0000-0000-0000-000000000000}")) {
			ClientProperties.set("makekitGUID", "{00000000-0000-0000-0000-000000000000}");
		}
	}
	
	/**
	 * lencur is the stream's available() count taken before the caller read its fixed fields, so
	 * the first statement charges those bytes to m_datalen: 28 on the accepted path and 16 on the
	 * refusal path. Two sections follow: typed strings bounded by both getTypedStringLen and
	 * m_datalen, then size-prefixed elements until m_datalen is used up.
	 */
	void processTrailingData(DataInput in, LittleEndianInputStream lein, int lencur) throws IOException {
		m_datalen = m_datalen - (lencur - lein.available());
		lencur = lein.available();

		// process a group of type-prefixed strings (i.e. connection data)
		int size = m_cntPkt.getTypedStringLen();
		
		// tracking variables for device group assignment
		// default the values to false so if no data is received we clear the saved properties
		boolean bDeviceGroupAssnFailed = false;
		boolean bTenantAssnFailed = false;
		boolean bRegisteredUserAssnFailed = false;
		
		xecInfo xec = Core.getXecInfo();
		while (size > 0 && m_datalen > 0) {
			// Each item is a type byte followed by a string read by importStringBytes; the bytes
			// it used, measured through available(), are charged to both size and m_datalen after
			// the switch.
			byte bType = in.readByte();
			
			String ts;
			switch (bType) {
			case 3:
				ts = RWExportable.importStringBytes(in, -1);
				SessionLog.DebugMsg(StringRes.load("UI_DBG_SERVER") + "=" + ts);
				break;
			case 16:
				ts = RWExportable.importStringBytes(in, -1);
				SessionLog.DebugMsg(StringRes.load("UI_DBG_CHANNEL") + "=" + ts);
				break;
			case 17:
				ts = RWExportable.importStringBytes(in, -1);
				SessionLog.DebugMsg(StringRes.load("UI_DBG_TRANSMITTER") + "=" + ts);
				break;
			case 15: // transmitter id
				ts = RWExportable.importStringBytes(in, -1);
				// Kept both on the in-memory xecInfo and, encrypted, in ClientProperties.
				xec.setTransId(ts);
				ClientProperties.setEncrypted("TransmitterID", ts);
				break;
			case 29: // last session GUID
				ts = RWExportable.importStringBytes(in, -1);
				xec.setLastSessionGUID(ts);
				ClientProperties.setEncrypted("LastSessionGUID", ts);
				break;
			case 52: // encryption key
				ts = RWExportable.importStringBytes(in, -1);
				ClientProperties.setEncrypted("EncryptionKey", ts);
				break;
			case 28:
				ts = RWExportable.importStringBytes(in, -1);
				// Receiving this type makes the clearing step after the loop skip the deviceGroups
				// property; the string itself is only logged, and types 44 and 46 below work the
				// same way for their properties.
				bDeviceGroupAssnFailed = true;
				SessionLog.DebugMsg(StringRes.load("UI_DBG_DEVICE_GROUPS") + "=" + ts);
				break;
			case 44:
				ts = RWExportable.importStringBytes(in, -1);
				bTenantAssnFailed = true;
				SessionLog.DebugMsg(StringRes.load("UI_DBG_TENANT_ID") + "=" + ts);
				break;
			case 46:
				ts = RWExportable.importStringBytes(in, -1);
				bRegisteredUserAssnFailed = true;
				SessionLog.DebugMsg(StringRes.load("UI_DBG_REGISTERED_USER") + "=" + ts);
				break;
			default:
				ts = RWExportable.importStringBytes(in, -1);
				SessionLog.DebugMsg(StringRes.load("UI_DBG_UNKNOWN") + " [" + bType + "]=" + ts);
				// Any unrecognised type overwrites m_ok_connid, so with several unknown items the
				// last one wins and becomes the server session id set in processConnectOkay.
				m_ok_connid = ts;
			}

			// Consumed bytes are the previous available() minus the current one; e.g. 60 before
			// and 49 after an 11-byte item subtracts 11 from both counters.
			size = size - (lencur - lein.available());
			m_datalen = m_datalen - (lencur - lein.available());
			lencur = lein.available();
		}
		
		// Set the failed device group local property to empty if needed.
		if (!bDeviceGroupAssnFailed) {
			ClientProperties.set("deviceGroups", "");
		}
		
		//clear tenant_id_pref if needed.
		if (!bTenantAssnFailed) {
			ClientProperties.set(com.jalmelio.client.samsung2client.Jalmelio.getAppContext().getString(R.string.tenant_id_pref), "");
		}

		//clear registered_user_pref if needed.
		if (!bRegisteredUserAssnFailed) {
			ClientProperties.set(Jalmelio.getAppContext().getString(R.string.registered_user_pref), "");
		}
		
		
		
		byte[] bguid = null;
		int eSize;
		int eType;
		// Each element starts with a 4-byte size that counts itself and the 4-byte type, so the
		// whole element is charged to m_datalen before the header is removed; e.g. a size of 24
		// leaves 16 payload bytes in eSize.
		while (m_datalen > 0) {
			eSize = in.readInt();
			m_datalen -= eSize;
			eType = in.readInt();
			eSize -= 8;

			switch (eType) {
				case 4475203: // client GUID
					bguid = new byte[eSize];
					// A read or conversion failure is only logged, and the loop goes on with the
					// next element.
					try {
						in.readFully(bguid, 0, eSize);
						Core.setClientGUID(SystemUtils.guidToString(bguid));
					} catch (Exception e) {
						SessionLog.ErrorMsg(StringRes.load("GUID_PROCESS_ERROR") + e);
					}
					break;
				case 5851971: // server auth token
				{
					AuthTokenST stoken;
					// The cached token comes from the authentication name when authentication was
					// requested, otherwise from the fixed default name.
					if (xec.isAuthenticationRequested())
					{
						stoken = (AuthTokenST)Core.getSessionObject(xec.getAuthName(), 2);
					}
					else
					{
						stoken = (AuthTokenST)Core.getSessionObject("ALLTRANS:DEFAULT", 2);
					}
					
					String emsg = null;
				
					byte[] srvToken = new byte[eSize];
					SessionLog.DebugMsg(StringRes.load("UI_DBG_RECVTOKEN") + " [" + eSize + "]");

					// bFlag stays true only if all eSize bytes were read; otherwise token
					// processing is skipped and the error is only logged.
					boolean bFlag = true;
					try {
						in.readFully(srvToken, 0, eSize);
					} catch (Exception e) {
						bFlag = false;
						emsg = StringRes.load("AUTHTOKEN_READ_ERROR") + e;
						SessionLog.ErrorMsg(emsg);				
					}

					if (bFlag) {
						try {
							SrvrToken token = new SrvrToken(srvToken);

							
							token.DumpTokenContents(stoken.getToken(), true);
							// The token is timestamped before processSrvToken hands it to the
							// cached AuthTokenST, and the dumps on either side show the cached
							// token before and after that update.
							token.timeStampToken();
							stoken.processSrvToken(token);
							SessionLog.DebugMsg("Cookie expires @ " + SystemUtils.getDateStringFromLong(token.getExpiredTime()));

							// debug will show the cached cookie
							token.DumpTokenContents(stoken.getToken(), true);
																
						} catch(Exception e) {
							// Processing errors are logged and swallowed, so the remaining
							// elements are still parsed.
							emsg = StringRes.load("AUTHTOKEN_PROCESS_ERROR") + e;
							SessionLog.ErrorMsg(emsg);
						}
					}
					break;
				}
				default:
				{
					String emsg = StringRes.load("AUTH_DATATYPE_ERROR") + eType;
					ALog.d(TAG,emsg);
					// Unknown element types are skipped by their payload length, which keeps the
					// stream position in step with m_datalen.
					in.skipBytes(eSize);
					break;
				}
			} // switch(eType)
		} // while more CNT DATA to process

	}
	
	void processConnectOkay(DataInput in) throws IOException {
		// removing makekitGUID to allow future MakeKit saving
		RemoveMakekitGUID();

		// The cast requires the caller to pass a LittleEndianInputStream; its available() count
		// brackets the fixed fields so processTrailingData can charge them to m_datalen.
		LittleEndianInputStream lein = (LittleEndianInputStream)in;
		int lencur = lein.available();
				
		// process normal CONNECT okay
		m_ok_fdw = in.readInt();
		m_ok_senum = in.readInt();
		in.readInt(); // not used
		
		// This session object, named by the current xecInfo, receives m_ok_connid only after the
		// trailing data has been parsed.
		CprsST cprsST = (CprsST) Core.getSessionObject(Core.getXecInfo().getCprsName(), 1);

		// readShort is signed, so values above 32767 come out negative, and the getters widen them
		// to int unchanged.
		m_ok_cbpacket = in.readShort();	// max_cbpacket
		m_ok_window = in.readShort();	// max_window
		m_ok_timeout = in.readShort();	// server timeout
		in.readShort();	// not used
		m_ok_version = in.readInt();

		in.readInt();	// not used

		processTrailingData(in, lein, lencur);

		cprsST.setSrvrSessId(m_ok_connid);
		SessionLog.DebugMsg("-- [sid: " + cprsST.getSrvrSessId() + "]");
	}

	void processConnectRefusal(DataInput in) throws IOException {
		
		LittleEndianInputStream lein = (LittleEndianInputStream)in;
		// The fixed refusal fields that follow take 16 bytes, which processTrailingData charges to
		// m_datalen through this count.
		int lencur = lein.available();
		
		// -- Process Connect Refuse
		m_cr_fdw = in.readInt();
		m_cr_reason = in.readByte();
		m_cr_sub_reason = in.readByte();
		in.readShort(); // not used
		m_cr_inet_addr = in.readInt();
		in.readInt(); // not used
		
		processTrailingData(in, lein, lencur);
		ALog.d(TAG,"Server refused connection. Reason = " + (new Integer(m_cr_reason)).toString());

		// Reason codes the switch does not map keep these defaults: the generic refused status,
		// the aborted message and messenger status 0.
		int bStatus = XS_SESS_REFUSED;
		int nMessageID = R.string.UI_ABORTED; // default message in case the switch statement does not set one
		int nMessengerStatus = 0;	
		switch (m_cr_reason) {
			case XA_CNTREFUSE_SERVER_DOWN:
				bStatus = XS_SESS_SERVER_DOWN;
				nMessageID = R.string.IDS_SESS_SERVER_DOWN;
				break;
			case XA_CNTREFUSE_SERVER_DISABLED:
				bStatus = XS_SESS_SERVER_SUSPENDED;
				nMessageID = R.string.IDS_SESS_SERVER_SUSPENDED;
				break;
			case XA_CNTREFUSE_OBJECT_DISABLED:
			case XA_CNTREFUSE_CHANNEL_NOTREADY:
				bStatus = XS_SESS_CHANNEL_NOTREADY;
				nMessageID = R.string.IDS_SESS_CHANNEL_NOTREADY;
				break;
			case XA_CNTREFUSE_OBJECT_UNKNOWN:
			case XA_CNTREFUSE_CHANNEL_UNKNOWN:
				bStatus = XS_SESS_CHANNEL_UNKNOWN;
				nMessageID = R.string.IDS_SESS_CHANNEL_UNKNOWN;

				break;
			case XA_CNTREFUSE_VERSION:
				bStatus = XS_SESS_VERSION;
				nMessageID = R.string.IDS_SESS_VERSION;
				break;
			case XA_CNTREFUSE_CHANNEL_NOTPUBLISHED:
				bStatus = XS_SESS_CHANNEL_NOTPUBLISHED;
				nMessageID = R.string.IDS_SESS_CHANNEL_NOTPUBLISHED;
				break;
			case XA_CNTREFUSE_CHANNEL_ERROR:
				bStatus = XS_SESS_CHANNEL_ERROR;
				nMessageID = R.string.IDS_SESS_CHANNEL_ERROR;
				break;
			case XA_CNTREFUSE_CHANNEL_ENCRYPTED:
				// This refusal is reported as channel-encrypted only when the local xecInfo is
				// marked secure, otherwise as a crypt error; the message is the same either way.
				if (Core.getXecInfo().getSecure()) {
					bStatus = XS_SESS_CHANNEL_ENCRYPTED;
				} else {
					bStatus = XS_SESS_CRYPT_ERROR;
				}
				nMessageID = R.string.IDS_SESS_CHANNEL_ENCRYPTED;
				break;
			case XA_CNTREFUSE_CHANNEL_NOTENCRYPTED:
				bStatus = XS_SESS_CHANNEL_NOTENCRYPTED;
				nMessageID = R.string.IDS_SESS_CHANNEL_NOTENCRYPTED;
				break;
			case XA_CNTREFUSE_CRYPT_ERROR:
				bStatus = XS_SESS_CRYPT_ERROR;
				nMessageID = R.string.IDS_SESS_CRYPT_ERROR;
				break;
			case XA_CNTREFUSE_SECURITY:
				bStatus = XS_SESS_SECURITY;
				nMessageID = R.string.IDS_SESS_SECURITY;
				break;
			case XA_CNTREFUSE_LICENSE:
				bStatus = XS_SESS_LICENSE;
				nMessageID = R.string.IDS_SESS_LICENSE;
				break;
			case XA_CNTREFUSE_USERAUTH:
			{
				xecInfo xec = Core.getXecInfo();

				// Authentication has failed so the current authtoken is no good.  
				//  Go grab the ST for this xecname and remove it from the cache
				AuthTokenST stoken = (AuthTokenST)Core.getSessionObject(xec.getAuthName(), 2);
				Core.removeSessionObject(stoken);
				
				xec.setFlags(2048);
		
				// Unknown authentication sub-reasons fall into the error case, and unknown
				// assignment sub-reasons below do the same.
				switch (m_cr_sub_reason)
				{
					case XA_CNTREFUSE_USERAUTH_REQUIRED:
						bStatus = XS_SESS_AUTHENTICATION_REQD;
						nMessageID = R.string.IDS_SESS_AUTHENTICATION_REQD;
						nMessengerStatus = 101;
						break;
					case XA_CNTREFUSE_USERAUTH_FAILED:
						bStatus = XS_SESS_UNAUTHENTICATED_USER;
						nMessageID = R.string.IDS_SESS_UNAUTHENTICATED_USER;
						nMessengerStatus = 102;
						break;
					case XA_CNTREFUSE_USERAUTH_ERROR:
					default:
						bStatus = XS_SESS_USER_AUTH_ERROR;
						nMessageID = R.string.IDS_SESS_USER_AUTH_ERROR;
						nMessengerStatus = 103;
						break;
				}
				break;
			}
			case XA_CNTREFUSE_USERASN:
			{
				switch(m_cr_sub_reason)
				{
					case XA_CNTREFUSE_USERASN_FAILED:
						bStatus = XS_SESS_USER_NOT_ASSIGNED;
						nMessageID = R.string.IDS_SESS_USER_NOT_ASSIGNED;
						nMessengerStatus = 104;
						break;
					case XA_CNTREFUSE_USERASN_ERROR:
					default:
						bStatus = XS_SESS_USER_ASN_ERROR;
						nMessageID = R.string.IDS_SESS_USER_ASN_ERROR;
						nMessengerStatus = 105;
						break;
				}
				break;
			}
			case XA_CNTREFUSE_NO_VALID_WORKOBJS:
				bStatus = XS_SESS_NO_VALID_WORKOBJS;
				nMessageID = R.string.IDS_SESS_NO_VALID_WORKOBJS;
				break;
			case XA_CNTREFUSE_NOT_APPROVED:
			{
				// Only sub-reason 1 selects the package-code status; any other value, including 0,
				// gives the generic not-approved status.
				switch (m_cr_sub_reason)
				{
					case XA_CNTREFUSE_NOT_APPROVED_CODE:
						bStatus = XS_SESS_NOT_APPROVED_PKG_CODE;
						nMessageID = R.string.IDS_SESS_NOT_APPROVED_BAD_PACKAGE_CODE;
						break;
					default:
						bStatus = XS_SESS_NOT_APPROVED;
						nMessageID = R.string.IDS_SESS_NOT_APPROVED;
						break;
				}
				break;
			}
			default:
				break;
		}
		
		// Status and the raw sub-reason are published to Core before the fatal message is logged
		// with the messenger status chosen above.
		Core.setSessionStatus(bStatus);
		Core.setSessionSubStatus(m_cr_sub_reason);
		SessionLog.FatalMsg(StringRes.load(nMessageID), nMessengerStatus);

		// The makekit GUID is kept only for a package-code refusal; every other refusal clears it,
		// as the accepted path always does.
		if (bStatus != XS_SESS_NOT_APPROVED_PKG_CODE) {
			RemoveMakekitGUID();
		}
		
	}	

}
