/*
 * Holds one account configuration (server, credentials, sync switches and size limits) in public
 * fields that the constructor fills from its eighteen arguments. Callers can pass a fresh set of
 * values to CheckForChanges to learn whether any of them differs from the stored ones. They can
 * also render the whole record as one comma-joined line, either in full or with the password
 * replaced by a fixed mask. Apart from the constructor, no method writes the fields, but they are
 * public and can be reassigned directly.
 */
package com.jalmelio.client.samsung2client.LG;

public class LGEASConfig
{
    // PUBLIC VARIABLES
    public String mUUID = null;
    public String mUserEmail = null;
    public String mServerAddress = null;
    public String mDomain = null;
    public boolean mSSLRequired = false;
    public String mUserName = null;
    public String mPassword = null;
    public boolean mContactsSyncronization = false;
    public boolean mCalendarSyncronization = false;
    public boolean mEmailSyncronization = false;
    public boolean mTasksSyncronization = false;
    /**
     * The -1 and 0 initializers are always replaced by the constructor with whatever the caller
     * passes.
     */
    public int mMaxEmailAgeFilter = -1;
    public int mRetrieveInterval = -1;
    public boolean mAttachmentsEnabled = false;
    public boolean mAllowHTMLEmail = false;
    public int mMaxAttachmentSize = -1;
    public int mMaxEmailBodyTruncationSize = -1;
    public int mHash = 0;
    
    private final String DATA_DELIM = ","; // delimiter for the string representation of this configuration

    public LGEASConfig(String UUID, String UserEmail, String ServerAddress, String Domain, boolean SSLRequired, 
        String UserName, String Password, boolean ContactsSyncronization, boolean CalendarSyncronization, 
        boolean EmailSyncronization, boolean TasksSyncronization, int MaxEmailAgeFilter, int RetrieveInterval, 
        boolean AttachmentsEnabled, boolean AllowHTMLEmail, int MaxAttachmentSize, int MaxEmailBodyTruncationSize, 
        int mHash)
    {
        // Each argument is stored as given, without checks, so null strings are kept as null.
        mUUID = UUID;
        mUserEmail = UserEmail;
        mServerAddress = ServerAddress;
        mDomain = Domain;
        mSSLRequired = SSLRequired;
        mUserName = UserName;
        mPassword = Password;
        mContactsSyncronization = ContactsSyncronization;
        mCalendarSyncronization = CalendarSyncronization;
        mEmailSyncronization = EmailSyncronization; 
        mTasksSyncronization = TasksSyncronization; 
        mMaxEmailAgeFilter = MaxEmailAgeFilter;
        mRetrieveInterval = RetrieveInterval;
        mAttachmentsEnabled = AttachmentsEnabled;
        mAllowHTMLEmail = AllowHTMLEmail;
        mMaxAttachmentSize = MaxAttachmentSize;
        mMaxEmailBodyTruncationSize = MaxEmailBodyTruncationSize;
        // The parameter mHash shadows the field, so this. is needed; without it the parameter
        // would be assigned to itself and the field would stay 0.
        this.mHash = mHash;
    }
    
    public String getUUID()
    {
        return mUUID;
    }
    
    public int getHash()
    {
        return mHash;
    }
    
    public String getUserEmail()
    {
        return mUserEmail;
    }
    
