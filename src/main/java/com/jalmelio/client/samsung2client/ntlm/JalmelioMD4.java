/*
 * Computes an MD4 digest. digest pads the input to a multiple of 64 bytes and ends it with its bit
 * length. hashTheBytes then runs each 64-byte block through three rounds of sixteen steps and
 * folds the results into the chaining words A to D, returning them as 16 little-endian bytes. A to
 * D and X are instance fields shared by the round helpers, and digest resets A to D first so an
 * instance can be reused.
 */
package com.jalmelio.client.samsung2client.ntlm;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class JalmelioMD4 {

	/**
	 * The standard MD4 starting values. digest restores them on every call.
	 */
	int A = 0x67452301;
	int B = 0xefcdab89;
	int C = 0x98badcfe;
	int D = 0x10325476;

	/**
	 * Holds the current 16-word block, read by index in the round helpers.
	 */
	int X[];

	public byte[] digest(byte[] rand) {
		A = 0x67452301;
		B = 0xefcdab89;
		C = 0x98badcfe;
		D = 0x10325476;
		// The bit length plus one bit for the 0x80 marker, rounded up to 448 mod 512 to leave 64
		// bits for the length. For 3 bytes: 25 becomes 448, so 56 bytes plus 8 gives 64. For 56
		// bytes: 449 becomes 960, so 120 plus 8 gives 128.
		int origA = rand.length * 8 + 1;
		int newLength = origA;
		if (newLength % 512 < 448)
			newLength += (448 - (newLength % 512));
		else if (newLength % 512 > 448)
			newLength += ((512 + 448) - (newLength % 512));
		int newByteLength = newLength / 8;
		byte[] formattedRand = paddBytesAndAddLength(rand, newByteLength);
		byte[] returnValue = hashTheBytes(formattedRand);

		return returnValue;
	}

	private byte[] hashTheBytes(byte[] input) {

		ByteBuffer bb = ByteBuffer.wrap(input);
		// MD4 reads each block as little-endian 32-bit words.
		bb.order( ByteOrder.LITTLE_ENDIAN );
		IntBuffer ib = bb.asIntBuffer();

		// Each pass uses 16 ints, that is 64 bytes. The padding guarantees a whole number of
		// blocks.
		while (ib.hasRemaining()) {

			X = new int[16];
			for (int i = 0; i < 16; i++) {
				X[i] = ib.get();
			}
			int AA = A;
			int BB = B;
			int CC = C;
			int DD = D;

			AA = round1(AA, BB, CC, DD, 0, 3);
			DD = round1(DD, AA, BB, CC, 1, 7);
			CC = round1(CC, DD, AA, BB, 2, 11);
			BB = round1(BB, CC, DD, AA, 3, 19);
			AA = round1(AA, BB, CC, DD, 4, 3);
			DD = round1(DD, AA, BB, CC, 5, 7);
			CC = round1(CC, DD, AA, BB, 6, 11);
			BB = round1(BB, CC, DD, AA, 7, 19);
			AA = round1(AA, BB, CC, DD, 8, 3);
			DD = round1(DD, AA, BB, CC, 9, 7);
			CC = round1(CC, DD, AA, BB, 10, 11);
			BB = round1(BB, CC, DD, AA, 11, 19);
			AA = round1(AA, BB, CC, DD, 12, 3);
			DD = round1(DD, AA, BB, CC, 13, 7);
			CC = round1(CC, DD, AA, BB, 14, 11);
			BB = round1(BB, CC, DD, AA, 15, 19);

			// Round two visits the words by column (0, 4, 8, 12, then 1, 5, ...).
			AA = round2(AA, BB, CC, DD, 0, 3);
			DD = round2(DD, AA, BB, CC, 4, 5);
			CC = round2(CC, DD, AA, BB, 8, 9);
			BB = round2(BB, CC, DD, AA, 12, 13);
			AA = round2(AA, BB, CC, DD, 1, 3);
			DD = round2(DD, AA, BB, CC, 5, 5);
			CC = round2(CC, DD, AA, BB, 9, 9);
			BB = round2(BB, CC, DD, AA, 13, 13);
			AA = round2(AA, BB, CC, DD, 2, 3);
			DD = round2(DD, AA, BB, CC, 6, 5);
			CC = round2(CC, DD, AA, BB, 10, 9);
			BB = round2(BB, CC, DD, AA, 14, 13);
			AA = round2(AA, BB, CC, DD, 3, 3);
			DD = round2(DD, AA, BB, CC, 7, 5);
			CC = round2(CC, DD, AA, BB, 11, 9);
			BB = round2(BB, CC, DD, AA, 15, 13);

			// Round three visits the words in the 0, 8, 4, 12 interleaved order.
			AA = round3(AA, BB, CC, DD, 0, 3);
			DD = round3(DD, AA, BB, CC, 8, 9);
			CC = round3(CC, DD, AA, BB, 4, 11);
			BB = round3(BB, CC, DD, AA, 12, 15);
			AA = round3(AA, BB, CC, DD, 2, 3);
			DD = round3(DD, AA, BB, CC, 10, 9);
			CC = round3(CC, DD, AA, BB, 6, 11);
			BB = round3(BB, CC, DD, AA, 14, 15);
			AA = round3(AA, BB, CC, DD, 1, 3);
			DD = round3(DD, AA, BB, CC, 9, 9);
			CC = round3(CC, DD, AA, BB, 5, 11);
			BB = round3(BB, CC, DD, AA, 13, 15);
			AA = round3(AA, BB, CC, DD, 3, 3);
			DD = round3(DD, AA, BB, CC, 11, 9);
			CC = round3(CC, DD, AA, BB, 7, 11);
			BB = round3(BB, CC, DD, AA, 15, 15);

			// Adds the block's result to the chaining values carried from the previous block.
			A += AA;
			B += BB;
			C += CC;
			D += DD;
		}
		// Writes each chaining word out low byte first.
		byte[] ret = new byte[16];
		for (int i = 0; i < 4; i++){
			byte b = (byte) ((A >> (i * 8)) & 0xFF);
			ret[i] = b;
		}
		for (int i = 0; i < 4; i++){
			byte b = (byte) ((B >> (i * 8)) & 0xFF);
			ret[i+4] = b;
		}
		for (int i = 0; i < 4; i++){
			byte b = (byte) ((C >> (i * 8)) & 0xFF);
			ret[i+8] = b;
		}
		for (int i = 0; i < 4; i++){
			byte b = (byte) ((D >> (i * 8)) & 0xFF);
			ret[i+12] = b;
		}
		return ret;
	}

	private int round3(int a, int b, int c, int d, int k, int s) {
		int ret = a + H(b, c, d) + X[k] + 0x6ed9eba1;
		// Rotates left by s, and the additive constant belongs to this round.
		return ret << s | ret >>> (32 - s);
	}

	private int round2(int a, int b, int c, int d, int k, int s) {
		int ret = a + G(b, c, d) + X[k] + 0x5a827999;
		return ret << s | ret >>> (32 - s);
	}

	private int round1(int a, int b, int c, int d, int k, int s) {
		int ret = a + F(b, c, d) + X[k];
		return ret << s | ret >>> (32 - s);
	}

	/**
	 * F chooses Y or Z by the bits of X, G takes the majority bit, and H takes the parity.
	 */
	private int F(int X,int Y,int Z) { return ((X&Y) | ((~X)&Z)); }
	private int G(int X,int Y,int Z) { return ((X&Y) | (X&Z) | (Y&Z)); }
	private int H(int X,int Y,int Z) { return (X^Y^Z); }

	private byte[] paddBytesAndAddLength(byte[] original, int newLength) {
		byte[] ret = new byte[newLength + 8];
		for (int i = 0; i < original.length; i++){
			ret[i] = original[i];
		}

		// The marker byte goes right after the message. New byte arrays start at zero, so the
		// bytes before the length are already zero.
		ret[original.length] = (byte) 0x80;

		long numBits = original.length * 8L;
		// Stores the 64-bit bit count little-endian in the last 8 bytes, lowest byte at length-8.
		for (int i = 7; i >= 0; i--){
			byte b = (byte) ((numBits >> (8 * i)) & 0xFF);
			int index = ret.length - (8 - i);
			ret[index] = b;
		}

		return ret;
	}
}
