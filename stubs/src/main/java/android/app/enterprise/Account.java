// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** An e-mail or Exchange account as the device's e-mail store holds it. */
public class Account {
	public int mId;
	public String mDisplayName;
	public String mEmailAddress;
	public String mSyncKey;
	public int mSyncLookback;
	public int mSyncInterval;
	public long mHostAuthKeyRecv;
	public long mHostAuthKeySend;
	public int mFlags;
	public boolean mIsDefault;
	public String mCompatibilityUuid;
	public String mSenderName;
	public String mRingtoneUri;
	public String mProtocolVersion;
	public int mNewMessageCount;
	public String mSecuritySyncKey;
	public String mSignature;
	public int mSecurityFlags;
	public boolean mSyncNotes;
	public boolean mSyncTasks;
	public boolean mSyncContacts;
	public boolean mSyncCalendar;
	public int mPeakDays;
	public int mPeakStartMinute;
	public int mPeakEndMinute;
	public int mPeakSyncSchedule;
	public int mOffPeakSyncSchedule;
	public int mRoamingSyncSchedule;
	public boolean mEmailNotificationVibrateAlways;
	public boolean mEmailNotificationVibrateWhenSilent;
	public HostAuth mHostAuthRecv;
	public HostAuth mHostAuthSend;
}
