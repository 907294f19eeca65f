/*
 * Handles the end-of-file packet of a file transfer in both directions. decodeAndProcess hands an
 * incoming packet to the pending ReceiveFileRequest, found through the dispatcher. encode writes
 * the trailer for an outgoing file. The dispatcher must be set with setReqDispatcher before
 * decodeAndProcess runs, because both the lookup and the error report go through it.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.records.EOFPkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataOutput;
import java.util.Date;

/**
 * End of a file transfer (EOFPkt: checksum and time). An incoming one completes the pending
 * ReceiveFileRequest, which answers with FILE_ACK; SendFileRequest encodes one after the last block.
 */
public class EOFRequest extends ApplicationRequest {

	EOFRequest() {
		super(needAck);
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		// Stays IGNORE when no receive-file request is pending. Otherwise the result of the
		// pending request's newEOF is returned.
		int ok = ReturnCode.IGNORE;
		ALog.d("Requests","***EOFRequest***");
		ReceiveFileRequest r = null;
		try {
			// request id 1 is the pending receive-file request
			r = (ReceiveFileRequest) reqDispatcher().findApplRequest(ApplRequestType.RECEIVE_FILE);
			if (r != null) {
				ok = r.newEOF(pkt);
			}
		}
		catch(Exception e) {
			String emsg = "EOFRequest"+StringRes.load("GOT_EXCEPTION")+e.getLocalizedMessage();
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			// A failed end cancels the pending transfer. r is still null when the lookup or the
			// cast itself threw, and then only the error is reported.
			if (r != null) r.cancel();
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}

	/**
	 * Encodes the end of a sent file: the id, the checksum of all data sent and the current time.
	 */
	boolean encode(Packet pkt, int chksum) throws Exception {
		DataOutput out = pkt.getOutputStream();
		// The base class part is written first, so the EOFPkt fields follow it in the same stream.
		super.encode(out);
		EOFPkt eof = new EOFPkt();
		eof.setChksum(chksum);
		// The time is the moment of encoding, not anything stored with the file.
		eof.setTime(new Date());
		eof.exportObject(out);
		return true;
	}

	public byte id() {
		return ApplRequestType.EOF;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}

	private RequestDispatcher m_reqDispatcher;
}
