/*
 * Wraps a certificate info object and pulls its Certificate out by calling its getCertificate
 * method reflectively through AMethod.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;
import java.security.cert.Certificate;

public class SamsungCertificateInfo extends SamsungInfoBase {
	
	public SamsungCertificateInfo(Object certInfo) {
    	super(certInfo, "android.app.enterprise.CertificateInfo");
    }
	
	public Certificate getCertificate() {
		final Method getCertificate = AMethod.getMethod(mInstance.getClass(), "getCertificate", (Class[]) null);
		Certificate cert = null;
		try {
			// A null result is skipped, so cert stays null. Only IOException is caught, so any
			// other failure here, including the cast, reaches the caller.
			Object certObject = AMethod.invokeMethod(mInstance, getCertificate);
			if(certObject != null){
				cert = (Certificate) certObject;
			}
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return cert;
	}
}
