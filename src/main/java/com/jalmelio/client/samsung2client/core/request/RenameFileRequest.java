/*
 * Handles a rename request from the server. It reads a flag word and two path strings from the
 * packet and resolves both through RequestPathHelper.derivePath. It then checks that the source is
 * readable and the destination can be created, and renames with File.renameTo. If the
 * ignore-hidden flag is set and the source is hidden, the rename is skipped but the result is
 * still OK. The return code goes back to RequestDispatcher.decodeRequest, which turns it into a
 * success or fail reply.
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
import java.io.File;

public class RenameFileRequest extends ApplicationRequest {
	private static final String TAG = "Requests";
    /**
     * Set by RequestDispatcher.loadRequests at registration; decodeAndProcess dereferences it, so
     * it must be set before any packet arrives.
     */
    private RequestDispatcher m_reqFactory = null;
    
	RenameFileRequest() { 
		super(needAck); 
	}
	
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {	
        int ok = ReturnCode.OK;
        // Built from the dispatcher owner's packet handler rather than the ph argument, and
        // checked only after a successful rename.
        IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler());
        ALog.d(TAG, "***RenameFileRequest***");
        
        try 
        { 
            DataInput in = pkt.getInputStream();

            // The wire order is a 16-bit flag word, then the old name, then the new name.
            short flag = in.readShort();
            String oldName = "";
            boolean hidden = false;
            boolean makepath = false;
            
            oldName = RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
            String newName =RequestPathHelper.derivePath(RWExportable.importStringBytes(in, -1));
            
            // Bits are tested by mask; for example flag 0x1100 sets both hidden (0x1000) and
            // makepath (0x0100).
            if ((flag & RequestCommandCodes.XA_FLAG_IGNORE_HFILE) > 0) hidden = true; 
            if ((flag & RequestCommandCodes.XA_FLAG_MAKE_PATH) > 0) makepath = true; 
            
            // A non-OK result here (FILE_NOT_FOUND, PATH_NOT_FOUND or ERROR_ACCESS_DENIED) returns
            // without SendErrorMsg. When makepath is true, this check already calls
            // createDirectory and creates, then deletes, a probe file at newName.
            ok = RequestPathHelper.checkSourceFileForReadAndDestPathForWrite(oldName, newName, makepath);
            if (ok != ReturnCode.OK)
            	return ok;
            
            boolean hiddenfile = OSFile.isHidden(oldName);
            
            if (makepath)
            	OSFile.createDirectory(newName);
            
            ALog.d(TAG, "\tflag =" + flag + " hidden= " + hidden + " hiddenfile= " + hiddenfile 
            		+ " makepath= " + makepath);
            ALog.d(TAG, "\tRF " + oldName + " to " + newName);

            // if hidden wont move it
            if (hidden == true && hiddenfile == true) {
                ALog.d(TAG,"\tIgnoring rename of hidden file");
            } else { 

                // rename to the destination file
                File oldf = new File(oldName);
                File newf = new File(newName);
                
                // renameTo reports failure by returning false rather than throwing, so the failure
                // is turned into ERROR here.
                if (oldf.renameTo(newf) != true) {
                	String emsg = StringRes.load("RENAMEFILE_ERROR_FROM") + oldName + StringRes.load("TO") + newName;
                	reqDispatcher().owner().SendErrorMsg(emsg);
                	ALog.e(TAG,"\t" + emsg);
                	ok = ReturnCode.ERROR;
                }
                else
                	it.check();
            } // renaming file
        } catch (Exception e) { 
            // Any exception, including a truncated packet while the names are read, becomes ERROR.
            String emsg = "RenameFileRequest " + StringRes.load("GOT_EXCEPTION");
            reqDispatcher().owner().SendErrorMsg(emsg); 
            ALog.e(TAG, "\t" + emsg);
            ok = ReturnCode.ERROR;
            Core.printStackTrace(e);
        } 
        
        return ok; 
	}
	
	public byte id() { 
		return ApplRequestType.RENAME_FILE; 
	}
    
	public RequestDispatcher reqDispatcher() { 
		return m_reqFactory; 
	}
   
	public void setReqDispatcher(RequestDispatcher req) { 
		m_reqFactory = req; 
	}
}
