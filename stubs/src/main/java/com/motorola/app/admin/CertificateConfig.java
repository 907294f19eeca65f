// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * A certificate to install: its id, its type ("PKCS12" or "CERT"), its bytes and, for PKCS12,
 * the password that opens it. Plain holder: what is set reads back.
 */
public class CertificateConfig {
    private byte[] mData;
    private String mPassword;
    private String mCertificateId;
    private String mCertType;

    public CertificateConfig() { }
    public void setData(byte[] aData) { mData = aData; }
    public void setPassword(String aPassword) { mPassword = aPassword; }
    public void setCertificateId(String aId) { mCertificateId = aId; }
    public void setCertType(String aType) { mCertType = aType; }
    public byte[] getData() { return mData; }
    public String getPassword() { return mPassword; }
    public String getCertificateId() { return mCertificateId; }
    public String getCertType() { return mCertType; }
}
