// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

import android.app.admin.DevicePolicyManager;

/**
 * Stub extension taking a DevicePolicyManager. Every method in this class throws RuntimeException.
 */
public class DevicePolicyManagerExt {
    public DevicePolicyManagerExt() { throw new RuntimeException("stub"); }
    public void wipeSdCard(DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    public void wipePattern(DevicePolicyManager aDpm, String target) { throw new RuntimeException("stub"); }
    public void addEmailAccount(EasConfig config, DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    public void removeEmailAccount(EasConfig config, DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    /**
     * Declared void, so no device ID comes back to the caller through the return value.
     */
    public void getActiveSyncDeviceId(DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    public void configureVpn(VpnConfig config, DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    /**
     * Also void, so the looked-up VPN config is not returned.
     */
    public void getVpnById(VpnConfig config, DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    public void deleteVpn(VpnConfig config, DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    public void installCertificate(CertificateConfig config, DevicePolicyManager aDpm) { throw new RuntimeException("stub"); }
    public String getEdmVersion() { throw new RuntimeException("stub"); }
}
