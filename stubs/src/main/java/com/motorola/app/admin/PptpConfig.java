// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * PPTP VPN: the common VPN settings and whether encryption is on.
 */
public class PptpConfig extends VpnConfig {
    private boolean mEncryptionEnabled;

    public PptpConfig() { }
    public boolean isEncryptionEnabled() { return mEncryptionEnabled; }
    public void setEncryptionEnabled(boolean enabled) { mEncryptionEnabled = enabled; }
    @Override
    public String getType() { return PPTP_TYPE_TAG; }
}
