/*
 * Reads a server-sent list one record at a time into a single reused Esdpkt. openFile opens the
 * stream, readNext advances, and the getters read fields of the last record read, so they are
 * valid only after readNext returned OK. closeFile ends the pass.
 */
package com.jalmelio.client.samsung2client.core;

import com.jalmelio.client.samsung2client.core.request.ReturnCode;
import com.jalmelio.client.samsung2client.records.Esdpkt;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.Helper;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianInputStream;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Reads the ESD list the server sends for CheckESDRequest: back-to-back Esdpkt records (int size,
 * int time_t date, 61-byte name, byte command), one per file to check. The records carry no check
 * file name, so getCheckFileName gives "".
 */
public class ESDFile
{
	private static final String TAG = "Requests";

	private LittleEndianInputStream m_in;
	private Esdpkt m_rec = new Esdpkt();

	/** Opens the list for reading; it is never written here. */
	public int openFile(String path, boolean readOnly)
	{
		// Any list still open is closed first; readOnly is ignored because the list is only read.
		closeFile();
		try {
			m_in = new LittleEndianInputStream(new BufferedInputStream(new FileInputStream(path)));
		} catch (IOException e) {
			ALog.e(TAG, "ESDFile.openFile " + path + " " + e);
			return ReturnCode.FILE_NOT_FOUND;
		}
		return ReturnCode.OK;
	}

	public void closeFile()
	{
		if (m_in == null)
			return;
		try {
			m_in.close();
		} catch (IOException e) {
			ALog.e(TAG, "ESDFile.closeFile " + e);
		}
		m_in = null;
	}

	/** Reads the next record: OK, or EOF at the end of the list (a partial record included). */
	public int readNext()
	{
		try {
			m_rec.importObject(m_in);
		} catch (EOFException e) {
			return ReturnCode.EOF;
		} catch (IOException e) {
			ALog.e(TAG, "ESDFile.readNext " + e);
			return ReturnCode.ERROR;
		}
		return ReturnCode.OK;
	}

	public String getFileName() { return m_rec.getFileName(); }
	public String getCheckFileName() { return ""; }
	/**
	 * The stored date counts seconds, hence the factor 1000 for Date's milliseconds.
	 */
	public Date getFileDate() { return new Date(Helper.promoteUINT(m_rec.getFileDate()) * 1000L); }
	public long getFileSize() { return Helper.promoteUINT(m_rec.getFileSize()); }
	public byte getFileCmd() { return m_rec.getFileCmd(); }

	public String commandString(byte cmd)
	{
		// 0 and 2 update when the file changed, 1 and 3 when it is newer; any other value is
		// reported as unknown with its number.
		switch (cmd) {
		case 0:
		case 2:
			return "update if changed (" + cmd + ")";
		case 1:
		case 3:
			return "update if newer (" + cmd + ")";
		default:
			return "unknown (" + cmd + ")";
		}
	}
}
