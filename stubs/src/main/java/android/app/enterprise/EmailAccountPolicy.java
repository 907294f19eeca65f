// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

/**
 * POP3 and IMAP accounts. An account is found by its address, incoming server and protocol.
 * Address, server and login changes return the account's id, -1 for an unknown account.
 */
public class EmailAccountPolicy extends AccountPolicyBase {
	EmailAccountPolicy(Context context) {
		super(context);
	}

	public synchronized long getAccountId(String emailAddress, String inComingServerAddress, String inComingProtocol) {
		for (Account a : all())
			if (same(a.mEmailAddress, emailAddress) && same(a.mHostAuthRecv.mAddress, inComingServerAddress) && same(a.mHostAuthRecv.mProtocol, inComingProtocol))
				return a.mId;
		return -1;
	}

	public synchronized long addNewAccount(String emailAddress, String inComingProtocol, String inComingServerAddress,
			int inComingServerPort, String inComingServerLogin, String inComingServerPassword, String outGoingProtocol,
			String outGoingServerAddress, int outGoingServerPort, String outGoingServerLogin, String outGoingServerPassword,
			boolean outGoingServerUseSSL, boolean outGoingServerUseTLS, boolean outGoingServerAcceptAllCertificates,
			boolean inComingServerUseSSL, boolean inComingServerUseTLS, boolean inComingServerAcceptAllCertificates,
			String signature, boolean isNotify) {
		if (getAccountId(emailAddress, inComingServerAddress, inComingProtocol) != -1)
			return -1;
		Account a = new Account();
		a.mEmailAddress = emailAddress;
		a.mDisplayName = emailAddress;
		a.mSignature = signature;
		a.mHostAuthRecv = host(inComingProtocol, inComingServerAddress, inComingServerPort, inComingServerLogin,
				inComingServerPassword, inComingServerUseSSL, inComingServerUseTLS, inComingServerAcceptAllCertificates);
		a.mHostAuthSend = host(outGoingProtocol, outGoingServerAddress, outGoingServerPort, outGoingServerLogin,
				outGoingServerPassword, outGoingServerUseSSL, outGoingServerUseTLS, outGoingServerAcceptAllCertificates);
		return add(a);
	}

	public synchronized Account[] getAllEmailAccounts() { return all(); }
	public synchronized Account getAccountDetails(long id) { return account(id); }

	public synchronized long setEmailAddress(String emailAddress, long id) { Account a = account(id); if (a == null) return -1; a.mEmailAddress = emailAddress; return id; }
	public synchronized long setInComingServerAddress(String address, long id) { Account a = account(id); if (a == null) return -1; a.mHostAuthRecv.mAddress = address; return id; }
	public synchronized long setOutGoingServerAddress(String address, long id) { Account a = account(id); if (a == null) return -1; a.mHostAuthSend.mAddress = address; return id; }
	public synchronized long setInComingServerLogin(String login, long id) { Account a = account(id); if (a == null) return -1; a.mHostAuthRecv.mLogin = login; return id; }
	public synchronized long setOutGoingServerLogin(String login, long id) { Account a = account(id); if (a == null) return -1; a.mHostAuthSend.mLogin = login; return id; }

	public synchronized boolean setAccountName(String name, long id) { Account a = account(id); if (a != null) a.mDisplayName = name; return a != null; }
	public synchronized boolean setSenderName(String name, long id) { Account a = account(id); if (a != null) a.mSenderName = name; return a != null; }
	public synchronized boolean setSignature(String signature, long id) { Account a = account(id); if (a != null) a.mSignature = signature; return a != null; }
	public synchronized boolean setSyncInterval(int minutes, long id) { Account a = account(id); if (a != null) a.mSyncInterval = minutes; return a != null; }
	public synchronized boolean setAlwaysVibrateOnEmailNotification(boolean vibrate, long id) { Account a = account(id); if (a != null) a.mEmailNotificationVibrateAlways = vibrate; return a != null; }
	public synchronized boolean setSilentVibrateOnEmailNotification(boolean vibrate, long id) { Account a = account(id); if (a != null) a.mEmailNotificationVibrateWhenSilent = vibrate; return a != null; }
	public synchronized boolean setInComingProtocol(String protocol, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mProtocol = protocol; return a != null; }
	public synchronized boolean setOutGoingProtocol(String protocol, long id) { Account a = account(id); if (a != null) a.mHostAuthSend.mProtocol = protocol; return a != null; }
	public synchronized boolean setInComingServerPort(int port, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mPort = port; return a != null; }
	public synchronized boolean setOutGoingServerPort(int port, long id) { Account a = account(id); if (a != null) a.mHostAuthSend.mPort = port; return a != null; }
	public synchronized boolean setInComingServerPassword(String password, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mPassword = password; return a != null; }
	public synchronized boolean setOutGoingServerPassword(String password, long id) { Account a = account(id); if (a != null) a.mHostAuthSend.mPassword = password; return a != null; }
	public synchronized boolean setInComingServerSSL(boolean ssl, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mUseSSL = ssl; return a != null; }
	public synchronized boolean setOutGoingServerSSL(boolean ssl, long id) { Account a = account(id); if (a != null) a.mHostAuthSend.mUseSSL = ssl; return a != null; }
	public synchronized boolean setInComingServerAcceptAllCertificates(boolean accept, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mAcceptAllCertificates = accept; return a != null; }
	public synchronized boolean setOutGoingServerAcceptAllCertificates(boolean accept, long id) { Account a = account(id); if (a != null) a.mHostAuthSend.mAcceptAllCertificates = accept; return a != null; }

	/** The folder prefix of an IMAP server, kept beside the account. */
	public synchronized boolean setInComingServerPathPrefix(String prefix, long id) { return account(id) != null && put("InComingPathPrefix." + id, prefix); }
	public synchronized boolean setOutGoingServerPathPrefix(String prefix, long id) { return account(id) != null && put("OutGoingPathPrefix." + id, prefix); }

	public synchronized boolean setAsDefaultAccount(long id) {
		if (account(id) == null)
			return false;
		for (Account a : all())
			a.mIsDefault = a.mId == id;
		return true;
	}
}
