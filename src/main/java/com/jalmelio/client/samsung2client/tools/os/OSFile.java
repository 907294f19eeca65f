package com.jalmelio.client.samsung2client.tools.os;

import android.os.Environment;

import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.WildCardFileFilter;

import java.io.File;

/** Implementation for accessing files. */
public class OSFile extends java.io.File {
	private static final long serialVersionUID = 1L;
	
	/** This represents a successful return code from the system functions */
	public static final int OK = 0;
	/** This represents an error return code from the system functions */
	public static final int ERROR = -1;
	/** File attribute flag */
	public static final int ARCHIVE = 1;
	/** File attribute flag */
	public static final int HIDDEN = 2;	
	/** File attribute flag */
	public static final int SYSTEM = 4;
	/** File attribute flag */
	public static final int READONLY = 8;

	/** Status code: file not found */
	public static final int FILE_NOT_FOUND = 2;
	/** Status code: path not found */
	public static final int PATH_NOT_FOUND = 3;
	/** Status code: access denied */
	public static final int ACCESS_DENIED = 5;	

	/**
	 * Constructor for OSFile constructs an OSFile referring to the file
	 * <code>name</code> inside the directory <code>parent</code>.
	 *
	 * @param parent
	 *            specified directory for the file.
	 * @param name
	 *            path to a subdirectory or file of <code>parent</code>.
	 */
	public OSFile(File parent, String name) {
		super(parent, name);
	}

	/**
	 * Constructor for OSFile constructs an OSFile referring to the file
	 * specified with a pathname <code>path</code>.  
	 *
	 * @param path
	 *            the path to file.
	 * @throws NullPointerException
	 *             if <code>path</code> is null.
	 */
	public OSFile(String path) throws NullPointerException {
		super(path);
	}

	/**
	 * @param    dirPath    The full path of the parent directory.
	 * @param    name       The name of the file/directory to be created.
	 */
	public OSFile(String dirPath, String name) {
		super(dirPath, name);
	}

	/**
	 * Setting file attributes is not supported on this platform; does nothing.
	 * @param    name       The name of the file/directory/volume.
	 * @param    attr       One or more of the attribute constants.
	 */
	static public void setAttribute(String name,int attr){
	}

	/**
	 * Setting file attributes is not supported on this platform; does nothing.
	 * @param    attr       One or more of the attribute constants.
	 */
	public void setAttribute(int attr) throws java.io.IOException {
		setAttribute(getAbsolutePath(),attr);
	}	
	
	/** 
	 * Sets the time of the specified file
	 * @param    name  The full path name of the file to be updated.
	 * @param    time  Time as defined in long format
	 */
    static public void setTime(String name, long time) throws SecurityException {
    	File f = new File(name);
    	f.setLastModified(time);
    }

	/** 
	 * Gets the attributes for the specified file
	 * @param    name  The full path name of the file to be examined.
	 * @param    stats A FileStat object used for retrieving the attributes.
	 * @return   {@link com.jalmelio.client.samsung2client.tools.os.OSFile#OK},<br>
	 *           {@link com.jalmelio.client.samsung2client.tools.os.OSFile#FILE_NOT_FOUND}
	 */
	static public int getFileStats(String name, FileStat stats) throws java.io.IOException {
		File f = new File(name);
        // A missing file returns FILE_NOT_FOUND and leaves stats untouched. The size is narrowed
        // to int before it is stored.
        int exists = (f.exists())? OK : FILE_NOT_FOUND;
		if (exists == OK){
			int size = (int)f.length();
			stats.setSize(size);			
			long mtime = f.lastModified();
			stats.setMTime(new java.util.Date(mtime));		
		}
		return exists;
	}

	/**
	 * Only '*' marks a wildcard, so a name containing '?' is treated as a literal file name.
	 */
	static public boolean isWild(String name){
		int indx = name.indexOf("*");
		return (indx>=0);
	}

