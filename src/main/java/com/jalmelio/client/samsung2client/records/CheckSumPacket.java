/*
 * Carries a checksum and a running byte count, serialized as 6 bytes: a 16-bit checksum followed
 * by a 32-bit size. incCheckSize lets the size be accumulated as data is processed before export.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CheckSumPacket extends RWExportable
{

  //Checksum
  private int  m_chksum = 0;     // 2  Encoded Checksum value
  //Checksize
  private int m_chksize = 0;     // 4  Encoded checksized value

  public int getCheckSum()
  {
    return m_chksum;
  }
  public void setCheckSum(int v)
  {
    m_chksum = v;
  }
  public int getCheckSize()
  {
    return m_chksize;
  }
  public void setCheckSize(int v)
  {
    m_chksize = v;
  }
  public void incCheckSize(int v)
  {
    m_chksize += v;
  }

  public void exportObject(DataOutput out) throws IOException
  {
    // Only the low 16 bits of the checksum are written, and importObject reads them back unsigned,
    // so 70000 round-trips as 4464 and imported values stay within 0..65535.
    out.writeShort(m_chksum);
    out.writeInt(m_chksize);
  }
  public void importObject(DataInput in) throws IOException
  {
    m_chksum    = in.readUnsignedShort();
    m_chksize   = in.readInt();
  }

}
