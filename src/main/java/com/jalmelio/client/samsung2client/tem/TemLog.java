/*
 * Appends timestamped text lines to TemLog.txt in the root of external storage, filtered by a
 * process-wide level. ConfigureTemLogging derives that level from TemProperties, and
 * setTemLoggingLevel can override it. ConfigureTemLogging should run first: until then the level
 * stays TemLog_None and no size cap applies, so only entries tagged TemLog_None get through. Each
 * append reopens the file, may empty it when it has grown past the configured byte cap, writes one
 * line and echoes the entry through the logcat wrapper.
 */
package com.jalmelio.client.samsung2client.tem;

import android.os.Environment;
import android.text.format.Time;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class TemLog {
	private static final String LOG_TAG = "TEM";
	private static final String temlogFile = "TemLog.txt";
	private static TemLogLevel mLoggingLevel = TemLogLevel.TemLog_None;
	/**
	 * -1 means no cap; any other value is a byte count that the file may exceed before the next
	 * append deletes it.
	 */
	private static int mMaxFileSizeBytes = -1;

	public static void ConfigureTemLogging(TemProperties tprops) {

		if (tprops == null) {
			ALog.e(LOG_TAG, "TemLog.Configure, properties parameter is null");
		} else {
			try {
				tprops.fileExists(TemProperties.INITWITHDEFAULTS);
				tprops.readFromSDcard();

				mMaxFileSizeBytes = tprops.get(TemProperties.tem_log_maxfilebytes, -1);

				int nTmp = tprops.get(TemProperties.tem_log_verbose, 0);

				// Flags are checked from most to least verbose, so tem_log_verbose=1 wins even
				// when the other flags are 0; with every flag at 0 the level is None.
				if (nTmp > 0)
					mLoggingLevel = TemLogLevel.TemLog_Verbose;
				else if (tprops.get(TemProperties.tem_log_debug, 0) > 0)
					mLoggingLevel = TemLogLevel.TemLog_Debug;
				else if (tprops.get(TemProperties.tem_log_info, 0) > 0)
					mLoggingLevel = TemLogLevel.TemLog_Info;
				else if (tprops.get(TemProperties.tem_log_error, 0) > 0)
					mLoggingLevel = TemLogLevel.TemLog_Error;
				else
					mLoggingLevel = TemLogLevel.TemLog_None;
			} catch (Exception e) {
				// Any failure while reading properties falls back to logging nothing, so a bad
				// settings file cannot enable output.
				mLoggingLevel = TemLogLevel.TemLog_None;
				ALog.e(LOG_TAG, "TemLog.Configure, ", e);
			}
		}
	}

	public static TemLogLevel getTemLoggingLevel() {
		return mLoggingLevel;
	}

	public static void setTemLoggingLevel(TemLogLevel newLevel)
	{
		mLoggingLevel = newLevel;
	}
	
	public static void append(String sEntry, TemLogLevel EntryLevel) {

		// An entry passes when its level number is at or below the current one: with Info (4) set,
		// Error (2) is written and Debug (6) is dropped.
		if (TemLogLevel.isLogged(EntryLevel, mLoggingLevel)) {
			if (sEntry != null) {

				File fSd = android.os.Environment.getExternalStorageDirectory();
				if (fSd != null) {
					// log file lives in the root of external storage
					File fLog = new File(fSd, temlogFile);

					if (mMaxFileSizeBytes != -1) {
						// Example: with a cap of 1000 and a 1200-byte file, the file is deleted
						// and recreated empty, then this entry becomes its first line; a missing
						// file reports length 0 and is left alone.
						if (fLog.length() > mMaxFileSizeBytes) {
							try {
								boolean result = fLog.delete();
								if (result) {
									fLog.createNewFile();
								}
							} catch (SecurityException ex) {
								ALog.e(LOG_TAG, "TemLog.append SecurityException ", ex);
							} catch (IOException e) {
								ALog.e(LOG_TAG, "TemLog.append IOException ", e);
							}
						}
					}

					try {
						FileWriter fw = new FileWriter(fLog.getAbsolutePath(), true);
						// This only sets the buffer capacity; longer output is passed through on
						// write, so entries are never cut short.
						int nSize = (sEntry.length() + 1) * 2; // expect this to
																// be enough
						BufferedWriter bw = new BufferedWriter(fw, nSize);
						Time now = new Time();
						now.setToNow();
						bw.write(now.format3339(false) + " ");
						bw.write(sEntry);
						bw.write("\n");
						bw.flush();
						bw.close();

						// Entries tagged TemLog_None are written to the file but match none of
						// these branches, so nothing reaches logcat for them.
						if (EntryLevel == TemLogLevel.TemLog_Error)
							ALog.e(LOG_TAG, "entry: " + sEntry + " to: " + temlogFile);
						else if (EntryLevel == TemLogLevel.TemLog_Info)
							ALog.i(LOG_TAG, "entry: " + sEntry + " to: " + temlogFile);
						else if (EntryLevel == TemLogLevel.TemLog_Debug)
							ALog.d(LOG_TAG, "entry: " + sEntry + " to: " + temlogFile);
						else if (EntryLevel == TemLogLevel.TemLog_Verbose)
							ALog.v(LOG_TAG, "entry: " + sEntry + " to: " + temlogFile);
					} catch (IOException e) {
						ALog.e(LOG_TAG, "TemLog.append, IOException, ", e);
					}
				}
			} else {
				ALog.d(LOG_TAG, "TemLog.append, sEntry param null");
			}
		}
	}
}
