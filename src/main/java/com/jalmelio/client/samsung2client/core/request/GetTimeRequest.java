/*
 * Replies to a time request with a data packet holding the byte 0x19 and the current time as whole
 * seconds since the Unix epoch, written as a 4-byte int.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataOutput;
import java.util.Date;

public class GetTimeRequest extends ApplicationRequest {
	private static final String TAG = "Requests";

	GetTimeRequest() {
		super(needAck);
	}

	@Override
	public int decodeAndProcess(Packet notusedpkt, PacketHandler ph) {

		int ok = ReturnCode.IGNORE;
		try {
			ALog.d(TAG, "***GetTimeRequest***");
			Packet pkt = ph.newDataPacket();
			DataOutput out = pkt.getOutputStream();
			out.write(0x19);
			Date d = new Date();
			ALog.d(TAG, "\t time= " + (int) (d.getTime() / 1000));
			// Milliseconds are divided by 1000 before the int cast, dropping the fraction: 5,999
			// ms becomes 5.
			out.writeInt((int) (d.getTime() / 1000));
			ph.sendPacket(pkt);
		} catch (Exception e) {
			String emsg = "GetTimeRequest" + StringRes.load("GOT_EXCEPTION")
					+ e.getLocalizedMessage();

			this.reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}

		return ok;
	}

	@Override
	public byte id() {
		return ApplRequestType.GET_TIME;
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
