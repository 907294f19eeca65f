/*
 * Installs the certificates in AKeyChain's pending list one at a time. Each entry has the form
 * "name::base64". A background task decodes the entry and starts the install intent, and
 * onActivityResult either records the certificate with writeCertInfoFile or puts the entry back
 * with writeCertPendingFile. It then starts the next entry, and finishes once the list is empty.
 */
package com.jalmelio.client.samsung2client.security;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

public class CertificateDialogActivity extends JalmelioBaseActivity  {
	private static final String TAG = "Certificate";
	private static final int CERT_INSTALLATION_DIALOG = 1;
	/**
	 * Entry being installed, kept so a failed install can write it back to the pending file.
	 */
	private String certData; 
	/**
	 * Decoded bytes of the current entry, written to the info file when installation succeeds.
	 */
	private byte[] cert;
	private AKeyChain keyChain;
	private ArrayList<String> mCertData;	
	private CertificateInstaller certInstaller;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		keyChain = AKeyChain.getInstance();
		mCertData = keyChain.getPendingList();		
		installCertificate();		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case CERT_INSTALLATION_DIALOG: {
			if (resultCode == Activity.RESULT_OK) {
				keyChain.writeCertInfoFile(cert);
				ALog.i(TAG, "Success: Cert is installed.");
			} else {
				keyChain.writeCertPendingFile(certData);
				
				ALog.i(TAG, "Error: Cert installation failed.");
			}
			break;
		}
		}
		// Starts the next entry after each result. When createInstallIntent returns null,
		// CertificateInstaller calls this itself with a failed result.
		if (!mCertData.isEmpty()) {
			installCertificate();	
		} else {
			finish();
		}
	}
	
	private void installCertificate() {
		if (!mCertData.isEmpty()) {
			// Entries are taken from the front, so they are installed in list order.
			certData = mCertData.remove(0);
			certInstaller = new CertificateInstaller();
			certInstaller.execute();
		}
	}
	
	private class CertificateInstaller extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			String[] temp = certData.split("::");					
			String type = AKeyChain.EXTRA_CERTIFICATE;
			// A name ending in .p12 or .pfx is sent as PKCS#12 and anything else as a certificate.
			// For example, "user.pfx::" followed by base64 data goes under EXTRA_PKCS12.
			if (temp[0].endsWith(".p12") || temp[0].endsWith(".pfx")) {
				type = AKeyChain.EXTRA_PKCS12;
			}
			cert = Base64.decode(temp[1], Base64.DEFAULT);
			ALog.i(TAG, "Installing certificate");
			Intent intent = keyChain.createInstallIntent();
		    if (intent != null) {
		    	intent.putExtra(type, cert);
		    	startActivityForResult(intent, CERT_INSTALLATION_DIALOG);
		    } else {
		    	onActivityResult(CERT_INSTALLATION_DIALOG, Activity.RESULT_CANCELED, null);
		    }
			return null;
		}		
	}
}