	/** 
	 * Gets the total size and count of the files matching the specified name
	 * @param    name  The full path name of the file to be examined.
	 * @param    stats A FileStat object used for retrieving the attributes.
	 * @return   {@link com.jalmelio.client.samsung2client.tools.os.OSFile#OK},<br>
	 *           {@link com.jalmelio.client.samsung2client.tools.os.OSFile#FILE_NOT_FOUND}
	 */
	static public int getFileStatsForDir(String name, FileStat stats) throws java.io.IOException {
		// The last path element may be a '*' pattern. Hidden matches are left out of both the
		// count and the total size.
		String []files = findFilesInCurrentDir(name,true);
		int count = files.length;
		int totalSize = 0;
		// A name without '*' always yields one entry, so OK is returned even when that file is
		// absent. File.length() then adds 0 to the size.
		int result = (files.length > 0)? OK : FILE_NOT_FOUND;
		if (result == OK){		
			for(int index = 0; index < files.length; index++){
				File f = new File(files[index]);
				totalSize += (int)f.length();
			}
			stats.setSize(totalSize);
			stats.setCount(count);
		}
		return result;
	}
	
	/** 
	 * Sets the time of this file
	 * @param    time  Time as defined in long format
	 */
    public void setTime(long time) throws java.io.IOException {
    	setTime(getAbsolutePath(), time);
    }

	/**
	 * Appends one separator unless the name already ends with one. "a" becomes "a/", and an empty
	 * name becomes "/" on a '/' platform.
	 */
	public static String checkSep(String filename){
		return (filename.length() == 0 || 
				filename.charAt(filename.length()-1) != File.separatorChar)? 
				filename + File.separatorChar : filename;
	}
	    
	/**
	 * Joins dir and path with exactly one separator, so "/data" and "/log.txt" give
	 * "/data/log.txt". When dir is "." or empty, path comes back unchanged and unformatted. An
	 * empty path gives dir with a trailing separator.
	 */
	public static String concatPath(String dir, String path) {
		// Internally we always use system File separator.
		String mypath = formatPath(path);
		String mydir = checkSep(formatPath(dir));
		return (!".".equals(dir) && !"".equals(dir))? (mypath.length()>0)? 
				((mypath.charAt(0)==File.separatorChar)? mydir + mypath.substring(1) : mydir + mypath) : 
					mydir : path;
	}


	/**
	 * The name must be non-empty, or charAt throws. A name ending in a separator is returned as
	 * is. "/a/b.txt" gives "/a", and "/x" gives "".
	 */
	public static String parseDirectory(String name){
		String nm = formatPath(name);
		if (name.charAt(name.length()-1) == File.separatorChar) {
			return name;
		}
		// The indicated name is not a directory, cut the file name.
		int lastSep = nm.lastIndexOf(File.separatorChar);
		if (lastSep >= 0) {
			return name.substring(0, lastSep);
		}
		// No directory part: use the current working directory.
		try {
			name = new File(".").getCanonicalPath();
		} catch (Exception e) {
		}
		return name;
	}

	public static String parseFname(String fname){
		File f = new File(fname);
    	return f.getName();
	}

	/**
	 * Splits the path into its directory and its last element, which may hold a '*' pattern.
	 */
	public static String []findFilesInCurrentDir(String dir, boolean ignoreHidden){
		String startDir = parseDirectory(dir);
		String fname = parseFname(dir);
		return findFilesInCurrentDir(startDir,fname,ignoreHidden);	
	}   

	static public String []findFilesInCurrentDir(String dir,String name,boolean suppressHidden){
		String []list = null;
		File f = new File(formatPath(checkSep(dir)));
		// A literal name is passed through without checking that it exists. Only wildcard names
		// are matched against the directory listing.
		list = (isWild(name))? f.list(new WildCardFileFilter(name)) : new String[]{new String(name)};
		if (list == null) list = new String[0];
		// Filter out the ones we don't want to see or include
		java.util.Vector<String> v = new java.util.Vector<String>();
		for(int i=0; i<list.length; ++i){
			if(!suppressHidden || !new File(list[i]).isHidden())
				v.addElement(concatPath(dir,list[i]));
		}
		String []rlist = new String[v.size()];
		v.copyInto(rlist);
		return rlist;	    
	}	

	public static String []findFilesUnder(String dir, boolean ignoreHidden){
		String startDir = parseDirectory(dir);
		String fname = parseFname(dir);
		return findFilesUnder(startDir,fname,ignoreHidden);
	}  

