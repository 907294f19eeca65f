/*
 * Packet that reports itself as a command packet, never a data packet, with its type code from
 * PacketType.getWaitAckPacketType; the constructors only hand the empty, sized or buffer-backed
 * form to Packet.
 */
package com.jalmelio.client.samsung2client.transport;

public class WaitAckPacket extends Packet{

    WaitAckPacket() {
        super();
    }

    protected WaitAckPacket(int initialOutSize) {
        super(initialOutSize);
    }

    protected WaitAckPacket(byte[] buffer) {
        super(buffer);
    }




    public boolean isCmdPkt() {
        return true;
    }

    public boolean isDataPkt() {
        return false;
    }

    public byte getType() {
        return PacketType.getWaitAckPacketType();
    }



}
