/*
 * Uploads a local file at the server's request. decodeAndProcess reads the file header, resolves
 * and checks the path, and opens the shared XferState for reading. It then hands off to
 * sendBlocks, which sends data packets within an ACK window and finishes with an EOF packet
 * carrying the checksum. Cancelling works through shared state: cancel() sets the XferState flag,
 * the send loop checks it before each block and after each ACK wait, and fileCancel then sends a
 * cancel packet. reqDispatcher must be set before decodeAndProcess runs, because every step
 * reaches the owner through it.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.FileOptions;
import com.jalmelio.client.samsung2client.records.FileHeaderRecv;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.PacketType;

import java.util.Date;

/**
 * This is the Request class which handles Send File Request messages
 */
public class SendFileRequest extends ApplicationRequest {
	
	private static final String TAG="Requests";

	/**
	 * Read again from the owner's packet config at the start of each request; when true,
	 * sendBlocks uses a window of one packet.
	 */
	protected boolean m_paced;
	/**
	 * Local path of the file being sent, set once the header passes the read check and cleared by
	 * fileAcked.
	 */
	protected String m_currFile = null;
	private RequestDispatcher m_reqDispatcher;

	/**
	 * State shared by decodeAndProcess, sendBlocks, cancel and isTransferring: the open file,
	 * offsets, checksum and cancel flag.
	 */
	private XferState m_xfer = new XferState();
	
	protected boolean m_compress = false;
	protected int m_threshold;
	
	SendFileRequest() {
		super(noAck);
	}
	
	public String getCurrentFile() {
		return m_currFile;
	}
	
	/**
	 * Clears the current file name and returns IGNORE, the same code sendBlocks uses to suppress
	 * an ACK.
	 */
	int fileAcked()
	{
		m_currFile = null;
		return ReturnCode.IGNORE;
	}

	public byte id() {
		return ApplRequestType.SEND_FILE;
	}
	
