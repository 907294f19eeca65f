/*
 * Holds one application packet: a command byte and a data buffer, serialized as the byte followed
 * by exactly XA_MAXCMPSIZ (1024) data bytes, 1025 bytes in all. The caller must supply a data
 * array through setXadata before calling importObject or exportObject, because both use that array
 * in place and neither allocates one. estimateApplMsgSize gives the wire size for a payload
 * length, and aplToString maps a command code to its name through the verb table.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class Aplpkt extends RWExportable
{
  /**
   * Indexed directly by command code, so index 0 is the placeholder for code 0 and each name sits
   * at the position of the hex code noted beside it, running up to 0x38.
   */
  private static final String[] m_aplVerbs =
  {
    "**Unknown**"
    ,"RECEIVE_FILE"                   //  0x01
    ,"SEND_FILE"                      //  0x02
    ,"SEND_COMPRESSED_FILE"           //  0x03
    ,"CANCEL"                         //  0x04
    ,"FILE_HEADER"                    //  0x05
    ,"FILE_BLOCK"                     //  0x06
    ,"COMPRESSED_BLOCK"               //  0x07
    ,"BLOCK_ACK"                      //  0x08
    ,"FILE_ACK"                       //  0x09
    ,"EOF"                            //  0x0A
    ,"DELETE_FILE"                    //  0x0B
    ,"RENAME_FILE"                    //  0x0C
    ,"COPY_FILE"                      //  0x0D
    ,"APPEND_FILE"                    //  0x0E
    ,"GET_FILE_STATS"                 //  0x0F
    ,"FILE_STATS"                     //  0x10
    ,"GET_DIRECTORY"                  //  0x11
    ,"DIRECTORY"                      //  0x12
    ,"GET_FREE_DISK"                  //  0x13
    ,"FREE_DISK"                      //  0x14
    ,"MAKE_DIRECTORY"                 //  0x15
    ,"REMOVE_DIRECTORY"               //  0x16
    ,"GET_TIME"                       //  0x17
    ,"SET_TIME"                       //  0x18
    ,"DATE_TIME"                      //  0x19
    ,"GET_EQUIP_STATS"                //  0x1A
    ,"EQUIP_STATS"                    //  0x1B
    ,"ESD_CHECK"                      //  0x1C
    ,"ESD_MASK"                       //  0x1D
    ,"EXECUTE_PROGRAM"                //  0x1E
    ,"FAIL"                           //  0x1F
    ,"SUCCESS"                        //  0x20
    ,"ERROR_MESSAGE"                  //  0x21
    ,"APPEND_DELETE"                  //  0x22
    ,"REBOOT_NODE"                    //  0x23
    ,"IDLE_MESSAGE"                   //  0x24
    ,"CHECK_FILE"                     //  0x25
    ,"GET_MEMORY_MAP"                 //  0x26
    ,"MEMORY_MAP"                     //  0x27
    ,"SECURITY_CODE"                  //  0x28
    ,"SET_REMOTE_MODE"                //  0x29
    ,"STOP_REMOTE_MODE"               //  0x2A
    ,"REMOTE_SCREEN"                  //  0x2B
    ,"SCREEN_END"                     //  0x2C
    ,"REMOTE_KEYS"                    //  0x2D
    ,"REMOTE_FAIL"                    //  0x2E
    ,"SET_PROTOCOL"                   //  0x2F
    ,"ASCII_APPEND_FILE"              //  0x30
    ,"ASCII_APPEND_DELETE"            //  0x31
    ,"UNCOMPRESSED_SCREEN"            //  0x32
    ,"SPLIT_ATTRIBUTES"               //  0x33
    ,"JOIN_ATTRIBUTES"                //  0x34
    ,"SET_WORK_OBJECT"                //  0x35
    ,"MESSAGE_EXCHANGE"               //  0x36
    ,"LOG_MESSAGE"                    //  0x37
    ,"***?"                           //  0x38
  } ;

  private byte   m_xacmd;        // 1 command
  private byte[] m_xadata;       // 1024 encoded data

  /**
   * Fixed length of the data part; both serialization methods use it instead of the array's own
   * length.
   */
  static final int XA_MAXCMPSIZ		= 1024;		// encoded comm packet size

  public byte getXacmd()
  {
    return m_xacmd;
  }
  public void setXacmd(byte v)
  {
    m_xacmd = v;
  }
  public byte[] getXadata()
  {
    return m_xadata;
  }
  public void setXadata(byte[] v)
  {
    m_xadata = v;
  }

  /**
   * Always writes 1 + 1024 bytes; m_xadata must hold at least XA_MAXCMPSIZ bytes, any bytes beyond
   * that are not sent, and a shorter array makes the write throw.
   */
  public void exportObject(DataOutput out) throws IOException
  {
    out.writeByte(m_xacmd);
    out.write(m_xadata, 0, XA_MAXCMPSIZ);
  }
  /**
   * Fills the existing m_xadata array in place, so it must already hold at least XA_MAXCMPSIZ
   * bytes; readFully waits until all 1024 bytes arrive or throws EOFException if the stream ends
   * first.
   */
  public void importObject(DataInput in) throws IOException
  {
    m_xacmd = in.readByte();
    in.readFully(m_xadata, 0, XA_MAXCMPSIZ);
  }

  /**
   * Payloads up to the packet size still cost a full packet: size 10 gives 1 + 1024 = 1025, while
   * size 2000 gives 1 + 2000 = 2001; zero or negative sizes also yield 1025.
   */
  public static int estimateApplMsgSize(int size)
  {
    int totalsize = 1; // header byte

    if (size > XA_MAXCMPSIZ)
      totalsize += size;
    else
      totalsize = XA_MAXCMPSIZ + 1;

    return totalsize;
  }

  /**
   * Java bytes are signed, so codes 0x80 and above become negative indexes; those, and codes 0x39
   * to 0x7F past the table end, raise an index exception that is caught and turned into "???".
   */
  public static String aplToString(byte type)
  {
    String s = "???";
    try
    {
      s = m_aplVerbs[(int)type];
    }
    catch (Exception e)
    {
      s = "???";
    }
    return s;
  }

}
