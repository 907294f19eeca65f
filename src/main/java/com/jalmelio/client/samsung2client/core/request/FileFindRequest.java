/*
 * Searches the local file system for a file matching a path mask and replies with the first match.
 * decodeAndProcess runs getData, which reads the flag and the mask and splits the mask into a
 * start directory and a file pattern, then findFiles, then sends a success reply carrying the
 * found name. The protected fields carry state between these steps, so getData must run before
 * findFiles. The matched name stays available through fileFound after processing.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRef;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.EOFException;
import java.io.IOException;

/***************************************************************************/
/**
 * This class is instantiated by <code>RequestFactory</code> to handle
 * FileFindRequest limited requests in capi. Each class in the Requests
 * package is a peer class to a limited request supported by capi.
 * The class contains functions to encode/decode the data
 * to be sent over or received from the wire protocol and virtual
 * functions to handle and to obtain details about the request.
 */				
/***************************************************************************/
public class FileFindRequest extends ApplicationRequest {

	/***************************************************************************/
	/**
	 * Constructor
	 */
	/***************************************************************************/
	FileFindRequest() {
		super(needAck);
	}	

	/**
	 * Decode the request on the server side. The input parameters 
	 * received from the peer must be processed by this function
	 * @param pkt Packet having the parameters sent by the peer.
	 */
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		// Ends as IGNORE when the success reply was sent here, FILE_NOT_FOUND when nothing matched
		// (no reply is sent here), or ERROR.
		int sts;
		try {
			ALog.d("Requests","***FileFindRequest***");
			getData(pkt);
			sts = findFiles();
			if (sts==ReturnCode.OK) {
					// The reply is sent from this method, which is why a successful send returns
					// IGNORE rather than OK.
					boolean status = reqDispatcher().owner().sendSuccessWithString(true,m_filefound);
					if (status)  
						sts=ReturnCode.IGNORE;
					else
						sts=ReturnCode.ERROR;
				}
			}
		
		catch(Exception e) {
			String emsg = "FileFindRequest"+StringRes.load("GOT_EXCEPTION")+e;
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			sts = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return sts;
	}
	
	
	/**
	 * Get the name of the file found after the request has been executed.
	 * @return The fully qualified name of the file.
	 */	
	public String fileFound() {
		// Null until findFiles has matched at least one file.
		return m_filefound;
	}
	
	public byte id() {
		return ApplRequestType.FIND_FILE;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
		
	private RequestDispatcher m_reqDispatcher;
	
	
	protected final void getData(Packet pkt) throws Exception {
		DataInput in = pkt.getInputStream();
		m_flag = in.readShort();
		String filetofind;
		filetofind = RWExportable.importStringBytes(in, -1);
		// The raw string is passed through derivePath before it is split, so the directory and
		// mask are taken from the derived path.
		m_filetofind = RequestPathHelper.derivePath(filetofind);
		StringRef dirf = new StringRef();
		StringRef fnamef = new StringRef();
		RequestPathHelper.parseDirFromMask(m_filetofind,dirf,fnamef);
		m_startdir = dirf.get();
		m_justfile = fnamef.get();
		// Hidden files are allowed when the IGNORE_HFILE bit is clear. For example, a flag with
		// only the SUBDIRS bit set gives hidden=true and subdir=true.
		m_hidden = (m_flag & RequestCommandCodes.XA_FLAG_IGNORE_HFILE) == 0;
		m_subdir = (m_flag & RequestCommandCodes.XA_FLAG_SUBDIRS) > 0;
		ALog.d("Requests","\tflag= " + m_flag + " hidden = " + m_hidden + " subdir= " + m_subdir);
		ALog.d("Requests","\tsdir =" + m_startdir  + " fmask= "  + m_justfile);
	}
	
	protected final int findFiles() throws IOException, EOFException {
		// The timer is created before the search and checked once after it, using the owner's
		// packet handler.
		IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler()); 
		int sts = ReturnCode.OK;
		String[] files;
		// The third argument is the inverse of m_hidden, so it is true exactly when the
		// IGNORE_HFILE bit is set.
		if (m_subdir) 
			files = OSFile.findFilesUnder(m_startdir, m_justfile, !m_hidden);
		else
			files = OSFile.findFilesInCurrentDir(m_startdir, m_justfile, !m_hidden);
		it.check();
		if (files.length > 0) {
			// Only the first element is kept, in whatever order OSFile returned the matches.
			m_filefound = files[0];
			ALog.d("Requests","\tnf = " + files.length + " fn= " + m_filefound);
		}
		else {
			ALog.d("Requests","\tno file found");
			// An empty result array becomes FILE_NOT_FOUND, and decodeAndProcess returns it
			// without sending a reply itself.
			sts=ReturnCode.FILE_NOT_FOUND;
		}
		return sts;
	}
	
	/**
	 * These defaults hold only until getData overwrites them for each request.
	 */
	protected String m_filetofind=null;
	protected String m_filefound=null;
	protected short m_flag=0 ;
	protected boolean m_hidden = true;
	protected boolean m_subdir = true;
	protected String m_startdir = null;
	protected String m_justfile = null;
}
