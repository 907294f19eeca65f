// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

/**
 * Base of the VPN settings given to configureVpn, getVpnById and deleteVpn: id, name, server and
 * DNS search domain. Each subclass names its kind through getType(), one of the tags below.
 */
public abstract class VpnConfig {
    public static String PPTP_TYPE_TAG = "PPTP";
    public static String L2TP_TYPE_TAG = "L2TP";
    public static String L2TP_IPSEC_TYPE_TAG = "L2TP_IPSEC";
    public static String L2TP_IPSEC_PSK_TYPE_TAG = "L2TP_IPSEC_PSK";

    private String mName;
    private String mServer;
    private String mDnsSearchDomain;
    private String mId;

    public VpnConfig() { }
    public abstract String getType();
    public void setName(String aName) { mName = aName; }
    public void setServer(String aServer) { mServer = aServer; }
    public void setDnsSearchDomain(String aDnsSearchDomain) { mDnsSearchDomain = aDnsSearchDomain; }
    public void setId(String aId) { mId = aId; }
    public String getName() { return mName; }
    public String getServer() { return mServer; }
    public String getDnsSearchDomain() { return mDnsSearchDomain; }
    public String getId() { return mId; }
}