	public static boolean isHidden(String name){
		return (new File(name).isHidden());
	}

	public static boolean setReadOnly(String name){
		return (new File(name)).setReadOnly();
	}	
	
	public static boolean setLastModified(String name, long time){
		return (new File(name)).setLastModified(time);
	}	

	/**
	 * Searches dir and every directory below it, in the order getDirsUnder returns them.
	 */
	static public String []findFilesUnder(String dir, String name,boolean suppressHidden){
		String []dlist = getDirsUnder(dir);
		if (dlist == null) dlist = new String[0];
	    java.util.Vector<String> v = new java.util.Vector<String>();
		for(int i=0; i< dlist.length; ++i){
		    String []fl = findFilesInCurrentDir(dlist[i],name,suppressHidden);
		    for(int j=0; j<fl.length; ++j){
				if(!suppressHidden || !new File(fl[j]).isHidden())
					v.addElement(fl[j]);
		    }
		}
		String []rlist = new String[v.size()];
		v.copyInto(rlist);
		return rlist;
	}

	/**
	 * Returns what follows rootdir in testdir, so "/a" and "/a/b" give "/b". Equal paths compare
	 * ignoring case, but the prefix test is case-sensitive. A non-prefix gives "".
	 */
	static public String getDirectoryPrefix(String rootdir, String testdir){
		return (rootdir.equalsIgnoreCase(testdir)? "" : 
				(testdir.startsWith(rootdir))? testdir.substring(rootdir.length()) : "");
	}
    
	/**
	 * Returns null when dir is not a directory. Otherwise dir comes first, then each subdirectory
	 * followed by its own subtree.
	 */
	public static String []getDirsUnder(String dir){
		String[] rlist = null;
		java.util.Vector<String> v = new java.util.Vector<String>();
		File f = new File(dir);
		if(f.isDirectory()){
			v.addElement(dir);
			String[] list = f.list();
			for(int i=0; list != null && i< list.length; ++i){
				File ff = new File(dir+File.separatorChar+list[i]);
				if(ff.isDirectory()){
					String[] sdirlist = getDirsUnder(concatPath(dir,list[i]));
					for(int j=0; sdirlist != null && j < sdirlist.length; ++j)
						v.addElement(sdirlist[j]);
				}
			}
			rlist = new String[v.size()];
			v.copyInto(rlist);
		}
		return rlist;	    
	}

	/**
	 * Only directories are removed, so a directory still holding files fails to delete and the
	 * result is false. Also returns false when dir is not a directory.
	 */
	public static boolean deleteDirsUnder(String dir) {	
		boolean allDeleted = false;
		File f = new File(dir);
		if (f.isDirectory()) {
			String [] list = f.list();
			// Stop at the first subdirectory that cannot be deleted.
			for(int i=0;list != null && i<list.length;++i) {
				File ff = new File(dir+File.separatorChar+list[i]);
				if(ff.isDirectory()) {
					// After a failed subdirectory the parent still contains it, so the delete
					// below fails as well.
					if (!deleteDirsUnder(concatPath(dir,list[i]))) {
						break;
					}
				}
			}
			allDeleted = f.delete();
		}
		return allDeleted;
	}

	/**
	 * On '\\' platforms only '/' is converted. Elsewhere a drive prefix is dropped first when the
	 * path has more than two characters, then '\\' becomes the separator. "C:\\dir\\f" gives
	 * "/dir/f", while "C:" alone is kept.
	 */
	public static String formatPath(String path){
		return (File.separatorChar=='\\')? path.replace('/',File.separatorChar) :
			((path.length()>2 && path.charAt(1)==':')? path.substring(2):path)
			.replace('\\',File.separatorChar);
	}

	/**
	 * Only separators are converted back. A drive prefix removed by formatPath is not restored.
	 */
	public static String unformatPath(String path){
		return (File.separatorChar=='\\')? path : path.replace(File.separatorChar,'\\');
	}

