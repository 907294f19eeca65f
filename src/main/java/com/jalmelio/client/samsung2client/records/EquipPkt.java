/*
 * Carries a fixed 17-byte record of disk, memory, list and node/OS values, written and read field
 * by field through the RWExportable exportObject/importObject pair. Both methods use the same
 * order, so a record exported here and imported by another EquipPkt gives back the same values as
 * long as each field fits its wire width.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class EquipPkt extends RWExportable
{
  private int m_disk_size;
  private int m_disk_free;
  /**
   * Held as an int but sent as 2 bytes: importObject reads it unsigned, so it ranges from 0 to
   * 65535, and writeShort keeps only the low 16 bits, so 70000 goes out as 4464. The same holds
   * for m_mem_free and m_equiplist.
   */
  private int m_mem_size;
  private int m_mem_free;
  private int m_equiplist;
  private byte m_node_type;
  private byte m_osmajor;
  private byte m_osminor;

  public EquipPkt() { }

  public int getDiskSize()        { return m_disk_size; }
  public void setDiskSize(int v)  { m_disk_size = v; }
  public int getDiskFree()        { return m_disk_free; }
  public void setDiskFree(int v)  { m_disk_free = v; }
  public int getMemSize()         { return m_mem_size; }
  public void setMemSize(int v)   { m_mem_size = v; }
  public int getMemFree()         { return m_mem_free; }
  public void setMemFree(int v)   { m_mem_free = v; }
  public int getEquipList()       { return m_equiplist; }
  public void setEquipList(int v) { m_equiplist = v; }
  public byte getNodeType()       { return m_node_type; }
  public void setNodeType(byte v) { m_node_type = v; }
  public byte getOSMajor()        { return m_osmajor; }
  public void setOSMajor(byte v)  { m_osmajor = v; }
  public byte getOSMinor()        { return m_osminor; }
  public void setOSMinor(byte v)  { m_osminor = v; }

  @Override
  public void exportObject(DataOutput dataoutput) throws IOException
  {
    // Written big-endian, as DataOutput does. The order here must match importObject exactly,
    // because the stream carries no field tags or lengths.
    dataoutput.writeInt(m_disk_size); // 4 bytes
    dataoutput.writeInt(m_disk_free); // 4 bytes
    dataoutput.writeShort(m_mem_size); // 2 bytes
    dataoutput.writeShort(m_mem_free); // 2 bytes
    dataoutput.writeShort(m_equiplist); // 2 bytes
    dataoutput.writeByte(m_node_type); // 1 bytes
    dataoutput.writeByte(m_osmajor); // 1 bytes
    dataoutput.writeByte(m_osminor); // 1 bytes
  }

  @Override
  public void importObject(DataInput datainput) throws IOException
  {
    m_disk_size = datainput.readInt(); // 4 bytes
    m_disk_free = datainput.readInt(); // 4 bytes
    m_mem_size = datainput.readUnsignedShort(); // 2 bytes
    m_mem_free = datainput.readUnsignedShort(); // 2 bytes
    m_equiplist = datainput.readUnsignedShort(); // 2 bytes
    m_node_type = datainput.readByte();     // 1 bytes
    m_osmajor = datainput.readByte();       // 1 bytes
    m_osminor = datainput.readByte();       // 1 bytes
  }
}
