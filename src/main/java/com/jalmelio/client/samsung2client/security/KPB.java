/*
 * A Blowfish key whose raw bytes come from SrvrToken.convertToByteArray, applied to a fixed prefix
 * joined with the transmitter string.
 */
package com.jalmelio.client.samsung2client.security;

public class KPB extends SecKey {

	private static final long serialVersionUID = 1L;
	private byte[] m_ky = null;

	public KPB(String transmitter) {
		super();
		// If the conversion throws, m_ky stays null, so getEncoded returns null and
		// getEncodedLength throws NullPointerException.
		try
		{
			String pswd = "Kodiak!" + transmitter;
			m_ky = SrvrToken.convertToByteArray(pswd, pswd.length());
		}
		catch (Exception ignore)
		{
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