	/**
	 * Creates the directory part of path, so "/a/b/file" creates "/a/b". The last element is
	 * created only when path ends in a separator. mkdirs returns false when the directory already
	 * exists.
	 */
	public static boolean createDirectory(String path) {
		String dirpath = parseDirectory(path);
		File f = new File(dirpath);
		boolean success = f.mkdirs();
		return success;
	}
	
	/**
	 * True only for non-empty paths whose directory part starts with the install directory,
	 * "/sdcard", the external storage directory or "/mnt/external_sd".
	 */
	public static boolean validDirectoryPath(String path){
		boolean ret = false;
		if( path != null && path.length() > 0 ){
			String dir = OSFile.parseDirectory(path);
			if( dir != null && dir.length() > 0 ){
				dir = normalizeDir(dir);
				String sInstallHome = Core.getInstallDir(); 
				if( dir.startsWith(sInstallHome) || dir.startsWith("/sdcard") ){
					ret = true;
				}
				else{
					String sTmp = sdcardDirectoryPath(); 
					ret = ( dir.startsWith(sTmp) );
					
					sTmp = "/mnt/external_sd"; 
					ret |= ( dir.startsWith(sTmp) );
				}
			}
		}
		return ret;
	}

	/**
	 * Resolves "." and ".." elements and drops empty ones, without touching the file system.
	 */
	private static String normalizeDir(String dir){
		java.util.ArrayList<String> parts = new java.util.ArrayList<String>();
		for (String p : dir.split(java.util.regex.Pattern.quote(File.separator))) {
			if (p.length() == 0 || p.equals(".")) continue;
			if (p.equals("..") && !parts.isEmpty() && !parts.get(parts.size()-1).equals(".."))
				parts.remove(parts.size()-1);
			else
				parts.add(p);
		}
		StringBuilder sb = new StringBuilder(dir.startsWith(File.separator)? File.separator : "");
		for (int i = 0; i < parts.size(); i++) {
			if (i > 0) sb.append(File.separatorChar);
			sb.append(parts.get(i));
		}
		return sb.toString();
	}
	
	/**
	 * Returns an empty string when the platform gives no usable path.
	 */
	public static String dataDirectoryPath(){
		String ret = "";

		File fTmp = Environment.getDataDirectory();
		if( fTmp != null ){
			String sTmp = fTmp.getAbsolutePath();
			if( sTmp != null && sTmp.length() > 0 ){
				ret = sTmp;
			}
		}
		
		return ret;
	}

	/**
	 * Same empty-string fallback as dataDirectoryPath.
	 */
	public static String rootDirectoryPath(){
		String ret = "";

		File fTmp = Environment.getRootDirectory();
		if( fTmp != null ){
			String sTmp = fTmp.getAbsolutePath();
			if( sTmp != null && sTmp.length() > 0 ){
				ret = sTmp;
			}
		}
		
		return ret;
	}

	public static String sdcardDirectoryPath(){
		String ret = "";
		
	    Environment.getExternalStorageState();
		File fTmp = Environment.getExternalStorageDirectory();
		if( fTmp != null ){
			String sTmp = fTmp.getAbsolutePath();
			if( sTmp != null && sTmp.length() > 0 ){
				ret = sTmp;
			}
		}
		
		return ret;
	}

	/**
	 * With failIfExists set, an existing destination returns false and is left untouched.
	 * Otherwise the destination is truncated and overwritten.
	 */
	public static final boolean copyFile(String srcfile, String destfile, boolean failIfExists) throws java.io.IOException, java.io.EOFException {
		if (failIfExists){
	    	File f = new File(destfile);
	    	if(f.exists()){
	    		return false;
	    	}
		}
			
		java.io.FileInputStream in = new java.io.FileInputStream(srcfile);
		java.io.FileOutputStream out = new java.io.FileOutputStream(destfile);
		int bufferSize = 16384;
		byte [] buffer = new byte[bufferSize];
		// Copies in chunks of at most 16384 bytes and stops once available() reports no more
		// bytes.
		for(;;) {
			int readable = in.available();
			if (readable > 0) {
				readable = Math.min(bufferSize, readable);
				in.read(buffer,0,readable);
				out.write(buffer,0,readable);
			} else {
				break;
			}
		}
		in.close();
		out.close();
		return true;
	}
	
}
