/*
 * Acknowledge packet kind: a command packet, not a data packet, whose type byte from PacketType
 * keys it in DefaultPacketHandler's receive and send tables.
 */
package com.jalmelio.client.samsung2client.transport;

public class AckPacket extends Packet {
    // Packet Section
    AckPacket(){
        super();
    }

    protected AckPacket(int iMinOutBuf){ super(iMinOutBuf); }
    protected AckPacket(byte[] bBuffer){ super(bBuffer); }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isCmdPkt() { return true; }
    public boolean isDataPkt() { return false; }

    public byte getType(){
        return PacketType.getAckPacketType();
    }
}
