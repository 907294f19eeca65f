/*
 * Holds a file size, date, name and one command byte and moves them over a data stream in a fixed
 * order, with the name in a field whose width is PATH_SIZE.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Esdpkt extends RWExportable
{
  /**
   * The width passed to both exportStringBytes and importStringBytes for the file name, so both
   * sides must use 61 or the command byte after it is read from the wrong place.
   */
  static final int PATH_SIZE    = 61;
  
  private int m_file_size;
  private int m_file_date;
  private String m_file_name;
  private byte m_file_cmd;

  public Esdpkt() { }

  public int getFileSize() { return m_file_size; }
  public void setFileSize(int v) { m_file_size = v; }
  public int getFileDate() { return m_file_date; }
  public void setFileDate(int v) { m_file_date = v; }
  public String getFileName() { return m_file_name; }
  public void setFileName(String v) { m_file_name = v; }
  public byte getFileCmd() { return m_file_cmd; }
  public void setFileCmd(byte v) { m_file_cmd = v; }

  @Override
  public void exportObject(DataOutput dataoutput) throws IOException
  {
    dataoutput.writeInt(m_file_size); // 4 bytes
    dataoutput.writeInt(m_file_date); // 4 bytes
    exportStringBytes(dataoutput, m_file_name, PATH_SIZE);
    dataoutput.writeByte(m_file_cmd);
  }

  @Override
  public void importObject(DataInput datainput) throws IOException
  {
    m_file_size = datainput.readInt(); // 4 bytes
    m_file_date = datainput.readInt(); // 4 bytes
    m_file_name = importStringBytes(datainput, PATH_SIZE);
    m_file_cmd = datainput.readByte();
  }
};
