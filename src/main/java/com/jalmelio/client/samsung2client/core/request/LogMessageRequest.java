/*
 * Reads a single string from the packet and passes it to the owner's SendUserMsg, returning OK.
 * Unlike the other requests here, an exception is not sent back as an error message; only the
 * stack trace is printed and ERROR is returned.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;

public class LogMessageRequest extends ApplicationRequest {
	private static final String TAG = "Requests";

	LogMessageRequest() {
		super(needAck);
	}

	@Override
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {

		int ok = ReturnCode.OK;
		try {
			DataInput in = pkt.getInputStream();			
			ALog.d(TAG, "***LogMessageRequest***");
			String s = RWExportable.importStringBytes(in, -1);
			this.reqDispatcher().owner().SendUserMsg(s);
		} catch (Exception e) {
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}

		return ok;
	}

	@Override
	public byte id() {
		return ApplRequestType.LOG_MESSAGE;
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
