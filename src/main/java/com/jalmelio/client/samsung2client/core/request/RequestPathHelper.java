/*
 * Static helpers that turn server-supplied paths into local ones and probe the file system before
 * a request acts. derivePath formats a path and, on Unix, prefixes relative paths with the install
 * directory. The check methods return ReturnCode values that handlers pass straight back, so the
 * dispatcher can send them as fail codes. checkFileForCreate may create directories and briefly
 * creates and deletes the target file as a write probe.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.StringRef;
import com.jalmelio.client.samsung2client.tools.os.OSFile;

import java.io.File;
import java.io.FileOutputStream;

public class RequestPathHelper {
	private static final String TAG = "Requests";
	
    public static String derivePath(String inPath)
    {
        ALog.d(TAG, "derivePath(inPath) - " + inPath);
        String fp = OSFile.formatPath(inPath);  
        ALog.d(TAG, "derivePath(formatPath) - " + fp);  
             
        // Relative paths are resolved against the install directory; "./" is an alias for it.
        if (Core.onUnix())
        {
            int start = 0;
            // Paths starting with the separator or '~' pass through unchanged. "./data/x" is
            // joined to the install directory as "/data/x", "." alone as "", and "data/x" as is.
            // An empty formatted path makes charAt(0) throw.
            if ( (fp.charAt(start) != File.separatorChar) && (fp.charAt(start) != '~') ) 
            {
               // add default install directory to path
            	if (fp.charAt(0) == '.' && (fp.length() == 1 || fp.charAt(1) == File.separatorChar))
            		return OSFile.concatPath(Core.getInstallDir(), fp.substring(1,fp.length()));
            	else
            		return OSFile.concatPath(Core.getInstallDir(), fp);
            }
        }
        
        // On other platforms the formatted path is returned without any install-directory prefix.
        return fp;
    }
   
    //  make sure that the mask has a directory. If not, and the current directory is
    //  expected, make sure to pass a period in as the directory
    public static void parseDirFromMask(String dir, StringRef dirref,  StringRef maskref)
    { 
        int index = dir.lastIndexOf(File.separatorChar);
        
        String justdir = "";
        
        if (index < 0)
        { // find a device prefix too
            index = dir.lastIndexOf(':');
            // index is set back to -1 in this branch so that substring(index+1) returns the whole
            // input as the mask.
            if (index < 1) 
              { justdir = System.getProperty("user.dir"); index=-1; }
            else
              { justdir = dir.substring(0,index+1); };
        } else
            justdir = dir.substring(0,index+1);
        
        dirref.set(justdir);
        
        maskref.set(dir.substring(index+1));
    
    }
    
    
    /**
     * Checks if a file can be read and if we can create a file
     **/
    public static int checkSourceFileForReadAndDestPathForWrite(String srcfile, String destfile, boolean createpath) {
    	// Only the source's readability is checked here; the destination goes through
    	// checkFileForCreate with the same createpath.
    	File f1 = new File(srcfile);
       
    	if (f1.canRead() == false) {
    	 return ReturnCode.FILE_NOT_FOUND;
    	}
       
    	return checkFileForCreate(destfile, createpath);
    }

    /**
     * Checks to see if file exists and we can read file
     **/
    public static int checkFileForRead(String srcfile) {
    	File f1 = new File(srcfile);
    	if (f1.canRead() == false) {
    	   return ReturnCode.FILE_NOT_FOUND;
    	}
       
    	return ReturnCode.OK;
    }

    
    /**
     * Checks to see if we can create a new file
     **/
    public static int checkFileForCreate(String srcfile, boolean createpath) {
   
    	File f1 = new File(srcfile);
        // An existing target is only tested for writability and is left untouched.
        if (f1.exists() == true) {
	       if(f1.canWrite() == false)
	           return ReturnCode.ERROR_ACCESS_DENIED;
		   else
		       return ReturnCode.OK;
           // exists and canWrite
        } else { 
        	String direc ="";

        	if (createpath == false) {
	           direc = OSFile.parseDirectory(srcfile);
	           // If parseDirectory yields the input itself or an empty string, there is no
	           // directory part to test and the check is skipped.
	           if ((direc.compareTo(srcfile) != 0) && (direc.length() > 0)) {
	              File f2 = new File(direc);
	              if ( f2.exists() == false) {
		              return ReturnCode.PATH_NOT_FOUND;
	              }
	           }
			} else {
			   OSFile.createDirectory(srcfile);
			}
		
			// check if a file can be created in this directory
			try{
				// Opening and closing a new empty file proves the file can be created. It is
				// deleted afterwards, so a caller that later writes or renames there finds no
				// leftover file.
				FileOutputStream f = new FileOutputStream(srcfile);
				f.close();
			} catch (Exception e) {
				return ReturnCode.ERROR_ACCESS_DENIED;
			}
		
			// remove created file again
			new File(srcfile).delete();
		
			return ReturnCode.OK;
		}

    }

    /**
     * If a file is writable.
     **/
    public static int checkFileForWriteCheck(String srcfile) {
		File f1 = new File(srcfile);

		if (f1.canWrite() == true) {
		   return ReturnCode.OK;
		}      	      

		return ReturnCode.ERROR_ACCESS_DENIED;
    }


    /**
     * Checks to see if the file exists
     **/
    public static int checkFileForAccess(String srcfile) { 
        String direc = OSFile.parseDirectory(srcfile);
        String fname = OSFile.parseFname(srcfile);
        String mysrcfile = srcfile;
        boolean dir = false;
        if (OSFile.isWild(fname) == true) { 
           mysrcfile = direc;
           dir = true;
        }
       
        boolean exists = false;
           exists = new File(mysrcfile).exists();
        
        if (exists == false) { 
           if (dir == false) { 
              return ReturnCode.FILE_NOT_FOUND;
           } else { 
              return ReturnCode.PATH_NOT_FOUND;
           } 
        }             
        return ReturnCode.OK;
    }
    
    /**
     * checks to see if directory exists
     */
    public static int checkDirForAccess(String srcfile)
    {
    	   boolean exists = false;
           exists = new File(srcfile).exists();
           
           return exists == false ? ReturnCode.PATH_NOT_FOUND : ReturnCode.OK;
    }
}