    // returns true if any of the given values differs from this configuration
    public boolean CheckForChanges(String UserEmail, String ServerAddress, String Domain, boolean SSLRequired, 
        String UserName, String Password, boolean ContactsSyncronization, boolean CalendarSyncronization, 
        boolean EmailSyncronization, boolean TasksSyncronization, int MaxEmailAgeFilter, int RetrieveInterval, 
        boolean AttachmentsEnabled, boolean AllowHTMLEmail, int MaxAttachmentSize, int MaxEmailBodyTruncationSize, 
        int mHash)
    {
        // mUUID is not compared, so values that differ only in UUID report no change. The else-if
        // chain stops at the first difference, and later fields are not examined. Each string is
        // compared by calling equals on the stored value, so a stored null there throws
        // NullPointerException once that check is reached, while a null argument against a
        // non-null stored value counts as a change.
        boolean hasChanged = false;
        
        // Example: a stored email "a" against the argument "b" sets hasChanged here and skips the
        // remaining sixteen checks.
        if (!mUserEmail.equals(UserEmail))
            hasChanged = true;
        else if (!mServerAddress.equals(ServerAddress))
            hasChanged = true;
        else if (!mDomain.equals(Domain))
            hasChanged = true;
        else if (mSSLRequired != SSLRequired)
            hasChanged = true;
        else if (!mUserName.equals(UserName))
            hasChanged = true;
        else if (!mPassword.equals(Password))
            hasChanged = true;
        else if (mContactsSyncronization != ContactsSyncronization)
            hasChanged = true;
        else if (mCalendarSyncronization != CalendarSyncronization)
            hasChanged = true;
        else if (mEmailSyncronization != EmailSyncronization)
            hasChanged = true;
        else if (mTasksSyncronization != TasksSyncronization)
            hasChanged = true;
        else if (mMaxEmailAgeFilter != MaxEmailAgeFilter)
            hasChanged = true;
        else if (mRetrieveInterval != RetrieveInterval)
            hasChanged = true;
        else if (mAttachmentsEnabled != AttachmentsEnabled)
            hasChanged = true;
        else if (mAllowHTMLEmail != AllowHTMLEmail)
            hasChanged = true;
        else if (mMaxAttachmentSize != MaxAttachmentSize)
            hasChanged = true;
        else if (mMaxEmailBodyTruncationSize != MaxEmailBodyTruncationSize)
            hasChanged = true;
        else if (this.mHash != mHash)
            hasChanged = true;
        
        // This is false only when all seventeen compared values match.
        return hasChanged;
    }
    
    // returns a string representation of this object
    public String GetDataString()
    {
        // Values are joined in constructor order with DATA_DELIM and no escaping. Booleans appear
        // as true or false, ints in decimal (for example -1), and null strings as "null". The
        // result has eighteen fields and seventeen commas, as long as no value itself contains a
        // comma.
        String reconstructedModel = mUUID + DATA_DELIM
            + mUserEmail + DATA_DELIM
            + mServerAddress + DATA_DELIM
            + mDomain + DATA_DELIM
            + mSSLRequired + DATA_DELIM
            + mUserName + DATA_DELIM
            + mPassword + DATA_DELIM
            + mContactsSyncronization + DATA_DELIM
            + mCalendarSyncronization + DATA_DELIM
            + mEmailSyncronization + DATA_DELIM
            + mTasksSyncronization + DATA_DELIM
            + mMaxEmailAgeFilter + DATA_DELIM
            + mRetrieveInterval + DATA_DELIM
            + mAttachmentsEnabled + DATA_DELIM
            + mAllowHTMLEmail + DATA_DELIM
            + mMaxAttachmentSize + DATA_DELIM
            + mMaxEmailBodyTruncationSize + DATA_DELIM
            + mHash;

        // return the reconstructed model string
        return reconstructedModel;
    }
    
    // returns a string representation of this configuration minus the password
    public String GetDataStringMinusPassword()
    {
        // The field order is the same as in GetDataString, but the seventh field holds a fixed
        // mask instead of mPassword. The field count and positions therefore match the full
        // string, and the mask has the same length whatever the password is.
        String reconstructedModel = mUUID + DATA_DELIM
            + mUserEmail + DATA_DELIM
            + mServerAddress + DATA_DELIM
            + mDomain + DATA_DELIM
            + mSSLRequired + DATA_DELIM
            + mUserName + DATA_DELIM
            + "*******" + DATA_DELIM
            + mContactsSyncronization + DATA_DELIM
            + mCalendarSyncronization + DATA_DELIM
            + mEmailSyncronization + DATA_DELIM
            + mTasksSyncronization + DATA_DELIM
            + mMaxEmailAgeFilter + DATA_DELIM
            + mRetrieveInterval + DATA_DELIM
            + mAttachmentsEnabled + DATA_DELIM
            + mAllowHTMLEmail + DATA_DELIM
            + mMaxAttachmentSize + DATA_DELIM
            + mMaxEmailBodyTruncationSize + DATA_DELIM
            + mHash;
 
        // return the reconstructed model string
        return reconstructedModel;
    }
}
