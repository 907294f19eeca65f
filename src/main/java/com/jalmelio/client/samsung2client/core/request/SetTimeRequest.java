/*
 * Sets the device clock from a server request carrying a 32-bit count of seconds since the epoch,
 * read as unsigned. setTime passes the value to OSSystem in milliseconds. Returns OK on success,
 * or ERROR after reporting to the server on any exception.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.os.OSSystem;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.util.Date;

public class SetTimeRequest extends ApplicationRequest {

	private static final String TAG="Requests";
	
	private RequestDispatcher m_reqDispatcher;

	SetTimeRequest() {
		super(needAck);
	}

	public byte id() {
		return ApplRequestType.SET_TIME;
	}
	
	public RequestDispatcher  reqDispatcher() {
		return m_reqDispatcher;
	}
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}

	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int sts = ReturnCode.IGNORE;
		ALog.d(TAG, "***SetTimeRequest***");

		try {
			Date time_now = new Date();
			DataInput in = pkt.getInputStream();

			int timeint = in.readInt();
			// Negative ints are masked to their unsigned value, so -1 becomes 4294967295 seconds;
			// 0 to 2147483647 pass through unchanged.
			long timelong = 0L;

			// The time is sent as unsigned seconds
			if (timeint < 0)
				timelong = ((long) timeint) & 0x0ffffffffL;
			else
				timelong = (long) timeint;

			// The multiplication is done in long because timelong is long, so 4294967295 s becomes
			// 4294967295000 ms without overflow.
			time_now.setTime(1000 * timelong);
			sts = setTime(time_now);
			if(sts == ReturnCode.OK){
				ALog.d(TAG, "\t set time to " + time_now);
			}
		} catch (Exception e) {
			String emsg = "SetTimeRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			sts = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return sts; 
	}

	/**
	 * set system time and date                        
	 */
	private int setTime(Date t) throws Exception {
		// Returns OK whenever OSSystem returns; failures reach the caller only as exceptions.
		int sts = ReturnCode.OK;
		OSSystem.setSystemTime(t.getTime());
		return sts;
	}// setTime
}
