// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Exchange ActiveSync accounts. An account is found by domain, user and server; its client
 * certificate is kept beside it. The device's ActiveSync id is made once and kept.
 */
public class ExchangeAccountPolicy extends AccountPolicyBase {
	private final Map<Long, byte[]> mClientCerts = new HashMap<Long, byte[]>();

	ExchangeAccountPolicy(Context context) {
		super(context);
	}

	public synchronized String getDeviceId() {
		String id = str("DeviceId");
		if (id == null) {
			id = "SEC" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
			put("DeviceId", id);
		}
		return id;
	}

	public synchronized long getAccountId(String easDomain, String easUser, String activeSyncHost) {
		for (Account a : all())
			if (same(a.mHostAuthRecv.mDomain, easDomain) && same(a.mHostAuthRecv.mLogin, easUser) && same(a.mHostAuthRecv.mAddress, activeSyncHost))
				return a.mId;
		return -1;
	}

	/**
	 * serverPathPrefix is ignored in this stub, while Samsung's policy keeps it as the account's
	 * folder prefix.
	 */
	public synchronized long addNewAccount(String displayName, String emailAddress, String easUser, String easDomain,
			int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature,
			boolean vibrateAlways, boolean vibrateWhenSilent, String serverAddress, boolean useSSL, boolean useTLS,
			boolean acceptAllCertificates, String serverPassword, String serverPathPrefix) {
		if (getAccountId(easDomain, easUser, serverAddress) != -1)
			return -1;
		Account a = new Account();
		a.mDisplayName = displayName;
		a.mEmailAddress = emailAddress;
		a.mSyncLookback = syncLookback;
		a.mSyncInterval = syncInterval;
		a.mSenderName = senderName;
		a.mProtocolVersion = protocolVersion;
		a.mSignature = signature;
		a.mEmailNotificationVibrateAlways = vibrateAlways;
		a.mEmailNotificationVibrateWhenSilent = vibrateWhenSilent;
		a.mHostAuthRecv = host("eas", serverAddress, useSSL ? 443 : 80, easUser, serverPassword, useSSL, useTLS, acceptAllCertificates);
		a.mHostAuthRecv.mDomain = easDomain;
		a.mHostAuthSend = a.mHostAuthRecv;
		a.mSyncCalendar = a.mSyncContacts = true;
		long id = add(a);
		if (isDefault)
			setAsDefaultAccount(id);
		return id;
	}

	public synchronized long addNewAccount(String displayName, String emailAddress, String easUser, String easDomain,
			int syncLookback, int syncInterval, boolean isDefault, String senderName, String protocolVersion, String signature,
			boolean vibrateAlways, boolean vibrateWhenSilent, String serverAddress, boolean useSSL, boolean useTLS,
			boolean acceptAllCertificates, String serverPassword, String serverPathPrefix, int peakStartTime, int peakEndTime,
			int peakDays, int offPeakSyncSchedule, int roamingSyncSchedule, int reserved, int retrievalSize,
			int periodCalendar, boolean isNotify, int syncContacts, int syncCalendar, byte[] certificateData,
			String certificatePassword) {
		long id = addNewAccount(displayName, emailAddress, easUser, easDomain, syncLookback, syncInterval, isDefault,
				senderName, protocolVersion, signature, vibrateAlways, vibrateWhenSilent, serverAddress, useSSL, useTLS,
				acceptAllCertificates, serverPassword, serverPathPrefix);
		if (id != -1) {
			setSyncPeakTimings(peakDays, peakStartTime, peakEndTime, id);
			setSyncSchedules(syncInterval, offPeakSyncSchedule, roamingSyncSchedule, id);
			Account a = account(id);
			a.mSyncContacts = syncContacts != 0;
			a.mSyncCalendar = syncCalendar != 0;
			if (certificateData != null)
				setClientAuthCert(certificateData, certificatePassword, id);
		}
		return id;
	}

	/** Moves the account to another user, domain, address or server; its id stays. */
	public synchronized long setAccountBaseParameters(String easUser, String easDomain, String email, String activeSyncHost, long id) {
		Account a = account(id);
		if (a == null)
			return -1;
		a.mHostAuthRecv.mLogin = easUser;
		a.mHostAuthRecv.mDomain = easDomain;
		a.mHostAuthRecv.mAddress = activeSyncHost;
		a.mEmailAddress = email;
		return id;
	}

