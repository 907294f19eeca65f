/*
 * Connect packet kind, flagged as data rather than command; its type byte comes from PacketType.
 */
package com.jalmelio.client.samsung2client.transport;

public class ConnectPacket extends Packet {
    // Packet Section
    ConnectPacket(){
        super();
    }

    protected ConnectPacket(int iMinOutBuf){ super(iMinOutBuf); }
    protected ConnectPacket(byte[] bBuffer){ super(bBuffer); }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isCmdPkt() { return false; }
    /**
     * So preAllocateSendBuffers sizes its send buffer by packet size, not the 7-byte command
     * minimum.
     */
    public boolean isDataPkt() { return true; }

    public byte getType(){
        return PacketType.getConnectPacketType();
    }
}
