/*
 * Manages certificate installation on Android. It reaches android.security.KeyChain through
 * reflection to build install intents and read certificate chains, and keeps an in-memory list of
 * pending certificate entries that can be saved to and reloaded from a file in the config
 * directory. Pending entries are "::"-separated strings whose second field is Base64 certificate
 * data and whose optional third field is a retry counter that drops on each rewrite. Installed
 * certificates are recorded as hash strings in a second file, which pendingCert checks to skip
 * certificates already recorded. Static helpers list the device CA store, open PKCS12 blobs and
 * pull a display name from a subject DN.
 */
package com.jalmelio.client.samsung2client.security;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;

public class AKeyChain {

    public static String INSTALL_SIGNAL = "AndroidCertificateInstall";

    public static String EXTRA_CERTIFICATE = "CERT";
    public static String EXTRA_NAME = "name";
    public static String EXTRA_PKCS12 = "PKCS12";

    private static final String TAG = "Certificate";
    
    /**
     * Holds one getCertHash string per line, appended by writeCertInfoFile and read back by
     * readCertInfoFile.
     */
    private static final String CERT_FILENAME = "AndroidCert.dat";
    /**
     * Holds one pending entry per line in "first::base64::counter" form, written by
     * writeCertPendingFile.
     */
    private static final String CERT_PENDING_FILENAME = "AndroidCertPending.dat";

    
    private Context mContext;

    /**
     * Created lazily by getInstance on first call; later calls return this same object.
     */
    private static AKeyChain mInstance = null;   

    /**
     * Resolved at runtime, so when the class cannot be loaded the ClassNotFoundException is logged
     * and the reflective methods return null.
     */
    private static final String QUALIFIED_CLASS_NAME = "android.security.KeyChain";
    /**
     * Counter given to a pending entry written without one, and the value assumed when a read line
     * has no third field.
     */
    private static final int MAX_TRIES = 5;

    /**
     * In-memory pending entries in "::" form; filled by resetPendingList and pendingCert, consumed
     * through getPendingList.
     */
    private ArrayList<String> mCertData;

    /**
     * Bit flags that can be combined for getInstalledCertificates, e.g. SYSTEM_CERT | USER_CERT =
     * 3 selects both groups.
     */
    public static int SYSTEM_CERT = (1 << 0);
    public static int USER_CERT = (1 << 1);

    private AKeyChain() {
        mContext = Jalmelio.getAppContext();
        mCertData = new ArrayList<String>();
    }

    public static AKeyChain getInstance() {
        if (mInstance == null) {
            mInstance = new AKeyChain();
        }

        return mInstance;
    }

    /**
     * Calls the static KeyChain.createInstallIntent with no arguments (null receiver) and returns
     * null if the lookup or the call fails.
     */
    public Intent createInstallIntent() {
        Intent installIntent = null;

        try {
            Class<?> qualifiedClass = Class.forName(QUALIFIED_CLASS_NAME);

            Method mCreateInstallIntent = AMethod.getMethod(qualifiedClass, "createInstallIntent", (Class[]) null);
            installIntent = (Intent)AMethod.invokeMethod(null, mCreateInstallIntent);

        } catch (ClassNotFoundException e) {
            ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());

        } catch (IOException e) {
            ALog.e(TAG, "IOException: " + e.getMessage());
        }

