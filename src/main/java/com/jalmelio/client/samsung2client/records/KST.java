/*
 * Supplies the key that HelloPkt passes to Blowfish.setKey for encrypting user prompts; getEncoded
 * and getEncodedLength both come from one fixed static array.
 */
package com.jalmelio.client.samsung2client.records;

import com.jalmelio.client.samsung2client.security.SecKey;

class KST extends SecKey {

	private static final long serialVersionUID = 1L;
	// placeholder key bytes
	private static final byte[] m_key = 
	{
		0,		0,		0,		0,		0,		0,		0,		0,
		0,		0,		0,		0,		0,		0,		0,		0,
		0,		0,		0,		0
	};
	
    public KST() {
        super();
    }

    @Override
    public String getAlgorithm() {
        return "Blowfish";
    }

    @Override
    public String getFormat() {
        return null;
    }

    @Override
    public byte[] getEncoded() {
        // Returns the shared static array itself, so any change made by a caller affects every
        // KST.
        return m_key;
    }

	@Override
	public int getEncodedLength() {
		return m_key.length;
	}
}
