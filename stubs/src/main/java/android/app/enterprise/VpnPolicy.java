// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * VPN profiles by name. The admin's profiles get ids "1", "2", ...; a name the device does not
 * have reads as null.
 */
public class VpnPolicy extends PolicyBase {
	private final Map<String, VpnAdminProfile> mProfiles = new LinkedHashMap<String, VpnAdminProfile>();
	private final Map<String, String> mIds = new LinkedHashMap<String, String>();
	private int mNextId = 1;

	VpnPolicy(Context context) {
		super(context);
	}

	/**
	 * Profiles live only in this object. Unlike Samsung's, nothing is added to the device's VPN
	 * settings, so getVpnList gives only profiles made here, and isAdminProfile is true for each
	 * of them.
	 */
	public synchronized boolean createProfile(VpnAdminProfile profile) {
		if (profile.profileName == null || mProfiles.containsKey(profile.profileName))
			return false;
		VpnAdminProfile p = new VpnAdminProfile();
		p.profileName = profile.profileName;
		p.serverName = profile.serverName;
		p.userName = profile.userName;
		p.userPassword = profile.userPassword;
		p.vpnType = profile.vpnType;
		p.L2TPSecretEnable = profile.L2TPSecretEnable;
		p.L2TPSecret = profile.L2TPSecret;
		p.IPSecCaCertificate = profile.IPSecCaCertificate;
		p.IPSecPreSharedKey = profile.IPSecPreSharedKey;
		p.IPSecUserCertificate = profile.IPSecUserCertificate;
		p.PPTPEncryptionEnable = profile.PPTPEncryptionEnable;
		mProfiles.put(p.profileName, p);
		mIds.put(p.profileName, Integer.toString(mNextId++));
		return true;
	}

	public synchronized void deleteProfile(String profileName) {
		mProfiles.remove(profileName);
		mIds.remove(profileName);
	}

	public synchronized String[] getVpnList() { return mProfiles.keySet().toArray(new String[0]); }
	public synchronized String getId(String profileName) { return mIds.get(profileName); }
	public synchronized boolean isAdminProfile(String profileName) { return mProfiles.containsKey(profileName); }

	public synchronized void setProfileName(String profileName, String newName) {
		VpnAdminProfile p = mProfiles.remove(profileName);
		if (p != null) {
			p.profileName = newName;
			mProfiles.put(newName, p);
			mIds.put(newName, mIds.remove(profileName));
		}
	}

	private synchronized VpnAdminProfile profile(String name) { return mProfiles.get(name); }

	public synchronized void setServerName(String profileName, String serverName) {
		VpnAdminProfile p = profile(profileName);
		if (p != null)
			p.serverName = serverName;
	}

	public synchronized boolean setUserName(String profileName, String userName) {
		VpnAdminProfile p = profile(profileName);
		if (p != null)
			p.userName = userName;
		return p != null;
	}

	public synchronized boolean setUserPassword(String profileName, String password) {
		VpnAdminProfile p = profile(profileName);
		if (p != null)
			p.userPassword = password;
		return p != null;
	}

	/** Only for an L2TP profile. */
	public synchronized boolean setL2TPSecret(String profileName, boolean enable, String secret) {
		VpnAdminProfile p = profile(profileName);
		if (p == null || !VpnAdminProfile.VPN_TYPE_L2TP.equals(p.vpnType))
			return false;
		p.L2TPSecretEnable = enable;
		p.L2TPSecret = secret;
		return true;
	}

	/** Only for an L2TP/IPSec certificate profile. */
	public synchronized boolean setIPSecUserCertificate(String profileName, String certificate) {
		VpnAdminProfile p = profile(profileName);
		if (p == null || !VpnAdminProfile.VPN_TYPE_L2TP_IPSEC_CRT.equals(p.vpnType))
			return false;
		p.IPSecUserCertificate = certificate;
		return true;
	}

	public synchronized boolean setIPSecCaCertificate(String profileName, String certificate) {
		VpnAdminProfile p = profile(profileName);
		if (p == null || !VpnAdminProfile.VPN_TYPE_L2TP_IPSEC_CRT.equals(p.vpnType))
			return false;
		p.IPSecCaCertificate = certificate;
		return true;
	}

	/** Only for an L2TP/IPSec pre-shared key profile. */
	public synchronized boolean setIPSecPreSharedKey(String profileName, String psk) {
		VpnAdminProfile p = profile(profileName);
		if (p == null || !VpnAdminProfile.VPN_TYPE_L2TP_IPSEC_PSK.equals(p.vpnType))
			return false;
		p.IPSecPreSharedKey = psk;
		return true;
	}

	/** Only for a PPTP profile. */
	public synchronized boolean setPPTPEncryptionEnabled(String profileName, boolean enable) {
		VpnAdminProfile p = profile(profileName);
		if (p == null || !VpnAdminProfile.VPN_TYPE_PPTP.equals(p.vpnType))
			return false;
		p.PPTPEncryptionEnable = enable;
		return true;
	}

	public synchronized boolean isPPTPEncryptionEnabled(String profileName) { VpnAdminProfile p = profile(profileName); return p != null && p.PPTPEncryptionEnable; }
	public synchronized String getIPSecCaCertificate(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.IPSecCaCertificate : null; }
	public synchronized String getIPSecPreSharedKey(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.IPSecPreSharedKey : null; }
	public synchronized String getIPSecUserCertificate(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.IPSecUserCertificate : null; }
	public synchronized String getL2TPSecret(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.L2TPSecret : null; }
	public synchronized boolean isL2TPSecretEnabled(String profileName) { VpnAdminProfile p = profile(profileName); return p != null && p.L2TPSecretEnable; }
	public synchronized String getServerName(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.serverName : null; }
	public synchronized String getType(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.vpnType : null; }
	public synchronized String getUserName(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.userName : null; }
	public synchronized String getUserPassword(String profileName) { VpnAdminProfile p = profile(profileName); return p != null ? p.userPassword : null; }
}
