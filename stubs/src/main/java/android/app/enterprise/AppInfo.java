// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

/** A package and its measured usage. */
public class AppInfo {
	public String mPackageName;
	public double mUsage;
}
