/*
 * Holds a node type as four strings (name, ecf file, esd file, install program) and serializes it
 * as a fixed-width binary record. exportObject and importObject handle the same fields in the same
 * order, with widths 21, 21, 31 and 31, through the RWExportable string helpers, so one side's
 * output lines up with the other's input. The getters and setters only read and replace the
 * fields.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.tools.io.RWExportable;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class NodeType extends RWExportable
{
   /**
    * The ecf file name uses the name width (21), not the file width (31).
    */
   static final int NODE_TYPE_NAME_LEN = 21;
   static final int NODE_TYPE_FILE_LEN = 31;

   //// members
   private String m_name;    // Name of the node type
   private String m_ecfname; // The ecf file attached with the node type
   private String m_esdfile; // The esd file attached to the node type
   private String m_install_prog;

   //// methods
   public String getName() { return m_name; }
   public void setName(String v){ m_name=v; }

   public String getEcfname() { return m_ecfname; }
   public void setEcfname(String v){ m_ecfname=v; }

   public String getEsdfile() { return m_esdfile; }
   public void setEsdfile(String v)
   { m_esdfile = v; }

   public String getInstallProg() { return m_install_prog;}
   public void setInstallProg(String v)
   { m_install_prog = v; }

    @Override
    public void exportObject(DataOutput oDO)
    throws IOException
    {
        // Field order and widths here must match importObject exactly; changing either side alone
        // misaligns every field after the change.
        exportStringBytes(oDO, m_name, NODE_TYPE_NAME_LEN);
        exportStringBytes(oDO, m_ecfname, NODE_TYPE_NAME_LEN);
        exportStringBytes(oDO, m_esdfile, NODE_TYPE_FILE_LEN);
        exportStringBytes(oDO, m_install_prog, NODE_TYPE_FILE_LEN);
    }

    @Override
    public void importObject(DataInput  oDI)
    throws IOException
    {
        // Every field is overwritten from the stream in the export order; a short stream surfaces
        // as the IOException from the import helper.
        m_name = importStringBytes(oDI, NODE_TYPE_NAME_LEN);
        m_ecfname = importStringBytes(oDI, NODE_TYPE_NAME_LEN);
        m_esdfile = importStringBytes(oDI, NODE_TYPE_FILE_LEN);
        m_install_prog = importStringBytes(oDI, NODE_TYPE_FILE_LEN);
    }
}
