/*
 * Abort packet kind: reports itself as a command packet rather than data, with its type byte taken
 * from PacketType.
 */
package com.jalmelio.client.samsung2client.transport;

public class AbortPacket extends Packet {
    // Packet Section
    AbortPacket(){
        super();
    }

    /**
     * DefaultPacketHandler sizes command copies with 7 here.
     */
    protected AbortPacket(int iMinOutBuf){ super(iMinOutBuf); }
    protected AbortPacket(byte[] bBuffer){ super(bBuffer); }
    
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public boolean isCmdPkt() { return true; }
    public boolean isDataPkt() { return false; }

    public byte getType(){
        return PacketType.getAbortPacketType();
    }
}
