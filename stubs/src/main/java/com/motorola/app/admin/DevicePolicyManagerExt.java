// Stand-in for the Motorola device API (com.motorola.app.admin), which exists only on Motorola phones.
package com.motorola.app.admin;

import android.app.ActivityThread;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Motorola's device-policy extension (the "EDM"). Only a Motorola device
 * (Build.MANUFACTURER "motorola") has it: elsewhere the constructor throws, which the app's
 * wrapper reads as "unsupported".
 *
 * The device's state is one for all instances (the app makes a new one for each job): the
 * installed certificates, the e-mail accounts and the VPNs, each kept by its id. As on the device,
 * a call does not return its result: it is broadcast as mot.app.admin.edm.ERROR_STATUS with the
 * int extra error_code (0 = success, the negative EDM codes otherwise); getVpnById adds the VPN's
 * settings in the bundle EXTRA_ARGS, and getActiveSyncDeviceId answers with
 * android.active.intent.action.SYNC_ID (bundle extra "bundle", key activeSyncID). The app builds
 * this class by reflection with no arguments, so there is no Context to hand: the broadcasts go
 * out through the running application, as the device's own service would send them.
 *
 * The static getters and reset() are for a run that checks or clears the device's state.
 */
public class DevicePolicyManagerExt {
    public static final String ACTION_ERROR_STATUS = "mot.app.admin.edm.ERROR_STATUS";
    public static final String ACTION_SYNC_ID = "android.active.intent.action.SYNC_ID";
    private static final String EDM_VERSION = "1.0";

    private static final Map<String, CertificateConfig> sCertificates = new LinkedHashMap<String, CertificateConfig>();
    private static final List<EasConfig> sAccounts = new ArrayList<EasConfig>();
    private static final Map<String, VpnConfig> sVpns = new LinkedHashMap<String, VpnConfig>();
    private static String sActiveSyncId = null;

    public DevicePolicyManagerExt() {
        if (!"motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            throw new UnsupportedOperationException("EDM not present on this device");
        }
    }

    public String getEdmVersion() {
        return EDM_VERSION;
    }

