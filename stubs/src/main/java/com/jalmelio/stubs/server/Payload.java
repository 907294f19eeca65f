// Stand-in for the management server: builds the data of one request packet (id byte first, then
// the request's fields, little-endian as on the wire).
package com.jalmelio.stubs.server;

import com.jalmelio.client.samsung2client.tools.io.LittleEndianOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Payload extends LittleEndianOutputStream {

	public Payload() {
		super(new ByteArrayOutputStream());
	}

	/** A request: its application id byte, then what the caller writes. */
	public Payload(int id) throws IOException {
		this();
		writeByte(id);
	}

	/** ASCII text and its terminating zero byte. */
	public Payload text(String s) throws IOException {
		writeBytes(s);
		writeByte(0);
		return this;
	}

	/** ASCII text in a field of n bytes, zero-padded. */
	public Payload fixed(String s, int n) throws IOException {
		byte[] b = new byte[n];
		byte[] t = s.getBytes("US-ASCII");
		System.arraycopy(t, 0, b, 0, Math.min(t.length, n - 1));
		write(b);
		return this;
	}

	public byte[] bytes() {
		return ((ByteArrayOutputStream) out).toByteArray();
	}
}
