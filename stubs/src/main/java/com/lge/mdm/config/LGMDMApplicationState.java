package com.lge.mdm.config;

/**
 * Stand-in for the LG device-management SDK (LG MDM): one package's entry in the application state
 * list. allowInstallation: 0 none, 1 white-listed, 2 black-listed; allowUninstallation and enable:
 * 0 default, 1 allow, 2 disallow.
 */
public class LGMDMApplicationState {
	private String mPackageName;
	private int mAllowInstallation;
	private int mAllowUninstallation;
	private int mEnable;

	public String getPackageName() { return mPackageName; }
	public void setPackageName(String packageName) { mPackageName = packageName; }
	public int getAllowInstallation() { return mAllowInstallation; }
	public void setAllowInstallation(int value) { mAllowInstallation = value; }
	public int getAllowUninstallation() { return mAllowUninstallation; }
	public void setAllowUninstallation(int value) { mAllowUninstallation = value; }
	public int getEnable() { return mEnable; }
	public void setEnable(int value) { mEnable = value; }
}
