/*
 * Reads per-interface kernel network statistics from files under a base directory, which is
 * /sys/class/net unless a system property overrides it. Byte counters come from the first line of
 * a statistics file, parsed as a long. An interface counts as up when its carrier file is
 * readable.
 */
package com.jalmelio.client.samsung2client.tem.device.net;

import com.jalmelio.client.samsung2client.tem.TemLog;
import com.jalmelio.client.samsung2client.tem.TemLogLevel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Monitoring class for TCP statistics
 */
public class NetStat {	
	// The host may point this at a folder of its own (system property jalmelio.sys.class.net).
	private final static File SYS_CLASS_NET_PATH = new File(System.getProperty("jalmelio.sys.class.net", "/sys/class/net"));
	private final static String RX_BYTES_PATH = "/statistics/rx_bytes";
	private final static String TX_BYTES_PATH = "/statistics/tx_bytes";
	private final static String CARRIER_PATH = "/carrier";
	
	public static long getTxBytes(final NetworkDevice device) {
		return getNetStat(device, TX_BYTES_PATH);
	}
	
	public static long getRxBytes(final NetworkDevice device) {
		return getNetStat(device, RX_BYTES_PATH);
	}
			
	public static boolean isBluetoothUp(final String interfaceName) {
		// Readability of the carrier file is the whole test; its content is never read.
		File testFile = new File(SYS_CLASS_NET_PATH + "/" + interfaceName + CARRIER_PATH);			
		return testFile.canRead();
	}
	
	public static boolean isInterfaceUp(final String interfaceName) {
		// Up means the carrier file can be read; its value is not inspected.
		File testFile = new File(SYS_CLASS_NET_PATH + "/" + interfaceName + "/" + CARRIER_PATH);			
		return testFile.canRead();		
	}
	
	/**
	 * The path is base, interface name, then suffix, for example
	 * /sys/class/net/rmnet0/statistics/rx_bytes.
	 */
	private static long getNetStat(final NetworkDevice device, final String match) {
		File testFile = new File(SYS_CLASS_NET_PATH + "/" + device.getInterfaceName() + match);	
		return getNumberFromFile(testFile);
	}
	
	/**
	 * Static synchronization serializes all counter reads across threads. A missing or unreadable
	 * file is logged and yields 0, which callers cannot tell apart from a real zero count.
	 */
	private static synchronized long getNumberFromFile(final File file) {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "r");
			return Long.valueOf(raf.readLine()).longValue();
		} catch (FileNotFoundException fnfe) {
			TemLog.append("Exception getting TCP bytes from " + file.getAbsolutePath() + " " + fnfe.getMessage(), TemLogLevel.TemLog_Error);
		} catch (IOException ioe) {
			TemLog.append("Exception getting TCP bytes from " + file.getAbsolutePath() + " " + ioe.getMessage(), TemLogLevel.TemLog_Error);
		} finally {
			if(raf != null) {
				try {
					raf.close();
				} catch (IOException ioe2) {
					TemLog.append("Exception closing " + file.getAbsolutePath() + " " + ioe2.getMessage(), TemLogLevel.TemLog_Error);
				}
			}
		}
		return 0;
	}
}
