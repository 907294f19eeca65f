/*
 * Read-only counterpart of a file header: importObject fills a 32-bit size, date and offset, an
 * option byte and a name field of LONG_PATH_SIZE width, while exportObject writes nothing.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FileHeaderRecv extends RWExportable
{
  /**
   * The fixed width handed to importStringBytes. Unlike in FileHeader, no name length is sent, so
   * both ends must use 261.
   */
  static final int LONG_PATH_SIZE = 261;
  
  private int m_file_size;
  private int m_file_date;
  private int m_file_offset;
  private byte m_file_options;
  private String m_file_name;

  public FileHeaderRecv() { }

  public int getFileSize() { return m_file_size; }
  public void setFileSize(int v) { m_file_size = v; }
  public int getFileDate() { return m_file_date; }
  public void setFileDate(int v) { m_file_date = v; }
  public int getFileOffset() { return m_file_offset; }
  public void setFileOffset(int v) { m_file_offset = v; }
  public byte getFileOptions() { return m_file_options; }
  public void setFileOptions(byte v) { m_file_options = v; }
  public String getFileName() { return m_file_name; }
  public void setFileName(String v) { m_file_name = v; }

  @Override
  public void exportObject(DataOutput dataoutput) throws IOException
  {
    // NOP
  }

  @Override
  public void importObject(DataInput datainput) throws IOException
  {
    m_file_size = datainput.readInt(); // 4 bytes
    m_file_date = datainput.readInt(); // 4 bytes
    m_file_offset = datainput.readInt(); // 4 bytes
    m_file_options = datainput.readByte(); // 1 byte
    // The raw name goes through OSFile.formatPath before it is stored, so getFileName returns the
    // converted form rather than the text as received.
    String strTmp = importStringBytes(datainput, LONG_PATH_SIZE);
    m_file_name = OSFile.formatPath(strTmp);
  }
}
