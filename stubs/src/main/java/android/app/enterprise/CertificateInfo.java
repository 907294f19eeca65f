// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import java.security.cert.Certificate;

/** An installed certificate. */
public class CertificateInfo {
	private final Certificate mCertificate;

	CertificateInfo(Certificate certificate) {
		mCertificate = certificate;
	}

	public Certificate getCertificate() {
		return mCertificate;
	}
}
