/*
 * Writes a directory listing entry by entry. openFile creates the output, the caller resets and
 * fills the current entry through the setters, writeNext appends it, and closeFile flushes and
 * closes. The entry fields persist between writeNext calls, so each entry should start with
 * resetFileInfo, or attribute bits set for an earlier entry carry over.
 */
package com.jalmelio.client.samsung2client.core;

import com.jalmelio.client.samsung2client.core.request.ReturnCode;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.io.ExportableHelper;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Directory listing file that GetDirectoryRequest writes for the server to fetch. One
 * little-endian record per entry: int attributes (DOS bits), int attribute size, int file size,
 * int time_t date, u16 name length and the UTF-8 name, relative to the listed directory.
 */
public class DirFile
{
	private static final String TAG = "Requests";
	/**
	 * DOS attribute bits, OR-ed into m_attr by the set methods; a hidden subdirectory, for
	 * example, gives 0x12.
	 */
	private static final int ATTR_READONLY = 0x01;
	private static final int ATTR_HIDDEN = 0x02;
	private static final int ATTR_SUBDIR = 0x10;
	private static final int ATTR_ARCHIVE = 0x20;

	private LittleEndianOutputStream m_out;
	private String m_name;
	private int m_attr;
	private int m_attrSize;
	private int m_size;
	private Date m_date;

	/**
	 * Creates or overwrites the listing. A listing is only ever written, so readOnly gives
	 * ERROR_ACCESS_DENIED.
	 */
	public int openFile(String path, boolean readOnly)
	{
		// Any listing still open is closed first, so one DirFile writes one listing at a time.
		closeFile();
		if (readOnly)
			return ReturnCode.ERROR_ACCESS_DENIED;
		try {
			m_out = new LittleEndianOutputStream(new BufferedOutputStream(new FileOutputStream(path)));
		} catch (IOException e) {
			ALog.e(TAG, "DirFile.openFile " + path + " " + e);
			return ReturnCode.ERROR_ACCESS_DENIED;
		}
		return ReturnCode.OK;
	}

	public void closeFile()
	{
		if (m_out == null)
			return;
		try {
			// Entries reach the file only when the buffer fills or is flushed by this close.
			m_out.close();
		} catch (IOException e) {
			ALog.e(TAG, "DirFile.closeFile " + e);
		}
		m_out = null;
	}

	public void resetFileInfo()
	{
		m_name = "";
		m_attr = m_attrSize = m_size = 0;
		m_date = null;
	}

	public void setFileName(String name) { m_name = name; }
	public void setFileAttr(int attr) { m_attr = attr; }
	public int getFileAttr() { return m_attr; }
	public void setSubDir() { m_attr |= ATTR_SUBDIR; }
	public void setHidden() { m_attr |= ATTR_HIDDEN; }
	public void setReadOnly() { m_attr |= ATTR_READONLY; }
	public void setArchive() { m_attr |= ATTR_ARCHIVE; }
	public void setFileAttrSize(int size) { m_attrSize = size; }
	public void setFileSize(int size) { m_size = size; }
	public void setFileDate(Date date) { m_date = date; }

	/** Appends the current entry. */
	public int writeNext()
	{
		try {
			m_out.writeInt(m_attr);
			m_out.writeInt(m_attrSize);
			m_out.writeInt(m_size);
			ExportableHelper.exportCTime(m_out, m_date);
			// The length prefix counts UTF-8 bytes, not characters: a name of three two-byte
			// characters writes 6.
			byte[] name = m_name.getBytes("UTF-8");
			m_out.writeShort(name.length);
			m_out.write(name);
		} catch (IOException e) {
			ALog.e(TAG, "DirFile.writeNext " + e);
			return ReturnCode.ERROR;
		}
		return ReturnCode.OK;
	}
}
