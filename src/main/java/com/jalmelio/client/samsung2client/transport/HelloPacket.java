/*
 * Packet subclass reported as a data packet, never a command packet, whose type byte is the
 * connect type from PacketType; its constructors only forward to Packet.
 */
package com.jalmelio.client.samsung2client.transport;

public class HelloPacket extends Packet {
    HelloPacket() {
    }

    protected HelloPacket(int initialOutSize) {
        super(initialOutSize);
    }

    protected HelloPacket(byte[] buffer) {
        super(buffer);
    }

    public boolean isCmdPkt() {
        return false;
    }

    public boolean isDataPkt() {
        return true;
    }

    public byte getType() {
        return PacketType.getConnectPacketType();
    }


}
