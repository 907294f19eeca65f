/*
 * Handles a delete request from a packet. It reads a flags word and a path, checks access, lists
 * the matching files in the directory or under it, and deletes each regular file, reporting
 * failures to the server through the dispatcher's owner. setReqDispatcher must be called before
 * decodeAndProcess, since the idle timer and error messages both go through the dispatcher.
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
import java.io.File;

/**
 * Deletes a file, or the files matching a '*' mask.
 *
 * flag = flags word (0x0200 also search subdirectories, 0x1000 leave hidden files), name = file or mask
 *
 * Returns: OK, FILE_NOT_FOUND / PATH_NOT_FOUND when nothing matches, ERROR_ACCESS_DENIED when a
 * delete fails.
 */
public class DeleteFileRequest extends ApplicationRequest {
	private static final String TAG = "Requests";
	private RequestDispatcher m_reqDispatcher;

	DeleteFileRequest() {
		super(needAck);
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.OK;
		ALog.d(TAG, "***DeleteFileRequest***");
		try {
			DataInput in = pkt.getInputStream();
			short flag = in.readShort();
			// The name is mapped through derivePath before the access check and the search.
			String fname = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
			boolean hidden = (flag & RequestCommandCodes.XA_FLAG_IGNORE_HFILE) > 0;
			boolean recurse = (flag & RequestCommandCodes.XA_FLAG_SUBDIRS) > 0;
			ALog.d(TAG, "\tflag = " + Integer.toHexString(flag) + " name = " + fname);

			ok = RequestPathHelper.checkFileForAccess(fname);
			if (ok != ReturnCode.OK)
				return ok;

			String flist[] = recurse ? OSFile.findFilesUnder(fname, hidden)
					: OSFile.findFilesInCurrentDir(fname, hidden);
			IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler());
			int found = 0;
			for (int i = 0; i < flist.length; i++) {
				File f = new File(flist[i]);
				// Directories and other non-files in the match list are skipped and not counted.
				if (!f.isFile())
					continue;
				found++;
				// With the ignore flag, hidden files count as found but stay in place, so a mask
				// matching only hidden files still returns OK.
				if (hidden && f.isHidden()) {
					ALog.d(TAG, "\tIgnoring delete of hidden file " + flist[i]);
				} else if (!f.delete()) {
					String emsg = "DeleteFileRequest " + StringRes.load("ACCESS_DENIED") + flist[i];
					reqDispatcher().owner().SendErrorMsg(emsg);
					ALog.e(TAG, "\t" + emsg);
					// A failed delete sets the result, but the loop goes on with the remaining
					// files.
					ok = ReturnCode.ERROR_ACCESS_DENIED;
				} else
					ALog.d(TAG, "\tDeleted " + flist[i]);
				it.check();
			}
			// Set only when no regular file matched; a path that fails the access check has
			// already returned with that check's code.
			if (found == 0)
				ok = ReturnCode.FILE_NOT_FOUND;
		} catch (Exception e) {
			String emsg = "DeleteFileRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}

	public byte id() {
		return ApplRequestType.DELETE_FILE;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
}