    public void installCertificate(CertificateConfig config, DevicePolicyManager aDpm) {
        int code = 0;
        String type = config.getCertType();
        byte[] data = config.getData();
        if (config.getCertificateId() == null || config.getCertificateId().length() == 0) {
            code = -5004;                                   // invalid certificate name
        } else if (!"PKCS12".equals(type) && !"CERT".equals(type)) {
            code = -5006;                                   // invalid certificate type
        } else if (data == null || data.length == 0) {
            code = -5005;                                   // empty certificate data
        } else {
            try {
                if ("PKCS12".equals(type)) {
                    String pw = config.getPassword();
                    KeyStore.getInstance("PKCS12").load(new ByteArrayInputStream(data),
                            pw == null ? new char[0] : pw.toCharArray());
                } else {
                    CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(data));
                }
            } catch (Exception e) {
                code = -5003;                               // wrong password or invalid data
            }
        }
        if (code == 0) {
            synchronized (DevicePolicyManagerExt.class) {
                sCertificates.put(config.getCertificateId(), config);
            }
        }
        sendStatus(code, null);
    }

    /**
     * An account with the same configuration id is replaced (that is how its settings change);
     * another account with the same address is refused.
     */
    public void addEmailAccount(EasConfig config, DevicePolicyManager aDpm) {
        int code = 0;
        synchronized (DevicePolicyManagerExt.class) {
            if (config.getEmailAddress() == null || config.getHostServer() == null) {
                code = -4001;                               // add failed
            } else {
                EasConfig same = null;
                for (EasConfig a : sAccounts) {
                    if (a.getConfigurationId() != null && a.getConfigurationId().equals(config.getConfigurationId())) {
                        same = a;
                    } else if (a.getEmailAddress().equalsIgnoreCase(config.getEmailAddress())) {
                        code = -4000;                       // already exists
                    }
                }
                if (code == 0) {
                    sAccounts.remove(same);
                    sAccounts.add(config);
                }
            }
        }
        sendStatus(code, null);
    }

    /**
     * The account is found by its e-mail address.
     */
    public void removeEmailAccount(EasConfig config, DevicePolicyManager aDpm) {
        int code = -4003;                                   // delete failed: no such account
        synchronized (DevicePolicyManagerExt.class) {
            for (EasConfig a : sAccounts) {
                if (a.getEmailAddress().equalsIgnoreCase(config.getEmailAddress())) {
                    sAccounts.remove(a);
                    code = 0;
                    break;
                }
            }
        }
        sendStatus(code, null);
    }

    /**
     * Adds or replaces the VPN with the config's id. An L2TP/IPsec VPN names its certificates by
     * the ids they were installed under; a certificate not installed is refused.
     */
    public void configureVpn(VpnConfig config, DevicePolicyManager aDpm) {
        int code = 0;
        synchronized (DevicePolicyManagerExt.class) {
            if (config.getId() == null || config.getId().length() == 0) {
                code = -3007;                               // invalid id
            } else if (config instanceof L2tpIpsecConfig
                    && !sCertificates.containsKey(((L2tpIpsecConfig) config).getCaCertificate())) {
                code = -3002;                               // invalid CA certificate
            } else if (config instanceof L2tpIpsecConfig
                    && !sCertificates.containsKey(((L2tpIpsecConfig) config).getUserCertificate())) {
                code = -3003;                               // invalid user certificate
            } else {
                sVpns.put(config.getId(), config);
            }
        }
        sendStatus(code, null);
    }

    /**
     * Answers with the stored VPN's settings in EXTRA_ARGS.
     */
    public void getVpnById(VpnConfig config, DevicePolicyManager aDpm) {
        VpnConfig vpn;
        synchronized (DevicePolicyManagerExt.class) {
            vpn = sVpns.get(config.getId());
        }
        if (vpn == null) {
            sendStatus(-3011, null);                        // fetch failed
            return;
        }
        Bundle args = new Bundle();
        args.putString("VPN_ID", vpn.getId());
        args.putString("VPN_TYPE", vpn.getType());
        args.putString("VPN_NAME", vpn.getName());
        args.putString("VPN_SERVER_NAME", vpn.getServer());
        args.putString("VPN_DOMAIN_SUFFICES", vpn.getDnsSearchDomain());
        if (vpn instanceof PptpConfig) {
            args.putString("ENCRYPT_ENABLED", String.valueOf(((PptpConfig) vpn).isEncryptionEnabled()));
        }
        if (vpn instanceof L2tpConfig) {
            args.putString("L2TP_SECRET_ENABLED", String.valueOf(((L2tpConfig) vpn).isSecretEnabled()));
            args.putString("L2TP_SECRET", ((L2tpConfig) vpn).getSecretString());
        }
        if (vpn instanceof L2tpIpsecConfig) {
            args.putString("CA_CERT", ((L2tpIpsecConfig) vpn).getCaCertificate());
            args.putString("USER_CERT", ((L2tpIpsecConfig) vpn).getUserCertificate());
        }
        if (vpn instanceof L2tpIpsecPskConfig) {
            args.putString("PSK", ((L2tpIpsecPskConfig) vpn).getPresharedKey());
        }
        sendStatus(0, args);
    }

    public void deleteVpn(VpnConfig config, DevicePolicyManager aDpm) {
        VpnConfig removed;
        synchronized (DevicePolicyManagerExt.class) {
            removed = sVpns.remove(config.getId());
        }
        sendStatus(removed == null ? -3010 : 0, null);      // -3010: no VPN with that id
    }

    /**
     * The device's ActiveSync id is made once, the first time it is asked for, and kept.
     */
    public void getActiveSyncDeviceId(DevicePolicyManager aDpm) {
        String id;
        synchronized (DevicePolicyManagerExt.class) {
            if (sActiveSyncId == null) {
                sActiveSyncId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            }
            id = sActiveSyncId;
        }
        Bundle bundle = new Bundle();
        bundle.putString("activeSyncID", id);
        Intent intent = new Intent(ACTION_SYNC_ID);
        intent.putExtra("bundle", bundle);
        send(intent);
    }

    /**
     * Empties the device's SD card (external storage); -2002 when none is mounted.
     */
    public void wipeSdCard(DevicePolicyManager aDpm) {
        File sd = Environment.getExternalStorageDirectory();
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || sd == null || !sd.isDirectory()) {
            sendStatus(-2002, null);                        // SD card not found
            return;
        }
        File[] children = sd.listFiles();
        if (children != null) {
            for (File f : children) {
                delete(f);
            }
        }
        sendStatus(0, null);
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    private static void sendStatus(int code, Bundle args) {
        Intent intent = new Intent(ACTION_ERROR_STATUS);
        intent.putExtra("error_code", code);
        if (args != null) {
            intent.putExtra("EXTRA_ARGS", args);
        }
        send(intent);
    }

    private static void send(Intent intent) {
        Context context = ActivityThread.currentApplication();
        if (context != null) {
            context.sendBroadcast(intent);
        }
    }

    // ---- the device's state, for a run ----

    public static synchronized Map<String, CertificateConfig> getCertificates() {
        return new LinkedHashMap<String, CertificateConfig>(sCertificates);
    }

    public static synchronized List<EasConfig> getEmailAccounts() {
        return new ArrayList<EasConfig>(sAccounts);
    }

    public static synchronized Map<String, VpnConfig> getVpns() {
        return new LinkedHashMap<String, VpnConfig>(sVpns);
    }

    public static synchronized String getActiveSyncId() {
        return sActiveSyncId;
    }

    /** A device fresh from the factory. */
    public static synchronized void reset() {
        sCertificates.clear();
        sAccounts.clear();
        sVpns.clear();
        sActiveSyncId = null;
    }
}
