package com.jalmelio.client.samsung2client.tools;

/**
 * implements a simple bit array.
 * 
 * <p>
 * <b><u>Size &amp; Set variants:</u></b>
 * <p>
 * in some cases, the array size is independent of the buffer's size. for this
 * purpose, the size property is used to retrieve/specify the bit array length,
 * and the array property is used to retrieve/specify the buffer data. for the
 * sake of completeness, and in order to maintain this concept, the setArray()
 * method has a variant in which the new buffer's size can be defined as well.
 * 
 */
public class BitArray {

	/**
	 * Logical bit count. It may be less than 8 * m_bits.length, in which case the trailing bits of
	 * the last byte are padding.
	 */
	private int m_size;
	private byte[] m_bits;

	/**
	 * constructor 1/2.
	 * 
	 * @param array
	 *            the byte array to use for this bit array. its size is used.
	 */
	public BitArray(byte[] array) {
		// Every bit of the buffer counts, so 3 bytes give a size of 24.
		setArray(array, array.length * 8);
	}

	/**
	 * constructor 2/2,
	 * 
	 * @param array
	 *            the byte array to use for this bit array.
	 * @param size
	 *            the number of bits.
	 */
	public BitArray(byte[] array, int size) {
		setArray(array, size);
	}

	/**
	 * creates a bit array of the specified size and sets it to the specified
	 * value.
	 * 
	 * @param maxBits
	 *            the requested number of bits.
	 * @param initialValue
	 *            the value to set the bits to (true/false).
	 */
	public BitArray(int maxBits, boolean initialValue) {
		// create buffer
		m_size = maxBits;
		// Rounds up to whole bytes: 10 bits need 2 bytes. With initialValue true the 6 padding
		// bits are set as well.
		m_bits = new byte[(maxBits + 7) / 8];

		// set buffer all at once
		for (int i = 0; i < m_bits.length; i++)
			m_bits[i] = (byte) (initialValue ? 0xFF : 0x00);
	}

	/**
	 * sets a bit to true.
	 * 
	 * @param bit
	 *            the bit to set (0 <= bit <= (size - 1)).
	 */
	public void setBit(int bit) {
		// Bit n lives in byte n/8 under mask 1 << (n%8), lowest bit first, so bit 9 is 0x02 of
		// byte 1. Only the array access bounds the index; m_size is not checked.
		m_bits[bit >> 3] |= (1 << (bit & 0x7));
	}

	/**
	 * sets a bit to false/true according to the specified value.
	 * 
	 * @param bit
	 *            the bit to set (0 <= bit <= (size - 1)).
	 * @param set
	 *            the value to set the bit to (false=clear, true=set).
	 */
	public void setBit(int bit, boolean set) {
		if (set)
			setBit(bit);
		else
			clearBit(bit);
	}

	/**
	 * sets a bit to false.
	 * 
	 * @param bit
	 *            the bit to set (0 <= bit <= (size - 1)).
	 */
	public void clearBit(int bit) {
		m_bits[bit >> 3] &= ~(1 << (bit & 0x7));
	}

	/**
	 * checks if the requested bit is set.
	 * 
	 * @param bit
	 *            the bit number to query (0 <= bit <= (size - 1)).
	 * 
	 * @return true if the bit is set, otherwise false.
	 */
	public boolean isSet(int bit) {
		return ((m_bits[bit >> 3] & (1 << (bit & 0x7))) != 0);
	}

	/**
	 * clears/sets all the bits.
	 * 
	 * @param value
	 *            the value (false/true) to set all bits with.
	 */
	public void setAll(boolean value) {
		// Padding bits are written too.
		for (int i = 0; i < m_bits.length; i++)
			m_bits[i] = (byte) (value ? 0xFF : 0x00);
	}

	/**
	 * checks if all bits are set.
	 * 
	 * @return true if all the bits are set, otherwise false.
	 */
	public boolean areAllSet() {
		// whole bytes at once
		for (int i = 0; i < (m_size / 8); i++) {
			// Whole bytes are compared directly and tail bits one by one, so padding bits never
			// count. A size of 0 returns true here and in areAllClear.
			if (m_bits[i] != (byte) 0xFF)
				return false;
		}

		// last few bits one at a time
		if ((m_size % 8) != 0) {
			for (int i = (m_size / 8) * 8; i < m_size; i++) {
				if (!isSet(i))
					return false;
			}
		}
		return true;
	}

	/**
	 * checks if all bits are clear.
	 * 
	 * @return true if all the bits are clear, otherwise false.
	 */
	public boolean areAllClear() {
		// whole bytes at once
		for (int i = 0; i < (m_size / 8); i++) {
			if (m_bits[i] != (byte) 0x00)
				return false;
		}

		// last few bits one at a time
		if ((m_size % 8) != 0) {
			for (int i = (m_size / 8) * 8; i < m_size; i++) {
				if (isSet(i))
					return false;
			}
		}
		return true;
	}

	/**
	 * gets the bit's array reference. note that this method returns the data
	 * buffer itself, and not a clone / copy. subsequently, changing the return
	 * value affects the actual buffer.
	 * 
	 * @return the buffer byte array reference.
	 * 
	 */
	public byte[] array() {
		return m_bits;
	}

	/**
	 * sets the bit's array. the size property is updated accordingly.
	 * 
	 * @param bits
	 *            the array to set.
	 */
	public void setArray(byte[] bits) {
		setArray(bits, bits.length * 8);
	}

	/**
	 * sets the bit's array. the size property is updated accordingly.
	 * 
	 * @param bits
	 *            the array to set.
	 * @param size
	 *            the array's size.
	 */
	public void setArray(byte[] bits, int size) {
		// The buffer is kept by reference and size is not checked against its length. A bit index
		// beyond the buffer throws ArrayIndexOutOfBoundsException.
		m_size = size;
		m_bits = bits;
	}

	/**
	 * gets the number of bits in this buffer.
	 */
	public int size() {
		return m_size;
	}
}
