/*
 * Pairs a checksum with a size in the same 6-byte layout as CheckSumPacket, a 16-bit checksum
 * followed by a 32-bit size, but with no method to accumulate the size.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Chkpkt extends RWExportable
{

  //Checksum
  private int  m_chksum;     // 2  Encoded Checksum value
  //Checksize
  private int m_chksize;     // 4  Encoded checksized value

  public int getChksum()
  {
    return m_chksum;
  }
  public void setChksum(int v)
  {
    m_chksum = v;
  }
  public int getChksize()
  {
    return m_chksize;
  }
  public void setChksize(int v)
  {
    m_chksize = v;
  }

  public void exportObject(DataOutput out) throws IOException
  {
    out.writeShort(m_chksum);
    out.writeInt(m_chksize);
  }
  public void importObject(DataInput in) throws IOException
  {
    // Reading unsigned means a checksum of -1, exported as 0xFFFF, comes back as 65535 rather than
    // -1.
    m_chksum    = in.readUnsignedShort();
    m_chksize   = in.readInt();
  }

}
