/*
 * Writes a listing of the entries that match a path mask into an output file through DirFile.
 * decodeAndProcess reads the flag, the output file name and the path. It splits the path into a
 * root directory and a mask, then builds the directories to visit: just the root, or every
 * directory under it when the SUBDIRS bit is set. For each directory, writeToDirFile appends one
 * record per matching entry with its attributes, size and modification time, with names stored
 * relative to the root. The DirFile is closed after the loop finishes or an exception is caught.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.DirFile;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRes;
import com.jalmelio.client.samsung2client.tools.WildCardFileFilter;
import com.jalmelio.client.samsung2client.tools.io.RWExportable;
import com.jalmelio.client.samsung2client.tools.os.FileStat;
import com.jalmelio.client.samsung2client.tools.os.OSFile;
import com.jalmelio.client.samsung2client.transport.Packet;
import com.jalmelio.client.samsung2client.transport.PacketHandler;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;

public class GetDirectoryRequest  extends ApplicationRequest  {
	
	GetDirectoryRequest() {
	  	super(needAck);
	}

	
	public int decodeAndProcess(Packet pkt, PacketHandler ph) {
		// Stays OK if the directory list is empty; openFile or an exception may change it.
		int ok = ReturnCode.OK;
		ALog.d("Requests","***GetDirectoryRequest***");
		DirFile df = new DirFile();
		try {
			DataInput in = pkt.getInputStream();
			short flag = in.readShort();
			boolean recurse = false;
			if ((flag &  RequestCommandCodes.XA_FLAG_SUBDIRS) > 0) recurse = true;
			String outputFile = RWExportable.importStringBytes(in, -1);
			outputFile = OSFile.formatPath(outputFile);
			String dir = RWExportable.importStringBytes(in, -1);
			dir = RequestPathHelper.derivePath(dir);
			// A bare directory becomes a mask over everything in it: checkSep is applied before
			// "*.*" is appended, so the mask follows a separator.
			if (new File(dir).isDirectory())
    			dir = OSFile.checkSep(dir)+"*.*";  // form mask
			int index = dir.lastIndexOf(File.separatorChar);
			String rootdir;
			String mask;
			boolean wildcard=false;
			// With no separator the code looks for a colon. For example, "C:*.txt" gives root "C:"
			// and mask "*.txt". With no colon, or a colon at position 0, the working directory is
			// the root and the whole string is the mask.
			if (index < 0) {
				index = dir.lastIndexOf(':');
				if (index < 1) {
					rootdir = System.getProperty("user.dir");
					mask = dir;
				}
				else {
				   rootdir = dir.substring(0,index+1);
				   mask = dir.substring(index+1);
				}
			}
			else {
				rootdir = dir.substring(0,index+1);
				mask = dir.substring(index+1);
			}
			// Only these two masks count as wildcards; a mask such as "*.txt" does not.
			if  (mask.equalsIgnoreCase("*.*") || mask.equalsIgnoreCase("*") ) wildcard=true;
			ALog.d("Requests","\trecurse = " + recurse + " dir= "  + rootdir + " of= "  + outputFile);

			// the directorys that satisfy the mask that can be searched ...
			String[] dirlist = null;
			if (recurse)
			{
				// A root that fails validDirectoryPath in recursive mode ends the request with
				// ERROR_ACCESS_DENIED before the output file is opened.
				if (OSFile.validDirectoryPath(rootdir)==true)
				    dirlist = OSFile.getDirsUnder(rootdir);
				else
				{
					String emsg = "GetDirectoryRequest"+StringRes.load("ACCESS_DENIED")+dir;
					reqDispatcher().owner().SendErrorMsg(emsg);
					ALog.e("Requests","\t"+emsg);
					return ReturnCode.ERROR_ACCESS_DENIED;
				}
			}
			else {
				dirlist = new String[1];
				dirlist[0] = new String(rootdir);
			}

		// loop for all the directory that can be searched
			ok = df.openFile(outputFile,false);
			if (ok!=ReturnCode.OK)
				return ok;
			df.resetFileInfo();
			IdleTimer it = new IdleTimer(reqDispatcher().owner().packetHandler());
			// For wildcard masks, "." and ".." are written first in each directory, ahead of the
			// names that File.list returns.
			String[] wresults = new String[2];
			wresults[0]=".";
			wresults[1]="..";
			for (int i=0;dirlist!=null && i < dirlist.length;i++)
			{
			    File dirf = new File(dirlist[i]);
			    ALog.d("Requests","\tGetting list under "+dirlist[i]+" mask "+mask);
			    if (wildcard) {
			      writeToDirFile(df,wresults,dirlist[i],rootdir );
			    }
			    // File.list returns null for a path that is not a readable directory, and that
			    // directory is then skipped.
			    String[] results = dirf.list( new WildCardFileFilter(mask));
			    if (results!=null)
			    	writeToDirFile(df,results,dirlist[i],rootdir);
			    it.check();
    			}
		}
		catch(Exception e) {
			String emsg = "GetDirectoryRequest"+StringRes.load("GOT_EXCEPTION")+e.getLocalizedMessage();
			reqDispatcher().owner().SendErrorMsg(emsg);
			ALog.e("Requests","\t"+emsg);
			ok = ReturnCode.ERROR;
			Core.printStackTrace(e);
		}
	  df.closeFile();
	  return ok;
	}
	
	/**
	 * Appends one DirFile record per name. The first entry whose getFileStats fails stops the
	 * batch, is reported to the owner, and makes the method return ERROR. Each record's name is
	 * stored relative to rootdir using getDirectoryPrefix.
	 */
	int writeToDirFile(DirFile df,String[] results, String curdir,String rootdir) throws IOException {
		int ok = ReturnCode.OK;
		FileStat fs = new FileStat();
		ALog.d("Requests","\t#recs ="+results.length);
		for (int i=0;i<results.length;i++) {
			// attrstr builds the letters D, H, R and A only for the debug log; the DirFile setters
			// record the actual flags.
			String attrstr ="";
			// Attributes are cleared for every record so flags from the previous entry never carry
			// over.
			df.setFileAttr(0);
			String curdirp = OSFile.concatPath(curdir,results[i]);
			int rc = OSFile.getFileStats(curdirp,fs);
			if (rc != 0)
			{
				String emsg = StringRes.load("GETDIR_GETSTATS")+results[i]+" "+rc;
				ALog.e("Requests","\t"+emsg);
				reqDispatcher().owner().SendErrorMsg(emsg);
				ok = ReturnCode.ERROR;
				break;
			}
			File f = new File(curdirp);
			String prefix = OSFile.getDirectoryPrefix(rootdir, curdir);
			String conpath = OSFile.concatPath(prefix,results[i]);
			df.setFileName(conpath);	// relative
			if (f.isDirectory())
			{
				df.setSubDir();
				attrstr+="D";
			}
			if (OSFile.isHidden(conpath))
			{
				df.setHidden();
				attrstr+="H";
			}
			// Read-only means readable but not writable.
			if (f.canRead() && !f.canWrite()) {
				df.setReadOnly();
				attrstr+="R";
			}
			if (f.isFile()) {
				df.setArchive();
				attrstr+="A";
			}
			df.setFileAttrSize(0);
			// Sizes above Integer.MAX_VALUE are clamped; a 3,000,000,000-byte file is recorded as
			// 2147483647.
			df.setFileSize(fs.getSize() > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) f.length());
			df.setFileDate(fs.getMTime());		
			ok = ReturnCode.OK;
			// Appends the record built by the setters above.
			df.writeNext();
			ALog.d("Requests","\tdrec - " + conpath +":" +attrstr+":" + df.getFileAttr() + ":0:"+ fs.getSize()+":"+fs.getMTime());
			if (ok != ReturnCode.OK) {
				df.closeFile();
				break;
			}
		}
		return ok;
	}
	
	public byte id() {
		return ApplRequestType.GET_DIRECTORY;
	}

	public RequestDispatcher reqDispatcher() {
		return m_reqDispatcher;
	}

	public void setReqDispatcher(RequestDispatcher req) {
		m_reqDispatcher = req;
	}
	private RequestDispatcher m_reqDispatcher;
}
