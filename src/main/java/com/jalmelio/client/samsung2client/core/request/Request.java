/*
 * Contract for every handler: decode and act on one packet, report its one-byte type id, and hold
 * the dispatcher that registered it.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

public interface Request {
    public int decodeAndProcess(Packet pkt, PacketHandler ph);
    public byte id();
    public RequestDispatcher reqDispatcher();  
    public void setReqDispatcher(RequestDispatcher req);
}
