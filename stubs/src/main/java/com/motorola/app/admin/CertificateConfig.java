// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Stub certificate settings passed to installCertificate. Every constructor and accessor here
 * throws RuntimeException.
 */
public class CertificateConfig {
    public CertificateConfig() { throw new RuntimeException("stub"); }
    public void setData(byte[] aData) { throw new RuntimeException("stub"); }
    public void setPassword(String aPassword) { throw new RuntimeException("stub"); }
    public void setCertificateId(String aId) { throw new RuntimeException("stub"); }
    public void setCertType(String aType) { throw new RuntimeException("stub"); }
    public byte[] getData() { throw new RuntimeException("stub"); }
    public String getPassword() { throw new RuntimeException("stub"); }
    public String getCertificateId() { throw new RuntimeException("stub"); }
    public String getCertType() { throw new RuntimeException("stub"); }
}
