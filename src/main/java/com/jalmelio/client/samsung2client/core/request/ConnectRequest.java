/*
 * Handles the connect packet: decodeAndProcess imports a CntReturnDataFromServer record from it.
 * When the record reports success, it saves the session, copies the record's packet size, window
 * size and session timeout into the handler's packet configuration, and reinitializes the handler.
 * A decode exception stops processing before the session is saved and gives ERROR; a record
 * without the OK indicator gives IGNORE. encode always returns false, so this type only decodes.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.records.CntReturnDataFromServer;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;
import com.jalmelio.client.samsung2client.transport.PacketType;

public class ConnectRequest implements PacketRequest {
  private RequestDispatcher m_reqDispatcher;
  /**
   * The same record object is refilled by every decodeAndProcess call.
   */
  private CntReturnDataFromServer m_cntPkt = new CntReturnDataFromServer();

  public ConnectRequest(RequestDispatcher rf) {
    m_cntPkt = new CntReturnDataFromServer();
    setReqDispatcher(rf);
  }

  public int decodeAndProcess(Packet pkt, PacketHandler ph) {
    int sts = ReturnCode.IGNORE;
    String emsg;
    ALog.d("Requests", "***ConnectRequest***");
    try {
      ALog.d("Requests",
          "\tDlen: " + new Integer(pkt.getDataLength() - 1).toString());
      // Decoding takes into consideration there will be (pkt.getDataLength()-1)
      // bytes.
      m_cntPkt.setDataLength(pkt.getDataLength() - 1);
      m_cntPkt.importObject(pkt.getInputStream());
      // A refused connection returns IGNORE with no error message and leaves the handler's
      // settings untouched.
      if (!m_cntPkt.getCntOK())
        return sts;
    } catch (Exception e) {
      emsg = "ConnectRequest " + StringRes.load("DECODE_EXCEPTION")
          + e.getLocalizedMessage();
      reqDispatcher().owner().SendErrorMsg(emsg);
      ALog.e("Requests", "\t" + emsg);
      sts = ReturnCode.ERROR;
      Core.printStackTrace(e);
      return sts;
    }
    Core.saveSession();
    try {
      boolean ci = reqDispatcher().owner().clientInitiated();
      ph.setClientInitiated(ci);
      ph.getPacketConfig()
          .setPacketSize((short) m_cntPkt.getPacketSize());
      ph.getPacketConfig()
          .setWindowSize((short) m_cntPkt.getWindowSize());
      ph.getPacketConfig().setSessionTimeout(
          (short) m_cntPkt.getSessTimeout());
      // Called after all three values are written into the handler's packet configuration.
      ph.reinitPacket();
      ALog.d("Requests", "\tsaved storage file ");
      ALog.d("Requests", "\t Setting packet params (PS, WS, ST)-"
          + new Integer(m_cntPkt.getPacketSize()).toString() + ":"
          + new Integer(m_cntPkt.getWindowSize()).toString()
          + new Integer(m_cntPkt.getSessTimeout()).toString());

      // For client-initiated sessions the packet size is overwritten after reinitPacket with the
      // owner's paced size, so the configuration no longer holds the value the server sent.
      if (ci) {
        ph.getPacketConfig().setPacketSize(
            reqDispatcher().owner().packetConfig()
                .getSendPacedPacketSize());
      }
      sts = ReturnCode.OK;
    } catch (Exception e) {
      emsg = "ConnectRequest" + StringRes.load("GOT_EXCEPTION")
          + e.getLocalizedMessage();
      reqDispatcher().owner().SendErrorMsg(emsg);
      ALog.e("Requests", "\t" + emsg);
      sts = ReturnCode.ERROR;
      Core.printStackTrace(e);
    }
    return sts;
  }

  public boolean encode(Packet pkt) {
    return false;
  }

  public byte id() {
    return PacketType.getConnectPacketType();
  }

  public RequestDispatcher reqDispatcher() {
    return m_reqDispatcher;
  }

  public void setReqDispatcher(RequestDispatcher req) {
    m_reqDispatcher = req;
  }
}
