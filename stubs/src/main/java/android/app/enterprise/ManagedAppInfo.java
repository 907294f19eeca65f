// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** What the application policy holds for one managed package; the int flags are 1 for true. */
public class ManagedAppInfo {
	public String mAppPkg;
	public int mAppInstallCount;
	public int mAppUninstallCount;
	public int mAppDisabled;
	public int mAppInstallationDisabled;
	public int mAppUninstallationDisabled;
}
