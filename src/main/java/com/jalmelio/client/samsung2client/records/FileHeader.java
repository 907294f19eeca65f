/*
 * Describes one file with a 64-bit size, date and offset, an options int and a variable-length
 * name, sent as a 32-byte fixed part followed by the name. The name carries its own length on the
 * wire, and it is converted with OSFile.unformatPath on export and OSFile.formatPath on import.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FileHeader extends RWExportable
{
  static final int LONG_PATH_SIZE = 261;
  
  private long m_file_size;
  private long m_file_date;
  private long m_file_offset;
  private int m_file_options;
  private short m_file_buf_len;
  private short m_file_buf_type;
  private String m_file_name;
  
  public long getFileSize() {
    return m_file_size;
  }
  
  public void setFileSize(long newVal) {
    m_file_size = newVal;
  }
  
  public long getFileDate() {
    return m_file_date;
  }
  
  public void setFileDate(long newVal) {
    m_file_date = newVal;
  }
  
  public long getFileOffset() {
    return m_file_offset;
  }
  
  public void setFileOffset(long newVal) {
    m_file_offset = newVal;
  }
  
  public int getFileOptions() {
    return m_file_options;
  }
  
  public void setFileOptions(int newVal) {
    m_file_options = newVal;
  }
  
  public String getFileName() {
    return m_file_name;
  }
  
  public void setFileName(String newVal) {
    m_file_name = newVal;
  }
  
  @Override
  public void exportObject(DataOutput dataoutput) throws IOException {
    dataoutput.writeLong(m_file_size);
    dataoutput.writeLong(m_file_date);
    dataoutput.writeLong(m_file_offset);
    dataoutput.writeInt(m_file_options);
    // The length is taken from m_file_name before unformatPath runs, so the name must be set
    // before export (a null name throws here), and importObject uses this count to decide how much
    // name to read.
    dataoutput.writeShort(m_file_name.length());
    dataoutput.writeShort(0);
    exportStringBytes(dataoutput, OSFile.unformatPath(m_file_name),
            m_file_name.length());
  }

  @Override
  public void importObject(DataInput datainput) throws IOException {
    m_file_size = datainput.readLong();
    m_file_date = datainput.readLong();
    m_file_offset = datainput.readLong();
    m_file_options = datainput.readInt();
    // Read as a signed short, so a length above 32767 arrives as a negative value.
    m_file_buf_len = datainput.readShort();
    datainput.readShort(); // buffer type, skipped
    String strTmp = importStringBytes(datainput, m_file_buf_len);
    m_file_name = OSFile.formatPath(strTmp);
  }
}