	public RequestDispatcher  reqDispatcher() {
		return m_reqDispatcher;
	}
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}


	// ------------------------------------------------------------------------
	// Request data reception
	// ------------------------------------------------------------------------

	/**
	 * Decodes the SendFileRequest packet, sends the file data and its checksum
	 */
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int rc = ReturnCode.IGNORE;
		int fileRc = ReturnCode.OK;
		m_paced = reqDispatcher().owner().packetConfig().getPacedMode();
		try {
			if (m_compress)
				ALog.d(TAG,"***SendFileCompressRequest***");
			else
				ALog.d(TAG,"***SendFileRequest***");

			m_xfer.xferStart();

			FileHeaderRecv filehdr = new FileHeaderRecv();
			filehdr.importObject(pkt.getInputStream());

			/* Identify file type */
		    int foptions = filehdr.getFileOptions();
		     
		    boolean systemfile = false;
		    if (FileOptions.isTempFile(foptions))
		        systemfile = true;
			
			// The header's name is replaced by the derived local path, so every later getFileName
			// call returns that path.
			String tfname = RequestPathHelper.derivePath(filehdr.getFileName()); 
			filehdr.setFileName(tfname) ;		     		     	
			
			fileRc = RequestPathHelper.checkFileForRead(tfname);
			// A failed read check marks the transfer cancelled and returns the check's own code,
			// which the server gets as FAIL.
			if(fileRc != ReturnCode.OK){	
				m_xfer.setCancel(true);
				return fileRc;
			}
			

			m_currFile = filehdr.getFileName();
			m_xfer.setRealName(filehdr.getFileName());
			// A temp-file option changes only the display name to "System File"; the real name
			// still holds the path that gets opened.
			m_xfer.setName(filehdr.getFileName());

			// Adjust Transfer Stats object
			
			if (systemfile)
		     	m_xfer.setName("System File");
			
			// A failed open also cancels and returns ERROR_ACCESS_DENIED; like the failed read
			// check, this early return skips the xferComplete call at the end.
			try {
				m_xfer.open(true);
			}
			catch (Exception e) {
				m_xfer.setCancel(true);
				return	ReturnCode.ERROR_ACCESS_DENIED;
			}
			// Length and starting offset come from the header, so a nonzero offset starts the send
			// part-way; sendBlocks starts its byte count at that offset.
			m_xfer.setExpectedLen(filehdr.getFileSize());
			m_xfer.setOffset(filehdr.getFileOffset());
			m_xfer.setCompress(m_compress);
			
				
			ALog.d(TAG, "\t cn= " + m_xfer.getName()
					+ " rn= " + m_xfer.getRealName()
					+ "' " + filehdr.getFileSize() + " bytes @ "
					+ filehdr.getFileOffset() + " O="
					+ Integer.toHexString(filehdr.getFileOptions()));

			ALog.d(TAG, "\t el= " + filehdr.getFileSize() + " off= "
					+ filehdr.getFileOffset());

			// The result is IGNORE after a full send; otherwise it is the error or cancel code,
			// which is returned unchanged.
			rc = sendBlocks();
			
    		// Milliseconds since the start time that xferStart recorded.
    		long eTime = new Date().getTime();
			long duration = eTime - m_xfer.getStartTime().getTime();
			ALog.d(TAG, "-+-+-+File send of " + m_xfer.getName()+" took " + duration + " milliseconds");

		} catch (Exception e) {
			// Any exception sends an error message to the server, cancels the transfer and returns
			// ERROR; xferComplete still runs afterwards.
			String emsg = "SendFileRequest " + StringRes.load("GOT_EXCEPTION") + e;
			ALog.e(TAG, "\t" + emsg);
			reqDispatcher().owner().SendErrorMsg(emsg);
			m_xfer.setCancel(true);
			rc = ReturnCode.ERROR;		
			Core.printStackTrace(e);
		}
		m_xfer.xferComplete();
		
		return rc;
	}// decodeAndProcess
	
	public void cancel()
	{
		m_xfer.setCancel(true);
	}
	
	boolean isTransferring()
	{
		return m_xfer.isTransferring();
	}
	
	/**
	 * Send the file data block by block, followed by an EOF packet.
	 * 
	 * @return ReturnCode.IGNORE when the file was sent, otherwise the
	 * 		error or cancel code
	 */
	private int sendBlocks() {
		int sts = ReturnCode.OK;

		long bytesTransferred = m_xfer.getOffset();
		long fileSize = m_xfer.fileSize();
		
		

		// Block encoder for the file data
		FileBlockRequest sendTilesAgain = null;
		FileBlock fb = null;
		// The plain or compressed encoder is chosen once per file; both encode the same buffer,
		// offset and length.
		if (!m_compress) {
			sendTilesAgain = new FileBlockRequest();
		} else {
			sendTilesAgain = new FileCompressedBlockRequest();
		}

		// -----------------------------------------------------
		// Operation chooses paced or burst mode ourselves
		// -----------------------------------------------------

		PacketHandler handler = reqDispatcher().owner().packetHandler();

		int packetSize;
		int maxWindowSize;

		boolean ci = reqDispatcher().owner().clientInitiated();
		int pktsSend = 0;
		int pktsRecv = 0;
		// Paced mode uses a window of 1, and takes its packet size from the paced send setting
		// when the client started the session, otherwise from the general packet size. Burst mode
		// uses the paced send size together with the configured window size.
		if (m_paced) {

			if (ci) 
				packetSize = reqDispatcher().owner().packetConfig().getSendPacedPacketSize();
			else
				packetSize = reqDispatcher().owner().packetConfig().getPacketSize();
			
			maxWindowSize = 1;
		} 
		else {
			
			packetSize = reqDispatcher().owner().packetConfig().getSendPacedPacketSize();
			maxWindowSize = reqDispatcher().owner().packetConfig().getWindowSize();
		}
		
		ALog.d(TAG, "\tps = " + packetSize + " ws = " + maxWindowSize);
		ALog.d(TAG, "\tBEGIN - bt= " + m_xfer.getBytesTransferred()
				+ " dl= " + m_xfer.getDiskLen() + " cs= " + m_xfer.getChksum());

		// Display will show upload progress
		reqDispatcher().owner().uploadProgressMsg(m_xfer, true, 2);

		try {
			// Here we begin transfer of the file
			// Note this function is generalized and is also used for compressed transfers

			for (;;) {
				if (m_xfer.getCancel()) {
					sts = fileCancel();
					break;
				}
				
				ALog.d(TAG, "\tUPDATE - bt= " + m_xfer.getBytesTransferred()
						+ " dl= " + m_xfer.getDiskLen() + " cs= " + m_xfer.getChksum());
				reqDispatcher().owner().uploadProgressMsg(m_xfer, true, 3);
				
				int sendBeforeAck = handler.getSendWindow();
				ALog.d(TAG,"\tsendBeforeAck = "+sendBeforeAck);
				
				
				// Wait for ack of last window before entering the actual send portion of the code

				boolean needAck = sendBeforeAck < maxWindowSize;
				
				// The loop waits for an ACK packet whenever the handler's send window is below
				// maxWindowSize, and a non-OK wait ends the loop with that code. Cancel is checked
				// again because it can be set during the wait.
				if (needAck) {
					sts = reqDispatcher().waitForCmdPacket(PacketType.getAckPacketType());
					if (sts != ReturnCode.OK)
						break;

					if (m_xfer.getCancel()) {
						sts = fileCancel();
						break;
					}
					pktsRecv++;
					handler.getSendWindow();
					
				}

				// Reads up to packetSize bytes; the block's returnCode is EOF once no data remain.
				fb = m_xfer.nextBlock(packetSize);

				if (fb.returnCode == ReturnCode.EOF) {
					EOFRequest eof = new EOFRequest();
					Packet pkt = handler.newDataPacket();
					// The EOF packet carries the XferState checksum, not file data.
					eof.encode(pkt, m_xfer.getChksum());
					pktsSend++;
					ALog.d(TAG, "\tPackets sent " + pktsSend);
					handler.sendPacket(pkt);
					pktsSend++;
					ALog.d(TAG, "\tSending EOF packet");
					ALog.d(TAG, "\tPackets sent = " + pktsSend
							+ ", Packets Recv = " + pktsRecv);

					// IGNORE marks a completed send.
					sts = ReturnCode.IGNORE;
					break;
				}

				bytesTransferred += fb.len;

				ALog.d(TAG, "\tSending " + fb.len + " bytes of (" + bytesTransferred
						+ "/" + fileSize + ")");

				Packet pkt = handler.newDataPacket();
				sendTilesAgain.encode(pkt, fb.buffer, fb.offset, fb.len);
				handler.sendPacket(pkt);
				pktsSend++;
				
				bytesTransferred +=  fb.len;
			}

		} catch (Exception e) {
			String emsg = "SendFileRequest.sendBlocks " + StringRes.load("GOT_EXCEPTION") + e;
			SessionLog.ErrorMsg(emsg);

			// Exceptions, including those that fileCancel throws, cancel the transfer and make the
			// result ERROR.
			m_xfer.setCancel(true);
			sts = ReturnCode.ERROR;
		}

		// Make sure transferer is closed
		try {
			// Closing runs on every path; a failed close turns the result into ERROR unless it is
			// already STOP_PROCESSING.
			m_xfer.close();
		} 
		catch (Exception e) {
			if (sts != ReturnCode.STOP_PROCESSING)
				sts = ReturnCode.ERROR;
		}
		
		// After this mapping, the display gets its completion progress code only for IGNORE
		// without a cancel; errors and cancels get the other code.
		if(sts == ReturnCode.OK)
			sts = ReturnCode.IGNORE;  // Don't send ACK for send file request

		// Display will hide upload progress unless cancelled
		if (sts == ReturnCode.IGNORE && !m_xfer.getCancel())
			reqDispatcher().owner().uploadProgressMsg(m_xfer, true, 1);
		else
			reqDispatcher().owner().uploadProgressMsg(m_xfer, true, 0);

		ALog.d(TAG, "\t" + (m_xfer.getCancel() ? "ABORT" : "END") + "- bt= "
				+ m_xfer.getBytesTransferred() + " dl= " + m_xfer.getDiskLen()
				+ " cs= " + m_xfer.getChksum());
		return sts;
	}

	/**
	 * Cancels the current transfer and sends a cancel packet
	 * @throws Exception
	 */
	int fileCancel() throws Exception {

		// Sets the shared cancel flag first, then sends a cancel packet built on a new data
		// packet. Returns IGNORE if the packet was sent and ERROR if sending threw; exceptions
		// from creating the packet pass to the caller.
		int sts = ReturnCode.IGNORE;
		PacketHandler handler = reqDispatcher().owner().packetHandler();

		m_xfer.setCancel(true);

		Packet pkt = handler.newDataPacket();
		pkt.getOutputStream();
		try {
			CancelRequest.sendCancel(pkt, handler);
		} catch (Exception e1) {
			sts = ReturnCode.ERROR;
		}

		return sts;
	}
}
