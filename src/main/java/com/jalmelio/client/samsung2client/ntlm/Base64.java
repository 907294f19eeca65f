/*
 * Thin wrappers over java.util.Base64 that hand callers a checked IOException for bad input
 * instead of IllegalArgumentException.
 */
package com.jalmelio.client.samsung2client.ntlm;

import java.io.IOException;

/*
 * Base64 helpers for the NTLM messages, keys and certificates. Encoding gives one line without
 * breaks; decoding skips characters outside the alphabet, such as line breaks.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			// Only the message is kept; the caught exception is not attached as the cause.
			throw new IOException(e.getMessage());
		}
	}
}
