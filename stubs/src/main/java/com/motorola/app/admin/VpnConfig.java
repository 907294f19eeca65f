// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Stub base for settings passed to configureVpn, getVpnById and deleteVpn. Its constructor throws,
 * so no subclass can be instantiated.
 */
public abstract class VpnConfig {
    public VpnConfig() { throw new RuntimeException("stub"); }
    /**
     * These type tags are non-final and never assigned here, so they stay null unless set
     * elsewhere.
     */
    public static String PPTP_TYPE_TAG;
    public static String L2TP_TYPE_TAG;
    public static String L2TP_IPSEC_TYPE_TAG;
    public static String L2TP_IPSEC_PSK_TYPE_TAG;
    public abstract String getType();
    public void setName(String aName) { throw new RuntimeException("stub"); }
    public void setServer(String aServer) { throw new RuntimeException("stub"); }
    public void setDnsSearchDomain(String aDnsSearchDomain) { throw new RuntimeException("stub"); }
    public void setId(String aId) { throw new RuntimeException("stub"); }
    public String getName() { throw new RuntimeException("stub"); }
    public String getServer() { throw new RuntimeException("stub"); }
    public String getDnsSearchDomain() { throw new RuntimeException("stub"); }
    public String getId() { throw new RuntimeException("stub"); }
}
