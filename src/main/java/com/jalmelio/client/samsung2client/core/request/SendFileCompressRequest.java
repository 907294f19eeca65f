/*
 * Same handling as SendFileRequest but with m_compress set first, registered under its own id so
 * that compressed sends reach it.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

public class SendFileCompressRequest extends SendFileRequest {
	SendFileCompressRequest() {  }
    public int decodeAndProcess(Packet pkt, PacketHandler ph) {
        m_compress = true;
        return super.decodeAndProcess(pkt, ph);
    }
    public byte id() { return ApplRequestType.SEND_COMPRESSED_FILE; }
}
