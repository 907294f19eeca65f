/*
 * Handles an idle message by sending back a fresh data packet filled by the inherited encode, then
 * returns IGNORE. On an exception it reports an error message to the owner and returns ERROR.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

public class IdleMessageRequest extends ApplicationRequest {
	private static final String TAG = "Requests";

	public IdleMessageRequest() {
		// Built with noAck, unlike the needAck requests here.
		super(noAck);
	}

	@Override
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {

		ALog.d(TAG, "***IdleMessageRequest***");
		try {
			Packet packet = ph.newDataPacket();
			// The packet must be filled before sendPacket, because the reply content comes only
			// from the inherited encode.
			super.encode(packet.getOutputStream());
			ph.sendPacket(packet);
		} catch (Exception e) {
			String emsg = "IdleMessageRequest" + StringRes.load("GOT_EXCEPTION")
					+ e.getLocalizedMessage();

			this.reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			Core.printStackTrace(e);
			return ReturnCode.ERROR;
		}

		return ReturnCode.IGNORE;
	}

	@Override
	public byte id() {
		return ApplRequestType.IDLE_MESSAGE;
	}

	@Override
	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	@Override
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}

	private RequestDispatcher m_reqDispatcher;
}
