/*
 * Each constructor fixes the type and the encoded bytes once. The getters decode those bytes
 * again, and writeProp emits them unchanged, so getSize is exactly the number of bytes written.
 */
package com.jalmelio.client.samsung2client.security;

import com.jalmelio.client.samsung2client.tools.Helper;
import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.IOException;
import java.nio.charset.Charset;

/*
 * One property of a SrvrToken: its SrvrToken.PROP_* type and its value as written in the token
 * (strings UTF-16LE, ints and longs little-endian). Byte values are kept by reference.
 */
public class TokenProp {

	private static final Charset UTF16LE = Charset.forName("UTF-16LE");

	private final int m_type;
	private final byte[] m_val;

	public TokenProp(String prop) {
		m_type = SrvrToken.PROP_STRING;
		// No terminating NUL is added here. getSProp stops at the first NUL only when one is
		// present.
		m_val = prop.getBytes(UTF16LE);
	}

	public TokenProp(int prop) {
		m_type = SrvrToken.PROP_INT;
		m_val = toBytes(prop, Helper.INTSIZE);
	}

	public TokenProp(long prop) {
		m_type = SrvrToken.PROP_LONG;
		m_val = toBytes(prop, Helper.LONGSIZE);
	}

	public TokenProp(byte[] prop) {
		m_type = SrvrToken.PROP_BYTE;
		m_val = prop;
	}

	public int type() {
		return m_type;
	}

	public byte[] getBProp() {
		return m_val;
	}

	public int getIProp() {
		// getSProp relies on this for PROP_INT values.
		return Helper.byteArrayToInt(m_val, 0);
	}

	/*
	 * Ints and longs as decimal text; strings and bytes read as UTF-16LE up to the first NUL.
	 */
	public String getSProp() {
		if (m_type == SrvrToken.PROP_INT)
			return Integer.toString(getIProp());
		if (m_type == SrvrToken.PROP_LONG)
			return Long.toString(Helper.byteArrayToLong(m_val, 0));
		// An odd length drops the last byte, because UTF-16LE needs byte pairs: 5 bytes decode as
		// 4, giving two chars.
		String s = new String(m_val, 0, m_val.length & ~1, UTF16LE);
		int end = s.indexOf('\0');
		return end < 0 ? s : s.substring(0, end);
	}

	public int getSize() {
		return m_val.length;
	}

	public void writeProp(LittleEndianOutputStream out) throws IOException {
		out.write(m_val);
	}

	private static byte[] toBytes(long v, int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++)
			b[i] = (byte) (v >>> (8 * i));
		return b;
	}
}
