/*
 * Two-field record that exports as three bytes, m_xntcrc as a 16-bit short followed by m_xnteot as
 * one byte, and imports them back in that same order.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class PacketTrailer extends RWExportable {
    private int     m_xntcrc;
    private byte    m_xnteot;

    public int getXntcrc() {
        return m_xntcrc;
    }

    public void setXntcrc(int xntcrc) {
        m_xntcrc = xntcrc;
    }

    public byte getXnteot() {
        return m_xnteot;
    }

    public void setXnteot(byte  xnteot) {
        m_xnteot = xnteot;
    }

    @Override
    public void exportObject(DataOutput out) throws IOException {

        // writeShort keeps only the low 16 bits, so a stored 0x12345 goes out as 0x2345.
        out.writeShort(m_xntcrc);
        out.writeByte(m_xnteot);
    }

    @Override
    public void importObject(DataInput in) throws IOException {

        // Read as unsigned, so after import the field is always in 0..65535.
        m_xntcrc = in.readUnsignedShort();
        m_xnteot = in.readByte();
    }

}
