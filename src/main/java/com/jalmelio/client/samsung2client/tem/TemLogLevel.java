/*
 * Ordered logging levels held as five fixed instances whose numbers, spaced by two, decide
 * filtering; callers compare levels by identity, because the private constructor allows no other
 * instances.
 */
package com.jalmelio.client.samsung2client.tem;

public class TemLogLevel {
	public static TemLogLevel TemLog_None = new TemLogLevel(0);
	public static TemLogLevel TemLog_Error = new TemLogLevel(2);
	public static TemLogLevel TemLog_Info = new TemLogLevel(4);
	public static TemLogLevel TemLog_Debug = new TemLogLevel(6);
	public static TemLogLevel TemLog_Verbose = new TemLogLevel(8);

	private int mLevel = -1;

	public static boolean isLogged(TemLogLevel requestedLevel, TemLogLevel currentLogLevel) {
		return requestedLevel.mLevel <= currentLogLevel.mLevel;
	}

	private TemLogLevel(int level) {
		mLevel = level;
	}
}
