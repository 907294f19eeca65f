// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import java.util.List;

/** One admin's black or white list of package names. */
public class AppControlInfo {
	public String adminPackageName;
	public List<String> entries;
}
