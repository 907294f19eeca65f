/*
 * Builds every multi-byte value from single-byte reads in readLE. readUTF is handed to the
 * library's decoder, which pulls its length and body back through this class's own methods.
 */
package com.jalmelio.client.samsung2client.tools.io;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * DataInput that reads little-endian values (the wire and record byte order). It reads byte by
 * byte straight from the underlying stream and never reads ahead, so callers may rewind or skip
 * that stream between reads. The end of the stream raises EOFException.
 */
public class LittleEndianInputStream extends FilterInputStream implements DataInput
{
	public LittleEndianInputStream(InputStream in)
	{
		super(in);
	}

	// Reads n bytes, lowest first.
	private long readLE(int n) throws IOException
	{
		// Bytes 34 12 give 0x1234; the long holds up to eight bytes, and narrower callers cast the
		// result down.
		long v = 0;
		for (int i = 0; i < n; i++)
			v |= (long) readUnsignedByte() << (8 * i);
		return v;
	}

	public void readFully(byte[] b) throws IOException
	{
		readFully(b, 0, b.length);
	}

	public void readFully(byte[] b, int off, int len) throws IOException
	{
		// A single read may return fewer bytes than asked, so it repeats until len is filled; a
		// zero len reads nothing.
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0)
				throw new EOFException();
			off += n;
			len -= n;
		}
	}

	// Skips at most n bytes; fewer at the end of the stream.
	public int skipBytes(int n) throws IOException
	{
		return (int) skip(n);
	}

	public boolean readBoolean() throws IOException
	{
		return readUnsignedByte() != 0;
	}

	public byte readByte() throws IOException
	{
		return (byte) readUnsignedByte();
	}

	public int readUnsignedByte() throws IOException
	{
		int b = in.read();
		if (b < 0)
			throw new EOFException();
		return b;
	}

	public short readShort() throws IOException
	{
		// The cast keeps the sign: bytes FF FF read as -1 here but as 65535 through
		// readUnsignedShort.
		return (short) readLE(2);
	}

	public int readUnsignedShort() throws IOException
	{
		return (int) readLE(2);
	}

	// One UTF-16LE code unit.
	public char readChar() throws IOException
	{
		return (char) readLE(2);
	}

	public int readInt() throws IOException
	{
		return (int) readLE(4);
	}

	public long readLong() throws IOException
	{
		return readLE(8);
	}

	public float readFloat() throws IOException
	{
		return Float.intBitsToFloat(readInt());
	}

	public double readDouble() throws IOException
	{
		return Double.longBitsToDouble(readLong());
	}

	public String readLine() throws IOException
	{
		throw new UnsupportedOperationException("readLine");
	}

	// Modified UTF-8 after a little-endian length.
	public String readUTF() throws IOException
	{
		// The library decoder reads its length with this.readUnsignedShort, so the two length
		// bytes are taken little-endian, and it reads the body through readFully.
		return DataInputStream.readUTF(this);
	}
}
