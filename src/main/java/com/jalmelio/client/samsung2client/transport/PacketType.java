/*
 * Defines one-byte packet type codes and the bit operations that tag and untag them. The verb code
 * sits in the low nibble; addDataModifier sets the top bit and addCommandModifier sets the whole
 * high nibble, while the strip methods clear those bits again. isCmdVerb and cmdToString classify
 * and name a code.
 */
package com.jalmelio.client.samsung2client.transport;

public class PacketType {

    private static final byte ACK = 0X05;
    private static final byte CNT = 0X06;
    private static final byte DSC = 0X07;
    private static final byte ABORT = 0X0A;

    private static final byte WACK = 0X09;
    private static final byte DATA_MASK = (byte) 0X80;
    private static final byte COMMAND_MASK = (byte) 0XF0;
    private static final byte TRAILER_MASK = (byte) 0X40;

    private static final byte DATA = 0X08;
    private static final byte STATUS = 0X0E;
    private static final byte DSC_NOHANGUP = 0X0D;

    /**
     * Indexed by code minus ACK, so only codes 0x05 through 0x0A have a name; for example 0x08
     * gives "DAT".
     */
    private static final String m_cmdVerbs[] = { "ACK", "CNT", "DSC", "DAT", "ABT", "WAK" };

    PacketType() {
    }

    public static final byte getConnectPacketType() {
        return CNT;
    }

    public static final byte getAckPacketType() {
        return ACK;
    }

    public static final byte getWaitAckPacketType() {
        return WACK;
    }

    public static final byte getDisconnectPacketType() {
        return DSC;
    }

    public static final byte getAbortPacketType() {
        return ABORT;
    }

    public static final byte getStatusPacketType() {
        return STATUS;
    }

    public static final byte getDataPacketType() {
        return DATA;
    }

    static final byte addDataModifier(byte type) {
        return (byte) (type | DATA_MASK);
    }

    static final byte addCommandModifier(byte type) {
        return (byte) (type | COMMAND_MASK);
    }

    /**
     * Keeps only the low nibble, so 0xF6 becomes 0x06.
     */
    static final byte stripCommandModifier(byte type) {
        return (byte) (type & (byte) 0X0F);
    }

    /**
     * Clears only the top bit, so 0x88 becomes 0x08.
     */
    static final byte stripDataModifier(byte type) {
        return (byte) (type & (byte) 0X7F);
    }

    public static final boolean isCmdVerb(byte type) {
        // True only when the high nibble is zero, so a plain 0x05 passes but 0x85 or 0xF5 does
        // not.
        return ((byte) (type & COMMAND_MASK)) == (byte) 0X00;
    }

    public static String cmdToString(byte cmd) {
        String s = "???";
        try {
            // A code outside 0x05..0x0A gives an index outside the array; the exception is
            // swallowed and "???" is returned.
            s = m_cmdVerbs[cmd - ACK];
        } catch (Exception e) {
        }
        return s;
    }

}
