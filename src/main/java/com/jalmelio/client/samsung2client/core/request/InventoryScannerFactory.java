/*
 * Picks the inventory scanner for the device by probing vendor policy APIs in a fixed order:
 * Motorola first, then Samsung, then LG, with the plain InventoryScanner as the fallback. A new
 * scanner is built on every call.
 */
package com.jalmelio.client.samsung2client.core.request;

import com.jalmelio.client.samsung2client.LG.LGDevicePolicy;
import com.jalmelio.client.samsung2client.LG.LGInventoryScan;
import com.jalmelio.client.samsung2client.motorola.app.admin.DevicePolicyManagerExt;
import com.jalmelio.client.samsung2client.motorola.app.admin.MotorolaInventoryScanner;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;
import com.jalmelio.client.samsung2client.samsung.SamsungInventoryScannerRevision1;
import com.jalmelio.client.samsung2client.samsung.SamsungInventoryScannerRevision2;

public class InventoryScannerFactory {

	public  static InventoryScanner getScanner() {

		DevicePolicyManagerExt mDPMX = new DevicePolicyManagerExt();

		InventoryScanner scanner;

		// Motorola wins only if its extension is supported and reports a non-null EDM version.
		if (mDPMX.isSupported() && mDPMX.getEdmVersion() != null) {
			scanner = new MotorolaInventoryScanner();
		} else {
			SamsungDevicePolicyManager mSDPM = new SamsungDevicePolicyManager();
			if (mSDPM.isSupported()) {
				// Any Samsung SDK version other than 1, higher or lower, gets Revision2.
				if (mSDPM.getEnterpriseSdkVer() == 1) {
					scanner = new SamsungInventoryScannerRevision1();
				} else {
					scanner = new SamsungInventoryScannerRevision2();
				}
			}
			else {
				LGDevicePolicy LGDP = new LGDevicePolicy();
				if (LGDP.isSupported()) {
					scanner = new LGInventoryScan();
				} else {
					scanner = new InventoryScanner();
				}
			}
		}

		return scanner;
	}
}
