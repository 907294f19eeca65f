/*
 * Appends one local file onto the end of another on request. decodeAndProcess first calls
 * getNames, which reads a flag word and two paths from the packet and fills m_flag, m_oldfile,
 * m_newfile, m_createpath and m_ignorehidden. appendFiles then reads those fields, so it must run
 * after getNames. Any exception is turned into an error message sent through the dispatcher's
 * owner and a ReturnCode.ERROR result.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class AppendFileRequest extends ApplicationRequest
{
   private RequestDispatcher m_reqDispatcher;   
   protected short m_flag = 0;  
   protected String m_oldfile;
   protected String m_newfile;
   protected boolean m_createpath = false;
   protected boolean m_ignorehidden = false;
   
   AppendFileRequest()
   {
     super(ApplicationRequest.needAck);  // Default to ack required
   }
   
   public byte id() { return ApplRequestType.APPEND_FILE; }
   public RequestDispatcher reqDispatcher() { return m_reqDispatcher; }
   public void setReqDispatcher(RequestDispatcher req) { m_reqDispatcher = req; }
   
   public int decodeAndProcess(Packet pkt, PacketHandler ph) {
       int sts = ReturnCode.OK;
       // Reset the options for each packet, because getNames only ever sets them to true; without
       // this, flags from an earlier request would carry over.
       m_createpath = false;
       m_ignorehidden = false;
       IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler());

       ALog.d("Requests", "***AppendFileRequest***");
       try
       {
          getNames(pkt);
          // The status from appendFiles is returned as is. It is OK on success or for a skipped
          // hidden file, or a failing check code from RequestPathHelper.
          sts = appendFiles(m_oldfile);
          it.check();
       }
       catch (Exception e)
       {
          String emsg = "AppendFileRequest " + StringRes.load("GOT_EXCEPTION") + e.getLocalizedMessage();         
          reqDispatcher().owner().SendErrorMsg(emsg);
          ALog.e("Requests", "\t" + emsg);
          sts = ReturnCode.ERROR;
          Core.printStackTrace(e);
       }
      return sts;
   }     
   
   // Force this file to go to the end.
   protected int endOfFile(RandomAccessFile f) throws IOException
   {
      // Seeking to the current length makes the next write land after the last byte, so the copy
      // appends instead of overwriting. An empty target gives len 0, and writing starts at the
      // beginning.
      long len = f.length();
      f.seek(len);
      return ReturnCode.OK;
   }
   
   protected final void getNames(Packet pkt) throws Exception
   {
     // Packet layout: a short flag, then the source path, then the target path. Each path is
     // passed through RequestPathHelper.derivePath before it is stored.
     DataInput in = pkt.getInputStream();
     String attrstr = ""; 
     m_flag = in.readShort();       
     
     // Get the file names
     m_oldfile = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
     m_newfile = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
     
     // Create the path of the target file
     if((m_flag & RequestCommandCodes.XA_FLAG_MAKE_PATH) > 0)
     {
         // attrstr only feeds the debug log below, where P marks the make-path option and H the
         // skip-hidden option.
         attrstr += "P";
         m_createpath = true;
     }
     
     // Skip hidden source files
     if((m_flag & RequestCommandCodes.XA_FLAG_IGNORE_HFILE) > 0)
     {
        m_ignorehidden = true;
        attrstr += "H";
     }
     
     ALog.d("Requests", "\t attrstr = " + attrstr + " flag = " + Integer.toHexString(m_flag));
     ALog.d("Requests", "\t ofile = " + m_oldfile);
     ALog.d("Requests", "\t nfile = " + m_newfile);
   }
   
   protected final int appendFiles(String oldfile) throws IOException, EOFException
   {
      // This timer is separate from the one in decodeAndProcess and is checked once per copied
      // buffer during long copies.
      IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler());
      int sts = ReturnCode.OK;
      
      // If we're ignoring hidden files and this is a hidden file then don't copy it.
      if(m_ignorehidden && OSFile.isHidden(oldfile))
      {
        // A skipped hidden source leaves sts at OK, so the caller reports success although nothing
        // was appended.
        ALog.d("Requests", "\tIgnoring append of file since hidden");
      }
      else
      {
        // Check out old file
        sts = RequestPathHelper.checkFileForRead(oldfile);
        
        if(sts == ReturnCode.OK)
        {
            // Check the new file
            sts = RequestPathHelper.checkFileForWriteCheck(m_newfile);
            // When the target fails the write check, it is handled as a file still to be made.
            // With the make-path flag, OSFile.createDirectory is called with the target path, and
            // then checkFileForCreate decides the final status.
            if(sts != ReturnCode.OK)
            {
              if(m_createpath)
                OSFile.createDirectory(m_newfile);
              sts = RequestPathHelper.checkFileForCreate(m_newfile, m_createpath);
            }
            
            if(sts == ReturnCode.OK)
            {            
                // Setup streams
                FileInputStream fh1 = new FileInputStream(oldfile);   
                // Mode rw creates the target if it is missing and does not truncate an existing
                // one, which is what lets endOfFile append to it.
                RandomAccessFile fh2 = new RandomAccessFile(m_newfile, "rw");                 
                
                // Position at the end...
                sts = endOfFile(fh2);
                
                if(sts == ReturnCode.OK)
                {
                    
                    int readable;
                    // Copies in 16384-byte chunks, capped by what the source reports available; a
                    // 40000-byte source goes across as 16384, 16384 and 7232 bytes.
                    int bufferSize = 16384;
                    // @todo create a copy buffer centrally
                    byte[] buffer = new byte[bufferSize];
         
                    while((readable = fh1.available()) > 0)
                    {
                       readable = Math.min(bufferSize, readable); // Limit the read to the buffer size
                       fh1.read(buffer, 0, readable);
                       fh2.write(buffer, 0, readable);
                       it.check(); // Force keep alive check
                    }
         
                    fh1.close();
                    fh2.close();
                }
                else
                {
                    // Both streams were opened before the seek, so they are closed on this path
                    // too.
                    fh1.close();
                    fh2.close();
                }                
            }
        }
      }
      
      return sts;
   }
}
