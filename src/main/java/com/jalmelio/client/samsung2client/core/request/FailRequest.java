/*
 * Handles the FAIL application request. encode writes the base request header and then a 16-bit
 * return code. decodeAndProcess reads that short back and discards it, so a well-formed packet
 * yields IGNORE and only a read failure yields ERROR. The error path reports through
 * reqDispatcher().owner(), so setReqDispatcher must have been called before a packet is decoded.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.DataOutput;

/***************************************************************************/
/**
* This class is instantiated by <code>RequestFactory</code> to handle
* FailRequest limited requests in capi. Each class in the Requests
* package is a peer class to a limited request supported by capi.
* The class contains functions to encode/decode the data
* to be sent over or received from the wire protocol and virtual
* functions to handle and to obtain details about the request.
*/
/***************************************************************************/
public class FailRequest extends ApplicationRequest {

	/***************************************************************************/
	/**
	* Constructor
	*/
	/***************************************************************************/
	FailRequest() {
		// Built with noAck, unlike the file and directory requests in this package, which pass
		// needAck.
		super(noAck);
	}
	

	/***************************************************************************/
	/**
	* Encode the return code of the request to send it over the wire.
	* @param returnCode (IN) return code.
	* @return true if the request was encoded else false.
	*/
	/***************************************************************************/
	public boolean encode(DataOutput  out, int returnCode) throws Exception {
		 super.encode(out);
		 // writeShort keeps only the low 16 bits of returnCode, so for example 70000 goes on the
		 // wire as 4464 (70000 - 65536).
		 out.writeShort(returnCode);
		 // Always true; any IOException from the stream propagates through the throws clause
		 // instead of producing false.
		 return true;
	 }
	
	
	/**
	* Decode the request on the server side. The input parameters
	* received from the peer must be processed by this function
	* @param pkt  Packet having the parameters sent by the peer.
	*/
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.IGNORE;
		ALog.d("Requests","***FailRequest***");
		try {
			DataInput in = pkt.getInputStream();
			// the status code is read but not used
			in.readShort();
		} catch (Exception e) {
			String emsg = "FailRequest "+StringRes.load("GOT_EXCEPTION")+e;
			// Relies on m_reqDispatcher being set; with a null dispatcher this line throws out of
			// the catch block.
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
		return ApplRequestType.FAIL;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}
	
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}

	/**
	 * Null until setReqDispatcher is called; it is never initialised here.
	 */
	private RequestDispatcher m_reqDispatcher;
}
