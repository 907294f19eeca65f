/*
 * Declares an encryption contract: a key is supplied through setKey or reset, buffers with a
 * length are encrypted or decrypted, and type reports the scheme in use.
 */
package com.jalmelio.client.samsung2client.security;

public interface Encrypt {
	final static int ENC_BESTAVAILABLE = 0;
	final static int ENC_BLOWFISHONLY = 1;
	final static int ENC_WINCRYPTBLOCK = 2;
	final static int ENC_REALLYLAME = 3;
	
	void setKey(SecKey key);
	void reset(byte[] key);
	void encrypt(byte [] buffer, int length) throws Exception;
	void decrypt(byte [] buffer, int length) throws Exception;
	int type();
}
