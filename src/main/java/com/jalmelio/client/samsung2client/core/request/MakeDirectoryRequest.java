/*
 * Creates a directory named in the request, which carries a flags short followed by the path
 * string. Flag bit 0x0100 also creates any missing parent directories. The result code
 * distinguishes an existing directory, a failed creation and an exception, and the last two also
 * send an error message to the owner.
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

public class MakeDirectoryRequest extends ApplicationRequest {
	private static final String TAG = "Requests";

	MakeDirectoryRequest() {
		super(needAck);
	}

	@Override
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {

		int ok = ReturnCode.OK;
		ALog.d(TAG, "***MakeDirectoryRequest***");
		try {
			DataInput di = pkt.getInputStream();
			// The flags short must be read before the path, because it comes first in the payload.
			short dflags = di.readShort();
			boolean makepath = false;
			// Only bit 0x0100 is tested, so 0x0101 turns makepath on and 0x0001 does not.
			if ((dflags & 0x0100) > 0) {
				makepath = true;
			}
			// Here formatPath runs before derivePath, the reverse of the order in
			// GetFileStatsRequest.
			String dirName = RequestPathHelper.derivePath(OSFile
					.formatPath(RWExportable.importStringBytes(di, -1)));
			ALog.d(TAG, "\tMD " + dirName);
			File dir = new File(dirName);
			// Only an existing directory gives ALREADY_EXISTS; an existing plain file makes mkdir
			// fail and is reported as ACCESS_DENIED.
			if (dir.exists() && dir.isDirectory()) {
				ALog.d(TAG, "\tDir exists");
				ok = ReturnCode.ERROR_ALREADY_EXISTS;
			} else {
				// 0x0100 also makes the missing parents
				if (!(makepath ? dir.mkdirs() : dir.mkdir())) {
						String emsg = StringRes.load("ERR_MKDIRS");

						this.reqDispatcher().owner().SendErrorMsg(emsg);
						ALog.e(TAG, "\t" + emsg);
						ok = ReturnCode.ERROR_ACCESS_DENIED;
				}
			}
		} catch (Exception e) {
			String emsg = "MakeDirectoryRequest" + StringRes.load("GOT_EXCEPTION")
					+ e;

			this.reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}

		return ok;
	}

	@Override
	public byte id() {
		return ApplRequestType.MAKE_DIRECTORY;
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
