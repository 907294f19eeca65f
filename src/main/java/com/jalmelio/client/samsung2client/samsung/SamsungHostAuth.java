/*
 * Mirrors a platform host-authentication object into plain public fields. The inherited
 * constructor checks that the platform class can be loaded, stores the object, and then calls
 * initField once for each field the object's class declares. initField copies the value whose name
 * matches, so the public fields hold a snapshot taken at construction and are not refreshed later.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

/**
 * Public variables of the HostAuth class are either protocol-related configuration parameters
 * (e.g. login, password, domain, physical addresses/ports, etc.) or flags that enable one or
 * more security features.
 **/
public class SamsungHostAuth extends SamsungInfoBase
{
    /**
     * These fields are assigned while the superclass constructor is still running, which is before
     * this class's own field initializers run; giving any of them an initializer such as = null
     * would wipe out the copied value.
     */
    public String    mProtocol;
    public String    mAddress;
    public int       mPort;
    public String    mLogin;
    public String    mPassword;
    public String    mDomain;
    public boolean   mUseSSL;
    public boolean   mUseTLS;
    public boolean   mAcceptAllCertificates;
    public int       mId;
    
    public SamsungHostAuth(Object hostAuth)
    {
        super(hostAuth, "android.app.enterprise.HostAuth");
    }

    protected void initField(Field field) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException
    {
        String strFieldName = field.getName();
        // Names match case-insensitively. CREATOR is skipped, and any other unmatched name throws
        // UnknownFieldException, which initFields logs before moving on to the next field.
        if (strFieldName.equalsIgnoreCase("mProtocol"))
            mProtocol = getString(field);
        else if (strFieldName.equalsIgnoreCase("mAddress"))
            mAddress = getString(field);
        else if (strFieldName.equalsIgnoreCase("mPort"))
            mPort = field.getInt(mInstance);
        else if (strFieldName.equalsIgnoreCase("mLogin"))
            mLogin = getString(field);
        else if (strFieldName.equalsIgnoreCase("mPassword"))
            mPassword = getString(field);
        else if (strFieldName.equalsIgnoreCase("mDomain"))
            mDomain = getString(field);
        else if (strFieldName.equalsIgnoreCase("mUseSSL"))
            mUseSSL = field.getBoolean(mInstance);
        else if (strFieldName.equalsIgnoreCase("mUseTLS"))
            mUseTLS = field.getBoolean(mInstance);
        else if (strFieldName.equalsIgnoreCase("mAcceptAllCertificates"))
            mAcceptAllCertificates = field.getBoolean(mInstance);
        else if (strFieldName.equalsIgnoreCase("mId"))
            mId = field.getInt(mInstance);
        else if (!strFieldName.equalsIgnoreCase("CREATOR"))
            throw new UnknownFieldException("Unknown field encountered in SamsungHostAuth.  Name: " + field.getName());
    }
}
