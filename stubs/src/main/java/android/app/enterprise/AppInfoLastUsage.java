// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** How often and when a package was last used. */
public class AppInfoLastUsage {
	public int mLaunchCountPerMonth;
	public long mLastAppUsage;
	public long mLastLaunchTime;
}
