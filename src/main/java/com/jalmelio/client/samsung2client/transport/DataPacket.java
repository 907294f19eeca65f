/*
 * Data packet kind: flagged as data rather than command, with its type byte from PacketType.
 */
package com.jalmelio.client.samsung2client.transport;

public class DataPacket extends Packet {
    // Packet Section
    DataPacket(){
        super();
    }

    /**
     * newDataPacketCopy passes the configured packet size here, unlike command copies that use 7.
     */
    protected DataPacket(int iMinOutBuf){ super(iMinOutBuf); }
    protected DataPacket(byte[] bBuffer){ super(bBuffer); }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isCmdPkt() { return false; }
    public boolean isDataPkt() { return true; }

    public byte getType(){
        return PacketType.getDataPacketType();
    }
}
