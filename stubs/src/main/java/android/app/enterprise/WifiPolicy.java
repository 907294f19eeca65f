// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wi-Fi rules, the default static addressing, blocked networks and the admin's network settings by
 * SSID. The one-argument network setters apply to the network being configured, the last SSID
 * given to setNetworkSSID; values given before any SSID wait for the next one.
 */
public class WifiPolicy extends PolicyBase {
	private final Map<String, Map<String, Object>> mNetworks = new LinkedHashMap<String, Map<String, Object>>();
	private final Map<String, Object> mPending = new HashMap<String, Object>();
	private final Set<String> mBlocked = new LinkedHashSet<String>();
	private String mCurrent;

	WifiPolicy(Context context) {
		super(context);
	}

	private synchronized boolean net(String ssid, String key, Object value) {
		Map<String, Object> n = mNetworks.get(ssid);
		if (n == null)
			return false;
		n.put(key, value);
		return true;
	}

	private synchronized Object net(String ssid, String key) {
		Map<String, Object> n = mNetworks.get(ssid);
		return n != null ? n.get(key) : null;
	}

	private synchronized boolean current(String key, Object value) {
		if (mCurrent == null) {
			mPending.put(key, value);
			return true;
		}
		return net(mCurrent, key, value);
	}

	public synchronized boolean setNetworkSSID(String ssid) {
		if (!mNetworks.containsKey(ssid))
			mNetworks.put(ssid, new HashMap<String, Object>());
		mNetworks.get(ssid).putAll(mPending);
		mPending.clear();
		mCurrent = ssid;
		return true;
	}

	public synchronized List<String> getNetworkSSIDList() { return new ArrayList<String>(mNetworks.keySet()); }

	public synchronized boolean removeNetworkConfiguration() {
		boolean ok = mCurrent != null && mNetworks.remove(mCurrent) != null;
		mCurrent = null;
		return ok;
	}

	public synchronized boolean removeNetworkConfiguration(String ssid) {
		if (ssid.equals(mCurrent))
			mCurrent = null;
		return mNetworks.remove(ssid) != null;
	}

	public synchronized boolean addBlockedNetwork(String ssid) { return mBlocked.add(ssid) || true; }
	public synchronized boolean removeBlockedNetwork(String ssid) { return mBlocked.remove(ssid); }
	public synchronized List<String> getBlockedNetworks() { return new ArrayList<String>(mBlocked); }
	/**
	 * The showMsg argument is ignored here, so this stub never shows anything; in Samsung's
	 * enterprise SDK, passing true also shows the user a message when the network is blocked.
	 */
	public synchronized boolean isNetworkBlocked(String ssid, boolean showMsg) { return mBlocked.contains(ssid); }

	public boolean setAllowUserProfiles(boolean allow) { return put("AllowUserProfiles", allow); }
	/**
	 * The showMsg argument is ignored here; in Samsung's enterprise SDK, passing true also shows
	 * the user a message when user profiles are not allowed.
	 */
	public boolean getAllowUserProfiles(boolean showMsg) { return is("AllowUserProfiles", true); }
	public boolean setAllowUserPolicyChanges(boolean allow) { return put("AllowUserPolicyChanges", allow); }
	public boolean getAllowUserPolicyChanges() { return is("AllowUserPolicyChanges", true); }
	public boolean setPromptCredentialsEnabled(boolean enable) { return put("PromptCredentials", enable); }
	public boolean getPromptCredentialsEnabled() { return is("PromptCredentials", true); }
	public boolean setPasswordHidden(boolean hidden) { return put("PasswordHidden", hidden); }
	public boolean getPasswordHidden() { return is("PasswordHidden", false); }
	public boolean setMinimumRequiredSecurity(int level) { return put("MinimumRequiredSecurity", level); }
	public int getMinimumRequiredSecurity() { return num("MinimumRequiredSecurity", 0); }
	public boolean setTlsCertificateSecurityLevel(int level) { return put("TlsCertificateSecurityLevel", level); }
	public int getTlsCertificateSecurityLevel() { return num("TlsCertificateSecurityLevel", 0); }

