// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Certificate-based variant. Certificates are given as Strings here, not as CertificateConfig
 * objects.
 */
public class L2tpIpsecConfig extends L2tpConfig {
    public L2tpIpsecConfig() { throw new RuntimeException("stub"); }
    public void setCaCertificate(String certificate) { throw new RuntimeException("stub"); }
    public void setUserCertificate(String certificate) { throw new RuntimeException("stub"); }
    public String getCaCertificate() { throw new RuntimeException("stub"); }
    public String getUserCertificate() { throw new RuntimeException("stub"); }
    @Override
    public String getType() { throw new RuntimeException("stub"); }
}
