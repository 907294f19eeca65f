package com.jalmelio.client.samsung2client.tools;

public class ChkSum {
	/**
	 * Calculates a checksum total.
	 * 
	 * <p>
	 * <b><u>Description:</u></b>
	 * <p>
	 * calculates a checksum and adds it to the specified total.
	 * <p>
	 * the addition takes under the maximum checksum computed as follows:<br>
	 * 1. total += checksum (for each input byte).<br>
	 * 2. if the total value exceeds 64k then test it to the maximum: total %=
	 * 64k.<br>
	 * 
	 * @param Sum
	 *            a given Checksum to start with.
	 * @param buf
	 *            a given buffer.
	 * @param len
	 *            the number of bytes to use in the calculation.
	 * 
	 * @return the checksum value.
	 * 
	 */
	static public int calc(int Sum, byte buf[], int len) {
		int i;

		// calculate checksum over buf
		for (i = 0; i < len; i++) {
			// convert signed byte to unsigned byte
			int ushortvalue;
			if (buf[i] < 0) {
				// Same as buf[i] & 0xFF: -1 gives 127 + 128 = 255.
				ushortvalue = (int) ((((int) buf[i]) & 0x7F) + 0x80);
			} else {
				ushortvalue = (int) buf[i];
			}

			Sum += ushortvalue;
		}
		// Only the low 16 bits are kept, i.e. the sum mod 65536, and int overflow does not change
		// them. Passing a previous result as Sum continues the total over another buffer. len must
		// not exceed buf.length.
		return (Sum & 0xFFFF);// return 16bit numeric value of the checksum
	}

}
