/*
 * Answers an equipment statistics request by sending a data packet with total and free disk space
 * for "/", total and free memory, the client type and OS version numbers. decodeAndProcess reads
 * an int drive number and calls equipStats. equipStats builds an EquipPkt and sends it directly
 * through the given packet handler. On systems other than Unix nothing is sent. decodeAndProcess
 * returns IGNORE whatever equipStats returns, and ERROR only when an exception is thrown.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.records.EquipPkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.os.OSSystem;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.StringTokenizer;

public class GetEquipStatsRequest extends ApplicationRequest {

	/***************************************************************************/
	/**
	* Constructor
	*/
	/***************************************************************************/
	GetEquipStatsRequest() {
		super(needAck);
	}
	

	/***************************************************************************/
	/**
	* Decode the request on the server side. The input parameters
	* received from the peer must be processed by this function
	* @param pkt  Packet having the parameters sent by the peer.
	*/
	/***************************************************************************/
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		int ok = ReturnCode.IGNORE;
		ALog.d("Requests","***GetEquipStatsRequest***");
		try {
			DataInput in = pkt.getInputStream();
			// The drive number is passed on, but equipStats always measures "/".
			int drivenum = in.readInt();
			// The return value is discarded, so the ERROR returned on systems other than Unix does
			// not reach the caller.
			equipStats(drivenum,ph);
			
		}
		catch(Exception e) {
			String emsg = "GetEquipStatsRequest"+StringRes.load("GOT_EXCEPTION")+e;
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
		return ok;
	}
	
	int equipStats(int drivenum,PacketHandler ph) throws Exception {
		long freeSpace = 0;
		long totSpace = 0;
		long freeMem = 0;
		long totMem = 0;
		int windows_mode=0;
		
		EquipPkt equip = new EquipPkt();

		// statistics are only reported on unix-like systems
		if (!Core.onUnix())
			return ReturnCode.ERROR;

		String disk ="/";
		totSpace = OSSystem.totalDiskSpace(disk);
		freeSpace = OSSystem.freeDiskSpace(disk);
		totMem = OSSystem.totalMemory();
		freeMem = OSSystem.freeMemory();
		
		// The (int) casts keep only the low 32 bits; for example, 5,000,000,000 becomes
		// 705,032,704.
		equip.setDiskSize((int)totSpace);
		equip.setDiskFree((int)freeSpace);
		equip.setMemSize((int)totMem);
		equip.setMemFree((int)freeMem);
		// windows_mode is always 0.
		equip.setEquipList(windows_mode);
		equip.setNodeType(Core.getClientType());
		// os.version is split on dots; for example, "5.15.0" gives major 5 and minor 15, and later
		// tokens are ignored. A token that is not a plain integer throws NumberFormatException,
		// which decodeAndProcess turns into ERROR.
		StringTokenizer st = new StringTokenizer(System.getProperty("os.version"),".");
		if(st.hasMoreTokens())
		{
			// The byte cast wraps values above 127.
			equip.setOSMajor((byte)Integer.valueOf(st.nextToken()).intValue());
		}
		if(st.hasMoreTokens())
		{
			equip.setOSMinor((byte)Integer.valueOf(st.nextToken()).intValue());
		}
		ALog.d("Requests","\tMemory "+freeMem+"/"+totMem);
		ALog.d("Requests","\tSpace on "+disk+" is "+freeSpace+"/"+totSpace);
		ALog.d("Requests","\tElist = "+windows_mode+" CT= "+Core.getClientType());
		ALog.d("Requests","\tOSmajor = "+equip.getOSMajor()+" OSminor= "+equip.getOSMinor());
		Packet pkt = ph.newDataPacket();
		DataOutput out = pkt.getOutputStream();
		// Writes one byte with value 27 ahead of the exported record.
		out.write(27);
		equip.exportObject(out);
		// The reply is sent here, which is why IGNORE is returned.
		ph.sendPacket(pkt);
		return ReturnCode.IGNORE;
	}

	/***************************************************************************/
	/**
	* Get the ID for this request.
	* @return The ID of the request.
	*/
	/***************************************************************************/
	public byte id() {
		return ApplRequestType.GET_EQUIP_STATS;
	}
	
	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}
	
	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
	private RequestDispatcher m_reqDispatcher;
}
