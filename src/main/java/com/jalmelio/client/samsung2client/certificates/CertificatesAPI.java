/*
 * Enrols a client certificate by SCEP and packages the issued chain with its private key as a
 * PKCS#12 blob. enrol builds an NTLM-capable HTTP client from ClientProperties and generates a key
 * pair, a one-day self-signed identity and a PKCS#10 request. The jscep Client sends them through
 * the transport that forMethod returns, which reuses that same m_http. It runs as an AsyncTask or
 * through runScepThread, and initialize must come first so the password helpers get a context.
 */
package com.jalmelio.client.samsung2client.certificates;

import android.content.Context;
import android.os.AsyncTask;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.ntlm.NTLMSchemeFactory;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ALog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.NTCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.jscep.client.Client;
import org.jscep.client.EnrollmentResponse;
import org.jscep.client.verification.OptimisticCertificateVerifier;
import org.jscep.transport.AbstractTransport;
import org.jscep.transport.Transport;
import org.jscep.transport.TransportException;
import org.jscep.transport.TransportFactory;
import org.jscep.transport.request.Request;
import org.jscep.transport.response.ScepResponseHandler;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

/*
 * Enrols a certificate by SCEP. The text after the "(SCEP)" marker is the SCEP server URL; its
 * requests carry the Enrollment login (NTLMUsername/NTLMPassword/NTLMDomain) through NTLM. A
 * refused login clears authenticated, so the user is asked for the Enrollment login again.
 */
public class CertificatesAPI extends AsyncTask<String, Void, PrivateCertificate> implements TransportFactory {

	private static final String TAG = ALog.CERTIFICATES_API;

	/**
	 * Static, so shared by every instance; the transport sets it false on an HTTP 401, and nothing
	 * in this class sets it back to true.
	 */
	public static boolean authenticated = true;

	private Context m_context = null;
	private PrivateCertificate m_cert = null;
	/**
	 * Created in enrol and read by the transport, so the transport from forMethod works only
	 * during an enrol call.
	 */
	private DefaultHttpClient m_http = null;

	public void initialize(Context ctx) {
		m_context = ctx;
	}

	public PrivateCertificate getCertificate() {
		return m_cert;
	}

	/*
	 * Enrols on a worker thread and waits for it. Returns null on failure.
	 */
	public static PrivateCertificate runScepThread(Context ctx, final String scepServer) {
		// A fresh instance per call, so m_cert and m_http are never shared between enrolments;
		// only authenticated is.
		final CertificatesAPI api = new CertificatesAPI();
		api.initialize(ctx);
		Thread t = new Thread("SCEP") {
			public void run() {
				api.m_cert = api.enrol(scepServer);
			}
		};
		t.start();
		try {
			// Blocks the caller until enrolment ends; if interrupted, it returns at once with
			// whatever m_cert holds.
			t.join();
		} catch (InterruptedException e) {
			ALog.e(TAG, "SCEP thread interrupted");
		}
		return api.m_cert;
	}

	@Override
	protected PrivateCertificate doInBackground(String... params) {
		// params[0] is the SCEP server URL; m_cert is kept as well so getCertificate can return it
		// after the task finishes.
		m_cert = enrol(params[0]);
		return m_cert;
	}

	private PrivateCertificate enrol(String scepServer) {
		try {
			String user = ClientProperties.get("NTLMUsername", "");
			// A name ending in (MASKED) is stored encrypted: the marker is cut off and the rest
			// goes through decryptPasswordWithKST.
			if (user.endsWith("(MASKED)"))
				user = SrvrToken.decryptPasswordWithKST(m_context, user.substring(0, user.length() - "(MASKED)".length()));
			String password = SrvrToken.decryptPassword(m_context, ClientProperties.get("NTLMPassword", null));
			m_http = new DefaultHttpClient();
			m_http.getAuthSchemes().register("ntlm", new NTLMSchemeFactory());
			m_http.getCredentialsProvider().setCredentials(AuthScope.ANY,
					new NTCredentials(user, password, "", ClientProperties.get("NTLMDomain", "")));

			// Key pair, self-signed identity and request for CN=<user>
			KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			X500Name name = new X500NameBuilder().addRDN(BCStyle.CN, user).build();
			ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(kp.getPrivate());
			Date now = new Date();
			// Uses the current time in milliseconds as serial and is valid for one day (86400000
			// ms); it identifies the requester in the SCEP exchange.
			X509Certificate self = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
					BigInteger.valueOf(now.getTime()), now, new Date(now.getTime() + 86400000L), name, kp.getPublic())
					.build(signer));
			PKCS10CertificationRequest csr = new JcaPKCS10CertificationRequestBuilder(name, kp.getPublic()).build(signer);

			URL url = new URL(scepServer.trim());
			Client client = new Client(url, new OptimisticCertificateVerifier());
			client.setTransportFactory(this);
			EnrollmentResponse rsp = client.enrol(self, kp.getPrivate(), csr);
			// A pending answer is treated like a failure: null is returned and no polling follows.
			if (!rsp.isSuccess()) {
				ALog.e(TAG, "SCEP enrolment " + (rsp.isPending() ? "pending" : "failed: " + rsp.getFailInfo()));
				return null;
			}

			// The issued certificate (the one holding our key) heads the chain
			ArrayList<Certificate> chain = new ArrayList<Certificate>();
			// Certificates whose public key is ours go to the front; the others keep their listed
			// order behind it.
			for (Certificate c : rsp.getCertStore().getCertificates(null)) {
				if (c.getPublicKey().equals(kp.getPublic()))
					chain.add(0, c);
				else
					chain.add(c);
			}
			// A random UUID protects the blob and is handed out with it in PrivateCertificate.
			String p12Password = UUID.randomUUID().toString();
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(null, null);
			ks.setKeyEntry("scep", kp.getPrivate(), p12Password.toCharArray(), chain.toArray(new Certificate[chain.size()]));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ks.store(out, p12Password.toCharArray());
			ALog.i(TAG, "SCEP certificate enrolled from " + url);
			return new PrivateCertificate(out.toByteArray(), p12Password);
		} catch (Exception e) {
			ALog.e(TAG, "SCEP request failed", e);
			return null;
		}
	}

	@Override
	public Transport forMethod(Method method, URL url) {
		// Every operation goes by GET, which all SCEP servers take
		return new AbstractTransport(url) {
			@Override
			public <T> T sendRequest(Request msg, ScepResponseHandler<T> handler) throws TransportException {
				HttpResponse rsp;
				byte[] body;
				try {
					// The message is URL-encoded and appended to the operation URL as a further
					// query parameter.
					rsp = m_http.execute(new HttpGet(getUrl(msg.getOperation()) + "&message="
							+ URLEncoder.encode(msg.getMessage(), "UTF-8")));
					body = EntityUtils.toByteArray(rsp.getEntity());
				} catch (Exception e) {
					throw new TransportException(e);
				}
				int status = rsp.getStatusLine().getStatusCode();
				if (status == HttpStatus.SC_UNAUTHORIZED) {
					ALog.e(TAG, "SCEP server refused the enrollment login");
					// The flag is cleared before the non-OK check throws, so the failed enrolment
					// and the cleared flag come together.
					authenticated = false;
				}
				if (status != HttpStatus.SC_OK)
					throw new TransportException("SCEP server answered " + rsp.getStatusLine());
				try {
					// The content type may be absent; null is passed to the handler then.
					return handler.getResponse(body, rsp.getEntity().getContentType() == null ? null
							: rsp.getEntity().getContentType().getValue());
				} catch (Exception e) {
					throw new TransportException(e);
				}
			}
		};
	}
}
