/*
 * Holds stat-style file metadata: importObject reads seven shorts, a size int, three times through
 * importCTime and four ints into the fields. exportObject ignores every field and writes a fixed
 * 46-byte run of constants, so values set before export do not change what is sent.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Date;

public class FileStatPkt extends RWExportable
{
  private short m_dev;
  private short m_ino;
  private int m_mode;
  private short m_nlink;
  private short m_uid;
  private short m_gid;
  private short m_rdev;
  private int m_size;
  /**
   * Built by importCTime from the stream. It stays null until importObject has run.
   */
  private Date m_aTime;
  private Date m_mTime;
  private Date m_cTime;
  /**
   * Filled from the last four ints of the record in the order filecount, versioninfo, high
   * version, low version, which differs from the order these fields are declared in.
   */
  private int m_file_highversion;
  private int m_file_lowversion;
  private int m_filecount;
  private int m_versioninfo;

  public short getDev()        { return m_dev; }
  public void setDev(short v)  { m_dev = v; }
  public short getINo()        { return m_ino; }
  public void setINo(short v)  { m_ino = v; }
  public int getMode()         { return m_mode; }
  public void setMode(int v)   { m_mode = v; }
  public short getNlink()      { return m_nlink; }
  public void setNlink(short v) { m_nlink = v; }
  public short getUId()        { return m_uid; }
  public void setUId(short v)  { m_uid = v; }
  public short getGId()        { return m_gid; }
  public void setGId(short v)  { m_gid = v; }
  public short getRdev()       { return m_rdev; }
  public void setRdev(short v) { m_rdev = v; }
  public int getSize()         { return m_size; }
  public void setSize(int v)   { m_size = v; }
  public Date getATime()       { return m_aTime; }
  public void setATime(Date v) { m_aTime = v; }
  public Date getMTime()       { return m_mTime; }
  public void setMTime(Date v) { m_mTime = v; }
  public Date getCTime()       { return m_cTime; }
  public void setCTime(Date v) { m_cTime = v; }
  
  public void setFileVersionHigh(int v) { m_file_highversion = v; }
  public void setFileVersionLow(int v) { m_file_lowversion = v; }
  public void setFileCount(int v) { m_filecount = v; }
  public void setVersionInfo(int v) { m_versioninfo = v; }

  @Override
  public void exportObject(DataOutput dataoutput) throws IOException
  {
    // fixed values are sent regardless of the fields
    dataoutput.writeShort(0); // 2 bytes
    dataoutput.writeShort(0);  // 2 bytes
    dataoutput.writeShort(0);  // 2 bytes
    // This sits in the slot importObject reads as m_nlink. The three shorts before it line up with
    // dev, ino and mode, and the three after it with uid, gid and rdev.
    dataoutput.writeShort(1);  // 2 bytes
    dataoutput.writeShort(0); // 2 bytes
    dataoutput.writeShort(0);  // 2 bytes
    dataoutput.writeShort(0);  // 2 bytes
    // This lands in the slot importObject reads as m_size. Seven shorts and eight ints make 14 +
    // 32 = 46 bytes in all.
    dataoutput.writeInt(17);           // 4 bytes
    dataoutput.writeInt(952981162);           // 4 bytes
    dataoutput.writeInt(952981162); // 4 bytes
    dataoutput.writeInt(953761578); // 4 bytes
    // These four ints pair with the four readInt calls that end importObject (filecount,
    // versioninfo, high and low version), sent here as 1, 0, 0, 0.
    dataoutput.writeInt(1); // 4 bytes
    dataoutput.writeInt(0); // 4 bytes
    dataoutput.writeInt(0);  // 4 bytes
    dataoutput.writeInt(0);  // 4 bytes
  }

  @Override
  public void importObject(DataInput datainput) throws IOException
  {
    // dev, ino, mode, nlink, uid, gid, rdev, size;
    m_dev = datainput.readShort();        // 2 bytes
    m_ino = datainput.readShort();        // 2 bytes
    // Only mode is read unsigned, giving 0 to 65535 in an int, while the other shorts keep Java's
    // signed range of -32768 to 32767.
    m_mode = datainput.readUnsignedShort();    // 2 bytes
    m_nlink = datainput.readShort();       // 2 bytes
    m_uid = datainput.readShort();         // 2 bytes
    m_gid = datainput.readShort();         // 2 bytes
    m_rdev = datainput.readShort();        // 2 bytes
    m_size = datainput.readInt();         // 4 bytes
    // secs
    m_aTime = importCTime(datainput);
    m_mTime = importCTime(datainput);
    m_cTime = importCTime(datainput);
    m_filecount = datainput.readInt();    // 4 bytes
    m_versioninfo = datainput.readInt();  // 4 bytes
    m_file_highversion = datainput.readInt();  // 4 bytes
    m_file_lowversion = datainput.readInt();  // 4 bytes
  }
}
