/*
 * Carries uncompressed file data blocks. On receipt, decodeAndProcess hands the whole packet to
 * the pending RECEIVE_FILE request's newFileBlock, which parses the block. If that throws, the
 * transfer is cancelled as well as reported. encode writes the base header and then a slice of a
 * byte array into the packet's output stream. m_compress is false here; FileCompressedBlockRequest
 * sets it true, and compress() reports it.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataOutput;
import java.io.IOException;

/***************************************************************************/
/**
* This class is instantiated by <code>RequestFactory</code> to handle
* FileBlockRequest limited requests in capi. Each class in the Requests
* package is a peer class to a limited request supported by capi.
* The class contains functions to encode/decode the data
* to be sent over or received from the wire protocol and virtual
* functions to handle and to obtain details about the request.
*/
/***************************************************************************/
public class FileBlockRequest extends ApplicationRequest {

	/***************************************************************************/
	/**
	* Constructor
	*/
	/***************************************************************************/
	FileBlockRequest() {
		super(needAck);
		// Set after super(needAck); the compressed subclass overwrites it once this constructor
		// has returned.
		m_compress = false;
	}
	
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.IGNORE;
		ALog.d("Requests","***FileBlockRequest***");
		// Declared outside the try so the catch block can cancel a transfer that was already
		// found.
		ReceiveFileRequest r = null;
		try {
			// request id 1 is the pending receive-file request
			r= (ReceiveFileRequest) reqDispatcher().findApplRequest(ApplRequestType.RECEIVE_FILE);
			if (r != null) {
				// The packet is passed on unread; with no pending receive the block is ignored and
				// IGNORE is returned.
				ok = r.newFileBlock(pkt);
			}
		}
		catch(Exception e) {
			String emsg = "FileBlockRequest"+StringRes.load("GOT_EXCEPTION")+e.getLocalizedMessage();
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			// Cancels only when the lookup succeeded, so any exception from newFileBlock aborts
			// the whole receive.
			if (r != null) r.cancel();
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}
	/***************************************************************************/
	/**
	* Encode a block of file data to send it over the wire.
	* @param pkt (IN) packet to write to.
	* @param buffer (IN) data buffer.
	* @param offset (IN) start of the block in the buffer.
	* @param len (IN) length of the block.
	* @return true.
	*/
	/***************************************************************************/
	 boolean encode(Packet pkt,byte[] buffer, int offset, int len) throws Exception {
		DataOutput out = pkt.getOutputStream();
		try {
		super.encode(out);
		// Writes buffer[offset] through buffer[offset+len-1]; for example, offset 512 and len 256
		// write indices 512 to 767.
		out.write(buffer, offset, len);
		} catch (IOException e) {
			// An IOException is only logged and the method still returns true. Other exceptions
			// propagate through the throws clause.
			ALog.e("Requests","FileRequestBlock.encode "+StringRes.load("GOT_EXCEPTION")+ e);
		}
		return true;
	}

	/***************************************************************************/
	/**
	* Get the ID for this request.
	* @return The ID of the request.
	*/
	/***************************************************************************/
	public byte id() {
		return ApplRequestType.FILE_BLOCK;
	}

	public boolean compress() {
		return m_compress;
	}
	
	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}
	
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
	
	private RequestDispatcher m_reqDispatcher;
	/**
	 * Package-visible so the subclass constructor can set it directly.
	 */
	boolean m_compress;
}