	public synchronized void setEmailAddress(String emailAddress, long id) { Account a = account(id); if (a != null) a.mEmailAddress = emailAddress; }
	public synchronized void setSSL(boolean enable, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mUseSSL = enable; }
	public synchronized void setPassword(String password, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mPassword = password; }
	public synchronized void setPastDaysToSync(int days, long id) { Account a = account(id); if (a != null) a.mSyncLookback = days; }
	public synchronized void setSenderName(String name, long id) { Account a = account(id); if (a != null) a.mSenderName = name; }
	public synchronized void setDomain(String domain, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mDomain = domain; }
	public synchronized void setHost(String host, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mAddress = host; }
	public synchronized void setUser(String user, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mLogin = user; }
	public synchronized boolean setAccountName(String name, long id) { Account a = account(id); if (a != null) a.mDisplayName = name; return a != null; }
	public synchronized boolean setSyncInterval(int minutes, long id) { Account a = account(id); if (a != null) a.mSyncInterval = minutes; return a != null; }
	public synchronized boolean setProtocolVersion(String version, long id) { Account a = account(id); if (a != null) a.mProtocolVersion = version; return a != null; }
	public synchronized boolean setSignature(String signature, long id) { Account a = account(id); if (a != null) a.mSignature = signature; return a != null; }
	public synchronized boolean setAlwaysVibrateOnEmailNotification(boolean enable, long id) { Account a = account(id); if (a != null) a.mEmailNotificationVibrateAlways = enable; return a != null; }
	public synchronized boolean setSilentVibrateOnEmailNotification(boolean enable, long id) { Account a = account(id); if (a != null) a.mEmailNotificationVibrateWhenSilent = enable; return a != null; }
	public synchronized boolean setTLS(boolean enable, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mUseTLS = enable; return a != null; }
	public synchronized boolean setAcceptAllCertificates(boolean enable, long id) { Account a = account(id); if (a != null) a.mHostAuthRecv.mAcceptAllCertificates = enable; return a != null; }

	/**
	 * The password is ignored in this stub and the bytes are kept as given, while Samsung's policy
	 * uses the password to open the certificate data.
	 */
	public synchronized void setClientAuthCert(byte[] certData, String password, long id) {
		if (account(id) != null)
			mClientCerts.put(id, certData);
	}

	public synchronized boolean setAsDefaultAccount(long id) {
		if (account(id) == null)
			return false;
		for (Account a : all())
			a.mIsDefault = a.mId == id;
		return true;
	}

	/** Peak days are bits from Sunday (1) to Saturday (64); times are minutes after midnight. */
	public synchronized boolean setSyncPeakTimings(int peakDays, int peakStartMinute, int peakEndMinute, long id) {
		Account a = account(id);
		if (a == null)
			return false;
		a.mPeakDays = peakDays;
		a.mPeakStartMinute = peakStartMinute;
		a.mPeakEndMinute = peakEndMinute;
		return true;
	}

	public synchronized boolean setSyncSchedules(int peakSyncSchedule, int offPeakSyncSchedule, int roamingSyncSchedule, long id) {
		Account a = account(id);
		if (a == null)
			return false;
		a.mPeakSyncSchedule = peakSyncSchedule;
		a.mOffPeakSyncSchedule = offPeakSyncSchedule;
		a.mRoamingSyncSchedule = roamingSyncSchedule;
		return true;
	}

	public synchronized boolean setDataSyncs(boolean syncCalendar, boolean syncContacts, boolean syncTasks, boolean syncNotes, long id) {
		Account a = account(id);
		if (a == null)
			return false;
		a.mSyncCalendar = syncCalendar;
		a.mSyncContacts = syncContacts;
		a.mSyncTasks = syncTasks;
		a.mSyncNotes = syncNotes;
		return true;
	}

	@Override
	public synchronized boolean deleteAccount(long id) {
		mClientCerts.remove(id);
		return super.deleteAccount(id);
	}

	public Account[] getAllEASAccounts() { return all(); }
}
