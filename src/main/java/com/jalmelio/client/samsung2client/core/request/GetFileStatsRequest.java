/*
 * Answers a file-status request by reading one path string from the incoming packet and replying
 * with a data packet: a 0x10 marker followed by the exported FileStat. decodeAndProcess decodes
 * the path and turns any exception into an error message and ERROR. fileStat does the lookup and
 * sends the reply itself, so on success the caller gets IGNORE rather than OK. A wildcard path is
 * stat'ed as a directory. A plain path that cannot be stat'ed is checked for a restart file, whose
 * checksum and size go into the reply; other failures return a reply code without sending
 * anything.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.records.CheckSumPacket;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.FileStat;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataOutput;
import java.io.File;

public class GetFileStatsRequest extends ApplicationRequest {
	private static final String TAG = "Requests";

	GetFileStatsRequest() {
		super(needAck);
	}

	@Override
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {

		this.reqDispatcher().owner().resetStatusMsg();

		int ok = ReturnCode.IGNORE;
		ALog.d(TAG, "***GetFileStatsRequest***");
		try {
			// The whole payload is one path string; derivePath maps it here, and OSFile.formatPath
			// normalizes it later inside fileStat.
			String fname = RequestPathHelper.derivePath(RWExportable
					.importStringBytes(pkt.getInputStream(), -1));
			ok = fileStat(fname, pkt, ph);
		} catch (Exception e) {
			String emsg = "GetFileStatsRequest" + StringRes.load("GOT_EXCEPTION")
					+ e;

			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}

		return ok;
	}

	/**
	 * Returns IGNORE once it has sent a reply packet itself, otherwise a nonzero code and no
	 * packet is sent.
	 */
	private int fileStat(String pathname, Packet pckt, PacketHandler ph) throws Exception {
		int ret = 0;
		FileStat fs = new FileStat();
		String fpath = OSFile.formatPath(pathname);
		if (OSFile.isWild(fpath)) {
			ret = OSFile.getFileStatsForDir(fpath, fs);
			// OSFile's status codes are the reply codes (FILE_NOT_FOUND is 2 in both).
			if (ret != 0)
				return ret;
		} else {
			ret = OSFile.getFileStats(fpath, fs);
			if (ret != 0) {
				// Not found as given: look for a partially transferred file to resume
				RestartFileCheck restartFile = new RestartFileCheck();
				// findRestartFile is given fs, so the stats later exported with the checksum come
				// from it; an empty name means no candidate, and ret keeps the getFileStats code.
				String restartFileName = restartFile.findRestartFile(fpath, fs);
				if (restartFileName.length() > 0) {
					CheckSumPacket chkpkt = new CheckSumPacket();
					File f = new File(restartFileName);
					// The checksum covers the restart file's full current length; a nonzero result
					// replaces the original stat code and is mapped by the checks below.
					ret = restartFile.checkSum(restartFileName, f.length(), chkpkt, ph);

					if (ret == 0) {
						Packet pkt = this.reqDispatcher().owner().packetHandler().newDataPacket();
						DataOutput out = pkt.getOutputStream();
						out.writeByte(0x10);
						// The checksum is narrowed to 16 bits to fit the FileStat field.
						fs.setChkSum((short) chkpkt.getCheckSum());
						fs.setChkSize(chkpkt.getCheckSize());
						fs.exportObject(out);
						reqDispatcher().owner().packetHandler().sendPacket(pkt);
						ALog.d(TAG, "\tSending restart info for " + restartFileName
								+ " " + chkpkt.getCheckSum() + " "
								+ chkpkt.getCheckSize());
						ret = ReturnCode.IGNORE;
						return ret;
					}
				}

				if (ret == OSFile.FILE_NOT_FOUND) {
					ret = ReturnCode.FILE_NOT_FOUND;
					return ret;
				}

				if (ret == OSFile.ACCESS_DENIED) {
					ret = ReturnCode.ERROR_ACCESS_DENIED;
					return ret;
				}

				// Any other nonzero OSFile code is passed through unchanged.
				if (ret != 0)
					return ret;
			}
		}

		ALog.d(TAG, "\t status= " + ((ret == 0) ? "success" : "not found")
				+ " fn= " + pathname + " size= " + fs.getSize() + " mtime= "
				+ fs.getMTime());

		Packet pkt = this.reqDispatcher().owner().packetHandler().newDataPacket();
		DataOutput out = pkt.getOutputStream();
		// Same marker as the restart reply, but the checksum fields of fs are not set on this
		// path.
		out.writeByte(0x10);
		fs.exportObject(out);
		reqDispatcher().owner().packetHandler().sendPacket(pkt);
		ret = ReturnCode.IGNORE;
		return ret;
	}

	@Override
	public byte id() {
		return ApplRequestType.GET_FILE_STATS;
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
