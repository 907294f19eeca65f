// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The accounts of the device's e-mail store that one policy handles, by id. Ids come from one
 * counter for the whole store, from 1; a lookup that finds nothing gives -1.
 */
abstract class AccountPolicyBase extends PolicyBase {
	private static long sNextId = 1;
	protected final Map<Long, Account> mAccounts = new LinkedHashMap<Long, Account>();

	AccountPolicyBase(Context context) {
		super(context);
	}

	protected synchronized long add(Account a) {
		synchronized (AccountPolicyBase.class) {
			a.mId = (int) sNextId++;
		}
		mAccounts.put((long) a.mId, a);
		return a.mId;
	}

	protected synchronized Account account(long id) {
		return mAccounts.get(id);
	}

	protected synchronized Account[] all() {
		return mAccounts.values().toArray(new Account[0]);
	}

	public synchronized boolean deleteAccount(long accId) {
		return mAccounts.remove(accId) != null;
	}

	/** Tells the system's account listeners, as the e-mail store does. */
	public void sendAccountsChangedBroadcast() {
		done("sendAccountsChangedBroadcast");
		mContext.sendBroadcast(new Intent(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION));
	}

	protected static HostAuth host(String protocol, String address, int port, String login, String password,
			boolean ssl, boolean tls, boolean acceptAll) {
		HostAuth h = new HostAuth();
		h.mProtocol = protocol;
		h.mAddress = address;
		h.mPort = port;
		h.mLogin = login;
		h.mPassword = password;
		h.mUseSSL = ssl;
		h.mUseTLS = tls;
		h.mAcceptAllCertificates = acceptAll;
		return h;
	}

	protected static boolean same(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}
}
