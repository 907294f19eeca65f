package com.Android.SamsungMMEP.SamsungMMEP;

/**
 * Binder interface of the Samsung MMEP helper's RpcService (com.Android.SamsungMMEP), reached
 * through RpcClient: device admin, wipe, lock and self-upgrade.
 */
interface IRpcService {
	boolean MmepAdmin_IsAdminActive();
	void MmepAdmin_EnableAdmin();
	void MmepAdmin_WipeAllData();
	void MmepAdmin_DeviceLock();
	void MmepAdmin_DeviceUnlock();
	void MmepAdmin_UserLock();
	void AUpdate_Upgrade(String destApkPath, String callerPackageName);
}
