// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** An AnyConnect connection; its certificate mode is kept by the enterprise VPN policy. */
public class EnterpriseVpnConnection {
	public String certCommonName;
	public byte[] certHash;
	public String host;
	public String name;
	public String type;

	public String getCertAuthMode() {
		return EnterpriseVpnPolicy.certAuthMode(this);
	}

	public boolean setCertAuthMode(String mode) {
		return EnterpriseVpnPolicy.certAuthMode(this, mode);
	}
}
