/*
 * Holds an end-of-file packet: a 16-bit checksum followed by a time value, with the time written
 * and read through the base class's CTime helpers.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class EOFPkt extends RWExportable {
	
	public int getChksum() {
		return m_chksum;
	}
	
	public void setChksum(int v) {
		m_chksum = v;
	}

	public Date getTime() {
		return m_time;
	}

	public void setTime(Date v) {
		m_time = v;
	}

	private int m_chksum;
	private Date m_time;
	
	@Override
	public void exportObject(DataOutput output) throws IOException  {
		// Only the low 16 bits are written, and importObject reads them back unsigned, so the
		// checksum round-trips as 0 to 65535.
		output.writeShort(m_chksum);
		exportCTime(output, m_time);
	}

	
	@Override
	public void importObject(DataInput input) throws IOException {
		m_chksum = input.readUnsignedShort();
		m_time = importCTime(input);
	}

}
