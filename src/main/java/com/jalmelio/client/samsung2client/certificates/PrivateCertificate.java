/*
 * Holds a PKCS#12 blob and its password as enrolment returns them; both are set once, and the same
 * byte array is handed to every caller.
 */
package com.jalmelio.client.samsung2client.certificates;

/*
 * A certificate with its private key as a PKCS#12 blob, and the password that opens it.
 */
public class PrivateCertificate {

	private final byte[] m_certificate;
	private final String m_password;

	public PrivateCertificate(byte[] certificate, String password) {
		m_certificate = certificate;
		m_password = password;
	}

	public byte[] getCertificate() {
		return m_certificate;
	}

	public String getPassword() {
		return m_password;
	}
}
