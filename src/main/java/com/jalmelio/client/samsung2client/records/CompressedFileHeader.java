/*
 * Holds a compressed file's header as four ints: header size, block size, max block size and
 * flags. exportObject and importObject write and read them in the same order, giving the 16 bytes
 * that getFixedSize reports.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CompressedFileHeader extends RWExportable {
	
	private int m_headerSize = 0;
	private int m_blockSize = 0;
	private int m_maxBlockSize = 0;
	private int m_flags = 0;

	public int getBlockSize() {
		return m_blockSize;
	}

	public void setBlockSize(int v) {
	}

	public int getHeaderSize() {
		return m_headerSize;
	}

	public void setHeaderSize(int v) {
		m_headerSize = v;
	}

	public int getMaxBlockSize() {
		return m_maxBlockSize;
	}

	public void setMaxBlockSize(int v) {
	}
	
	/**
	 * Matches the four 4-byte ints exchanged by exportObject and importObject.
	 */
	public int getFixedSize() {
		return 16;
	}
	/**
	 * get flags of the header
	 */
	public int getFlags() {
		return m_flags;
	}
	
	/**
	 * set flags of the header
	 */
	public void setFlags(int i) {
		m_flags = i;
	}
	
	@Override
	public void exportObject(DataOutput output) throws IOException {
		output.writeInt(m_headerSize);
		output.writeInt(m_blockSize);
		output.writeInt(m_maxBlockSize);
		output.writeInt(m_flags);
	}

	@Override
	public void importObject(DataInput input) throws IOException {
		// Field order must match exportObject exactly, or values land in the wrong fields.
		m_headerSize = input.readInt();
		m_blockSize = input.readInt();
		m_maxBlockSize = input.readInt();
		m_flags = input.readInt();
	}

}
