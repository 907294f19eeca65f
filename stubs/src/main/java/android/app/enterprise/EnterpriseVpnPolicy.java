// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Enterprise (AnyConnect) VPN connections, kept by type and name, and the client certificates
 * installed for each VPN type.
 */
public class EnterpriseVpnPolicy extends PolicyBase {
	public static final String VPN_CERT_TYPE_AUTOMATIC = "Automatic";
	public static final String VPN_CERT_TYPE_DISABLED = "Disabled";
	public static final String VPN_CERT_TYPE_MANUAL = "Manual";
	public static final String VPN_TYPE_ANYCONNECT = "anyconnect";

	private static final Map<EnterpriseVpnConnection, String> sCertAuthModes = new WeakHashMap<EnterpriseVpnConnection, String>();
	private final Map<String, EnterpriseVpnConnection> mConnections = new LinkedHashMap<String, EnterpriseVpnConnection>();
	private final Map<String, List<CertificateInfo>> mCertificates = new LinkedHashMap<String, List<CertificateInfo>>();

	EnterpriseVpnPolicy(Context context) {
		super(context);
	}

	static synchronized String certAuthMode(EnterpriseVpnConnection c) {
		return sCertAuthModes.get(c);
	}

	static synchronized boolean certAuthMode(EnterpriseVpnConnection c, String mode) {
		sCertAuthModes.put(c, mode);
		return true;
	}

	public synchronized List<EnterpriseVpnConnection> getAllEnterpriseVpnConnections() {
		return new ArrayList<EnterpriseVpnConnection>(mConnections.values());
	}

	public synchronized EnterpriseVpnConnection getEnterpriseVpnConnection(String vpnType, String connectionName) {
		return mConnections.get(vpnType + "/" + connectionName);
	}

	public synchronized boolean setEnterpriseVpnConnection(EnterpriseVpnConnection connection, String oldConnectionName) {
		if (oldConnectionName != null)
			mConnections.remove(connection.type + "/" + oldConnectionName);
		mConnections.put(connection.type + "/" + connection.name, connection);
		return true;
	}

	public synchronized boolean removeEnterpriseVpnConnection(String vpnType, String connectionName) {
		return mConnections.remove(vpnType + "/" + connectionName) != null;
	}

	public synchronized boolean installClientCertificate(String vpnType, byte[] pkcs12Blob, String password) {
		List<CertificateInfo> list = mCertificates.get(vpnType);
		if (list == null) {
			list = new ArrayList<CertificateInfo>();
			mCertificates.put(vpnType, list);
		}
		list.add(new CertificateInfo(SecurityPolicy.parseCertificate(pkcs12Blob, password)));
		return true;
	}

	public synchronized List<CertificateInfo> getClientCertificates(String vpnType) {
		List<CertificateInfo> list = mCertificates.get(vpnType);
		return list != null ? new ArrayList<CertificateInfo>(list) : new ArrayList<CertificateInfo>();
	}
}
