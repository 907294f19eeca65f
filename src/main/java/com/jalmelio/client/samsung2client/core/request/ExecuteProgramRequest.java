/*
 * Decodes an execute-program packet, checks that the named file can be read, and routes .apk files
 * to one of three queues by the package name read from the archive; nothing is installed here. The
 * return code is this request's result. Error texts go to the server through the dispatcher's
 * owner, so setReqDispatcher must be called first.
 */
package com.jalmelio.client.samsung2client.core.request;

import android.content.pm.PackageInfo;

import com.jalmelio.client.samsung2client.EsdApkProcessor;
import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.File;

/**
 * Executes a program delivered by the server.
 *
 * flag = flags word (XA_EXEC_*), program = path, args = arguments when XA_EXEC_ARGS is set
 *
 * On Android the programs are .apk packages: they are queued for EsdApkProcessor, which Core
 * starts after the session to install them (the MMEP helper's package through its own queue).
 * This app's own package, while the MMEP helper is installed, is left to Mmep, whose upgrade check
 * after the session hands it to the helper.
 *
 * Returns: OK when queued, FILE_NOT_FOUND, or ERROR for anything that is not an .apk.
 */
public class ExecuteProgramRequest extends ApplicationRequest {
	private static final String TAG = "Requests";
	private RequestDispatcher m_reqDispatcher;

	ExecuteProgramRequest() {
		super(needAck);
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.OK;
		ALog.d(TAG, "***ExecuteProgramRequest***");
		try {
			DataInput in = pkt.getInputStream();
			short flag = in.readShort();
			// The server's path is turned into a local path before the readability check below
			// sees it.
			String program = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
			String args = "";
			// The arguments are on the wire only when XA_EXEC_ARGS is set, so they are read only
			// then. After that they are only logged.
			if ((flag & RequestCommandCodes.XA_EXEC_ARGS) > 0)
				args = RWExportable.importStringBytes(in, -1);
			ALog.d(TAG, "\tflag = " + Integer.toHexString(flag) + " program = " + program + " args = " + args);

			ok = RequestPathHelper.checkFileForRead(program);
			// A missing or unreadable file ends here with the helper's code, such as
			// FILE_NOT_FOUND, before any package parsing.
			if (ok != ReturnCode.OK)
				return ok;

			// The suffix test ignores case, so "APP.APK" is accepted as well.
			if (program.toLowerCase().endsWith(".apk")) {
				PackageInfo info = Jalmelio.getAppContext().getPackageManager()
						.getPackageArchiveInfo(new File(program).getAbsolutePath(), 0);
				if (info != null && EsdApkProcessor.MMEP_PACKAGE_NAME.equalsIgnoreCase(info.packageName)) {
					ALog.d(TAG, "\tQueued MMEP package " + program);
					EsdApkProcessor.setFileNameMMEP(program);
				} else if (info != null && info.packageName.equalsIgnoreCase(Jalmelio.getAppContext().getPackageName())
						&& Mmep.getInstalledStatus(Jalmelio.getAppContext())) {
					ALog.d(TAG, "\tUpgrade through MMEP " + program);
					Mmep.setUpgradeAPK(program);
				} else {
					ALog.d(TAG, "\tQueued package " + program);
					EsdApkProcessor.setFileName(program);
				}
			} else {
				String emsg = "ExecuteProgramRequest " + StringRes.load("GOT_ERROR") + program;
				reqDispatcher().owner().SendErrorMsg(emsg);
				ALog.e(TAG, "\t" + emsg);
				ok = ReturnCode.ERROR;
			}
		} catch (Exception e) {
			String emsg = "ExecuteProgramRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}

	public byte id() {
		return ApplRequestType.EXECUTE_PROGRAM;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
}
