/*
 * Applies protocol parameters sent by the server. Four unsigned 16-bit values are read in a fixed
 * order, kept in fields, and written into the handler's PacketConfig; the handler is then
 * reinitialised. Encoding is not supported and returns false. Returns OK, or ERROR after reporting
 * to the server if reading or applying fails.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketConfig;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;

public class SetProtocolRequest extends ApplicationRequest {
	
	private static final String TAG="Requests";

	private RequestDispatcher m_reqDispatcher;

	private int m_packetSize;
	private int m_windowSize;
	private int m_retransmitTmo;
	private int m_sessionTmo;

	public SetProtocolRequest() {
		super(needAck);
	}

	public byte id() {
		return ApplRequestType.SET_PROTOCOL;
	}
	
	public RequestDispatcher  reqDispatcher() {
		return m_reqDispatcher;
	}
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}

	public boolean encode(Packet pkt)
	{
		ALog.e(TAG, StringRes.load("BAD_SERVERMSG") + "SetProtocolRequest");
		return false;
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int sts = ReturnCode.OK;

		ALog.d(TAG, "***SetProtocolRequest***");
		try {
			DataInput in = pkt.getInputStream();

			// The wire order is packet size, window size, retransmit timeout, session timeout,
			// each from 0 to 65535. For example, the bytes 04 00 give a packet size of 1024.
			m_packetSize = in.readUnsignedShort();
			m_windowSize = in.readUnsignedShort();
			m_retransmitTmo = in.readUnsignedShort();
			m_sessionTmo = in.readUnsignedShort();
			ALog.d(TAG, "\tps= " + m_packetSize + " ws=" + " "
					+ m_windowSize + " stmo=" + " " + m_sessionTmo);

			PacketConfig pc = ph.getPacketConfig();

			pc.setSessionTimeout(m_sessionTmo);
			pc.setRetransmissionTimeout(m_retransmitTmo);

			pc.setPacketSize(m_packetSize);
			pc.setWindowSize(m_windowSize);

			// Runs only after all four settings are stored, so the reinitialisation sees the
			// complete new configuration.
			ph.reinitPacket();

		} catch (Exception e) {
			String emsg = "SetProtocolRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			sts = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return sts; 
	}
}
