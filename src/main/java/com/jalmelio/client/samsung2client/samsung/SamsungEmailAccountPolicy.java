/*
 * Wraps a device-side email account policy object, reached only through reflection, behind typed
 * Java methods that create, edit, list, look up and delete email accounts. A single shared
 * instance is made lazily by getInstance. Its constructor gives the base class the accessor name
 * "getEmailAccountPolicy", and every method then works on the inherited mPolicyInstance. Each
 * wrapper finds its target by name and exact parameter types with AMethod.getMethod, calls it with
 * AMethod.invokeMethod, and turns the returned object's toString text into a boolean or long, or
 * wraps it in SamsungAccount. Only IOException is caught: it is logged under the "Samsung" tag and
 * the method returns its default (false, -1, 0 or null). Every setter identifies the account by an
 * id, so an id from addNewAccount or getAccountId is needed first.
 */
package com.jalmelio.client.samsung2client.samsung;

import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.AMethod;

import java.io.IOException;
import java.lang.reflect.Method;

public class SamsungEmailAccountPolicy extends SamsungPolicyBase {
	/**
	 * Holds the one instance handed out by getInstance; once set, no shown code replaces or clears
	 * it.
	 */
	private static SamsungEmailAccountPolicy mInstance = null;

	/**
	 * Private, so instances come only from getInstance. The string is handed to SamsungPolicyBase,
	 * and the inherited mPolicyInstance that every wrapper below invokes on comes from that base
	 * class.
	 */
	private SamsungEmailAccountPolicy(Object devicePolicy) {
		super(devicePolicy, "getEmailAccountPolicy");
	}

	/**
	 * Package-private lazy factory. The devicePolicy argument is used only on the first call.
	 * Later calls return the stored instance and ignore whatever object they are given.
	 */
	static SamsungEmailAccountPolicy getInstance(Object devicePolicy) {
		if (mInstance == null) {
			mInstance = new SamsungEmailAccountPolicy(devicePolicy);
		}
		return mInstance;
	}

