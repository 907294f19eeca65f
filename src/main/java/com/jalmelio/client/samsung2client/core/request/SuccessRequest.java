/*
 * Handles the success message: decoding only logs and returns OK, and encoding writes only what
 * the base class encode writes, then returns true. It is constructed with the noAck setting.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataOutput;

public class SuccessRequest extends ApplicationRequest {

	private static final String TAG = "Requests";

	private RequestDispatcher m_reqDispatcher;

	SuccessRequest() {
		super(noAck);
	}

	public boolean encode(DataOutput out) throws Exception {
		super.encode(out);
		return true;
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		ALog.d(TAG, "***SuccessRequest***");
		return ReturnCode.OK;
	} // decodeAndProcess

	public byte id() {
		return ApplRequestType.SUCCESS;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
	
}
