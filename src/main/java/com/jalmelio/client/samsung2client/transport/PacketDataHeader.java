/*
 * Holds a six-byte data header: four single-byte fields and a 16-bit size, written and read in
 * that order. xndata is kept in memory only; it is never exported or imported.
 * copyFromCommandHeader lets a header first parsed as a command header be used as a data header.
 */
package com.jalmelio.client.samsung2client.transport;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * <code>PacketDataHeader</code> contains the packet header object implementation
 */
public class PacketDataHeader extends RWExportable {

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

	private int m_xnsize;

	int getXnsize() {
		return m_xnsize;
	}

	void setXnsize(int v) {
		m_xnsize = v;
	}

	private byte m_xndata;

	public byte getXndata() {
		return m_xndata;
	}

	public void setXndata(byte v) {
		m_xndata = v;
	}

	public void exportObject(DataOutput out) throws IOException {
		out.writeByte(m_xnsoh);
		out.writeByte(m_xnadr);
		out.writeByte(m_xncmd);
		out.writeByte(m_xnseq);
		out.writeShort(m_xnsize);
	}

	public void importObject(DataInput in) throws IOException {
		this.m_xnsoh = in.readByte();
		this.m_xnadr = in.readByte();
		this.m_xncmd = in.readByte();
		this.m_xnseq = in.readByte();
		this.m_xnsize = in.readUnsignedShort();
	}

	/*
	 * Given PacketCommandHeader, create PacketDataHeader
	 */
	void copyFromCommandHeader(PacketCommandHeader pch) {
		this.m_xnsoh = pch.getXnsoh();
		this.m_xnadr = pch.getXnadr();
		this.m_xncmd = pch.getXncmd();
		this.m_xnseq = pch.getXnseq();

		// The command header's CRC slot becomes the size, and its trailing byte becomes xndata.
		// For example, a CRC field read as 0x0100 gives an xnsize of 256.
		this.m_xnsize = pch.getXnhcrc();
		this.m_xndata = pch.getXnheot();
	}
}
