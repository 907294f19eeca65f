// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

/**
 * The enterprise device manager of a Samsung phone whose firmware carries enterprise SDK level 3.
 * Elsewhere the class is missing: on a phone of another maker (Build.MANUFACTURER not "samsung")
 * the constructor fails as a missing class would. The policies are the device's own, one of each
 * for the whole device, so every manager made reads back what any other set.
 */
public class EnterpriseDeviceManager {
	public enum EnterpriseSdkVersion {
		ENTERPRISE_SDK_VERSION_2, ENTERPRISE_SDK_VERSION_2_1, ENTERPRISE_SDK_VERSION_3
	}

	private static Device sDevice;
	private final Context mContext;

	/** The device's policies, made on the first manager. */
	private static class Device {
		final ApplicationPolicy app;
		final BluetoothPolicy bluetooth;
		final BrowserPolicy browser;
		final ExchangeAccountPolicy exchange;
		final RoamingPolicy roaming;
		final MiscPolicy misc;
		final DeviceInventory inventory;
		final PasswordPolicy password;
		final RestrictionPolicy restriction;
		final SecurityPolicy security;
		final ApnSettingsPolicy apn;
		final EmailAccountPolicy email;
		final VpnPolicy vpn;
		final EnterpriseVpnPolicy enterpriseVpn;
		final WifiPolicy wifi;
		final LocationPolicy location;
		final FirewallPolicy firewall;
		final PolicyBase own;

		Device(Context c) {
			app = new ApplicationPolicy(c);
			bluetooth = new BluetoothPolicy(c);
			browser = new BrowserPolicy(c);
			exchange = new ExchangeAccountPolicy(c);
			roaming = new RoamingPolicy(c);
			inventory = new DeviceInventory(c);
			password = new PasswordPolicy(c);
			restriction = new RestrictionPolicy(c);
			security = new SecurityPolicy(c);
			misc = new MiscPolicy(c, restriction, security);
			apn = new ApnSettingsPolicy(c);
			email = new EmailAccountPolicy(c);
			vpn = new VpnPolicy(c);
			enterpriseVpn = new EnterpriseVpnPolicy(c);
			wifi = new WifiPolicy(c);
			location = new LocationPolicy(c);
			firewall = new FirewallPolicy(c);
			own = new PolicyBase(c) {};
		}
	}

	public EnterpriseDeviceManager(Context context) {
		if (!"samsung".equalsIgnoreCase(Build.MANUFACTURER))
			throw new NoClassDefFoundError("android/app/enterprise/EnterpriseDeviceManager");
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		synchronized (EnterpriseDeviceManager.class) {
			if (sDevice == null)
				sDevice = new Device(mContext);
		}
	}

	public ApplicationPolicy getApplicationPolicy() { return sDevice.app; }
	public BluetoothPolicy getBluetoothPolicy() { return sDevice.bluetooth; }
	public BrowserPolicy getBrowserPolicy() { return sDevice.browser; }
	public ExchangeAccountPolicy getExchangeAccountPolicy() { return sDevice.exchange; }
	public RoamingPolicy getRoamingPolicy() { return sDevice.roaming; }
	public MiscPolicy getMiscPolicy() { return sDevice.misc; }
	public DeviceInventory getDeviceInventory() { return sDevice.inventory; }
	public PasswordPolicy getPasswordPolicy() { return sDevice.password; }
	public RestrictionPolicy getRestrictionPolicy() { return sDevice.restriction; }
	public SecurityPolicy getSecurityPolicy() { return sDevice.security; }
	public ApnSettingsPolicy getApnSettingsPolicy() { return sDevice.apn; }
	public EmailAccountPolicy getEmailAccountPolicy() { return sDevice.email; }
	public VpnPolicy getVpnPolicy() { return sDevice.vpn; }
	public EnterpriseVpnPolicy getEnterpriseVpnPolicy() { return sDevice.enterpriseVpn; }
	public WifiPolicy getWifiPolicy() { return sDevice.wifi; }
	public LocationPolicy getLocationPolicy() { return sDevice.location; }
	public FirewallPolicy getFirewallPolicy() { return sDevice.firewall; }

	/**
	 * Always reports level 3 in this stub, while Samsung's manager reports the enterprise SDK
	 * level that the device's firmware supports.
	 */
	public EnterpriseSdkVersion getEnterpriseSdkVer() {
		return EnterpriseSdkVersion.ENTERPRISE_SDK_VERSION_3;
	}

	// The first SDK level's password settings, kept with the password policy's own.
	public void setPasswordExpires(ComponentName admin, int value) { sDevice.password.setPasswordExpires(admin, value); }
	public void setMinPasswordComplexChars(ComponentName admin, int size) { sDevice.password.setMinPasswordComplexChars(admin, size); }
	public void setPasswordHistory(ComponentName admin, int value) { sDevice.password.setPasswordHistory(admin, value); }
	public void reboot(String reason) { sDevice.password.reboot(reason); }

	public boolean setAdminRemovable(boolean removable) { return sDevice.own.put("AdminRemovable", removable); }
	public boolean getAdminRemovable() { return sDevice.own.is("AdminRemovable", true); }

	/** Takes the admin off the device, whether or not the user may remove it. */
	public void removeActiveAdmin(ComponentName admin) {
		sDevice.own.done("removeActiveAdmin " + admin.flattenToShortString());
		((DevicePolicyManager) mContext.getSystemService(Context.DEVICE_POLICY_SERVICE)).removeActiveAdmin(admin);
	}
}
