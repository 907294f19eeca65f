/*
 * Passes a work-object name from the server to the owner through swoChange, together with a
 * requesting flag taken from an optional trailing byte. Returns IGNORE on success, or ERROR after
 * reporting to the server if reading or the change throws.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.EOFException;

public class SetWorkObjectRequest extends ApplicationRequest {
	
	private static final String TAG="Requests";
	
	private RequestDispatcher m_reqDispatcher;

	SetWorkObjectRequest() {
		super(needAck);
	}
	
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.IGNORE;
		ALog.d(TAG, "***SetWorkObjectRequest***");
		try {
			DataInput in = pkt.getInputStream();
			String s = RWExportable.importStringBytes(in, -1);
			boolean bRequesting = false;
			try
			{
				// The flag byte is optional; bit 0 clear means requesting
				byte swoflag = in.readByte();
				// Only bit 0 is tested: 0x02 means requesting, while 0x01 and 0x03 do not.
				if((swoflag & 1) == 0)
					bRequesting = true;
				else
					bRequesting = false;
			}
			catch(EOFException e){
				// A packet that ends right after the name means not requesting; other read errors
				// go to the outer handler.
				bRequesting = false;
			}
			
			ALog.d(TAG, "\tSetting WO to: " + s);
			reqDispatcher().owner().swoChange(s, bRequesting);
			
		} catch (Exception e) {
			String emsg = "SetWorkObjectRequest " + StringRes.load("GOT_EXCEPTION");
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e(TAG, "\t" + emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}

	public byte id() {
		return ApplRequestType.SET_WORK_OBJECT;
	}
	
	public RequestDispatcher  reqDispatcher() {
		return m_reqDispatcher;
	}
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
}
