package com.jalmelio.client.samsung2client.tools;

/**
 * Generate CRC-8 checksum
 */
public class CRC8 {
	private static final int CRC8_DALLAS_MAXIM = 0x31; /* value of the X^8 + X^5 + X^4 + 1 polynomial */

	// Activation Id consists of lowercase letters and decimal digits.
	// The user can type only characters from the set
	// 'abcdefghijkmnpqrstuvwxyz23456789' (characters not included:
	// l,o,0,1)
	private static String AID_VALID_CHAR = "abcdefghijkmnpqrstuvwxyz23456789";

	private byte[] CRCTable = new byte[256];// Lookup table for CRC-8 (one byte
											// for each byte)

	/**
	 * initialize the class for any later usage (generating the lookup table)
	 */
	public CRC8() {
		// Entry i is the CRC-8 of the single byte i, shifted MSB first with polynomial 0x31. Bits
		// pushed past bit 7 are dropped by the byte cast.
		for (int i = 0; i < 256; i++) {
			int curr;
			curr = i;

			for (int j = 0; j < 8; j++) {
				if ((curr & 0x80) != 0) {
					curr = curr << 1;
					curr = curr ^ CRC8_DALLAS_MAXIM;
				} else {
					curr <<= 1;
				}

				// Stored on every pass; the value after the eighth shift is the one that stays.
				CRCTable[i] = (byte) curr;
			}
		}
	}

	/**
	 * Generates a checksum for an activation id.
	 * 
	 * @param id
	 *            Activation Id to generate the checksum for.
	 * 
	 * @return character of the generated checksum
	 */
	public char generateChecksum(String id) {
		// getBytes uses the platform default charset, so a non-ASCII id can hash differently
		// between platforms.
		byte[] asByteArray = id.getBytes();

		int indx;
		byte c = 0;

		for (int i = 0; i < asByteArray.length; i++) {
			byte b = asByteArray[i];

			c ^= b;// XOR operation

			// Maps the signed byte to a 0..255 table index, e.g. -56 -> 200.
			if (c < 0) {
				indx = (int) c + 256;
			} else {
				indx = (int) c;
			}
			c = CRCTable[indx];
		}

		if (c < 0) {
			indx = (int) c + 256;
		} else {
			indx = (int) c;
		}

		// The 8-bit CRC is reduced mod 32, the alphabet length. For example 200 -> 8 -> 'i'.
		return AID_VALID_CHAR.charAt(indx % AID_VALID_CHAR.length());
	}
}