	public boolean setDHCPEnabled(boolean enable) { return put("DHCP", enable); }
	public boolean getDHCPEnabled() { return is("DHCP", true); }
	public boolean setDefaultGateway(String gateway) { return put("Gateway", gateway); }
	public String getDefaultGateway() { return str("Gateway"); }
	public boolean setDefaultIp(String ip) { return put("Ip", ip); }
	public String getDefaultIp() { return str("Ip"); }
	public boolean setDefaultPrimaryDNS(String dns) { return put("PrimaryDNS", dns); }
	public String getDefaultPrimaryDNS() { return str("PrimaryDNS"); }
	public boolean setDefaultSecondaryDNS(String dns) { return put("SecondaryDNS", dns); }
	public String getDefaultSecondaryDNS() { return str("SecondaryDNS"); }
	public boolean setDefaultSubnetMask(String mask) { return put("SubnetMask", mask); }
	public String getDefaultSubnetMask() { return str("SubnetMask"); }

	public boolean setNetworkLinkSecurity(String security) { return current("LinkSecurity", security); }
	public synchronized String getNetworkLinkSecurity() { return mCurrent != null ? (String) net(mCurrent, "LinkSecurity") : (String) mPending.get("LinkSecurity"); }
	public boolean setNetworkLinkSecurity(String ssid, String security) { return net(ssid, "LinkSecurity", security); }
	public String getNetworkLinkSecurity(String ssid) { return (String) net(ssid, "LinkSecurity"); }
	public boolean setNetworkIdentityValue(String identity) { return current("Identity", identity); }
	public boolean setNetworkIdentityValue(String ssid, String identity) { return net(ssid, "Identity", identity); }
	public String getNetworkIdentityValue(String ssid) { return (String) net(ssid, "Identity"); }
	public boolean setNetworkPassword(String password) { return current("Password", password); }
	public boolean setNetworkPassword(String ssid, String password) { return net(ssid, "Password", password); }
	public String getNetworkPassword(String ssid) { return (String) net(ssid, "Password"); }
	public boolean setNetworkPSK(String ssid, String psk) { return net(ssid, "PSK", psk); }
	public String getNetworkPSK(String ssid) { return (String) net(ssid, "PSK"); }
	public boolean setNetworkWEPKeyId(String ssid, int id) { return net(ssid, "WEPKeyId", id); }
	public int getNetworkWEPKeyId(String ssid) { Object o = net(ssid, "WEPKeyId"); return o != null ? (Integer) o : 0; }
	public boolean setNetworkWEPKey1(String ssid, String key) { return net(ssid, "WEPKey1", key); }
	public String getNetworkWEPKey1(String ssid) { return (String) net(ssid, "WEPKey1"); }
	public boolean setNetworkWEPKey2(String ssid, String key) { return net(ssid, "WEPKey2", key); }
	public String getNetworkWEPKey2(String ssid) { return (String) net(ssid, "WEPKey2"); }
	public boolean setNetworkWEPKey3(String ssid, String key) { return net(ssid, "WEPKey3", key); }
	public String getNetworkWEPKey3(String ssid) { return (String) net(ssid, "WEPKey3"); }
	public boolean setNetworkWEPKey4(String ssid, String key) { return net(ssid, "WEPKey4", key); }
	public String getNetworkWEPKey4(String ssid) { return (String) net(ssid, "WEPKey4"); }
	public boolean setNetworkGateway(String ssid, String gateway) { return net(ssid, "Gateway", gateway); }
	public String getNetworkGateway(String ssid) { return (String) net(ssid, "Gateway"); }
	public boolean setNetworkIp(String ssid, String ip) { return net(ssid, "Ip", ip); }
	public String getNetworkIp(String ssid) { return (String) net(ssid, "Ip"); }
	public boolean setNetworkPrimaryDNS(String ssid, String dns) { return net(ssid, "PrimaryDNS", dns); }
	public String getNetworkPrimaryDNS(String ssid) { return (String) net(ssid, "PrimaryDNS"); }
	public boolean setNetworkSubnetMask(String ssid, String mask) { return net(ssid, "SubnetMask", mask); }
	public String getNetworkSubnetMask(String ssid) { return (String) net(ssid, "SubnetMask"); }
	public boolean setNetworkDHCPEnabled(String ssid, boolean enable) { return net(ssid, "DHCP", enable); }
	public boolean getNetworkDHCPEnabled(String ssid) { Object o = net(ssid, "DHCP"); return o == null || (Boolean) o; }
}
