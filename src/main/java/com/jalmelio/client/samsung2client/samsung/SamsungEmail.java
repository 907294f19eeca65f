/*
 * Holds one email account's settings, including incoming and outgoing server details, security
 * flags and display options. The constructor fixes every value. Afterwards, only the account ID
 * can be changed, through setAccountID. CheckForChanges takes a fresh set of candidate values and
 * reports whether any of them differs from what is stored. GetDataString flattens all stored
 * values, in constructor parameter order, into a single comma-separated line.
 */
package com.jalmelio.client.samsung2client.samsung;

public class SamsungEmail {
    
    /**
     * Separator placed between consecutive values by GetDataString. It is an instance field, so
     * every object carries its own copy of the same comma.
     */
    private final String DATA_DELIM = ",";  
    
    /**
     * Assigns each of the 29 parameters to the field of matching meaning. Java runs the field
     * initializers declared below before this body, so the values passed here always replace those
     * defaults. Callers must keep the positional order exactly, because many neighbouring
     * parameters share a type. For example, swapping the two int password hashes or the six
     * booleans still compiles but stores the values in the wrong fields.
     */
    public SamsungEmail(String _UUID,
                        long _AccountID,            
                        String _EmailAddress,
                        String _InComingProtocol,
                        String _InComingServerAddress,
                        int _InComingServerPort,
                        String _InComingServerLogin,
                        int _InComingServerPasswordHash,
                        String _OutGoingProtocol,
                        String _OutGoingServerAddress,
                        int _OutGoingServerPort,
                        String _OutGoingServerLogin,
                        int _OutGoingServerPasswordHash,
                        boolean _OutGoingServerUseSSL,
                        boolean _OutGoingServerUseTLS,
                        boolean _OutGoingServerAcceptAllCertificates,
                        boolean _InComingServerUseSSL,
                        boolean _InComingServerUseTLS,
                        boolean _InComingServerAcceptAllCertificates,
                        String _Signature,
                        boolean _IsNotify,
                        String _AccountName,
                        int _SyncInterval,
                        String _IncomingPathPrefix,
                        String _OutgoingPathPrefix,
                        boolean _SetAsDefaultAccount,
                        String _SenderName,
                        String _VibrateOnEmail,
                        int _Hash){
        
        mUUID = _UUID;
        mAccountID = _AccountID;  
        mEmailAddress = _EmailAddress;
        mIncomingProtocol = _InComingProtocol;
        mInComingServerAddress = _InComingServerAddress;
        mInComingServerPort = _InComingServerPort;
        mInComingServerLogin = _InComingServerLogin;
        mInComingServerPasswordHash = _InComingServerPasswordHash;
        mOutGoingProtocol = _OutGoingProtocol;
        mOutGoingServerAddress = _OutGoingServerAddress;
        mOutGoingServerPort = _OutGoingServerPort;
        mOutGoingServerLogin = _OutGoingServerLogin;
        mOutGoingServerPasswordHash = _OutGoingServerPasswordHash;
        mOutGoingServerUseSSL = _OutGoingServerUseSSL;
        mOutGoingServerUseTLS = _OutGoingServerUseTLS;
        mOutGoingServerAcceptAllCertificates = _OutGoingServerAcceptAllCertificates;
        mInComingServerUseSSL = _InComingServerUseSSL;
        mInComingServerUseTLS = _InComingServerUseTLS;
        mInComingServerAcceptAllCertificates = _InComingServerAcceptAllCertificates;
        mSignature = _Signature;
        mIsNotify = _IsNotify;
        mAccountName = _AccountName;
        mSyncInterval = _SyncInterval;
        mIncomingPathPrefix = _IncomingPathPrefix;
        mOutgoingPathPrefix = _OutgoingPathPrefix;
        mSetAsDefaultAccount = _SetAsDefaultAccount;
        mSenderName = _SenderName;
        mVibrateOnEmail = _VibrateOnEmail;
        mHash = _Hash;
    }

