// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** A VPN profile an admin creates; vpnType holds one of the VPN_TYPE_* values. */
public class VpnAdminProfile {
	public static final String VPN_TYPE_L2TP = "L2TP";
	public static final String VPN_TYPE_L2TP_IPSEC_CRT = "L2TP_IPSEC_CRT";
	public static final String VPN_TYPE_L2TP_IPSEC_PSK = "L2TP_IPSEC_PSK";
	public static final String VPN_TYPE_PPTP = "PPTP";
	public String profileName;
	public String serverName;
	public String userName;
	public String userPassword;
	public String vpnType;
	public boolean L2TPSecretEnable;
	public String L2TPSecret;
	public String IPSecCaCertificate;
	public String IPSecPreSharedKey;
	public String IPSecUserCertificate;
	public boolean PPTPEncryptionEnable;
}
