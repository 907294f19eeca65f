/*
 * Answers a multi-file status request by reading consecutive path strings from one packet and
 * building a single reply that starts with 0x20. For each path, in request order, the reply holds
 * an int status code followed by that path's exported FileStat. The reply is sent only after the
 * loop, so an exception partway through sends an error message and no partial reply.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.FileStat;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.DataOutput;

public class GetMultiFileStatsRequest extends ApplicationRequest {
	private static final String TAG = "Requests";

	GetMultiFileStatsRequest() {
		super(needAck);
	}

	@Override
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		this.reqDispatcher().owner().resetStatusMsg();

		int dlen = (pkt.getDataLength()) - 1;
		int olen = 0;
		int ok = ReturnCode.IGNORE;
		ALog.d(TAG, "***GetMultiFileStatsRequest***");
		try {
			DataInput in = pkt.getInputStream();
			Packet pkt1 = reqDispatcher().owner().packetHandler().newDataPacket();
			DataOutput out = pkt1.getOutputStream();
			out.writeByte((byte) 0x20);
			// olen grows by each name's length plus one, and the loop stops once it reaches dlen -
			// 2; for example, with dlen 12, names of 4 and 5 characters bring olen to 5 and then
			// 11, which ends the loop.
			while (olen < dlen - 2) {
				String name = RWExportable.importStringBytes(in, -1);
				String fname = RequestPathHelper.derivePath(name);
				olen += name.length() + 1;
				// fileStat always returns IGNORE, so ok only changes if an exception is thrown.
				ok = fileStat(out, fname);
			}

			reqDispatcher().owner().packetHandler().sendPacket(pkt1);
		} catch (Exception e) {
			String emsg = "GetMultiFileStatsRequest" + StringRes.load("GOT_EXCEPTION")
					+ e;

			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}

		return ok;
	}

	private int fileStat(DataOutput out, String pathname) throws Exception {
		FileStat fs = new FileStat();
		int ret = OSFile.getFileStats(OSFile.formatPath(pathname), fs);
		ALog.d(TAG, "\t status= " + ((ret == 0) ? "success" : "not found")
				+ " fn= " + pathname + " size= " + fs.getSize() + " mtime= "
				+ fs.getMTime());
		// A FileStat follows even a failure code, so every entry has the same layout and the
		// reader can walk the list.
		if (ret == OSFile.FILE_NOT_FOUND)
			out.writeInt(ReturnCode.FILE_NOT_FOUND);
		else if (ret == OSFile.ACCESS_DENIED)
			out.writeInt(ReturnCode.ERROR_ACCESS_DENIED);
		else if (ret != 0)
			out.writeInt(ret);
		else
			out.writeInt(ReturnCode.OK);

		fs.exportObject(out);

		return ReturnCode.IGNORE;
	}

	@Override
	public byte id() {
		return ApplRequestType.MULTI_FILE_STATS;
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
