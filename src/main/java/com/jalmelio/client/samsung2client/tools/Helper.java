package com.jalmelio.client.samsung2client.tools;

public class Helper {
	// byte values (8-bit integers)
	public static final int MAXBYTE = 255;
	public static final int BYTESIZE = 1;

	// short values (16-bit integers)
	public static final int MAXUSHORT = 65535;
	public static final int SHORTSIZE = 2;

	// char values (two byte characters...)
	public static final int CHARSIZE = 2;

	// int values (32-bit integers)
	public static final long MAXULONG = 4294967295L;
	public static final int INTSIZE = 4;

	// long values (64-bit integers)
	public static final int LONGSIZE = 8;

	// size of guid
	public static final int GUIDSIZE = 16;

	// size of byte in bit
	public static final int BITS_IN_BYTE = 8;

	// promotes U_INT value to be unsigned (internal java use is signed).
	public static final long promoteUINT(int i) {
		// Equals i & 0xFFFFFFFFL, so -1 -> 4294967295.
		if (i < 0)
			return (0x7FFFFFFF & i) + 2147483648L;
		else
			return i;
	}

	// promotes U_SHORT value to be unsigned (internal java use is signed).
	public static final int promoteUSHORT(short i) {
		// -1 -> 65535.
		if (i < 0)
			return (i & 0x7FFF) + 32768;
		else
			return (int) i;
	}

	// promotes U_BYTE value to be unsigned (internal java use is signed).
	public static final short promoteUBYTE(byte i) {
		// -1 -> 255.
		if (i < 0)
			return (short) ((i & 0x7F) + 128);
		else
			return (short) i;
	}

	// converts a byte array to a cardinal using intel (little endian) format
	public static long byteArrayToLong(byte[] b, int offset) {
		// Reads up to 8 bytes little-endian from offset, fewer when the array ends first. null or
		// offset >= length gives 0. len becomes the index of the most significant byte: offset 2
		// in a 20-byte array reads b[2..9]. {0x34, 0x12} at offset 0 gives 0x1234 = 4660, and 8
		// bytes with the top bit set give a negative long.
		long lret = 0;

		// minimal byte size
		if (b != null) {
			// array's size
			int len = b.length;

			// array is NOT empty
			if (len > offset) {
				// size estimation
				if ((len - offset) > LONGSIZE)
					len = offset + LONGSIZE - 1;
				else
					len--;

				// entry point: last byte is MSB offset is zero-based
				long lcur = promoteUBYTE(b[len]);
				lret = lcur;
				for (int i = len - 1; i >= offset; --i) {
					// move 1 byte to left
					lret = lcur << BITS_IN_BYTE; // size of byte.

					// get byte cardinal value
					lcur = promoteUBYTE(b[i]);

					// add current value
					lcur += lret;
					lret = lcur;
				}
			}
		}

		// return result
		return lret;
	}

	// converts a byte array to a cardinal using intel (little endian) format
	public static int byteArrayToInt(byte[] b, int offset) {
		// Same scheme, up to 4 bytes. A top byte of 0x80 or more gives a negative int.
		int iret = 0;

		// minimal byte size
		if (b != null) {
			// array's size
			int len = b.length;

			// array is NOT empty
			if (len > offset) {
				// size estimation
				if ((len - offset) > INTSIZE)
					len = offset + INTSIZE - 1;
				else
					len--;

				// entry point: last byte is MSB offset is zero-based
				int icur = promoteUBYTE(b[len]);
				iret = icur;
				for (int i = len - 1; i >= offset; --i) {
					// move 1 byte to left
					iret = icur << BITS_IN_BYTE; // size of byte.

					// get byte cardinal value
					icur = promoteUBYTE(b[i]);

					// add current value
					icur += iret;
					iret = icur;
				}
			}
		}

		// return result
		return iret;

	}

	// converts a byte array to a short using intel (little endian) format
	public static short byteArrayToShort(byte[] b, int offset) {
		// Up to 2 bytes, and the result is cut to short, so {0xFF, 0xFF} gives -1.
		short sret = 0;

		// minimal byte size
		if (b != null) {
			// array's size
			int len = b.length;

			// array is NOT empty
			if (len > offset) {
				// size estimation
				if ((len - offset) > SHORTSIZE)
					len = offset + SHORTSIZE - 1;
				else
					len--;

				// entry point: last byte is MSB offset is zero-based
				short scur = promoteUBYTE(b[len]);
				sret = scur;
				for (int i = len - 1; i >= offset; --i) {
					// move 1 byte to left
					sret = (short) (scur << BITS_IN_BYTE); // size of byte.

					// get byte cardinal value
					scur = promoteUBYTE(b[i]);

					// add current value
					scur += sret;
					sret = scur;
				}
			}
		}

		// return result
		return sret;
	}

	static short LOWORD(int l) {
		// 0x12345678 -> 0x5678.
		return (short) (l & 0Xffff);
	}

	static short HIWORD(int l) {
		// 0x12345678 -> 0x1234. The mask drops the sign bits that >> copies in.
		short retVal = (short) ((l >> 16) & 0Xffff);
		return retVal;
	}

	static byte LOBYTE(short w) {
		return (byte) (w & 0xff);
	}

	static byte HIBYTE(short w) {
		// 0x1234 -> 0x12.
		return (byte) ((w >> 8) & 0xff);
	}

}
