// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Pre-shared-key L2TP/IPsec VPN. It is a sibling of L2tpIpsecConfig, not a subclass.
 */
public class L2tpIpsecPskConfig extends L2tpConfig {
    private String mPresharedKey;

    public L2tpIpsecPskConfig() { }
    public void setPresharedKey(String presharedKey) { mPresharedKey = presharedKey; }
    public String getPresharedKey() { return mPresharedKey; }
    @Override
    public String getType() { return L2TP_IPSEC_PSK_TYPE_TAG; }
}
