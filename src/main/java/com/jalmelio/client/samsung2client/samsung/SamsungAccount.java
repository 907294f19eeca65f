/*
 * Copies the fields of an android.app.enterprise.Account object into the public fields of a plain
 * mirror class by reflection. The constructor hands the object and that class name to
 * SamsungInfoBase. initField is the override that receives one reflected Field at a time, matches
 * its name, and reads its value from mInstance into the field of the same name here. Nested host
 * authentication objects are wrapped in SamsungHostAuth, and any source field without a branch
 * raises UnknownFieldException.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

public class SamsungAccount extends SamsungInfoBase{
  /**
   * Each public field mirrors a source field of the same name; one that the source never supplies
   * keeps its Java default of 0, false or null.
   */
  public int mId;
  public String mDisplayName;
  public String mEmailAddress;
  public String mSyncKey;
  public String mSecuritySyncKey;
  public String mSignature;
  public String mCompatibilityUuid;
  public String mSenderName;
  public String mRingtoneUri;
  public String mProtocolVersion;
  public int mNewMessageCount;
  public int mSecurityFlags;
  public int mSyncInterval;
  public int mSyncLookback;
  public long mHostAuthKeyRecv;
  public long mHostAuthKeySend;
  public int mFlags;
  public boolean mIsDefault;
  public boolean mSyncNotes;
  public boolean mSyncTasks;
  public boolean mSyncContacts;
  public boolean mSyncCalendar;
  public SamsungHostAuth mHostAuthRecv;
  public SamsungHostAuth mHostAuthSend;
  public boolean mEmailNotificationVibrateAlways;
  public boolean mEmailNotificationVibrateWhenSilent;
  public int mPeakStartMinute;
  public int mPeakEndMinute;
  public int mRoamingSyncSchedule;
  public int mOffPeakSyncSchedule;
  public int mPeakDays;
  public int mPeakSyncSchedule;

  
  /**
   * instance is the Account object to read from; initField reads values through mInstance,
   * inherited from SamsungInfoBase.
   */
  public SamsungAccount(Object instance) {
    super(instance,"android.app.enterprise.Account");
  }

  /**
   * Names are compared with equalsIgnoreCase, so a source field may differ from these names in
   * letter case only. The typed getters such as getBoolean and getInt throw
   * IllegalArgumentException when the source field's type cannot be converted to the requested
   * type, so a changed field type shows up as an exception rather than as a wrong value.
   */
  @Override
  protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException{
    String strFieldName = field.getName();
    if (strFieldName.equalsIgnoreCase("mSyncNotes")) {
      mSyncNotes = field.getBoolean(mInstance);
    } else  if (strFieldName.equalsIgnoreCase("mSyncTasks")) {
      mSyncTasks = field.getBoolean(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mSyncContacts")) {
      mSyncContacts = field.getBoolean(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mSyncCalendar")) {
      mSyncCalendar = field.getBoolean(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mRoamingSyncSchedule")) {
      mRoamingSyncSchedule = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mOffPeakSyncSchedule")) {
      mOffPeakSyncSchedule = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mPeakDays")) {
      mPeakDays = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mPeakStartMinute")) {
      mPeakStartMinute = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mPeakEndMinute")) {
      mPeakEndMinute = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mPeakSyncSchedule")) {
      mPeakSyncSchedule = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mEmailNotificationVibrateAlways")) {
      mEmailNotificationVibrateAlways = field.getBoolean(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mEmailNotificationVibrateWhenSilent")) {
      mEmailNotificationVibrateWhenSilent = field.getBoolean(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mHostAuthRecv")) {
      // The nested object is passed to SamsungHostAuth rather than stored directly, so this field
      // holds a mirror, not the source object itself.
      mHostAuthRecv = new SamsungHostAuth(field.get(mInstance));
    } else if (strFieldName.equalsIgnoreCase("mHostAuthSend")) {
      mHostAuthSend = new SamsungHostAuth(field.get(mInstance));
    } else if (strFieldName.equalsIgnoreCase("mSecuritySyncKey")) {
      // String fields go through getString from the base class instead of a direct field.get call.
      mSecuritySyncKey = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mSignature")) {
      mSignature = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mNewMessageCount")) {
      mNewMessageCount = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mSecurityFlags")) {
      mSecurityFlags = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mCompatibilityUuid")) {
      mCompatibilityUuid = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mSenderName")) {
      mSenderName = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mRingtoneUri")) {
      mRingtoneUri = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mProtocolVersion")) {
      mProtocolVersion = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mIsDefault")) {
      mIsDefault = field.getBoolean(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mFlags")) {
      mFlags = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mHostAuthKeyRecv")) {
      mHostAuthKeyRecv = field.getLong(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mHostAuthKeySend")) {
      mHostAuthKeySend = field.getLong(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mSyncLookback")) {
      mSyncLookback = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mSyncInterval")) {
      mSyncInterval = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("mDisplayName")) {
      mDisplayName = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mEmailAddress")) {
      mEmailAddress = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mSyncKey")) {
      mSyncKey = getString(field);
    } else if (strFieldName.equalsIgnoreCase("mId")) {
      mId = field.getInt(mInstance);
    } else if (strFieldName.equalsIgnoreCase("CREATOR")) {
      //We don't care about this field
    } else {
      // Any field name not matched above, including one added to the source class, reaches this
      // throw; adding a branch here, together with a public field of the same name, is how a new
      // source field is accepted. CREATOR is the one name that is matched but left unread.
      throw new UnknownFieldException("Unknown field encountered in SamsungAccount.  Name: "+field.getName());
    }
  }
}