	public long addNewAccount(String emailAddress, String inComingProtocol, String inComingServerAddress, int inComingServerPort,
			String inComingServerLogin, String inComingServerPassword, String outGoingProtocol, String outGoingServerAddress,
			int outGoingServerPort, String outGoingServerLogin, String outGoingServerPassword, boolean outGoingServerUseSSL,
			boolean outGoingServerUseTLS, boolean outGoingServerAcceptAllCertificates, boolean inComingServerUseSSL,
			boolean inComingServerUseTLS, boolean inComingServerAcceptAllCertificates, String signature, boolean isNotify) {
		// The Class array must match the target's signature in type and order: 19 entries, with
		// Integer.TYPE and Boolean.TYPE for the primitive int and boolean parameters. The flags
		// run outgoing SSL, TLS and accept-all before the incoming three, while the string fields
		// list incoming first. The invoke call below keeps exactly this order, so changing one
		// side alone would bind values to the wrong settings or fail the lookup.
		Method addNewAccount = AMethod.getMethod(
				mPolicyInstance.getClass(),
				"addNewAccount",
				new Class[] { String.class, String.class, String.class, Integer.TYPE, String.class, String.class, String.class,
						String.class, Integer.TYPE, String.class, String.class, Boolean.TYPE, Boolean.TYPE, Boolean.TYPE,
						Boolean.TYPE, Boolean.TYPE, Boolean.TYPE, String.class, Boolean.TYPE });
		// Stays -1 when an IOException is caught, so callers get -1 when the account could not be
		// created this way.
		long accountId = -1;
		try {
			// Varargs boxes the primitives. The result is read through toString, so any numeric
			// boxed type works: a returned Long 42 becomes "42" and then 42L. A null result or
			// non-numeric text is not caught here and propagates as NullPointerException or
			// NumberFormatException.
			Object oAccountID = AMethod.invokeMethod(mPolicyInstance, addNewAccount, emailAddress, inComingProtocol,
					inComingServerAddress, inComingServerPort, inComingServerLogin, inComingServerPassword, outGoingProtocol,
					outGoingServerAddress, outGoingServerPort, outGoingServerLogin, outGoingServerPassword, outGoingServerUseSSL,
					outGoingServerUseTLS, outGoingServerAcceptAllCertificates, inComingServerUseSSL, inComingServerUseTLS,
					inComingServerAcceptAllCertificates, signature, isNotify);
			String sAccountID = oAccountID.toString();
			accountId = Long.parseLong(sAccountID);
		} catch (IOException e) {
			// Only the message is logged; accountId keeps its -1.
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * Shape shared by the boolean setters below: look up the target with a (String, long)
	 * signature, invoke it with the account id, and parse the result's text. Boolean.parseBoolean
	 * gives true only for "true" in any letter case, so "TRUE" gives true while "1" or "yes" give
	 * false. False is also returned after an IOException, so a refused change and a failed call
	 * look the same to the caller.
	 */
	public boolean setOutGoingServerPathPrefix(String pathPrefix, long accId) {
		Method setOutGoingServerPathPrefix = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingServerPathPrefix",
				new Class[] { String.class, Long.TYPE });
		boolean bSetOutGoingServerPathPrefix = false;
		try {
			// A null return makes toString throw NullPointerException, which is not caught here or
			// in the other setters.
			bSetOutGoingServerPathPrefix = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setOutGoingServerPathPrefix,
					pathPrefix, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetOutGoingServerPathPrefix;
	}

	/**
	 * Mirrors setOutGoingServerPathPrefix with the incoming-side target and the same (String,
	 * long) signature.
	 */
	public boolean setInComingServerPathPrefix(String pathPrefix, long accId) {
		Method setInComingServerPathPrefix = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingServerPathPrefix",
				new Class[] { String.class, Long.TYPE });
		boolean bSetInComingServerPathPrefix = false;
		try {
			bSetInComingServerPathPrefix = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setInComingServerPathPrefix,
					pathPrefix, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetInComingServerPathPrefix;
	}

	/**
	 * Boolean setter with the (String, long) signature; false after an IOException.
	 */
	public boolean setAccountName(String accountName, long accId) {
		Method setAccountName = AMethod
				.getMethod(mPolicyInstance.getClass(), "setAccountName", new Class[] { String.class, Long.TYPE });
		boolean bSetAccountName = false;
		try {
			bSetAccountName = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAccountName, accountName, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetAccountName;
	}

	/**
	 * Unlike the boolean setters, this returns the target's result parsed as a long. Its
	 * IOException default is 0, not the -1 used by addNewAccount and getAccountId, so callers
	 * testing for failure must compare with 0 here.
	 */
	public long setEmailAddress(String emailAddress, long accId) {
		Method setEmailAddress = AMethod.getMethod(mPolicyInstance.getClass(), "setEmailAddress", new Class[] { String.class,
				Long.TYPE });
		long accountId = 0;
		try {
			// Long.valueOf boxes accId explicitly. The varargs call would box it to the same Long
			// anyway, so this behaves like the setters that pass accId directly.
			accountId = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, setEmailAddress, emailAddress, Long.valueOf(accId))
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * Same long-returning shape as setEmailAddress: the parsed result, or 0 after an IOException.
	 */
	public long setInComingServerAddress(String serverAddress, long accId) {
		Method setInComingServerAddress = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingServerAddress",
				new Class[] { String.class, Long.TYPE });
		long accountId = 0;
		try {
			accountId = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, setInComingServerAddress, serverAddress,
					Long.valueOf(accId)).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * Declaring the port with Integer.TYPE makes the lookup match a primitive int parameter, not
	 * Integer. The result is parsed as a boolean.
	 */
	public boolean setInComingServerPort(int port, long accId) {
		Method setInComingServerPort = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingServerPort", new Class[] {
				Integer.TYPE, Long.TYPE });
		boolean bSetInComingServerPort = false;
		try {
			bSetInComingServerPort = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setInComingServerPort, port, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetInComingServerPort;
	}

	/**
	 * Long-returning like setInComingServerAddress; 0 after an IOException.
	 */
	public long setOutGoingServerAddress(String serverAddress, long accId) {
		Method setOutGoingServerAddress = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingServerAddress", new Class[] {
				String.class, Long.TYPE });
		long accountId = 0;
		try {
			accountId = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, setOutGoingServerAddress, serverAddress,
					Long.valueOf(accId)).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * Outgoing counterpart of setInComingServerPort with the same (int, long) signature.
	 */
	public boolean setOutGoingServerPort(int port, long accId) {
		Method setOutGoingServerPort = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingServerPort", new Class[] {
				Integer.TYPE, Long.TYPE });
		boolean bSetOutGoingServerPort = false;
		try {
			bSetOutGoingServerPort = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setOutGoingServerPort, port, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetOutGoingServerPort;
	}

	/**
	 * Long-returning setter; a non-numeric result throws NumberFormatException, and an IOException
	 * leaves 0.
	 */
	public long setInComingServerLogin(String loginId, long accId) {
		Method setInComingServerLogin = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingServerLogin", new Class[] {
				String.class, Long.TYPE });
		long accountId = 0;
		try {
			accountId = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, setInComingServerLogin, loginId, Long.valueOf(accId))
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * Outgoing counterpart of setInComingServerLogin, with the same long result and 0 default.
	 */
	public long setOutGoingServerLogin(String loginId, long accId) {
		Method setOutGoingServerLogin = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingServerLogin", new Class[] {
				String.class, Long.TYPE });
		long accountId = 0;
		try {
			accountId = Long.parseLong(AMethod.invokeMethod(mPolicyInstance, setOutGoingServerLogin, loginId, Long.valueOf(accId))
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * The password string is passed through unchanged; the result is parsed as a boolean.
	 */
	public boolean setOutGoingServerPassword(String password, long accId) {
		Method setOutGoingServerPassword = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingServerPassword", new Class[] {
				String.class, Long.TYPE });
		boolean bSetOutGoingServerPassword = false;
		try {
			bSetOutGoingServerPassword = Boolean
					.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setOutGoingServerPassword, password, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetOutGoingServerPassword;
	}

	/**
	 * Incoming counterpart of setOutGoingServerPassword with the same (String, long) signature.
	 */
	public boolean setInComingServerPassword(String password, long accId) {
		Method setInComingServerPassword = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingServerPassword", new Class[] {
				String.class, Long.TYPE });
		boolean bSetInComingServerPassword = false;
		try {
			bSetInComingServerPassword = Boolean
					.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setInComingServerPassword, password, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetInComingServerPassword;
	}

	/**
	 * Boolean.TYPE makes the lookup match a primitive boolean parameter. The flag is passed as
	 * given.
	 */
	public boolean setSilentVibrateOnEmailNotification(boolean vibrate, long accId) {
		Method setSilentVibrateOnEmailNotification = AMethod.getMethod(mPolicyInstance.getClass(), "setSilentVibrateOnEmailNotification",
				new Class[] { Boolean.TYPE, Long.TYPE });
		boolean bSetSilentVibrateOnEmailNotification = false;
		try {
			bSetSilentVibrateOnEmailNotification = Boolean.parseBoolean(AMethod
					.invokeMethod(mPolicyInstance, setSilentVibrateOnEmailNotification, vibrate, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetSilentVibrateOnEmailNotification;
	}

	/**
	 * Same (boolean, long) signature and boolean parsing as setSilentVibrateOnEmailNotification.
	 */
	public boolean setAlwaysVibrateOnEmailNotification(boolean alwaysVibrate, long accId) {
		Method setAlwaysVibrateOnEmailNotification = AMethod.getMethod(mPolicyInstance.getClass(),
				"setAlwaysVibrateOnEmailNotification", new Class[] { Boolean.TYPE, Long.TYPE });
		boolean bSetAlwaysVibrateOnEmailNotification = false;
		try {
			bSetAlwaysVibrateOnEmailNotification = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance,
					setAlwaysVibrateOnEmailNotification, alwaysVibrate, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetAlwaysVibrateOnEmailNotification;
	}

	/**
	 * Boolean setter with a (boolean, long) signature; false after an IOException.
	 */
	public boolean setInComingServerAcceptAllCertificates(boolean acceptInCerts, long accId) {
		Method setInComingServerAcceptAllCertificates = AMethod.getMethod(mPolicyInstance.getClass(),
				"setInComingServerAcceptAllCertificates", new Class[] { Boolean.TYPE, Long.TYPE });
		boolean bSetInComingServerAcceptAllCertificates = false;
		try {
			bSetInComingServerAcceptAllCertificates = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance,
					setInComingServerAcceptAllCertificates, acceptInCerts, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetInComingServerAcceptAllCertificates;
	}

	/**
	 * Outgoing counterpart of setInComingServerAcceptAllCertificates with the same signature.
	 */
	public boolean setOutGoingServerAcceptAllCertificates(boolean acceptOutCerts, long accId) {
		Method setOutGoingServerAcceptAllCertificates = AMethod.getMethod(mPolicyInstance.getClass(),
				"setOutGoingServerAcceptAllCertificates", new Class[] { Boolean.TYPE, Long.TYPE });
		boolean bSetOutGoingServerAcceptAllCertificates = false;
		try {
			bSetOutGoingServerAcceptAllCertificates = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance,
					setOutGoingServerAcceptAllCertificates, acceptOutCerts, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetOutGoingServerAcceptAllCertificates;
	}

	/**
	 * Boolean setter with a (String, long) signature; the signature text is passed as given.
	 */
	public boolean setSignature(String signature, long accId) {
		Method setSignature = AMethod.getMethod(mPolicyInstance.getClass(), "setSignature",
				new Class[] { String.class, Long.TYPE });
		boolean bSetSignature = false;
		try {
			bSetSignature = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSignature, signature, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetSignature;
	}

	/**
	 * Same (String, long) shape; false after an IOException or any result other than "true".
	 */
	public boolean setSenderName(String senderName, long accId) {
		Method setSenderName = AMethod
				.getMethod(mPolicyInstance.getClass(), "setSenderName", new Class[] { String.class, Long.TYPE });
		boolean bSetSenderName = false;
		try {
			bSetSenderName = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSenderName, senderName, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetSenderName;
	}

	/**
	 * The protocol string is passed through without any check here.
	 */
	public boolean setInComingProtocol(String protocol, long accId) {
		Method setInComingProtocol = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingProtocol", new Class[] { String.class,
				Long.TYPE });
		boolean bSetInComingProtocol = false;
		try {
			bSetInComingProtocol = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setInComingProtocol, protocol, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetInComingProtocol;
	}

	/**
	 * Outgoing counterpart of setInComingProtocol; no check on the protocol string here either.
	 */
	public boolean setOutGoingProtocol(String protocol, long accId) {
		Method setOutGoingProtocol = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingProtocol", new Class[] {
				String.class, Long.TYPE });
		boolean bSetOutGoingProtocol = false;
		try {
			bSetOutGoingProtocol = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setOutGoingProtocol, protocol, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetOutGoingProtocol;
	}

	/**
	 * The lookup uses a single long parameter, so the account id is the only argument.
	 */
	public boolean setAsDefaultAccount(long accId) {
		Method setAsDefaultAccount = AMethod.getMethod(mPolicyInstance.getClass(), "setAsDefaultAccount", new Class[] { Long.TYPE });
		boolean bSetAsDefaultAccount = false;
		try {
			bSetAsDefaultAccount = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setAsDefaultAccount, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetAsDefaultAccount;
	}

	/**
	 * Boolean setter with a (boolean, long) signature.
	 */
	public boolean setInComingServerSSL(boolean enableSSL, long accId) {
		Method setInComingServerSSL = AMethod.getMethod(mPolicyInstance.getClass(), "setInComingServerSSL", new Class[] {
				Boolean.TYPE, Long.TYPE });
		boolean bSetInComingServerSSL = false;
		try {
			bSetInComingServerSSL = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setInComingServerSSL, enableSSL,
					accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetInComingServerSSL;
	}

	/**
	 * Outgoing counterpart of setInComingServerSSL.
	 */
	public boolean setOutGoingServerSSL(boolean enableSSL, long accId) {
		Method setOutGoingServerSSL = AMethod.getMethod(mPolicyInstance.getClass(), "setOutGoingServerSSL", new Class[] {
				Boolean.TYPE, Long.TYPE });
		boolean bSetOutGoingServerSSL = false;
		try {
			bSetOutGoingServerSSL = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setOutGoingServerSSL, enableSSL,
					accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetOutGoingServerSSL;
	}

	/**
	 * syncInterval is passed as a primitive int with no range check in this method.
	 */
	public boolean setSyncInterval(int syncInterval, long accId) {
		Method setSyncInterval = AMethod.getMethod(mPolicyInstance.getClass(), "setSyncInterval", new Class[] { Integer.TYPE,
				Long.TYPE });
		boolean bSetSyncInterval = false;
		try {
			bSetSyncInterval = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, setSyncInterval, syncInterval, accId)
					.toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bSetSyncInterval;
	}

	/**
	 * The lookup takes the account id only. It returns false both when the target reports failure
	 * and after an IOException.
	 */
	public boolean deleteAccount(long accId) {
		Method deleteAccount = AMethod.getMethod(mPolicyInstance.getClass(), "deleteAccount", new Class[] { Long.TYPE });
		boolean bDeleteAccount = false;
		try {
			bDeleteAccount = Boolean.parseBoolean(AMethod.invokeMethod(mPolicyInstance, deleteAccount, accId).toString());
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return bDeleteAccount;
	}

	/**
	 * Returns an array with one wrapper per raw account, or null when the target returns null or
	 * an IOException is caught. Callers must check for null before reading length.
	 */
	public SamsungAccount[] getAllEmailAccounts() {
		// Passes null as the parameter-type array to look up the no-argument target.
		Method getAllEmailAccounts = AMethod.getMethod(mPolicyInstance.getClass(), "getAllEmailAccounts", (Class[]) null);
		SamsungAccount[] accounts = null;
		try {
			Object o = AMethod.invokeMethod(mPolicyInstance, getAllEmailAccounts);
			if (o != null) {
				// The result must be an array of a reference type, or the cast throws an uncaught
				// ClassCastException. Three raw elements give an array of length 3 in the same
				// order; zero elements give an empty array, not null.
				Object[] oo = (Object[]) o;
				accounts = new SamsungAccount[oo.length];
				for (int i = 0; i < oo.length; i++) {
					// Each raw platform object is wrapped as it is; SamsungAccount does the field
					// access.
					SamsungAccount sam_account = new SamsungAccount(oo[i]);
					accounts[i] = sam_account;
				}
			}
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accounts;
	}

	/**
	 * Looks up an account by address, incoming server and protocol, in that argument order.
	 * Returns -1 after an IOException. As in addNewAccount, a null or non-numeric result throws.
	 */
	public long getAccountId(String emailAddress, String inComingServerAddress, String inComingProtocol) {
		Method getAccountId = AMethod.getMethod(mPolicyInstance.getClass(), "getAccountId", new Class[] { String.class, String.class,
				String.class });
		long accountId = -1;
		try {
			Object oAccountID = AMethod.invokeMethod(mPolicyInstance, getAccountId, emailAddress, inComingServerAddress,
					inComingProtocol);
			String sAccountID = oAccountID.toString();
			accountId = Long.parseLong(sAccountID);
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return accountId;
	}

	/**
	 * Wraps the raw result in SamsungAccount, or returns null when the target returns null or an
	 * IOException is caught.
	 */
	public SamsungAccount getAccountDetails(long accId) {
		Method getAccountDetails = AMethod.getMethod(mPolicyInstance.getClass(), "getAccountDetails", new Class[] { Long.TYPE });
		SamsungAccount account = null;
		try {
			Object o = AMethod.invokeMethod(mPolicyInstance, getAccountDetails, accId);
			if (o != null) {
				account = new SamsungAccount(o);
			}
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
		return account;
	}

	public void sendAccountsChangedBroadcast() {
		Method sendAccountsChangedBroadcast = null;
		try {
			// A NullPointerException raised during lookup is logged and swallowed, which leaves
			// the method reference null. The invoke step below runs either way, so what happens
			// next depends on AMethod.invokeMethod.
			sendAccountsChangedBroadcast = AMethod.getMethod(mPolicyInstance.getClass(), "sendAccountsChangedBroadcast", (Class[]) null);
		} catch (NullPointerException e) {
			ALog.e("Samsung", "NullPointerException: " + e.getMessage());
		}
		try {
			// No arguments are passed and any result is discarded. Exceptions other than
			// IOException propagate to the caller.
			AMethod.invokeMethod(mPolicyInstance, sendAccountsChangedBroadcast);
		} catch (IOException e) {
			ALog.e("Samsung", "IOException: " + e.getMessage());
		}
	}
}
