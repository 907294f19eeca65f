// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

/** Bluetooth restrictions; all start allowed. Profiles are bits (HSP 1, HFP 2, PBAP 4, A2DP 8, ...). */
public class BluetoothPolicy extends PolicyBase {
	BluetoothPolicy(Context context) {
		super(context);
	}

	public boolean allowOutgoingCalls(boolean enable) { return put("OutgoingCalls", enable); }
	public boolean isOutgoingCallsAllowed() { return is("OutgoingCalls", true); }
	public boolean setPairingState(boolean enable) { return put("Pairing", enable); }
	public boolean isPairingEnabled() { return is("Pairing", true); }
	public boolean setLimitedDiscoverableState(boolean enable) { return put("LimitedDiscoverable", enable); }
	public boolean isLimitedDiscoverableEnabled() { return is("LimitedDiscoverable", true); }
	public boolean setRequiredPasswordForDiscovery(boolean enable) { return put("PasswordForDiscovery", enable); }
	public boolean setRequiredPasswordForEnable(boolean enable) { return put("PasswordForEnable", enable); }
	public boolean setDesktopConnectivityState(boolean enable) { return put("DesktopConnectivity", enable); }
	public boolean isDesktopConnectivityEnabled() { return is("DesktopConnectivity", true); }
	public boolean setDiscoverableState(boolean enable) { return put("Discoverable", enable); }
	public boolean isDiscoverableEnabled() { return is("Discoverable", true); }

	public synchronized boolean setProfileState(boolean enable, int profile) {
		int disabled = num("DisabledProfiles", 0);
		return put("DisabledProfiles", enable ? disabled & ~profile : disabled | profile);
	}

	public boolean isProfileEnabled(int profile) {
		return (num("DisabledProfiles", 0) & profile) == 0;
	}
}
