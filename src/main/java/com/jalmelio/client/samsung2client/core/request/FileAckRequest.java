/*
 * Handles a file acknowledgement by looking up the pending SEND_FILE request in the dispatcher and
 * letting its fileAcked decide the return code. With no pending send the acknowledgement is
 * ignored (IGNORE). Any exception, including a failed cast of the found request, is reported to
 * the owner and yields ERROR.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

public class FileAckRequest extends ApplicationRequest {

	/***************************************************************************/
	/**
	* Constructor
	*/
	/***************************************************************************/
	FileAckRequest() {
		super(needAck);
	}
	

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.IGNORE;
		ALog.d("Requests","***FileAckRequest***");
		try {
			// request id 2 is the pending send-file request
			SendFileRequest r = (SendFileRequest) reqDispatcher().findApplRequest(ApplRequestType.SEND_FILE);
			if (r != null) {
				// The result comes entirely from SendFileRequest.fileAcked.
				ok = r.fileAcked();
			}	
		}
		catch(Exception e) {
			String emsg = "FileAckRequest"+StringRes.load("GOT_EXCEPTION")+e.getLocalizedMessage();
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}
	
	

	/***************************************************************************/
	/**
	* Get the ID for this request.
	* @return The ID of the request.
	*/
	/***************************************************************************/
	public byte id() {
		return ApplRequestType.FILE_ACK;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
	private RequestDispatcher m_reqDispatcher;
}
