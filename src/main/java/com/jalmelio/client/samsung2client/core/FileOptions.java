/*
 * Tests single option bits of a transfer's options word and derives the temporary sibling names.
 * Options 0x0014, for example, is both safe-send and precompressed, and report.txt is received as
 * report.txt.$sf.
 */
package com.jalmelio.client.samsung2client.core;

/**
 * Option bits of a file transfer header, and the sibling names under which a safe-send,
 * precompressed or difference transfer is received before it replaces the real file.
 */
public final class FileOptions
{
	private static final int SAFE_SEND = 0x0004;
	private static final int TEMPORARY = 0x0008;
	private static final int PRECOMPRESSED = 0x0010;
	private static final int CREATE_PATH = 0x0100;	// XA_FLAG_MAKE_PATH of the other file requests

	/**
	 * Private, as only the static helpers are used.
	 */
	private FileOptions() { }

	public static boolean isSafeSend(int options) { return (options & SAFE_SEND) != 0; }
	public static boolean isTempFile(int options) { return (options & TEMPORARY) != 0; }
	public static boolean isPreCompressed(int options) { return (options & PRECOMPRESSED) != 0; }
	public static boolean isCreatePath(int options) { return (options & CREATE_PATH) != 0; }

	/**
	 * Each suffix is appended to the full name, extension included.
	 */
	public static String makeSafeName(String name) { return name + ".$sf"; }
	public static String makePreCompressedName(String name) { return name + ".$pc"; }
	public static String makeDiffName(String name) { return name + ".$df"; }
}
