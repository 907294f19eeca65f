/*
 * Disconnect packet kind: a command packet rather than data, with its type byte from PacketType,
 * used as the key in DefaultPacketHandler's packet tables.
 */
package com.jalmelio.client.samsung2client.transport;

public class DisconnectPacket extends Packet {
    // Packet Section
    DisconnectPacket(){
        super();
    }

    /**
     * Command copies are sized 7 here.
     */
    protected DisconnectPacket(int iMinOutBuf){ super(iMinOutBuf); }
    protected DisconnectPacket(byte[] bBuffer){ super(bBuffer); }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isCmdPkt() { return true; }
    public boolean isDataPkt() { return false; }

    public byte getType(){
        return PacketType.getDisconnectPacketType();
    }
}
