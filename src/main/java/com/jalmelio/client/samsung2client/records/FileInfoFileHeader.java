/*
 * Serializes three ints (type signature, subtype signature, version) followed by a reserved block
 * of FILLER_LEN, in the same order on export and import.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class FileInfoFileHeader extends RWExportable
{
  /**
   * The size of the reserved block. Export and import both pass it, so changing it moves where any
   * following data starts on both sides.
   */
  private static final int FILLER_LEN = 10;
  
  private int m_fileTypeSig;
  private int m_fileSubTypeSig;
  private int m_fileVersion;

  public int getFileTypeSig() { return m_fileTypeSig; }
  public void setFileTypeSig(int v) { m_fileTypeSig = v; }
  public int getFileSubTypeSig() { return m_fileSubTypeSig; }
  public void setFileSubTypeSig(int v) { m_fileSubTypeSig = v; }
  public int getFileVersion() { return m_fileVersion; }
  public void setFileVersion(int v) { m_fileVersion = v; }

  public FileInfoFileHeader() {
  }

  @Override
  public void exportObject(DataOutput dataoutput) throws IOException {
    dataoutput.writeInt(m_fileTypeSig);
    dataoutput.writeInt(m_fileSubTypeSig);
    dataoutput.writeInt(m_fileVersion);
    // reserved bytes are set to 0
    writeFiller(dataoutput, FILLER_LEN, 0);
  }

  @Override
  public void importObject(DataInput datainput) throws IOException {
    m_fileTypeSig = datainput.readInt();
    m_fileSubTypeSig = datainput.readInt();
    m_fileVersion = datainput.readInt();
    // Whatever readFiller reads is not kept in any field.
    readFiller(datainput, FILLER_LEN);
  }
}
