/*
 * Stores a revision number sent by the server. The request holds a selector byte, a skipped byte
 * and a signed 16-bit revision. A listing revision goes to client properties; a platform revision
 * goes into the AuthTokenST session object, which is fetched, updated and added back. Any other
 * selector is ignored and still returns OK, and any exception returns ERROR after reporting to the
 * server.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.storage.AuthTokenST;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;

public class SetRevisionRequest extends ApplicationRequest {
	
	private static final String TAG="Requests";
	
	private RequestDispatcher m_reqDispatcher;

	SetRevisionRequest() {
		super(needAck);
	}
	
	/**
	 * Selector values compared with the first byte of the request.
	 */
	byte XA_PLATFORM_REVISION = 0;
	byte XA_LISTING_REVISION = 1;
	
	public int decodeAndProcess(Packet pkt, PacketHandler ph)
	{
		int sts = ReturnCode.OK;
		ALog.d(TAG, "***SetRevisionRequest***");
		try
		{
			DataInput in = pkt.getInputStream();
			byte bWhichToSet = in.readByte();
			in.readByte(); /* skip it */
			// Read as signed, so 0xFFFF on the wire is stored as -1.
			short wRevision = in.readShort();
			if (bWhichToSet == XA_LISTING_REVISION) {
				// Saved as a decimal string; for example, revision 12 becomes "12".
				ClientProperties.set("channel_listing_rev", Short.toString(wRevision));

			}
			else if (bWhichToSet == XA_PLATFORM_REVISION) {
				String an = Core.getXecInfo().getAuthName();
				ALog.d(TAG, "\tRevision = "+wRevision);
				AuthTokenST auth;
				// The token is looked up under the authenticated name when authentication was
				// requested, and under the fixed default key otherwise; both lookups pass the same
				// type argument.
				if (Core.getXecInfo().isAuthenticationRequested())
					auth = (AuthTokenST) Core.getSessionObject(an, 2);
				else
					auth = (AuthTokenST) Core.getSessionObject("ALLTRANS:DEFAULT", 2);
				auth.setPlatformRevision(wRevision);
				Core.addSessionObject(auth);
			}
		} catch (Exception e) {
			String emsg = "SetRevisionRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			sts = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}

		return sts; 

	}
	
	public byte id() {
		return ApplRequestType.SET_REVISION;
	}
	
	public RequestDispatcher  reqDispatcher() {
		return m_reqDispatcher;
	}
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
}
