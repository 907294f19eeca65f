/*
 * Holds a seven-byte command header: four single-byte fields, a 16-bit CRC field and one trailing
 * byte, written to and read from any DataOutput or DataInput in that fixed order. exportObject
 * writes the whole header in one call. exportBase followed by exportTrailer writes the same seven
 * bytes in two parts, so a caller can place other output between the first four bytes and the CRC
 * and trailer.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * <code>PacketCommandHeader</code> is the object used to implement the packet command header.
 */
public class PacketCommandHeader extends RWExportable {

	private byte m_xnsoh;

	byte getXnsoh() {
		return m_xnsoh;
	}

	void setXnsoh(byte v) {
		m_xnsoh = v;
	}

	private byte m_xnadr;

	byte getXnadr() {
		return m_xnadr;
	}

	void setXnadr(byte v) {
		m_xnadr = v;
	}

	private byte m_xncmd;

	byte getXncmd() {
		return m_xncmd;
	}

	void setXncmd(byte v) {
		m_xncmd = v;
	}

	private byte m_xnseq;

	byte getXnseq() {
		return m_xnseq;
	}

	void setXnseq(byte v) {
		m_xnseq = v;
	}

	/**
	 * The CRC is held as an int, but only its low 16 bits are written. importObject reads it as an
	 * unsigned short, so a value read back always lies in 0..65535.
	 */
	private int m_xnhcrc;

	int getXnhcrc() {
		return m_xnhcrc;
	}

	void setXnhcrc(int v) {
		m_xnhcrc = v;
	}

	private byte m_xnheot;

	byte getXnheot() {
		return m_xnheot;
	}

	void setXnheot(byte v) {
		m_xnheot = v;
	}

	void reset() {
		m_xnsoh = 0;
		m_xnadr = 0;
		m_xncmd = 0;
		m_xnseq = 0;
		m_xnhcrc = 0;
		m_xnheot = 0;
	}

	public void exportObject(DataOutput out) throws IOException {
		out.writeByte(m_xnsoh);
		out.writeByte(m_xnadr);
		out.writeByte(m_xncmd);
		out.writeByte(m_xnseq);
		out.writeShort(m_xnhcrc);
		out.writeByte(m_xnheot);
	}

	public void exportBase(DataOutput out) throws IOException {
		out.writeByte(m_xnsoh);
		out.writeByte(m_xnadr);
		out.writeByte(m_xncmd);
		out.writeByte(m_xnseq);
	}

	public void exportTrailer(DataOutput out) throws IOException {
		// write SHORT instead of int
		out.writeShort(m_xnhcrc);
		out.writeByte(m_xnheot);
	}

	public void importObject(DataInput in) throws IOException {

		this.m_xnsoh = in.readByte();
		this.m_xnadr = in.readByte();
		this.m_xncmd = in.readByte();
		this.m_xnseq = in.readByte();
		
		// the CRC is read back as an unsigned short.
		this.m_xnhcrc = in.readUnsignedShort();
		this.m_xnheot = in.readByte();
	}

}
