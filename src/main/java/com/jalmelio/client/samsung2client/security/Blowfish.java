/*
 * Implements Encrypt with the platform Blowfish cipher. A key is set by setKey or reset. encrypt
 * and decrypt then transform the first length bytes of the buffer in place through crypt; bytes
 * after length are left alone.
 */
package com.jalmelio.client.samsung2client.security;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/*
 * Blowfish in place on any length. Whole 8-byte blocks go through ECB; a shorter tail is XORed
 * with the encryption of the last cipher block (a zero block when there is none), so the length
 * is kept.
 */
public class Blowfish implements Encrypt {

	private static final int BLOCK = 8;
	private static final int MAXKEY = 56; // 448 bits, the longest Blowfish key

	private SecretKeySpec m_key = null;

	@Override
	public void setKey(SecKey key) {
		byte[] k = key.getEncoded();
		// Keys longer than 56 bytes are cut to their first 56 bytes.
		m_key = new SecretKeySpec(k, 0, Math.min(key.getEncodedLength(), MAXKEY), "Blowfish");
	}

	@Override
	public void reset(byte[] key) {
		m_key = new SecretKeySpec(key, 0, Math.min(key.length, MAXKEY), "Blowfish");
	}

	@Override
	public void encrypt(byte[] buffer, int length) throws Exception {
		crypt(buffer, length, Cipher.ENCRYPT_MODE);
	}

	@Override
	public void decrypt(byte[] buffer, int length) throws Exception {
		crypt(buffer, length, Cipher.DECRYPT_MODE);
	}

	@Override
	public int type() {
		return ENC_BLOWFISHONLY;
	}

	private void crypt(byte[] buf, int len, int mode) throws Exception {
		Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
		int full = len - len % BLOCK;
		byte[] last = new byte[BLOCK];
		// When decrypting, the last cipher block must be copied before the ECB pass turns it into
		// plain text, because the tail keystream comes from that cipher block.
		if (mode == Cipher.DECRYPT_MODE && full > 0)
			System.arraycopy(buf, full - BLOCK, last, 0, BLOCK);
		if (full > 0) {
			c.init(mode, m_key);
			c.doFinal(buf, 0, full, buf, 0);
		}
		if (full < len) {
			// When encrypting, the last cipher block exists only after the ECB pass, so it is
			// copied here. Example: length 20 gives full 16, and bytes 8..15 of the result make
			// the keystream for bytes 16..19.
			if (mode == Cipher.ENCRYPT_MODE && full > 0)
				System.arraycopy(buf, full - BLOCK, last, 0, BLOCK);
			// Always ENCRYPT_MODE in both directions, so decryption rebuilds the same keystream
			// and the XOR undoes itself.
			c.init(Cipher.ENCRYPT_MODE, m_key);
			byte[] ks = c.doFinal(last);
			for (int i = full; i < len; i++)
				buf[i] ^= ks[i - full];
		}
	}
}
