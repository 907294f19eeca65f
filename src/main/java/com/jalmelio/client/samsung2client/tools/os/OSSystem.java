package com.jalmelio.client.samsung2client.tools.os;

/** Implementation for accessing system resources. */
public class OSSystem {
	
	/** This is the system path size of the array that can be passed to
	 * {@link com.jalmelio.client.samsung2client.tools.os.OSSystem#getSystemPaths(String[]) getSystemPaths()} */
	public static final int PATH_SIZE = 2;
	/** The array index into the array that can be passed to
	 * {@link com.jalmelio.client.samsung2client.tools.os.OSSystem#getSystemPaths(String[]) getSystemPaths()} */
	public static final int SYSTEM_PATH = 0;
	/** The array index into the array that can be passed to
	 * {@link com.jalmelio.client.samsung2client.tools.os.OSSystem#getSystemPaths(String[]) getSystemPaths()} */
	public static final int WINDOW_PATH = 1;
	
	/** 
	* Returns the free space on the volume holding the path.
	* @param    pathName Any path to a file or directory.
	* @return   The free bytes, 0 if the path does not exist.
	*/
	static public long freeDiskSpace(String pathName) throws java.io.IOException 
	{ 
		return new java.io.File(pathName).getFreeSpace();
	}
	
	/** 
	* Returns the size of the volume holding the path.
	* @param    pathName Any path to a file or directory.
	* @return   The size in bytes, 0 if the path does not exist.
	*/
	static public long totalDiskSpace(String pathName) throws java.io.IOException 
	{ 
		return new java.io.File(pathName).getTotalSpace();
	}

	/** 
	* Returns the device's free memory.
	* @return   The free bytes, -1 if the system does not tell.
	*/
	static public long freeMemory() throws java.io.IOException 
	{ 
		return memInfo("MemFree:");
	}
	
	/** 
	* Returns the device's memory size.
	* @return   The size in bytes, -1 if the system does not tell.
	*/
	static public long totalMemory() throws java.io.IOException 
	{ 
		return memInfo("MemTotal:");
	}

	/** One entry of /proc/meminfo (given there in kB) in bytes, or -1 if it is not listed. */
	private static long memInfo(String key) throws java.io.IOException
	{
		java.io.BufferedReader br = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"));
		try {
			for (String line; (line = br.readLine()) != null; )
				if (line.startsWith(key))
					return Long.parseLong(line.substring(key.length()).replace("kB", "").trim()) * 1024;
		} finally {
			br.close();
		}
		return -1L;
	}

	/** 
	* Setting the system time is not supported; does nothing.
	* @param    milliseconds Represents the time delta from 1/1/1970 in long format.
	*/
	static public void setSystemTime(long milliseconds) throws java.io.IOException 
	{
	}

	/** 
	* System paths are not supported; the array is left unchanged.
	* @param    paths An array of size <code>PATH_SIZE</code>.
	*/
	static public void getSystemPaths(String[] paths) throws java.io.IOException 
	{
	}

	/** 
	* Writing to the debugger is not supported; does nothing.
	* @param    msg A string.
	*/
	static public void printToDebugger(String msg) throws java.io.IOException 
	{
	}
}
