// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * L2TP VPN: the common VPN settings and the L2TP secret (on or off, and its text).
 */
public class L2tpConfig extends VpnConfig {
    private boolean mSecretEnabled;
    private String mSecretString;

    public L2tpConfig() { }
    public boolean isSecretEnabled() { return mSecretEnabled; }
    public void setSecretEnabled(boolean enable) { mSecretEnabled = enable; }
    public String getSecretString() { return mSecretString; }
    public void setSecretString(String secretStr) { mSecretString = secretStr; }
    @Override
    public String getType() { return L2TP_TYPE_TAG; }
}
