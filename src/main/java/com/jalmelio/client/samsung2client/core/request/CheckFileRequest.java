/*
 * Handles a check-file command. It reads a FileHeaderRecv from the packet and maps the file name
 * when option bits ask for it. It then checksums the first getFileOffset() bytes of the local file
 * and replies with a CHECK_FILE packet carrying a CheckSumPacket. The reply holds both the running
 * checksum and the number of bytes actually summed. Exceptions become an error message to the
 * owner and an ERROR result.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.FileOptions;
import com.jalmelio.client.samsung2client.records.CheckSumPacket;
import com.jalmelio.client.samsung2client.records.FileHeaderRecv;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ChkSum;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.FileInputStream;

public class CheckFileRequest extends ApplicationRequest
{
   private RequestDispatcher m_reqDispatcher;
   
   public byte id() { return ApplRequestType.CHECK_FILE; }
   public RequestDispatcher reqDispatcher() { return m_reqDispatcher; }
   public void setReqDispatcher(RequestDispatcher req) { m_reqDispatcher = req; }

   CheckFileRequest()
   {
      super(ApplicationRequest.needAck);
   }
   
   public int decodeAndProcess(Packet pkt, PacketHandler ph) 
   {
      ALog.d("Requests", "***CheckFileRequest***");
      int ok = ReturnCode.IGNORE;
      
      try 
      {
        DataInput in = pkt.getInputStream();
        FileHeaderRecv fh = new FileHeaderRecv();
        fh.importObject(in);
        
        // Get the file and prepare it
        ALog.d("Requests", "\tFile: " + fh.getFileName());
        
        // Map the file name according to the file options
        if((fh.getFileOptions() & 4) > 0)
        {
            // Bit 0x04 replaces the name with FileOptions.makeSafeName. When bit 0x10 is also set,
            // makePreCompressedName of the original name is used instead. Bit 0x10 on its own
            // leaves the name unchanged.
            String fn = FileOptions.makeSafeName(fh.getFileName());
            if((fh.getFileOptions() & 0x10) > 0)
                fn = FileOptions.makePreCompressedName(fh.getFileName());
            fh.setFileName(fn);
        }
        
        ok = fileCheckSum(fh, ph);
        
        // ok here is the return code from fileCheckSum, not the checksum value.
        String dbgmsg = StringRes.load("UI_DBG_CKSUM_REQUESTED") + " [f: " + fh.getFileName() + "],[cksum: " + ok + "]"; 
        reqDispatcher().owner().SendDebugMsg(dbgmsg);
      } 
      catch (Exception e)
      {
         String emsg = "CheckFileRequest" + StringRes.load("GOT_EXCEPTION") + e.getLocalizedMessage();  
         reqDispatcher().owner().SendErrorMsg(emsg);
         ALog.e("Requests", "\t" + emsg);
         ok = ReturnCode.ERROR;
         Core.printStackTrace(e);
      }
      return ok;
   }
   
   private int fileCheckSum(FileHeaderRecv filehdr, PacketHandler ph) throws Exception
   {
      int readable;
      CheckSumPacket chkpkt = new CheckSumPacket();
      byte buffer[] = new byte[32768];
      IdleTimer idle = new IdleTimer(ph);
      FileInputStream f = new FileInputStream(filehdr.getFileName());
      // getFileOffset() is the number of bytes to sum from the start of the file; 0 or less skips
      // the loop, and the CheckSumPacket is sent with a check size of zero.
      long length = filehdr.getFileOffset();
      while (length > 0)
      {
         // Each read is capped by the remaining length, by what the stream reports available and
         // by the 32768-byte buffer; an offset of 40000 reads 32768 bytes, then 7232.
         readable = (int)Math.min(length, (long)Math.min(f.available(), buffer.length));
         
         // If the file is shorter than the offset, the loop stops early, and the reply's check
         // size is smaller than the requested offset.
         if (readable <= 0) { 
            ALog.d("Requests", "\tBreaking out short on CheckFile request: " + length + " should be 0 and " + chkpkt.getCheckSize() + " should equal " + filehdr.getFileOffset());
            break; }
         f.read(buffer, 0, readable);
         // The checksum is chained: ChkSum.calc takes the running value and folds in the new
         // bytes.
         chkpkt.setCheckSum(ChkSum.calc(chkpkt.getCheckSum(), buffer, readable));
         length -= readable;
         chkpkt.incCheckSize(readable);
         idle.check();
      }
      f.close();
   
      Packet pkt = ph.newDataPacket();
      DataOutput out = pkt.getOutputStream();
      out.write(ApplRequestType.CHECK_FILE);
      chkpkt.exportObject( out );
      ph.sendPacket(pkt);
      
      ALog.d("Requests", "\tSending restart info on "+filehdr.getFileName()+" "+chkpkt.getCheckSum()+" "+chkpkt.getCheckSize());
      
      // IGNORE is returned because the reply has already been sent here.
      return ReturnCode.IGNORE;
   }
}
