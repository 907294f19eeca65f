// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Stub L2TP variant of VpnConfig that overrides getType. Every member throws RuntimeException.
 */
public class L2tpConfig extends VpnConfig {
    public L2tpConfig() { throw new RuntimeException("stub"); }
    public boolean isSecretEnabled() { throw new RuntimeException("stub"); }
    public void setSecretEnabled(boolean enable) { throw new RuntimeException("stub"); }
    public String getSecretString() { throw new RuntimeException("stub"); }
    public void setSecretString(String secretStr) { throw new RuntimeException("stub"); }
    @Override
    public String getType() { throw new RuntimeException("stub"); }
}
