/*
 * Supports restarting file transfers. findRestartFile looks for the alternate names FileOptions
 * builds for a file and records in a FileStat which kind was found, using the XA_FILE_STAT_PKT_*
 * bits. checkSum runs a chained checksum over the first fSize bytes of a file and accumulates both
 * the checksum and the byte count in a CheckSumPacket.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.FileOptions;
import com.jalmelio.client.samsung2client.records.CheckSumPacket;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ChkSum;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.os.FileStat;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.File;
import java.io.FileInputStream;

public class RestartFileCheck {
	private static final String TAG = "Requests";

	static final int XA_FILE_STAT_PKT_HAS_CHKSUM  = 0x0001;
	static final int XA_FILE_STAT_PKT_SAFE        = 0x0002;
	static final int XA_FILE_STAT_PKT_PRECOMPRESS = 0x0004;
	static final int XA_FILE_STAT_PKT_ERROR_VALID = 0x0008;
	static final int XA_FILE_STAT_PKT_HAS_CRC     = 0x0010;
	static final int XA_FILE_STAT_PKT_DIFF        = 0x0020;

	RestartFileCheck() { }

	/*
	* This is called when the filename passed as fname, doesn't exist. This function
	* tries different qualifers to see if the real file can be found.
	*
	* The phantom file names are hidden to the CPRS (remember, if a phantom name is sent
	* up to the cprs, he'll be required to delete it)
	*
	* Return a blank string if not found
	* returns FileOptions name
	*/
	public String findRestartFile(String fname, FileStat fs)
	{
	   try 
	   {
	      // The probe order sets priority: a diff name wins over a pre-compressed one, which wins
	      // over a safe one. Each hit also sets HAS_CHKSUM; for example, only a safe file gives
	      // flags 0x0001|0x0002 = 0x0003.
	      String fn = FileOptions.makeDiffName(fname); 
	      File f = new File(fn);
	      if (f.exists()) 
	      {
	          ALog.d(TAG,"found diff file...");
	          fs.setFlags(XA_FILE_STAT_PKT_HAS_CHKSUM | XA_FILE_STAT_PKT_DIFF );
	          return fn;
	      }
	       
	      fn = FileOptions.makePreCompressedName(fname); 
	      f = new File(fn);
	      if (f.exists()) 
	      { 
	          ALog.d(TAG,"found pre file...");
	          fs.setFlags(XA_FILE_STAT_PKT_HAS_CHKSUM | XA_FILE_STAT_PKT_PRECOMPRESS);
	          return fn; 
	      }

	      fn = FileOptions.makeSafeName(fname);
	      f = new File(fn);
	      if (f.exists())
	      {  
	          ALog.d(TAG,"found safe file...");
	          fs.setFlags(XA_FILE_STAT_PKT_HAS_CHKSUM | XA_FILE_STAT_PKT_SAFE);
	          return fn;
	      }
	   } catch(Exception e) {
           String emsg = "RestartFileCheck" + StringRes.load("GOT_EXCEPTION") + e.getLocalizedMessage() ; 
           ALog.e(TAG, "\t" + emsg);
           Core.printStackTrace(e);
	   } 
	       
	   return "";  // not found
	}	

	public int checkSum(String fname, long fSize, CheckSumPacket chkpkt, PacketHandler ph) throws Exception
	{
	    int ok = ReturnCode.OK;
	    IdleTimer idle = new IdleTimer(ph);

	    
	    FileInputStream f = new FileInputStream(fname);

	    long length = fSize;
	    // Each read is capped by the remaining length, by available() and by the 32768-byte
	    // buffer. For example, fSize 70000 reads 32768, 32768, then 4464 when enough bytes are
	    // available.
	    byte[] buffer = new byte[32768]; 
	    while(length > 0)
	    {
	        int canRead = (int)Math.min(length, Math.min(f.available(), buffer.length));
	        // If available() reports 0 before fSize bytes are consumed, the loop ends with ERROR;
	        // the checksum and size gathered so far stay in chkpkt.
	        if(canRead <= 0){
	            ALog.d(TAG,"\tBreaking out short on CheckFile request: " + length + " should be 0 and "
	                + chkpkt.getCheckSize() + " should equal " + fSize);
	            ok = ReturnCode.ERROR;
	            break;
	        }
	        f.read(buffer, 0, canRead);
	        
	        // Each call continues from the value already in chkpkt, so the result covers
	        // everything fed in since the caller last set it.
	        chkpkt.setCheckSum(ChkSum.calc(chkpkt.getCheckSum(), buffer, canRead));
	        length -= canRead;
	        
	        chkpkt.incCheckSize(canRead);
	        
	        idle.check();
	        
	    }
	    f.close();
	    
	    return ok;
	}
}
