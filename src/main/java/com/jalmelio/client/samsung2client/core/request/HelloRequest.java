/*
 * Outgoing connect packet: it writes itself into a packet through HelloPkt's exportObject and
 * reports the connect packet type as its id. The server is not expected to send it, so
 * decodeAndProcess only logs and returns ERROR.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.records.HelloPkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketConfig;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.PacketType;

import java.io.IOException;

public class HelloRequest extends HelloPkt implements PacketRequest {
	private static final String TAG = "Requests";

	public HelloRequest(PacketConfig pktConfig) {
		initialize(pktConfig);
	}

	@Override
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {

		ALog.e(TAG, StringRes.load("BAD_SERVERMSG") + "HelloRequest"); // Response
																		// from
																		// server,
																		// shouldn't
																		// be
																		// received
		return ReturnCode.ERROR;
	}

	/**
	 * Returns false only on an IOException from the export; any other exception reaches the
	 * caller.
	 */
	public boolean encode(Packet pkt) throws Exception {
		boolean ok = true;
		try {
			exportObject(pkt.getOutputStream());
		} catch (IOException e) {
			ok = false;
			ALog.e(TAG, StringRes.load("ENCODE_EXCEPTION") + "HelloRequest " + e);
		}
		return ok;
	}

	@Override
	public byte id() {
		return PacketType.getConnectPacketType();
	}

	public void initialize(PacketConfig pktCfg) {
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
