/*
 * Runs one client session on its own thread. run() calls the subclass's initialize() and expects
 * the first incoming packet to be a connect request, which it acknowledges. It then hands each
 * following packet to the RequestDispatcher until the stream ends, a request returns
 * STOP_PROCESSING, or m_contConnect is cleared. Whatever the outcome, run() calls deinitialize(),
 * drops the packet handler, resets status output and releases m_done, which waitForIt waits on.
 * The send helpers answer with success, fail, ack or abort packets, optionally waiting for an ack,
 * and the status helpers feed SessionLog; terminateConnect can flag the active connection and send
 * an abort from another thread.
 */
package com.jalmelio.client.samsung2client.core;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.core.request.ApplRequestType;
import com.jalmelio.client.samsung2client.core.request.ConnectRequest;
import com.jalmelio.client.samsung2client.core.request.FailRequest;
import com.jalmelio.client.samsung2client.core.request.RequestDispatcher;
import com.jalmelio.client.samsung2client.core.request.ReturnCode;
import com.jalmelio.client.samsung2client.core.request.SuccessRequest;
import com.jalmelio.client.samsung2client.core.request.XferState;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.Event;
import com.jalmelio.client.samsung2client.tools.SessionLog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.ExportableHelper;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketConfig;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.PacketType;
import com.jalmelio.client.samsung2client.transport.TransportConfig;
import com.jalmelio.client.samsung2client.transport.TransportConnection;
import com.jalmelio.client.samsung2client.transport.TransportException;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public abstract class RequestProcessor extends Thread
{
	private static final String TAG = "Requests";
	/**
	 * Checked before each packet in run(). It is cleared when flagging or sending the abort fails,
	 * which ends the packet loop.
	 */
	boolean m_contConnect       = true;
	
	String   m_kbytes             = StringRes.load("UI_KBYTES");
	String   m_kof                = StringRes.load("UI_KOF");
	String   m_ksec               = StringRes.load("UI_KSEC");
	
	private TransportConnection m_activeConnection = null;
	
	private Event m_done = new Event(true);
	private RequestDispatcher m_reqDispatcher;
	private PacketHandler m_packetHandler = null;
	private PacketConfig m_packetConfig;
	private TransportConfig m_transportConfig;
	
	public final void run()
	{
		// m_done is halted for the whole of run() and released only after cleanup at the end.
		m_done.haltWaiters();
		boolean threaddeath = false;
		try 
		{
			initialize();
			ALog.d(TAG,"RP.run:");
			// If initialize() did not install a handler through setupTransport, no connect is
			// attempted and run() goes straight to cleanup.
			if (m_packetHandler != null) 
			{
				try
				{
					if(processConnect())
					{
						// rc starts at OK. A null packet, STOP_PROCESSING from the dispatcher, or
						// m_contConnect going false ends the session.
						for(int rc = ReturnCode.OK; m_contConnect && (rc != ReturnCode.STOP_PROCESSING);)
						{
							Packet pkt = packetHandler().getNextPacket();
							if(null == pkt)
								break;
							//process the packet
							rc = reqDispatcher().decodeRequest(pkt, packetHandler());
						}
					}
				}
				catch (Exception e)
				{
					ALog.e(TAG,StringRes.load("RQPROC_EXCEPTION")+e);
					Core.printStackTrace(e);
				}
				ALog.d(TAG,"RequestProcessor deinitialized");
			}
		}
		catch(ThreadDeath d) 
		{
			ALog.e(TAG,StringRes.load("RQPROC_THREADDEATH"));
			threaddeath = true;
		}
		catch(Exception e) 
		{
			String emsg = StringRes.load("RQPROC_EXCEPTION")+e;
			ALog.e(TAG,emsg);
		}
		// Cleanup runs on every path, including ThreadDeath, which is rethrown only afterwards so
		// that the thread still terminates.
		this.deinitialize();
		m_packetHandler = null;
		resetStatusMsg();
		m_done.releaseAll();
		if (threaddeath)
			throw new ThreadDeath();
	}
		
	/**
	 * Returns true only when waitFor on m_done reports Event.OK within timeoutMS.
	 */
	public synchronized boolean waitForIt(long timeoutMS) 
	{ 
		int status = m_done.waitFor(timeoutMS);
		return (Event.OK == status); 
	}
	
	protected abstract void initialize() throws Exception;
	protected abstract void deinitialize();
	
	public void swoChange(String wo, boolean request) 
	{
		if (request)
			SessionStatus(String.format(StringRes.load(R.string.IDS_REQUESTING_CHANNEL),wo));
		else 
			SessionStatus(String.format(StringRes.load(R.string.IDS_WORKOBJ_EXECUTING),wo));
	}
	
	public abstract void connect() throws Exception;

	/**
	 * The abort packet is sent from a separate AbortSessionThread, so the caller does not block on
	 * the send. The connection's abort flag is raised before that thread starts.
	 */
	public void terminateConnect() 
	{
		try
		{
			if (m_activeConnection != null)
				this.m_activeConnection.setAbortFlag(true);	
			AbortSessionThread abortThread= new AbortSessionThread();
			abortThread.start();
		}
		catch (Exception e)
		{
			m_contConnect = false;
		}
	}
	
	public void setSessionStatus(int status) { Core.setSessionStatus(status); }
	public void setClientStatus (int status) { Core.setClientStatus(status); }
	
	/**
	 * @return the packetHandler
	 */
	public final PacketHandler packetHandler() 
	{
		return m_packetHandler;
	}

	/**
	 * @return the transportConfig
	 */
	protected final TransportConfig transportConfig() 
	{
		return m_transportConfig;
	}

	/**
	 * @return the packetConfig
	 */
	public final PacketConfig packetConfig() 
	{
		return m_packetConfig;
	}

	/**
	 * The dispatcher gets a reference to this processor. The packet handler stays null until
	 * setupTransport is called.
	 */
	protected RequestProcessor(PacketConfig pcfg, TransportConfig tcfg) throws ClassNotFoundException, IOException 
	{ 
		m_packetConfig   = pcfg; 
		m_transportConfig = tcfg; 
		m_reqDispatcher = new RequestDispatcher(this);
	}
	
	/**
	 * A null pktCfg keeps the configuration that was passed to the constructor.
	 */
	protected final void setupTransport(PacketHandler pktHandler,PacketConfig pktCfg)
	{
				m_packetHandler = pktHandler;
				if (pktCfg != null)
					m_packetConfig = pktCfg; 
	}

	protected final RequestDispatcher reqDispatcher() {	return m_reqDispatcher; }
	
	/**
	 * Reads exactly one packet and reports whether it has the ack type. Any other packet is
	 * consumed here and never reaches the dispatcher.
	 */
	protected final boolean getAck() throws TransportException
	{
		ALog.d(TAG,"RP: waiting for ACK Pkt");
		Packet pkt = packetHandler().getNextPacket();
		if(pkt.getType() == PacketType.getAckPacketType())
		{
		  ALog.d(TAG,"RP: Got Ack");
		  return true;
		}
		else 	
		{	
		  ALog.d(TAG,"RP: Got wrong Pkt other than Ack");
	   	  return false;
		}
	}
	
	/**
	 * If no SuccessRequest is registered with the dispatcher, nothing is sent and the method
	 * returns true. Without wantAck the result is always true.
	 */
	public boolean sendSuccess(boolean wantAck) throws Exception
	{
		boolean ok = true;;
		Packet srPkt;
		SuccessRequest sr = (SuccessRequest)reqDispatcher().findApplRequest(ApplRequestType.SUCCESS);
		if(sr != null)
		{
			ALog.d(TAG,"RP: Send Success");
			srPkt = packetHandler().newDataPacket();
			sr.encode(srPkt.getOutputStream());
			packetHandler().sendPacket(srPkt);
			if (wantAck)
				ok = getAck();
		}
		return ok;
	}
	
	/**
	 * Like sendSuccess, but the string is written after the encoded success request in the same
	 * packet, through ExportableHelper with -1 as its last argument.
	 */
	public boolean sendSuccessWithString(boolean wantAck, String msg) throws Exception
	{
		boolean ok = true;;
		Packet srPkt;
		SuccessRequest sr = (SuccessRequest)reqDispatcher().findApplRequest(ApplRequestType.SUCCESS);
		if(sr != null)
		{
			ALog.d(TAG,"RP: Send Success");
			srPkt = packetHandler().newDataPacket();
			DataOutput out = srPkt.getOutputStream();
			sr.encode(out);
			ExportableHelper.exportStringBytes(out, msg, -1);
			packetHandler().sendPacket(srPkt);
			if (wantAck)
				ok = getAck();
		}
		return ok;
	}

	/**
	 * Like sendSuccess, but val follows the encoded success request as a 4-byte big-endian int
	 * written by DataOutput.writeInt.
	 */
	public boolean sendSuccessWithInt(boolean wantAck, int val) throws Exception
	{
		boolean ok = true;;
		Packet srPkt;
		SuccessRequest sr = (SuccessRequest)reqDispatcher().findApplRequest(ApplRequestType.SUCCESS);
		if(sr != null)
		{
			ALog.d(TAG,"RP: Send Success");
			srPkt = packetHandler().newDataPacket();
			DataOutput out = srPkt.getOutputStream();
			sr.encode(out);
			out.writeInt(val);
			packetHandler().sendPacket(srPkt);
			if (wantAck)
				ok = getAck();
		}
		return ok;
	}

	public boolean sendAck() throws IOException
	{
		boolean ok = true;
		ALog.d(TAG,"RP: Send Ack");
		Packet srPkt = packetHandler().newAcknowledgePacket();
		packetHandler().sendPacket(srPkt);
		return ok;
	}
	
	public boolean sendAbort() throws IOException
	{
		boolean ok = true;
		Packet srPkt = packetHandler().newAbortPacket();
		packetHandler().sendPacket(srPkt);
		return ok;
	}

	/**
	 * The return code is encoded into the fail request. With wantAck, the result is whether the
	 * next packet is an ack.
	 */
	public boolean sendFail(int returnCode, boolean wantAck) throws Exception
	{
		Packet frPkt = packetHandler().newDataPacket();
		FailRequest fr = (FailRequest)reqDispatcher().findApplRequest(ApplRequestType.FAIL);
		ALog.d(TAG,"RP: Send Fail");
		fr.encode(frPkt.getOutputStream(),returnCode);
		packetHandler().sendPacket(frPkt);
		return wantAck ? getAck() : true;
	}

	public boolean clientInitiated() { return (this instanceof ClientInitiatedRequestProcessor);}

	/**
	 * Succeeds only when the first packet is a connect packet whose ConnectRequest returns OK;
	 * only then are the ack and client status 32 sent. A null packet returns false without setting
	 * any status, and an exception while sending the ack also returns false without one. A wrong
	 * type or a failed decode falls through to status 256.
	 */
	private boolean processConnect() throws TransportException
	{
		ALog.d(TAG,"RP:processConnect");
		Packet pkt = packetHandler().getNextPacket();
		if (null == pkt)
		{
			ALog.d(TAG,"RP: got a null packet in response to Hello packet");
			return false;
		}
		else if(pkt.getType() == PacketType.getConnectPacketType())
		{
			ConnectRequest cr = new ConnectRequest(reqDispatcher());
			if(cr.decodeAndProcess(pkt, packetHandler())== ReturnCode.OK)
			{
				try{
					sendAck();// Send acknowledgement for connectRequest.
					
					setClientStatus(32);
					SendDebugMsg(StringRes.load("UI_HELLOREQUESTOK"));
					ALog.d(TAG,"RP:processConnect OK");

					// Once user prompts have been sent, a successful connect removes the
					// NeedUserPrompts and SentUserPrompts properties.
					if(ClientProperties.get("SentUserPrompts", false))
						ClientProperties.remove("NeedUserPrompts", "SentUserPrompts");
					
					return true;
				}
				catch(Exception e)
				{
					SessionLog.ErrorMsg(StringRes.load("EXCEPTION_ACK")+e);
					ALog.e(TAG,StringRes.load("EXCEPTION_ACK")+e);
					return false;
				}
			}
			else
				ALog.e(TAG,StringRes.load("UI_HELLOREQUESTERROR"));
		}
		else
			ALog.e(TAG,StringRes.load("RQPROC_NOTCNT")+(int)pkt.getType());
		setClientStatus(256);
		ALog.d(TAG,"Hello packet processing failure");
		return false;
	}

	public void resetStatusMsg()
	{
		FileStatus("");
		resetFileInfo();
		resetProgressMsg();
		SessionLog.ProgressInfo(0);
	}
	
	/**
	 * Null or empty messages are ignored, and the same holds in FileStatus and FileDbgStatus.
	 */
	public void SessionStatus(String msg)
	{
		if (msg != null && msg.length() > 0) 
		{
			ALog.d(TAG, msg);
			SessionLog.ConnInfoChange(msg);
		}
	}

	public void FileStatus(String msg)
	{
		if(msg != null && msg.length() > 0)
		{
			ALog.d(TAG,"\t" + msg);
			SessionLog.WorkInfoChange(msg);
			SessionLog.InfoMsg(msg);
		}
	}
	
	public void FileDbgStatus(String msg)
	{
		if(msg != null && msg.length() > 0)
		{
			ALog.d(TAG,"\t" + msg);
			SessionLog.DebugMsg(msg);
		}
	}
	
	public void resetFileInfo()
	{
		SessionLog.TransInfoChange("");
	}

	/**
	 * Builds a "done of total" line in kilobytes, adds a speed for long enough transfers, and
	 * pushes it to SessionLog once some bytes have moved.
	 */
	public void FileInfo(boolean toServer, XferState x)
	{
		long MAXDWORD = 0xFFFFFFFF;
		long off = x.getBytesTransferred();
		long cb  = x.getExpectedLen();
		String fmstr ;
		int uPercent ;
		if(cb > 0)
		{
			if (cb < 1024L) {
				uPercent = (int) (100L * off / cb);
				off = 1L;
				cb  = off;
			} else {
				// Sizes are truncated to whole KB, and a done count below 1 KB shows as 1, so 5000
				// of 20000 bytes gives 4 and 19.
				off /= 1024L;
				if (0L == off)
					off = 1L;
				cb /= 1024L;
				if (off > MAXDWORD / 100L) {
					uPercent = (int) (100L * (off / cb));
				} else {
					uPercent = (int) (100L * off / cb);
				}
			}
		}
		m_kof      = StringRes.load("UI_KOF");
		m_kbytes   = StringRes.load("UI_KBYTES");

		fmstr = ((Long)off).toString() + m_kof + ((Long)cb).toString() + m_kbytes;

		long kbps  = 0;
		long kbdps = 0;
		long cbThreshold  = 16 * 256;
		long cmsThreshold = 1024;
		long cbps = 0;
		// A speed is computed only when the file exceeds 4096 bytes, more than 1024 ms have passed
		// and over 4096 bytes remain. The elapsed time is cut to whole seconds, which that
		// threshold keeps at 1 or more, and bytes before getOffset() are not counted.
		if (x.getExpectedLen() > cbThreshold)
		{
			Date now_time = new Date();
			long cmsElapsed = now_time.getTime() - x.getStartTime().getTime();

			if (cmsElapsed > cmsThreshold)
			{
				long cbRemaining = x.getExpectedLen() - x.getBytesTransferred();
				if (cbRemaining > cbThreshold)
				{
					cbps = (x.getBytesTransferred() - x.getOffset()) / (cmsElapsed / 1000);
					if (cbps > 0)
					{
						long etaSeconds = cbRemaining / cbps;
					}
				}
			}
		}

		// Shows KB/s with one decimal: 150000 B/s gives 146 KB with a remainder of 496, shown as
		// 146.4. A remainder of 1000 or more carries into the next whole KB.
		if(cbps > 0)
		{
			kbps = cbps / 1024L;
			kbdps = cbps % 1024;
			kbdps /= 100;
			if(kbdps > 9)
			{
				kbdps = 0;
				kbps++;
			}
			fmstr = fmstr+" ("+((Long)kbps).toString()+"."+((Long)kbdps).toString()+m_ksec+") ";
		}

		if(x.getBytesTransferred() > 0){
			ALog.d(TAG, "\t" + fmstr);
			SessionLog.TransInfoChange(fmstr);
		}
	}
	
	public void SendUserMsg(String msg)
	{
		SessionLog.UserMsg(msg);
	}
	
	public void SendInfoMsg(String msg)
	{
		SessionLog.InfoMsg(msg);
	}
	
	public void SendFatalMsg(String msg)
	{
		SessionLog.FatalMsg(msg, 0);
	}
	
	public void SendDebugMsg(String msg)
	{
		SessionLog.DebugMsg(msg);
	}
	
	public void SendErrorMsg(String msg)
	{
		SessionLog.ErrorMsg(msg);
	}
	
	public void resetProgressMsg()
	{
		SessionLog.ProgressInfo(0);
	}
	
	public void uploadProgressMsg(XferState x, boolean toServer, int action) 
	{	
		int percent = 0; 

		// With expectedLen 0 nothing is reported. Otherwise percent is computed in long
		// arithmetic, so 512 of 2048 bytes gives 25.
		if(x.getExpectedLen() != 0)
		{
			percent = (int)(100L * x.getBytesTransferred() / x.getExpectedLen());
			
			ALog.d(TAG,"\tProgress % = " + ((Integer)percent).toString());
			
			String progressMsg = null;
			if(toServer)
				progressMsg = StringRes.load("IDS_PROGRESS_SENDING")+x.getName();
			else
				progressMsg = StringRes.load("IDS_PROGRESS_RECEIVING")+x.getName();

			// Actions 0 and 1 update only the progress value. Action 2 also refreshes the transfer
			// line and the file status and lifts 0 to 1 percent, and any other action refreshes
			// only the transfer line.
			switch (action)
			{
			case 0 :
			case 1 : break; 
			case 2 : if (percent == 0) percent = 1;
			         FileInfo(toServer, x);
			         FileStatus(progressMsg);
			         break;
			default: FileInfo (toServer, x);
			}
			SessionLog.ProgressInfo(percent);
		}
	}

	/**
	 * terminateConnect flags the connection stored here. While it is null, terminateConnect only
	 * sends the abort packet.
	 */
	public void setActiveConnection(TransportConnection con)
	{
		m_activeConnection = con;
	}
	
	
	// Inner class: Thread cancel operation
	private class AbortSessionThread extends Thread
	{
		/**
		 * A failed abort send clears m_contConnect, so run() leaves its packet loop at the next
		 * check.
		 */
		public void run() 
		{
			try
			{
				sendAbort();
			}
			catch (Exception e)
			{
				m_contConnect = false;
			}
		}
	}
}
