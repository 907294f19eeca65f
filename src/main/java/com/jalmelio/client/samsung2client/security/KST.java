/*
 * A Blowfish key read from the encrypted client properties: a stored Base64 string is decoded into
 * the key bytes. When only the default value comes back, the built-in 20-byte array is used
 * instead.
 */
package com.jalmelio.client.samsung2client.security;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.ntlm.Base64;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;

public class KST extends SecKey {
	
	private static final String TAG = "KST";

	private static final long serialVersionUID = 1L;
	private byte[] m_ky;
	private static final byte[] oldKey = {(byte)0x00, (byte)0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00,
		(byte)0x00, (byte)0x00, (byte)0x00, (byte)0x00};


	public KST() 
	{
		super();
		String key = ClientProperties.getEncrypted("EncryptionKey", "EncryptionKey");
		
		try {
			// The default passed to getEncrypted equals the property name, so getting that exact
			// value back means no key was stored.
			if(!key.equals("EncryptionKey")) {
				m_ky = Base64.decode(key);
			}
			else {
				m_ky = oldKey;
			}
			
		} catch (IOException e) {
			// After a decode failure m_ky stays null, and getEncodedLength then throws
			// NullPointerException.
			ALog.e(TAG, "Encyrption key decoding failed.");
		}
	}

	public String getAlgorithm() {
		return "Blowfish";
	}

	public String getFormat() {
		return null;
	}

	public byte[] getEncoded() {
		return m_ky;
	}

	public int getEncodedLength() {
		return m_ky.length;
	}
}
