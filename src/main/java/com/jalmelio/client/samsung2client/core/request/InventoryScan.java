/*
 * Runs one inventory scan through the device-specific scanner chosen by InventoryScannerFactory.
 */
package com.jalmelio.client.samsung2client.core.request;

public class InventoryScan {


	/**
	 * Steps run in order and stop at the first false: prepare, common info, then the parts for the
	 * type (0 hardware, 1 software, 2 both, 3 hardware plus friendly name). close runs only if all
	 * of them succeeded, and any other type returns false.
	 */
	public static boolean performScan(int nScanType, String sFileName){
		boolean ret = false;
		InventoryScanner scanner = InventoryScannerFactory.getScanner();

		if (scanner.prepare(nScanType, sFileName)){
			if (scanner.addCommonInfo()){
				switch (nScanType){
				case 0:
					ret = scanner.addHardware();
					break;
				case 1:
					ret = scanner.addSoftware();
					break;
				case 2:
					ret = scanner.addHardware();
					if (ret) ret = scanner.addSoftware();
					break;
				case 3:
					ret = scanner.addHardware();
					if (ret) ret = scanner.addFriendlyName();
					break;
				default:
					ret = false;
				}

				if (ret) ret = scanner.close();
			}
		}

		return ret;
	}

}
