package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class CntPkt extends RWExportable
{
  /**
   * Matches the bytes exportObject writes: 4 + 2 + 2 + 2 + 2 + 4 = 16.
   */
  public static final int CBCNTPKT = 16;               //  size of this structure

  //
  // Connection Packet Definitions
  public static final int XA_DATAPKT_CLIENT_ID     =   0x00444943;  //++ ID packet is present
  public static final int XA_DATAPKT_USER_PROMPT   =   0x00555352;  //++ User prompt packet is present
  public static final int XA_DATAPKT_COOKIE        =   0x00594B43;  //++ Cookie packet is present
  /**
   * The request, reply, typed-data and tick flags are each a distinct single bit, so several can
   * be combined with OR in one flags word.
   */
  public static final int XA_CNTPKT_CLIENT_CNTREQ  =   0x0001;      // client requests connection
  public static final int XA_CNTPKT_CLIENT_CNTREQ_UTF8 = 0x0002;    // client requests connection
  public static final int XA_CNTPKT_SERVER_CNTOK      = 0x0010;     // server provides "OK" info
  public static final int XA_CNTPKT_SERVER_CNTREFUSE  = 0x0020;     // server refuses connection
  public static final int XA_CNTPKT_TYPED_DATA      = 0x00000100;   // more data follows, individually typed
  public static final int XA_CNTPKT_TICK_IS_TIME_T  = 0x00000200;   // this machine's clock is seconds  from time_t
  public static final int XA_CNTPKT_RESERVED_MASK    = 0xFFFFFCCE;  // reserved flag bits

  private int         m_fdw;               //  4  connection packet flags
  private short       m_cbTypedStrings;    //  2  length of valid typed-string data
  private short       m_offTypedStrings;   //  2  typed string offset
  private short       m_cbEncryption;      //  2  encryption data length
  private short       m_offEncryption;     //  2  encryption offset
  private int         m_dwTickCount;       //  4  TickCount


  public void setFlags(int flags)
  {
    m_fdw = flags;
  }
  public int getFlags()
  {
    return m_fdw;
  }
  public void setTypedStringLen(short len)
  {
    m_cbTypedStrings = len;
  }
  public short getTypedStringLen()
  {
    return m_cbTypedStrings;
  }
  public void setTypedStringOffset(short len)
  {
    m_offTypedStrings = len;
  }
  public short getTypedStringOffset()
  {
    return m_offTypedStrings;
  }
  public void setEncryptionLen(short len)
  {
    m_cbEncryption = len;
  }
  public short getEncryptionLen()
  {
    return m_cbEncryption;
  }
  public void setEncryptionOffset(short len)
  {
    m_offEncryption = len;
  }
  public short getEncryptionOffset()
  {
    return m_offEncryption;
  }
  public void    setTickCount( int count )
  {
    m_dwTickCount = count;
  }
  public int getTickCount()
  {
    return m_dwTickCount;
  }

  /**
   * Field order and widths must mirror importObject exactly. Changing one side alone shifts every
   * later field on the wire.
   */
  public void exportObject(DataOutput out) throws IOException
  {
    out.writeInt(m_fdw);
    out.writeShort(m_cbTypedStrings);
    out.writeShort(m_offTypedStrings);
    out.writeShort(m_cbEncryption);
    out.writeShort(m_offEncryption);
    out.writeInt(m_dwTickCount);
  }
  /**
   * Length and offset fields are read signed, so wire values above 0x7FFF come back negative.
   * Callers needing unsigned values must mask with 0xFFFF.
   */
  public void importObject(DataInput in) throws IOException
  {
    m_fdw              = in.readInt();
    m_cbTypedStrings   = in.readShort();
    m_offTypedStrings  = in.readShort();
    m_cbEncryption     = in.readShort();
    m_offEncryption    = in.readShort();
    m_dwTickCount      = in.readInt();

  }
}
