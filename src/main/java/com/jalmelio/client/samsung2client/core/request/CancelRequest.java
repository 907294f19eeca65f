/*
 * Handles a cancel command. decodeAndProcess asks the dispatcher for the registered send-file and
 * receive-file requests and cancels whichever is transferring. For a receive transfer, it also
 * sends a cancel packet back through sendCancel. The owner's session and client status are updated
 * afterwards in every case that does not throw.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

/**
 * A cancel request cancels any running send or receive file transfer
 * and marks the session as cancelled.
 */
public class CancelRequest extends ApplicationRequest
{
  /**
   * Reason code written as a short after the CANCEL byte in sendCancel.
   */
  static int USER_ABORT = 4;
  private RequestDispatcher m_reqDispatcher;
  
  CancelRequest()
  {
    super(ApplicationRequest.needAck);
  }
  
  public byte id()
  {
    return ApplRequestType.CANCEL;
  }
  
  public RequestDispatcher reqDispatcher()
  {
    return m_reqDispatcher;
  }
  
  public void setReqDispatcher(RequestDispatcher req)
  {
    m_reqDispatcher = req;
  }
  
  public int decodeAndProcess(Packet pkt, PacketHandler ph)
  {    
    // The result stays IGNORE unless an exception occurs, so a cancel with no transfer running
    // still returns IGNORE.
    int ok = ReturnCode.IGNORE;
    
    ALog.d("Requests", "***CancelRequest***");
    try
    {
      // Dispatch to the file handlers for the cancel.
      SendFileRequest sf = (SendFileRequest) reqDispatcher().findApplRequest(ApplRequestType.SEND_FILE);
      ReceiveFileRequest rf = (ReceiveFileRequest) reqDispatcher().findApplRequest(ApplRequestType.RECEIVE_FILE);
      
      if(sf != null && sf.isTransferring())
      {
        ALog.d("Requests", "\tCancelling SendFileRequest");
        sf.cancel(); 
      }
      
      if(rf != null && rf.isTransferring())
      {
        ALog.d("Requests", "\tCancelling ReceiveFileRequest");
        rf.cancel();
      
        // Send cancel packet, if in receive file mode.
        sendCancel(pkt, ph);
      }
           
      // Always mark session and client as cancelled
      reqDispatcher().owner().setSessionStatus(2);      
      reqDispatcher().owner().setClientStatus(256);
    }
    catch (Exception e)
    {
      String emsg = "CancelRequest" + StringRes.load("GOT_EXCEPTION") + e.getLocalizedMessage();      
      reqDispatcher().owner().SendErrorMsg(emsg);
      ALog.e("Requests", "\t" + emsg);
      ok = ReturnCode.ERROR;
      Core.printStackTrace(e);
    }
    
    return ok;
  }
  
  static void sendCancel(Packet pkt, PacketHandler ph) throws Exception
  {
    // The reply holds two fields: the CANCEL byte written through getOutputStream, then USER_ABORT
    // (4) as a short written through getSafeOutputStream of the same packet.
    Packet packet = ph.newDataPacket();
    packet.getOutputStream().write(ApplRequestType.CANCEL);    
    packet.getSafeOutputStream().writeShort(USER_ABORT);
    ph.sendPacket(packet);
  }
}
