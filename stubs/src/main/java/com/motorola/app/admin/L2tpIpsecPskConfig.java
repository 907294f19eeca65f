// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Pre-shared-key variant. It is a sibling of L2tpIpsecConfig, not a subclass.
 */
public class L2tpIpsecPskConfig extends L2tpConfig {
    public L2tpIpsecPskConfig() { throw new RuntimeException("stub"); }
    public void setPresharedKey(String presharedKey) { throw new RuntimeException("stub"); }
    public String getPresharedKey() { throw new RuntimeException("stub"); }
    @Override
    public String getType() { throw new RuntimeException("stub"); }
}
