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
	* Returns a fixed value for the free disk space.
	* @param    pathName Any path to a file or directory.
	* @return   Always 0x00FFFFFF.
	*/
	static public long freeDiskSpace(String pathName) throws java.io.IOException 
	{ 
		// Reports a constant 0x00FFFFFF, i.e. 16,777,215 bytes, for every path. The path is never
		// examined.
		return (long)0x00FFFFFFL;
	}
	
	/** 
	* Returns a fixed value for the total disk size.
	* @param    pathName Any path to a file or directory.
	* @return   Always 0xFFFFFFFF.
	*/
	static public long totalDiskSpace(String pathName) throws java.io.IOException 
	{ 
		// Reports 0xFFFFFFFF, i.e. 4,294,967,295 bytes. The L suffix matters here: as an int
		// literal the value would be -1, and it would stay -1 after the cast.
		return (long)0x00FFFFFFFFL;
	}

	/** 
	* Available memory is not supported.
	* @return   Always -1.
	*/
	static public long freeMemory() throws java.io.IOException 
	{ 
		return (long)-1L;
	}
	
	/** 
	* Total memory is not supported.
	* @return   Always -1.
	*/
	static public long totalMemory() throws java.io.IOException 
	{ 
		return (long)-1L;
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
