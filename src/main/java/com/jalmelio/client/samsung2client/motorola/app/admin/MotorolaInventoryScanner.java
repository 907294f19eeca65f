/*
 * Adds the sync ID and the VPN profiles from the platform to the base inventory scan. addHardware
 * starts the sync-ID and VPN-info requests, which are answered through the static SyncIdReceiver
 * and ResultReceiver. It then writes an ActiveSyncID tag and a MotoVPN block before the base
 * hardware output. The other overrides only delegate.
 */
package com.jalmelio.client.samsung2client.motorola.app.admin;

import com.jalmelio.client.samsung2client.core.request.InventoryScanner;
import com.jalmelio.client.samsung2client.nitrodesk.MDMUtils;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.util.ArrayList;

public class MotorolaInventoryScanner extends InventoryScanner {

    /**
     * Milliseconds between checks for arrived VPN results.
     */
    private static final int MOTO_VPNID_INTERVAL = 500;
    /**
     * Total wait in milliseconds; with the 500 ms interval, the loop checks at most 10 times,
     * about 5 seconds.
     */
    private static final int MOTO_VPNID_TIMEOUT = 5000;

    private static final String sXmlMotoVPN = "MotoVPN";
    private static final String sXmlMotoVPNEntry = "VPN";
    private static final String sXmlMotoVPNId = "MotoVPN_ID";
    private static final String sXmlMotoVPNType = "MotoVPN_Type";
    private static final String sXmlMotoVPNName = "MotoVPN_Name";
    private static final String sXmlMotoVPNServer = "MotoVPN_Server";
    private static final String sXmlMotoVPNDomain = "MotoVPN_Domain";
    private static final String sXmlMotoVPNSecretEnabled = "MotoVPN_SecretEnabled";
    private static final String sXmlMotoVPNSecret = "MotoVPN_Secret";
    private static final String sXmlMotoVPNCACert = "MotoVPN_CACert";
    private static final String sXmlMotoVPNUserCert = "MotoVPN_UserCert";
    private static final String sXmlMotoVPNPreSharedKey = "MotoVPN_PreSharedKey";
    private static final String sXmlMotoVPNEncryptionEnabled = "MotoVPN_EncryptionEnabled";

    @Override
    public boolean addCommonInfo() {
        return super.addCommonInfo();
    }

    @Override
    public boolean addHardware() {
        // The requests are issued before the base hardware tags are added, so the Motorola tags
        // precede them in the output.
        SyncIdReceiver.requestMotoAPIActiveSyncId();
        requestMotoVPNInfo();
        return super.addHardware();
    }

    @Override
    public boolean addSoftware() {
        return super.addSoftware();
    }

    @Override
    public boolean addFriendlyName() {
        return super.addFriendlyName();
    }

    protected boolean requestMotoVPNInfo() {
        boolean ret = false;

        // Get VPN Ids
        ArrayList<String> vpnIds = MotorolaController.MotoVPNId.getVPNIds();

        // Request VPN Info
        MotorolaController.MotoVPNId.requestVPNInfo(vpnIds);

        // Prefers the sync ID from SyncIdReceiver after its wait. If that is null and Nitrodesk is
        // configured, it falls back to MDMUtils.getSafeGUID(). Otherwise no ActiveSyncID tag is
        // written.
        if (SyncIdReceiver.getActiveSyncIDwithWait() != null) {
            this.addTag("ActiveSyncID", SyncIdReceiver.getActiveSyncID());
        } else if (NitrodeskConfiguration.isConfigured()) {
            this.addTag("ActiveSyncID", MDMUtils.getSafeGUID());
        }

        motoVPNInfo();

        return ret;
    }

    protected boolean motoVPNInfo() {
        boolean ret = false;

        // Nothing is written unless checkSerializer() passes.
        if (checkSerializer()) {
            // The expected count is re-read from getVPNIds() and compared for exact equality with
            // the number of received results.
            int count = MotorolaController.MotoVPNId.getVPNIds().size();
            int i;
            // Wait until all requested VPN results have arrived or the timeout expires
            for (i = 0; i < MOTO_VPNID_TIMEOUT; i += MOTO_VPNID_INTERVAL) {
                if (ResultReceiver.getVPNCount() == count) {
                    break;
                } else {
                    try { Thread.sleep(MOTO_VPNID_INTERVAL); } catch (Exception e) { }
                }
            }

            ArrayList<ResultReceiver.MotoVPN> vpnData = ResultReceiver.getVPNs();
            ALog.i("Inventory", "MotoVPNData Count: " + vpnData.size());
            addStartTag(sXmlMotoVPN);
            // Each result becomes one VPN element. Optional fields go through addTagIfKnown, while
            // ID, type, name, server and domain are always tagged.
            for (i = 0; i < vpnData.size(); i++) {
                addStartTag(sXmlMotoVPNEntry);
                addTag(sXmlMotoVPNId, vpnData.get(i).ID);
                addTag(sXmlMotoVPNType, vpnData.get(i).Type);
                addTag(sXmlMotoVPNName, vpnData.get(i).Name);
                addTag(sXmlMotoVPNServer, vpnData.get(i).Server);
                addTag(sXmlMotoVPNDomain, vpnData.get(i).Domain);
                addTagIfKnown(sXmlMotoVPNSecretEnabled, vpnData.get(i).SecretEnabled);
                addTagIfKnown(sXmlMotoVPNSecret, vpnData.get(i).Secret);
                addTagIfKnown(sXmlMotoVPNCACert, vpnData.get(i).CACert);
                addTagIfKnown(sXmlMotoVPNUserCert, vpnData.get(i).UserCert);
                addTagIfKnown(sXmlMotoVPNPreSharedKey, vpnData.get(i).PreSharedKey);
                addTagIfKnown(sXmlMotoVPNEncryptionEnabled, vpnData.get(i).EncryptionEnabled);
                addEndTag(sXmlMotoVPNEntry);
            }
            addEndTag(sXmlMotoVPN);

            // Runs only after the whole MotoVPN block has been written.
            ResultReceiver.clearVPNs();
        }

        return ret;
    }

}