    /**
     * The only constructor assigns all 29 fields, so these defaults (-1, 0, false, null) never
     * survive into a constructed instance. A null reaches a field only when a caller passes one
     * in.
     */
    private String mUUID = null;
    /**
     * The only field with a setter. CheckForChanges does not compare it or mUUID, so two accounts
     * that differ only in ID or UUID still count as unchanged.
     */
    private long mAccountID = -1;            
    private String mEmailAddress = null; 
    private String mInComingServerAddress = null;    
    private String mInComingServerLogin = null;
    private String mOutGoingServerAddress = null;   
    private String mOutGoingServerLogin = null;
    private String mIncomingProtocol = null;
    private int mInComingServerPort = -1;
    /**
     * Kept as an int and only ever compared with != or written out in decimal by GetDataString.
     * The same holds for the outgoing hash and for mHash.
     */
    private int mInComingServerPasswordHash = 0;
    private String mOutGoingProtocol = null;
    private int mOutGoingServerPort = -1;
    private int mOutGoingServerPasswordHash = 0;
    private boolean mOutGoingServerUseSSL = false;
    private boolean mOutGoingServerUseTLS = false;
    private boolean mOutGoingServerAcceptAllCertificates = false;
    private boolean mInComingServerUseSSL = false;
    private boolean mInComingServerUseTLS = false;
    private boolean mInComingServerAcceptAllCertificates = false;
    private String mSignature = null;
    private boolean mIsNotify = false;
    private String mAccountName = null;
    private int mSyncInterval = -1;
    private String mIncomingPathPrefix = null;
    private String mOutgoingPathPrefix = null;
    private boolean mSetAsDefaultAccount = false;
    private String mSenderName = null;
    private String mVibrateOnEmail = null;
    private int mHash = 0;
    
    /**
     * Thirteen fields have no getter: the outgoing protocol, both ports, both password hashes, the
     * six SSL, TLS and accept-all flags, the signature and the notify flag. They leave the object
     * only through GetDataString.
     */
    public String getUUID(){
        return mUUID;
    }
    
    public long getAccountID(){
        return mAccountID;
    }
    
    public String getEmailAddress(){
        return mEmailAddress;
    }
    
    public String getIncomingServerAddress(){
        return mInComingServerAddress;
    }
    
    public String getInComingServerLogin(){
        return mInComingServerLogin;
    }
    
    public String getOutGoingServerAddress(){
        return mOutGoingServerAddress;
    }
    
    public String getOutGoingServerLogin(){
        return mOutGoingServerLogin;
    }
    
    public String getIncomingProtocol(){
        return mIncomingProtocol;
    }
    
    public int getHash(){
        return mHash;
    }
    
    public String getAccountName(){
        return mAccountName;
    }
    
    public int getSyncInterval(){
        return mSyncInterval;
    }
    
    public String getIncomingPathPrefix(){
        return mIncomingPathPrefix;
    }
    
    public String getOutgoingPathPrefix(){
        return mOutgoingPathPrefix;
    }
    
    public boolean isSetAsDefaultAccount(){
        return mSetAsDefaultAccount;
    }
    
    public String getSenderName(){
        return mSenderName;
    }
    
    public String getVibrateOnEmail(){
        return mVibrateOnEmail;
    }
    
    /**
     * The only method that writes a field after construction. It leaves every other value, and
     * therefore the result of CheckForChanges, untouched.
     */
    public void setAccountID(long _AccountID){
        mAccountID = _AccountID;
    }
    
