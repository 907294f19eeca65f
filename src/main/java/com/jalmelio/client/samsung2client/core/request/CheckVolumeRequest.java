/*
 * Answers a volume-usage query: decodeAndProcess reads a two-byte flag word and a path string from
 * the request packet, turns the string into a local path with RequestPathHelper.derivePath, and
 * hands it to checkVolume. checkVolume gets free and total space from OSSystem, writes a leading
 * byte of -110 and then the exported VolumeRspPkt into a new data packet, and sends that packet
 * itself, so it returns IGNORE rather than OK. Any exception along the way is reported to the
 * dispatcher's owner and turns the result into ERROR.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.records.VolumeRspPkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSSystem;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.DataOutput;

/**
 * Return the disk usage for the specified volume
 * 
 * flag = flags (2 bytes) 
 * volume = path of the volume to query
 * 
 * Sends: byte return code followed by the volume info
 */
public class CheckVolumeRequest extends ApplicationRequest {
  /**
   * Set only through setReqDispatcher; the error path in decodeAndProcess dereferences it, so it
   * must be set before a request that can fail is processed.
   */
  private RequestDispatcher m_reqDispatcher;

  CheckVolumeRequest() {
    super(ApplicationRequest.needAck);
  }

  public int decodeAndProcess(Packet pkt, PacketHandler ph) {
    int sts = ReturnCode.IGNORE;
    String emsg;
    ALog.d("Requests", "***CheckVolumeRequest***");
    String volume;
    try {
      DataInput in = pkt.getInputStream();
      @SuppressWarnings("unused")
      short flag = in.readShort();
      String strbuf = RWExportable.importStringBytes(in, -1);
      volume = RequestPathHelper.derivePath(strbuf);

      sts = checkVolume(volume, ph);
    } catch (Exception e) {
      emsg = "CheckVolumeRequest" + StringRes.load("GOT_EXCEPTION") + e;
      reqDispatcher().owner().SendErrorMsg(emsg);
      ALog.e("Requests", "\t" + emsg);
      sts = ReturnCode.ERROR;
      Core.printStackTrace(e);
    }
    return sts;
  }

  int checkVolume(String volume, PacketHandler ph) throws Exception {
    long freeSpace, totSpace;
    int sts = ReturnCode.IGNORE;

    VolumeRspPkt volinfo = new VolumeRspPkt();
    freeSpace = OSSystem.freeDiskSpace(volume);
    totSpace = OSSystem.totalDiskSpace(volume);
    volinfo.setDiskSize(totSpace);
    volinfo.setDiskFree(freeSpace);

    Packet pkt = ph.newDataPacket();
    DataOutput out = pkt.getOutputStream();
    ALog.d("Requests", "\tReturning Ignore -110");
    // The reply byte goes out before the volume record, so the receiver reads one byte and then
    // the VolumeRspPkt fields in the order exportObject writes them.
    out.write((byte) -110);
    volinfo.exportObject(out);
    ph.sendPacket(pkt);
    sts = ReturnCode.IGNORE;
    ALog.d("Requests", "\tReturning Ignore");
    return sts;
  }

  public byte id() {
    return ApplRequestType.CHECK_VOLUME;
  }

  public RequestDispatcher reqDispatcher() {
    return m_reqDispatcher;
  }

  public void setReqDispatcher(RequestDispatcher req) {
    m_reqDispatcher = req;
  }

}
