/*
 * Carries two long disk figures, a total size and a free amount, and writes or reads them as raw
 * 64-bit values through the RWExportable export and import hooks.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class VolumeRspPkt extends RWExportable {
  private long m_disk_size;  
  private long m_disk_free; 
  
  public VolumeRspPkt() {
  }

  public long getDiskSize() {
    return m_disk_size;
  }

  public void setDiskSize(long v) {
    this.m_disk_size = v;
  }

  public long getDiskFree() {
    return m_disk_free;
  }

  public void setDiskFree(long v) {
    this.m_disk_free = v;
  }
  
  /**
   * Free space goes first, then size; importObject reads in the same order, so changing the order
   * on only one side would swap the two values.
   */
  public void exportObject(DataOutput out) throws IOException {
    out.writeLong(m_disk_free);
    out.writeLong(m_disk_size);
  }
      
  public void importObject(DataInput in) throws IOException {
    m_disk_free = in.readLong();
    m_disk_size = in.readLong();
  }

}