    /**
     * Takes the same values as the constructor in the same order, minus the leading UUID and
     * account ID, and compares them with the stored fields. It returns true as soon as any one of
     * the 27 pairs differs.
     */
    public boolean CheckForChanges(String _EmailAddress,
            String _IncomingProtocol,        
            String _InComingServerAddress,
            int _InComingServerPort,
            String _InComingServerLogin,
            int _InComingServerPasswordHash,
            String _OutGoingProtocol,
            String _OutGoingServerAddress,
            int _OutGoingServerPort,
            String _OutGoingServerLogin,
            int _OutGoingServerPasswordHash,
            boolean _OutGoingServerUseSSL,
            boolean _OutGoingServerUseTLS,
            boolean _OutGoingServerAcceptAllCertificates,
            boolean _InComingServerUseSSL,
            boolean _InComingServerUseTLS,
            boolean _InComingServerAcceptAllCertificates,
            String _Signature,
            boolean _IsNotify,
            String _AccountName,
            int _SyncInterval,
            String _IncomingPathPrefix,
            String _OutgoingPathPrefix,
            boolean _SetAsDefaultAccount,
            String _SenderName,
            String _VibrateOnEmail,
            int _Hash){
        
        boolean hasChanged = false;
        // Strings are compared by calling equals on the stored value, so every stored String field
        // must be non-null before this runs. A null argument simply counts as a difference.
        // Numbers and booleans use !=. The || chain stops at the first mismatch. For example, if
        // all values match except a sync interval of 30 against a stored 15, every string and flag
        // before it is checked, then mSyncInterval != _SyncInterval yields true and the remaining
        // comparisons are skipped.
        if((mEmailAddress.equals(_EmailAddress) == false) ||
            (mIncomingProtocol.equals(_IncomingProtocol) == false) ||
            (mInComingServerAddress.equals(_InComingServerAddress) == false) ||
            (mInComingServerPort != _InComingServerPort) ||
            (mInComingServerLogin.equals(_InComingServerLogin) == false) ||
            (mInComingServerPasswordHash != _InComingServerPasswordHash) ||
            (mOutGoingProtocol.equals(_OutGoingProtocol) == false) ||
            (mOutGoingServerAddress.equals(_OutGoingServerAddress) == false) ||
            (mOutGoingServerPort != _OutGoingServerPort) ||
            (mOutGoingServerLogin.equals(_OutGoingServerLogin) == false) ||
            (mOutGoingServerPasswordHash != _OutGoingServerPasswordHash) ||
            (mOutGoingServerUseSSL != _OutGoingServerUseSSL) ||
            (mOutGoingServerUseTLS != _OutGoingServerUseTLS) ||
            (mOutGoingServerAcceptAllCertificates != _OutGoingServerAcceptAllCertificates) ||
            (mInComingServerUseSSL != _InComingServerUseSSL) ||
            (mInComingServerUseTLS != _InComingServerUseTLS) ||
            (mInComingServerAcceptAllCertificates != _InComingServerAcceptAllCertificates) ||
            (mSignature.equals(_Signature) == false) ||
            (mIsNotify != _IsNotify) ||
            (mAccountName.equals(_AccountName) == false) ||
            (mSyncInterval != _SyncInterval) ||
            (mIncomingPathPrefix.equals(_IncomingPathPrefix) == false) ||
            (mOutgoingPathPrefix.equals(_OutgoingPathPrefix) == false) ||
            (mSetAsDefaultAccount != _SetAsDefaultAccount) ||
            (mSenderName.equals(_SenderName) == false) ||
            (mVibrateOnEmail.equals(_VibrateOnEmail) == false) ||
            (mHash != _Hash)            
            )
            hasChanged = true;
        
        // False only when all 27 comparisons found equal values. No field is modified either way,
        // so callers must construct or update the object themselves to apply the new values.
        return hasChanged;
    }

    public String GetDataString() {
        
        // Because mUUID has type String, every + in the chain is string concatenation evaluated
        // left to right. Numbers appear in decimal, booleans as "true" or "false", and any null
        // String field as the text "null". Values are written without escaping, so any comma
        // inside a value appears in the output unchanged.
        return mUUID + 
                DATA_DELIM + 
                mAccountID + 
                DATA_DELIM +
                mEmailAddress + 
                DATA_DELIM + 
                mIncomingProtocol + 
                DATA_DELIM + 
                mInComingServerAddress + 
                DATA_DELIM+ 
                mInComingServerPort + 
                DATA_DELIM + 
                mInComingServerLogin + 
                DATA_DELIM + 
                mInComingServerPasswordHash + 
                DATA_DELIM + 
                mOutGoingProtocol + 
                DATA_DELIM + 
                mOutGoingServerAddress + 
                DATA_DELIM + 
                mOutGoingServerPort + 
                DATA_DELIM + 
                mOutGoingServerLogin + 
                DATA_DELIM + 
                mOutGoingServerPasswordHash + 
                DATA_DELIM + 
                mOutGoingServerUseSSL + 
                DATA_DELIM + 
                mOutGoingServerUseTLS + 
                DATA_DELIM + 
                mOutGoingServerAcceptAllCertificates + 
                DATA_DELIM + 
                mInComingServerUseSSL + 
                DATA_DELIM + 
                mInComingServerUseTLS + 
                DATA_DELIM + 
                mInComingServerAcceptAllCertificates + 
                DATA_DELIM + 
                mSignature + 
                DATA_DELIM + 
                mIsNotify + 
                DATA_DELIM +
                mAccountName + 
                DATA_DELIM + 
                mSyncInterval + 
                DATA_DELIM + 
                mIncomingPathPrefix + 
                DATA_DELIM + 
                mOutgoingPathPrefix + 
                DATA_DELIM + 
                mSetAsDefaultAccount + 
                DATA_DELIM + 
                mSenderName + 
                DATA_DELIM + 
                mVibrateOnEmail + 
                DATA_DELIM + 
                mHash;
    }
}
