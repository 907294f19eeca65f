/*
 * Splits each value into bytes in writeLE, lowest first. writeUTF reuses the library encoder's
 * output with its length bytes swapped, so it mirrors LittleEndianInputStream.
 */
package com.jalmelio.client.samsung2client.tools.io;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * DataOutput that writes little-endian values (the wire and record byte order). Every byte goes
 * straight to the underlying stream, with no buffering, so callers may read that stream's buffer
 * right after a write without flushing.
 */
public class LittleEndianOutputStream extends FilterOutputStream implements DataOutput
{
	public LittleEndianOutputStream(OutputStream out)
	{
		super(out);
	}

	// Writes the low n bytes of v, lowest first.
	private void writeLE(long v, int n) throws IOException
	{
		// Writing an int keeps only its low 8 bits, so writeInt(0x01020304) emits 04 03 02 01.
		for (int i = 0; i < n; i++)
			out.write((int) (v >>> (8 * i)));
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		// Passes the block straight through instead of FilterOutputStream's one-write-per-byte
		// loop.
		out.write(b, off, len);
	}

	public void writeBoolean(boolean v) throws IOException
	{
		out.write(v ? 1 : 0);
	}

	public void writeByte(int v) throws IOException
	{
		out.write(v);
	}

	public void writeShort(int v) throws IOException
	{
		writeLE(v, 2);
	}

	public void writeChar(int v) throws IOException
	{
		writeLE(v, 2);
	}

	public void writeInt(int v) throws IOException
	{
		writeLE(v, 4);
	}

	public void writeLong(long v) throws IOException
	{
		writeLE(v, 8);
	}

	public void writeFloat(float v) throws IOException
	{
		writeInt(Float.floatToIntBits(v));
	}

	public void writeDouble(double v) throws IOException
	{
		writeLong(Double.doubleToLongBits(v));
	}

	// The low byte of each char.
	public void writeBytes(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
			out.write(s.charAt(i));
	}

	// Each char as UTF-16LE.
	public void writeChars(String s) throws IOException
	{
		for (int i = 0; i < s.length(); i++)
			writeChar(s.charAt(i));
	}

	// Modified UTF-8 after a little-endian length, as LittleEndianInputStream.readUTF reads it.
	public void writeUTF(String s) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The library writes a big-endian two-byte length first: "abc" becomes 00 03 61 62 63, and
		// this method emits 03 00 61 62 63. An encoding too long for the library makes it throw
		// before anything reaches out.
		new DataOutputStream(b).writeUTF(s);
		byte[] u = b.toByteArray();
		writeShort(u.length - 2);
		out.write(u, 2, u.length - 2);
	}
}
