/*
 * Handles a server request to write one key's value into an INI-style file on the device. It
 * decodes flags, path, section, key and value from the packet, can create the file's directory
 * first, and writes the entry through WinIniFile. A write that fails, or any exception, is
 * reported to the dispatcher's owner as an error message. setReqDispatcher must be called before
 * decodeAndProcess, because error reports go through reqDispatcher().owner().
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.WinIniFile;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;

public class VarFileSetRequest extends ApplicationRequest
{
   private static final String TAG="Requests";
   
     private RequestDispatcher  m_reqDispatcher;
    
    
    public VarFileSetRequest()
    {
        super(needAck);    
    }
    
    
    @Override
    public  byte id()
    {
        return ApplRequestType.SET_INI_VARIABLE_FILE;
    }

    
    @Override
    public RequestDispatcher    reqDispatcher()
    {
        return m_reqDispatcher;
    }
    
    
    @Override
    public void                 setReqDispatcher(RequestDispatcher req)
    {
        m_reqDispatcher = req;
    }
    
    
    
    @Override
    public int decodeAndProcess(Packet pkt, PacketHandler ph)
    {
        // Same flag bit as in the delete request: when it is set in the packet flags, the file's
        // directory is created before the write.
        final int NOT_REMOTE_FILE        = 0x0100;
        int       ok;
        String  inifile ="";
        String  section="";
        String  key="";
        String  keyval="";
        short flags=0;


        ALog.d(TAG,"***VarFileSetRequest***");
        ok = ReturnCode.IGNORE;
        try
        {
            DataInput dat=pkt.getInputStream();

            // The wire order is flags, path, section, key, then value. The value is the extra
            // field that the delete and get requests lack.
            flags      = dat.readShort();
            inifile    = RequestPathHelper.derivePath( RWExportable.importStringBytes(dat, -1) );
            section    = RWExportable.importStringBytes(dat, -1);
            key        = RWExportable.importStringBytes(dat, -1);
            keyval     = RWExportable.importStringBytes(dat, -1);
  
            ALog.d(TAG,"	if= " + inifile   + " sec= " + section   + " key= "  + key   + " kval= " + keyval );
            
  
            if ((flags & NOT_REMOTE_FILE) > 0)
                OSFile.createDirectory(inifile);
  
            // No existence check is made first, so whether a missing file gets created is left to
            // WinIniFile.
            WinIniFile fi = new WinIniFile(inifile);
            boolean   sts = fi.writePrivateProfileString(section, key, keyval);
  
				    // A successful write returns OK without sending anything from this method.
				    if (sts )
								ok = ReturnCode.OK;
								else  ok = ReturnCode.ERROR;

            if ( ok != ReturnCode.OK )
						{
							// The error text names path, section and key but leaves out the value
							// that failed to be written.
							String emsg = StringRes.load("VARFILESETREQUEST_ERROR") + inifile + StringRes.load("COMSEP") + section + StringRes.load("COMSEP") + key;
							reqDispatcher().owner().SendErrorMsg( emsg );		   
							ALog.e(TAG,"	" + emsg);
						}
        }
        catch (Exception e)
        {
        	// Any exception, including a truncated packet or a failing directory creation, ends as
        	// ERROR with a generic message.
        	String emsg="VarFileSetRequest "+ StringRes.load("GOT_EXCEPTION") ;

            reqDispatcher().owner().SendErrorMsg( emsg );		   
            ALog.e(TAG,"	" +emsg);
              ok = ReturnCode.ERROR;
            Core.printStackTrace(e);
        }

        return ok;
    }
    
    /**
     * Always logs the bad-message text and returns false.
     */
    public boolean   encode(Packet npacket)
    {
    	String msg = StringRes.load("BAD_SERVERMSG")+"VarFileSetRequest";
        
        ALog.e(TAG,msg);
        return false;
    }

}
