// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Certificate-based L2TP/IPsec VPN. The certificates are named by the ids they were installed
 * under (installCertificate), not given as CertificateConfig objects.
 */
public class L2tpIpsecConfig extends L2tpConfig {
    private String mCaCertificate;
    private String mUserCertificate;

    public L2tpIpsecConfig() { }
    public void setCaCertificate(String certificate) { mCaCertificate = certificate; }
    public void setUserCertificate(String certificate) { mUserCertificate = certificate; }
    public String getCaCertificate() { return mCaCertificate; }
    public String getUserCertificate() { return mUserCertificate; }
    @Override
    public String getType() { return L2TP_IPSEC_TYPE_TAG; }
}
