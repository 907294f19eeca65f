/*
 * Handles a server request to read one key from an INI-style file and send its value back as a
 * success reply carrying the string. It decodes path, section and key, reads the value with an
 * empty default, and sends either the value or an error message through the dispatcher's owner.
 * setReqDispatcher must have been called first. Unlike the delete and set requests, it ignores the
 * flags word and never creates directories.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.WinIniFile;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.File;

public class VarFileGetRequest extends ApplicationRequest
{
    private static final String TAG="Requests";

    private RequestDispatcher  m_reqDispatcher;
    
    
    public VarFileGetRequest()
    {
        super(needAck);    
    }
    
    
    @Override
    public  byte id()
    {
        return ApplRequestType.GET_INI_VARIABLE_FILE;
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
        int       ok;
        String  inifile ="";
        String  section="";
        String  key="";
        String  keyval="";


        ALog.d(TAG,"***VarFileGetRequest***");
        ok = ReturnCode.IGNORE;
        
        try
        {
            DataInput dat=pkt.getInputStream();

            // flags are not used by this request
            dat.readShort();
            // The flags short read just above is discarded, but it must still be consumed so the
            // path starts at the right offset.
            inifile    = RequestPathHelper.derivePath( RWExportable.importStringBytes(dat, -1) );
            section    = RWExportable.importStringBytes(dat, -1);
            key        = RWExportable.importStringBytes(dat, -1);

            // The empty default makes a missing file, a missing key and an empty value all look
            // alike here. Only in that case is the file's existence checked.
            keyval = new WinIniFile(inifile).getPrivateProfileString(section, key, "");
            
            ALog.d(TAG,"	if= " + inifile   + " sec= " + section   + " key= "  + key   + " kval= " + keyval);
            
  
            if (keyval.length()==0)
          	{
              try {
							
                	// If the file exists but the key has no value, the request still succeeds and
                	// sends an empty string.
                	boolean	st = new File(inifile).exists();
                	if (st!=true)
                    ok = ReturnCode.FILE_NOT_FOUND;
              } catch (Exception ex) {
            	  ok = ReturnCode.ERROR;
              }
          }

	          if (ok == ReturnCode.IGNORE)
			      {
	              // Once the reply is sent, IGNORE is returned rather than OK. A failed send gives
	              // ERROR but no error message, because the message branch is the else of this
	              // test.
	              boolean st = reqDispatcher().owner().sendSuccessWithString(true, keyval);
	              if (st)
	            	  ok = ReturnCode.IGNORE;
	              else ok = ReturnCode.ERROR;
          	  }
	          else
		      if ( ok != ReturnCode.OK)
            {
            	// Reached only when the file was missing or the existence check threw.
            	String emsg=StringRes.load("VARFILEGETREQUEST_ERROR")+ inifile + StringRes.load("COMSEP")+ section + StringRes.load("COMSEP") + key;
                reqDispatcher().owner().SendErrorMsg( emsg );		  
                ALog.e(TAG,"	" +emsg);
            }
        }
				catch (Exception e)
    		{	  
            // An exception here also covers a failure inside sendSuccessWithString, which is
            // reported with the generic message.
            String emsg ="VarFileGetRequest " + StringRes.load("GOT_EXCEPTION") ;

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
    	 String msg = StringRes.load("BAD_SERVERMSG")+"VarFileGetRequest";
         ALog.e(TAG,msg);
        
        return false;
    }

}
