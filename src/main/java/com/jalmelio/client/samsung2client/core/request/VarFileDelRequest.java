/*
 * Handles a server request to delete one key from an INI-style file on the device. It decodes
 * flags, path, section and key from the packet, checks that the file exists, and removes the entry
 * through WinIniFile. Failures are reported to the dispatcher's owner as an error message.
 * setReqDispatcher must be called before decodeAndProcess, because every error report goes through
 * reqDispatcher().owner(). This request is only ever decoded here; encode refuses to build one.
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
import java.io.File;

public class VarFileDelRequest extends ApplicationRequest
{
    private static final String TAG="Requests";

    private RequestDispatcher  m_reqDispatcher;
    
    
    public VarFileDelRequest()
    {
        super(needAck);    
    }
    
    
    @Override
    public  byte id()
    {
        return ApplRequestType.DELETE_INI_VARIABLE_FILE;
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
        // Flag bit asking for the file's directory to be created. For example, flags 0x0101 masked
        // give 0x0100, which is above 0, so createDirectory runs.
        final int NOT_REMOTE_FILE        = 0x0100;
        int       ok;
        String  inifile ="";
        String  section="";
        String  key="";
        short flags=0;


        ALog.d(TAG,"***VarFileDelRequest***");
        // IGNORE means no verdict yet; the delete is attempted only while the result still holds
        // it.
        ok = ReturnCode.IGNORE;
        try
        {
            DataInput dat=pkt.getInputStream();

            // The wire order is fixed: a short of flags, then path, section and key as strings.
            // Reading them in another order misparses every field after the change.
            flags      = dat.readShort();
            inifile    = RequestPathHelper.derivePath( RWExportable.importStringBytes(dat, -1) );
            section    = RWExportable.importStringBytes(dat, -1);
            key        = RWExportable.importStringBytes(dat, -1);

            if ((flags & NOT_REMOTE_FILE) > 0)
                OSFile.createDirectory(inifile);
            
            ALog.d(TAG,"	if= " + inifile   + " sec= " + section   + " key= "  + key  );
            
            try {
                	// A missing file yields FILE_NOT_FOUND and skips the delete. If the existence
                	// check itself throws, the result is ERROR.
                	boolean st = new File(inifile).exists();
                	if (st!=true)
                    ok = ReturnCode.FILE_NOT_FOUND;
              } catch (Exception e) {
            	  ok = ReturnCode.ERROR;
              }
            
							if ( ok == ReturnCode.IGNORE )
							  {
							  	// The delete result maps to OK or ERROR. OK is only returned; no
							  	// reply is sent from this method.
							  	boolean sts = new WinIniFile(inifile).deletePrivateProfileString(section, key);
							  	
							    if (sts )
							  	   ok = ReturnCode.OK;
							    else ok = ReturnCode.ERROR;
  
							  }
  
	            if ( ok != ReturnCode.OK)
	            {
	            	// Both FILE_NOT_FOUND and ERROR send the loaded error text followed by path,
	            	// section and key, separated by the COMSEP string.
	            	String emsg = StringRes.load("VARFILEDELREQUEST_ERROR")  + inifile + StringRes.load("COMSEP") + section + StringRes.load("COMSEP") + key;

	                reqDispatcher().owner().SendErrorMsg( emsg );		  
	                ALog.e(TAG,"	" +emsg);
	            }
          }
          catch (Exception e)
          {
          	// Any exception, including a truncated packet, ends as ERROR with a generic message.
          	// The stack trace goes to Core.printStackTrace.
          	String emsg = "VarFileDelRequest " + StringRes.load("GOT_EXCEPTION") ;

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
        String msg = StringRes.load("BAD_SERVERMSG")+"VarFileDelRequest";
        
        ALog.e(TAG,msg);
        return false;
    }
    
}
