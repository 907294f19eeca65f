/*
 * Issues a certificate for every PKCSReq it decodes. The certificate is signed directly with a CA
 * key and self-signed certificate made at construction. Unlike Windows NDES, GetCACert gives that
 * CA certificate alone rather than a chain with registration authority certificates. No request is
 * ever held as pending, and any other message type is answered with a badRequest failure.
 */
package com.jalmelio.stubs.web;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAbsentContent;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.jscep.message.CertRep;
import org.jscep.message.PkcsPkiEnvelopeDecoder;
import org.jscep.message.PkcsPkiEnvelopeEncoder;
import org.jscep.message.PkcsReq;
import org.jscep.message.PkiMessage;
import org.jscep.message.PkiMessageDecoder;
import org.jscep.message.PkiMessageEncoder;
import org.jscep.transaction.FailInfo;
import org.jscep.transaction.Nonce;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/*
 * Stand-in for an enterprise CA's SCEP service (as Windows NDES answers it at
 * /certsrv/mscep/mscep.dll): a small CA, its key and self-signed certificate made when it starts,
 * that signs every certificate request it is sent. SCEP over GET: operation=GetCACaps,
 * GetCACert, and PKIOperation with the Base64 message, which jscep's message classes take apart
 * and answer. The web stand-in serves it (and its NTLM mode guards it). Each certificate issued
 * is recorded.
 */
public class ScepCA {

	/** One answer: its content type and body (null: the operation is not known). */
	public static class Answer {
		public final String type;
		public final byte[] body;

		Answer(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private static final X500Name NAME = new X500Name("CN=Stand-in CA");

	private final KeyPair mKey;
	private final X509Certificate mCert;
	private final List<X509Certificate> mIssued = Collections.synchronizedList(new ArrayList<X509Certificate>());

	public ScepCA() throws Exception {
		mKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		mCert = sign(NAME, mKey.getPublic(), BigInteger.ONE);
	}

	public X509Certificate certificate() {
		return mCert;
	}

	/** The certificates issued so far, oldest first. */
	public List<X509Certificate> issued() {
		synchronized (mIssued) {
			return new ArrayList<X509Certificate>(mIssued);
		}
	}

	public Answer answer(String operation, String message) throws Exception {
		if ("GetCACaps".equals(operation))
			return new Answer("text/plain", "SHA-256\nAES\nDES3\n".getBytes(StandardCharsets.US_ASCII));
		if ("GetCACert".equals(operation))
			return new Answer("application/x-x509-ca-cert", mCert.getEncoded());
		if ("PKIOperation".equals(operation))
			return new Answer("application/x-pki-message", pkiOperation(Base64.getMimeDecoder().decode(message)));
		return new Answer(null, null);
	}

	/* The request is signed with the requester's certificate (in it) and enveloped for the CA. */
	private byte[] pkiOperation(byte[] message) throws Exception {
		CMSSignedData signed = new CMSSignedData(message);
		SignerInformation si = signed.getSignerInfos().getSigners().iterator().next();
		@SuppressWarnings("unchecked")
		X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(si.getSID()).iterator().next();
		X509Certificate requester = new JcaX509CertificateConverter().getCertificate(holder);
		PkiMessage<?> msg = new PkiMessageDecoder(requester, new PkcsPkiEnvelopeDecoder(mCert, mKey.getPrivate())).decode(signed);

		CertRep rep;
		if (msg instanceof PkcsReq) {
			PKCS10CertificationRequest csr = ((PkcsReq) msg).getMessageData();
			X509Certificate issued = sign(csr.getSubject(), new JcaPKCS10CertificationRequest(csr).getPublicKey(),
					BigInteger.valueOf(System.currentTimeMillis()));
			mIssued.add(issued);
			CMSSignedDataGenerator certs = new CMSSignedDataGenerator();
			certs.addCertificates(new JcaCertStore(Arrays.asList(issued, mCert)));
			rep = new CertRep(msg.getTransactionId(), Nonce.nextNonce(), msg.getSenderNonce(), certs.generate(new CMSAbsentContent()));
		} else {
			rep = new CertRep(msg.getTransactionId(), Nonce.nextNonce(), msg.getSenderNonce(), FailInfo.badRequest);
		}
		return new PkiMessageEncoder(mKey.getPrivate(), mCert, new PkcsPkiEnvelopeEncoder(requester, "AES"))
				.encode(rep).getEncoded();
	}

	/* A certificate for the subject's public key, a year long, signed with the CA's key. */
	private X509Certificate sign(X500Name subject, PublicKey key, BigInteger serial) throws Exception {
		Date now = new Date();
		return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(NAME, serial,
				new Date(now.getTime() - 60000L), new Date(now.getTime() + 365L * 86400000L), subject, key)
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(mKey.getPrivate())));
	}
}