        return installIntent;
    }

    /**
     * Same reflective approach as createInstallIntent, passing the context and alias through to
     * KeyChain.getCertificateChain.
     */
    public X509Certificate[] getCertificateChain(Context context, String alias) {
        X509Certificate[] chain = null;

        try {
            Class<?> qualifiedClass = Class.forName(QUALIFIED_CLASS_NAME);
            
            Method mGetCertificateChain = AMethod.getMethod(qualifiedClass, "getCertificateChain", new Class[] {Context.class, String.class});
            chain = (X509Certificate[])AMethod.invokeMethod(null, mGetCertificateChain, context, alias);

        } catch (ClassNotFoundException e) {
            ALog.e(TAG, "ClassNotFoundException: " + e.getMessage());

        } catch (IOException e) {
            ALog.e(TAG, "IOException: " + e.getMessage());

        } catch (RuntimeException e) {
            ALog.e(TAG, "RuntimeException: " + e.getMessage());
        }

        // Errors are logged only; null is returned when no chain could be read
        return chain;
    }
    
    /**
     * Replaces the in-memory list with the file contents and then deletes the file, so the entries
     * exist only in memory until written again.
     */
    public void resetPendingList() {
        mCertData = readCertPendingFile();
        deleteCertPendingFile();
    }
    
    public ArrayList<String> getPendingList() {
        return mCertData;
    }
    
    public boolean pendingInstallationExist() {
		return !mCertData.isEmpty();
	}

    /**
     * Expects at least two "::" fields. An entry whose certificate field matches an existing one
     * replaces it in place, so only the latest counter is kept; a new entry is added only if its
     * hash is not already in the installed-certificate file.
     */
    public void pendingCert(String certData) {
    	String[] ctemp = certData.split("::");
    	
    	for (int i = 0; i < mCertData.size(); i++) {
    		String[] temp = mCertData.get(i).split("::");
    		
    		if (temp[1].equals(ctemp[1])) {
    			mCertData.set(i, certData);
    			return;
    		}
    	}
    	
    	// The hash is taken over the decoded bytes, the same input writeCertInfoFile hashes, so
    	// the two can be compared.
    	byte[] cert = Base64.decode(ctemp[1],Base64.DEFAULT);
    	
		ArrayList<String> installedCerts = readCertInfoFile();
    	String certHash = getCertHash(cert);
    	if (!installedCerts.contains(certHash)) {
    	    mCertData.add(certData);
    	}
    }

    /**
     * Does nothing when no entries are pending. FLAG_ACTIVITY_NEW_TASK is needed because the
     * activity is started from the application context rather than from an Activity.
     */
    public void installCertificates() {
        if (!mCertData.isEmpty()) {
            Intent installCertIntent = new Intent(mContext, CertificateDialogActivity.class);
            installCertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mContext.startActivity(installCertIntent);
        }
    }
    
    /**
     * A missing file makes the FileInputStream constructor throw, which is logged, and an empty
     * list is returned. Lines with a counter of zero or less are dropped: "a::b::0" is skipped,
     * while "a::b" is kept with counter 5.
     */
    public ArrayList<String> readCertPendingFile() {
		FileInputStream certInStream = null;
		BufferedReader br = null;
		ArrayList<String> certs = new ArrayList<String>();
		String fileName = Core.getConfigPath() + File.separator + CERT_PENDING_FILENAME;
		File certPendingFile = new File(fileName);
		
		try {
			certInStream = new FileInputStream(fileName);

			DataInputStream in = new DataInputStream(certInStream);
			br = new BufferedReader(new InputStreamReader(in));
			String dataLine;
			if (certPendingFile.exists()) {
				while ((dataLine = br.readLine()) != null) {
					
					int counter = MAX_TRIES;
					String[] temp = dataLine.split("::");
					if (temp.length==3) {
					    // A non-numeric counter throws here; the catch below ends reading and
					    // returns only the lines read before it.
					    counter = Integer.parseInt(temp[2]);
					}
					
					if (counter > 0) {
					    certs.add(dataLine);
					}
				}

			}

		} catch (Exception e) {
			ALog.e(TAG, "IOException: " + e.getMessage());

		} finally {
			try {
				certInStream.close();

			} catch (Exception e) {
				ALog.e(TAG, "IOException: " + e.getMessage());

			}
		}
		return certs;
	}

	/**
	 * Appends rather than overwrites. An entry with a counter is written with it decremented, e.g.
	 * "a::b::3" becomes "a::b::2", while "a::b" becomes "a::b::5". Once an entry is written with
	 * counter 0, readCertPendingFile drops it.
	 */
	public void writeCertPendingFile(String certData) {

		FileOutputStream certOutStream = null;
		File certPendingFile = new File(Core.getConfigPath()	+ File.separator + CERT_PENDING_FILENAME);
		try {
			certOutStream = new FileOutputStream(certPendingFile, true);
			DataOutputStream out = new DataOutputStream(certOutStream);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));
			
			String entry;
			String[] temp = certData.split("::");
			if (temp.length==3) {
				int counter = Integer.parseInt(temp[2]);
				
				entry = temp[0] + "::" + temp[1] + "::" + (counter-1);
			}else {
				entry = certData + "::" + MAX_TRIES;
			}
			
			bw.write(entry + "\n");
			bw.flush();
			ALog.i(TAG, "Write Pending Certificate Complete" + System.getProperty("line.separator") + "=======================" + System.getProperty("line.separator") + entry);

		} catch (Exception e) {
			ALog.e(TAG, "Exception: " + e.getMessage());

		} finally {
			try {
				certOutStream.close();

			} catch (Exception e) {
				ALog.e(TAG, "Exception: " + e.getMessage());

			}
		}

	}
	
	/**
	 * Called by resetPendingList after the file is read, so its entries are not loaded a second
	 * time.
	 */
	public void deleteCertPendingFile() {
		File certPendingFile = new File(Core.getConfigPath() + File.separator + CERT_PENDING_FILENAME);

		if (certPendingFile.exists()) {
			certPendingFile.delete();
		}
	}
	
	public boolean isCertPendingFileExist() {
		File certPendingFile = new File(Core.getConfigPath() + File.separator + CERT_PENDING_FILENAME);

		if (certPendingFile.exists()) {
			return true;
		} else {
			return false;
		}
	}

    /**
     * Each returned line is one hash string; a missing file gives an empty list after the opening
     * error is logged.
     */
    public ArrayList<String> readCertInfoFile() {

        FileInputStream certInStream = null;
        BufferedReader br = null;
        ArrayList<String> certs = new ArrayList<String>();
        String fileName = Core.getConfigPath() + File.separator + CERT_FILENAME;
        File certInfoFile = new File(fileName);

        try {
            certInStream = new FileInputStream(fileName);

            DataInputStream in = new DataInputStream(certInStream);
            br = new BufferedReader(new InputStreamReader(in));
            String dataLine;
            if (certInfoFile.exists()) {
                while ((dataLine = br.readLine()) != null) {
                    certs.add(dataLine);
                }

            }

        } catch (Exception e) {
            ALog.e(TAG, "IOException: " + e.getMessage());

        } finally {
            try {
                certInStream.close();

            } catch (Exception e) {
                ALog.e(TAG, "IOException: " + e.getMessage());

            }
        }
        return certs;
    }

    /**
     * Appends only the hash of the raw certificate bytes, not the certificate itself.
     */
    public void writeCertInfoFile(byte[] cert) {

        FileOutputStream certOutStream = null;
        File certInfoFile = new File(Core.getConfigPath() + File.separator + CERT_FILENAME);
        try {
            certOutStream = new FileOutputStream(certInfoFile, true);
            DataOutputStream out = new DataOutputStream(certOutStream);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out));
            String data = getCertHash(cert);
            bw.write(data + "\n");
            bw.flush();
            ALog.i(TAG, "Write Certificate Info Complete" + System.getProperty("line.separator") + "=======================" + System.getProperty("line.separator") + data);

        } catch (Exception e) {
            ALog.e(TAG, "Exception: " + e.getMessage());

        } finally {
            try {
                certOutStream.close();

            } catch (Exception e) {
                ALog.e(TAG, "Exception: " + e.getMessage());

            }
        }

    }

    /**
     * Decodes the bytes with the platform default charset and renders the 32-bit String.hashCode
     * in decimal, e.g. a hash of -123 becomes "-123"; this text is what pendingCert looks up.
     */
    public String getCertHash(byte[] cert) {
        return "" + (new String(cert).hashCode());
    }

    public void deleteCertInfoFile() {
        File certInfoFile = new File(Core.getConfigPath() + File.separator + CERT_FILENAME);

        if (certInfoFile.exists()) {
            certInfoFile.delete();
        }
    }
    
    public boolean isCertInfoFileExist() {
        File certInfoFile = new File(Core.getConfigPath() + File.separator + CERT_FILENAME);

        if (certInfoFile.exists()) {
            return true;
        } else {
            return false;
        }
    }

    public static ArrayList<X509Certificate> getInstalledCertificates(int type) {
        ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>();
        // With type 0 both flags are false and the returned list is empty.
        boolean isSystem = (type & SYSTEM_CERT) != 0;
        boolean isUser = (type & USER_CERT) != 0;
        try {
            // Loading this store with a null stream opens the device CA store. Aliases prefixed
            // "user:" are counted as user certificates; every other alias is counted as a system
            // certificate.
            KeyStore ks = KeyStore.getInstance("AndroidCAStore");
            ks.load(null, null);
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                X509Certificate cert = (X509Certificate) ks.getCertificate(alias);
                if (alias.startsWith("user:")) {
                    if (isUser) {
                        certificates.add(cert);
                    }
                } else if (isSystem) {
                    certificates.add(cert);
                }
            }
        } catch (KeyStoreException e) {
            ALog.e(TAG, "KeyStoreException: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            ALog.e(TAG, "NoSuchAlgorithmException: " + e.getMessage());
        } catch (CertificateException e) {
            ALog.e(TAG, "CertificateException: " + e.getMessage());
        } catch (IOException e) {
            ALog.e(TAG, "IOException: " + e.getMessage());
        }
        return certificates;
    }

    /**
     * Password must be non-null, since toCharArray is called on it. A certificate is added for
     * each alias in the blob; on a load error the list is returned empty.
     */
    public static ArrayList<X509Certificate> getCertificates(byte[] pkcs12Blob, String password) {
        ArrayList<X509Certificate> certs = new ArrayList<X509Certificate>();
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new ByteArrayInputStream(pkcs12Blob), password.toCharArray());
            Enumeration<String> aliases = ks.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                certs.add((X509Certificate) ks.getCertificate(alias));
            }
        } catch (KeyStoreException e) {
            ALog.e(TAG, "KeyStoreException: " + e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            ALog.e(TAG, "NoSuchAlgorithmException: " + e.getMessage());
        } catch (CertificateException e) {
            ALog.e(TAG, "CertificateException: " + e.getMessage());
        } catch (IOException e) {
            ALog.e(TAG, "IOException: " + e.getMessage());
        }
        return certs;
    }
    
    /**
     * Splits on commas, and the last field containing "CN=" wins. Surrounding spaces are kept:
     * "O=Bar, CN=Foo" gives " Foo", and "CN=Foo,O=Bar" gives "Foo".
     */
    public static String getCommonName(String subjectDN) {
        String certCn = null;
        String[] certNameArray = subjectDN.split(",");
        
        // Common name is an optional field in distinguished names
        for (String field : certNameArray) {
            if (field.contains("CN=")) {
                certCn = field.replace("CN=","");
            }
        }
        // cert does not contain common name, take the first field's attribute name instead
        if (certCn == null) {
            // "=#" marks a hex-encoded value, so the name ends before it. For example,
            // "1.2.3=#0401,O=X" gives "1.2.3", and "O=Bar" gives "O". A first field with no "=" is
            // returned whole.
            int end = certNameArray[0].indexOf("=#");
            if (end < 0) {
                end = certNameArray[0].indexOf("=");
            }
            String alias = end < 0 ? certNameArray[0] : certNameArray[0].substring(0,end);
            certCn = alias;
        }
        
        return certCn;
        

    }

}
