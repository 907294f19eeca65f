// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Stub PPTP variant of VpnConfig. All of its members throw RuntimeException.
 */
public class PptpConfig extends VpnConfig {
    public PptpConfig() { throw new RuntimeException("stub"); }
    public boolean isEncryptionEnabled() { throw new RuntimeException("stub"); }
    public void setEncryptionEnabled(boolean enabled) { throw new RuntimeException("stub"); }
    @Override
    public String getType() { throw new RuntimeException("stub"); }
}
