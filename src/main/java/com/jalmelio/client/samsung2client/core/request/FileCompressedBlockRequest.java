/*
 * Handles compressed file blocks. It performs the same lookup of the pending RECEIVE_FILE request
 * as FileBlockRequest but calls newFileBlock(pkt, true), and it reports COMPRESSED_BLOCK as its
 * id. It declares its own m_reqDispatcher and overrides the accessors, so the dispatcher always
 * lands in this class's field and the parent's copy stays null. A failure while handling the block
 * cancels the receive and returns ERROR.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

/***************************************************************************/
/**
* This class is instantiated by <code>RequestFactory</code> to handle
* FileCompressedBlockRequest limited requests in capi. Each class in the Requests
* package is a peer class to a limited request supported by capi.
* The class contains functions to encode/decode the data
* to be sent over or received from the wire protocol and virtual
* functions to handle and to obtain details about the request.
*/
/***************************************************************************/
public class FileCompressedBlockRequest extends FileBlockRequest {

	/***************************************************************************/
	/**
	* Constructor
	*/
	/***************************************************************************/
	FileCompressedBlockRequest() {
		super();
		// Must follow super(), which has just set m_compress to false.
		m_compress = true;
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.IGNORE;
		ALog.d("Requests","***FileCompressedBlockRequest***");
		ReceiveFileRequest r = null;
		try {
			// request id 1 is the pending receive-file request
			r = (ReceiveFileRequest) reqDispatcher().findApplRequest(ApplRequestType.RECEIVE_FILE);
			if (r != null) {
				// The true argument selects the compressed handling inside ReceiveFileRequest.
				ok = r.newFileBlock(pkt, true);
			}
		}
		catch(Exception e) {
			String emsg = "FileCompressedBlockRequest"+StringRes.load("GOT_EXCEPTION")+e.getLocalizedMessage();
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			// Cancels only when the lookup succeeded, so a bad compressed block aborts the
			// receive.
			if (r != null) r.cancel();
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
		return ApplRequestType.COMPRESSED_BLOCK;
	}
	
	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}
	
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
	
	/**
	 * Hides the parent's field of the same name; only this one is read through the overriding
	 * accessors.
	 */
	private RequestDispatcher m_reqDispatcher;
}
