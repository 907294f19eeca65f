/*
 * Parcelable mirror of the local samsung SamsungHostAuth, carrying host account settings
 * (protocol, address, port, login, password, domain and three security flags) across a Binder
 * call. The Object constructor copies fields from a local instance, and toLocal copies them back
 * into a new local one. writeToParcel and the private Parcel constructor must handle fields in
 * exactly the same order, since a Parcel carries no field names.
 */
package com.Android.SamsungMMEP.SamsungMMEP;

import android.os.Parcel;
import android.os.Parcelable;

public class SamsungHostAuth implements Parcelable {
    
    public int mId;
    public String mProtocol;
    public String mAddress;
    public int mPort;
    public String mLogin;
    public String mPassword;
    public String mDomain;
    public boolean mUseSSL;
    public boolean mUseTLS;
    public boolean mAcceptAllCertificates;
    
    /**
     * The argument is typed Object and cast; a non-null value of any other type throws
     * ClassCastException. With null, the five strings become empty while the int and boolean
     * fields keep their defaults, 0 and false.
     */
    public SamsungHostAuth(Object hostAuth){
        if(hostAuth == null) {
            mProtocol = "";
            mAddress = "";
            mLogin = "";
            mPassword = "";
            mDomain = "";
        } else {
            com.jalmelio.client.samsung2client.samsung.SamsungHostAuth mhostAuth = (com.jalmelio.client.samsung2client.samsung.SamsungHostAuth)hostAuth;
            mId = mhostAuth.mId;
            mProtocol = mhostAuth.mProtocol;
            mAddress = mhostAuth.mAddress;
            mPort = mhostAuth.mPort;
            mLogin = mhostAuth.mLogin;
            mPassword = mhostAuth.mPassword;
            mDomain = mhostAuth.mDomain;
            mUseSSL = mhostAuth.mUseSSL;
            mUseTLS = mhostAuth.mUseTLS;
            mAcceptAllCertificates = mhostAuth.mAcceptAllCertificates;  
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel out, int flags) {
        // Each boolean goes out as a one-element boolean array; the same buffer is reused for all
        // three.
        boolean[] tmpBoolArray = new boolean[1];
        
        out.writeInt(mId);
        out.writeString(mProtocol);
        out.writeString(mAddress);
        out.writeInt(mPort);
        out.writeString(mLogin);
        out.writeString(mPassword);
        out.writeString(mDomain);
        tmpBoolArray[0] = mUseSSL;
        // Flag order is SSL, TLS, accept-all; the Parcel constructor reads them back in that
        // order.
        out.writeBooleanArray(tmpBoolArray);
        tmpBoolArray[0] = mUseTLS;
        out.writeBooleanArray(tmpBoolArray);
        tmpBoolArray[0] = mAcceptAllCertificates;
        out.writeBooleanArray(tmpBoolArray);
    }

    /**
     * Reads mirror writeToParcel step for step; a field added on one side only shifts and misreads
     * every field after it.
     */
    private SamsungHostAuth(Parcel in) {
        boolean[] tmpBoolArray = new boolean[1];
        
        mId = in.readInt();
        mProtocol = in.readString();
        mAddress = in.readString();
        mPort = in.readInt();
        mLogin = in.readString();
        mPassword = in.readString();
        mDomain = in.readString();
        // The buffer length must match the written array length of 1.
        in.readBooleanArray(tmpBoolArray);
        mUseSSL = tmpBoolArray[0];
        in.readBooleanArray(tmpBoolArray);
        mUseTLS = tmpBoolArray[0];
        in.readBooleanArray(tmpBoolArray);
        mAcceptAllCertificates = tmpBoolArray[0];
    }
    
    /**
     * Parcelable requires this static CREATOR to rebuild instances, and arrays of them, on the
     * receiving side.
     */
    public static final Parcelable.Creator<SamsungHostAuth> CREATOR = new Parcelable.Creator<SamsungHostAuth>() {
        public SamsungHostAuth createFromParcel(Parcel in) {
            return new SamsungHostAuth(in);
        }

        public SamsungHostAuth[] newArray(int size) {
            return new SamsungHostAuth[size];
        }
    };

    /**
     * Builds a local instance through its null-argument constructor, then overwrites every field;
     * the string fields end up referring to the same String objects.
     */
    public com.jalmelio.client.samsung2client.samsung.SamsungHostAuth toLocal() {
        com.jalmelio.client.samsung2client.samsung.SamsungHostAuth mhostAuth = new com.jalmelio.client.samsung2client.samsung.SamsungHostAuth(null);

        mhostAuth.mId = mId;
        mhostAuth.mProtocol = mProtocol;
        mhostAuth.mAddress = mAddress;
        mhostAuth.mPort = mPort;
        mhostAuth.mLogin = mLogin;
        mhostAuth.mPassword = mPassword;
        mhostAuth.mDomain = mDomain;
        mhostAuth.mUseSSL = mUseSSL;
        mhostAuth.mUseTLS = mUseTLS;
        mhostAuth.mAcceptAllCertificates = mAcceptAllCertificates;

        return mhostAuth;
    }        
}
