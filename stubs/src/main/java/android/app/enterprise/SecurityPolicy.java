// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Certificates in the credential storage, its password, storage encryption, account removal and
 * device wipes. A certificate is stored under "CACERT_" (a CA) or "USRCERT_" (anything else)
 * followed by its name: the name given, else its subject. A PKCS12 without a password is kept as
 * given, unread, as the user would still have to open it.
 */
public class SecurityPolicy extends PolicyBase {
	private final Map<String, byte[]> mCertificates = new LinkedHashMap<String, byte[]>();
	private final Map<String, Certificate> mParsed = new LinkedHashMap<String, Certificate>();

	SecurityPolicy(Context context) {
		super(context);
	}

	/** The first certificate in the bytes (X.509, or PKCS12 with the password), else null. */
	static Certificate parseCertificate(byte[] data, String password) {
		try {
			return CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
		} catch (Exception e) {
		}
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			ks.load(new ByteArrayInputStream(data), password != null ? password.toCharArray() : null);
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				Certificate c = ks.getCertificate(aliases.nextElement());
				if (c != null)
					return c;
			}
		} catch (Exception e) {
		}
		return null;
	}

	private synchronized boolean store(String name, byte[] data, String password) {
		Certificate c = parseCertificate(data, password);
		boolean ca = c instanceof X509Certificate && ((X509Certificate) c).getBasicConstraints() >= 0;
		if (name == null)
			name = c instanceof X509Certificate ? ((X509Certificate) c).getSubjectX500Principal().getName() : "Certificate" + (mCertificates.size() + 1);
		String alias = (ca ? "CACERT_" : "USRCERT_") + name;
		mCertificates.put(alias, data);
		if (c != null)
			mParsed.put(alias, c);
		return true;
	}

	public boolean installCertificate(String type, byte[] data, String name, String password) { return store(name, data, password); }
	public void installCertificateWithType(String type, byte[] data) { store(null, data, null); }

	public synchronized boolean removeCertificate(String alias, String type) {
		mParsed.remove(type + alias);
		return mCertificates.remove(type + alias) != null;
	}

	public synchronized boolean clearInstalledCertificates() {
		mCertificates.clear();
		mParsed.clear();
		return true;
	}

	public synchronized List<CertificateInfo> getInstalledCertificates() {
		List<CertificateInfo> list = new ArrayList<CertificateInfo>();
		for (String alias : mCertificates.keySet())
			list.add(new CertificateInfo(mParsed.get(alias)));
		return list;
	}

	/** Names without their prefix, of the type ("CACERT_" or "USRCERT_") asked for. */
	public synchronized List<String> getInstalledCertificateNames(String type) {
		List<String> list = new ArrayList<String>();
		for (String alias : mCertificates.keySet())
			if (alias.startsWith(type))
				list.add(alias.substring(type.length()));
		return list;
	}

	/**
	 * Always empty here, while Samsung's lists the device's system certificates.
	 */
	public List<CertificateInfo> getSystemCertificates() { return new ArrayList<CertificateInfo>(); }

	public boolean setCredentialStoragePassword(String password) { put("Unlocked", false); return put("StoragePassword", password); }

	public boolean changeCredentialStoragePassword(String newPassword, String oldPassword) {
		return oldPassword.equals(str("StoragePassword")) && setCredentialStoragePassword(newPassword);
	}

	public boolean unlockCredentialStorage(String password) {
		boolean ok = password.equals(str("StoragePassword"));
		if (ok)
			put("Unlocked", true);
		return ok;
	}

	public boolean resetCredentialStorage() {
		put("StoragePassword", null);
		put("Unlocked", false);
		return clearInstalledCertificates();
	}

	/** As Android's key store: 1 unlocked, 2 locked, 3 without a password yet. */
	public int getCredentialStorageStatus() {
		return str("StoragePassword") == null ? 3 : is("Unlocked", false) ? 1 : 2;
	}

	/**
	 * These only store the request; unlike on a Samsung device, no storage gets encrypted and no
	 * encryption is enforced.
	 */
	public void setRequireDeviceEncryption(ComponentName admin, boolean require) { put("RequireDeviceEncryption", require); }
	public void setRequireStorageCardEncryption(ComponentName admin, boolean require) { put("RequireStorageCardEncryption", require); }
	public void setInternalStorageEncryption(boolean encrypt) { put("InternalEncrypted", encrypt); }
	public void setExternalStorageEncryption(boolean encrypt) { put("ExternalEncrypted", encrypt); }
	public boolean isInternalStorageEncrypted() { return is("InternalEncrypted", false); }

	/** 1 wipes the internal storage, 2 the SD card, 3 both. */
	public boolean wipeDevice(int flags) { return done("wipeDevice " + flags); }

	public boolean removeAccountsByType(String type) {
		AccountManager am = AccountManager.get(mContext);
		for (android.accounts.Account a : am.getAccountsByType(type))
			am.removeAccountExplicitly(a);
		return done("removeAccountsByType " + type);
	}

	public List<String> getFileNamesOnDevice(String path) {
		List<String> list = new ArrayList<String>();
		String[] names = new File(path).list();
		if (names != null)
			for (String n : names)
				list.add(n);
		return list;
	}

	/** Each file as "name size lastModified". */
	public List<String> getFileNamesWithAttributes(String path) {
		List<String> list = new ArrayList<String>();
		File[] files = new File(path).listFiles();
		if (files != null)
			for (File f : files)
				list.add(f.getName() + " " + f.length() + " " + f.lastModified());
		return list;
	}
}
