/*
 * Marks files read-only at the server's request. It reads a flag word and a path, then finds the
 * matching files either in one directory or recursively beneath it, skipping hidden files if a
 * flag bit asks for that. Each match is made read-only when the read-only bit is set. Returns OK,
 * or ERROR after sending an error message to the server if reading or any file operation throws.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;

public class SetFileAttributeRequest extends ApplicationRequest {
	
	private static final String TAG="Requests";
	
	private RequestDispatcher m_reqDispatcher;

	public SetFileAttributeRequest() {
		super(needAck);
	}

	public byte id() {
		return ApplRequestType.SET_FILE_ATTRIBUTES;
	}
	
	public RequestDispatcher  reqDispatcher() {
		return m_reqDispatcher;
	}
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}

	/**
	 * Encoding is not supported: it logs a bad-server-message error and returns false.
	 */
	public boolean encode(Packet pkt)
	{
		ALog.e(TAG, StringRes.load("BAD_SERVERMSG") + "SetFileAttributeRequest");
		return false;
	}

	/** 
	 * This function sets the read-only flag on the matching files,
	 * optionally searching subdirectories.
	 */
	public int decodeAndProcess(Packet pkt, PacketHandler ph)
	{
		int ok = ReturnCode.OK;
		ALog.d(TAG, "***SetFileAttributeRequest***");
		try {
			DataInput in = pkt.getInputStream();
			short flag = in.readShort();
			String fname;
			/** flag bits:
			 * 0x0010 - read only
			 * 0x1000 - Ignore hidden files
			 * 0x0200 - subdirectories to be accessed
			 */
			boolean ignorehfile = false;
			boolean recurse = false;
			// The name is read with length argument -1 and converted to a local path before the
			// search.
			fname = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
			if((flag & RequestCommandCodes.XA_FLAG_IGNORE_HFILE) > 0)
				ignorehfile = true;
			if((flag & RequestCommandCodes.XA_FLAG_SUBDIRS) > 0)
				recurse = true;
			String flist[];
			// The subdirectory bit chooses findFilesUnder over findFilesInCurrentDir; both receive
			// the ignore-hidden choice.
			if(recurse){
				flist = OSFile.findFilesUnder(fname, ignorehfile);
			} else {
				flist = OSFile.findFilesInCurrentDir(fname, ignorehfile);
			}
			for(int i = 0; i < flist.length; i++){
				// The read-only bit is tested for each file, so when it is clear the matches are
				// found but left unchanged. An empty list does nothing and still returns OK.
				if((flag & 0x0010) > 0){
					ALog.d(TAG, "\tSet readonly mode "+flist[i]);
					OSFile.setReadOnly(flist[i]);
				}
			}
		} 
		catch (Exception e) {
			String emsg = "SetFileAttributeRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}// decodeAndProcess

}
