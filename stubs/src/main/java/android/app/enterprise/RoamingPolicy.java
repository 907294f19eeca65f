// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

/** Data, sync and push while roaming; all start allowed. */
public class RoamingPolicy extends PolicyBase {
	RoamingPolicy(Context context) {
		super(context);
	}

	/**
	 * Stored only; unlike Samsung's, roaming itself is not affected.
	 */
	public void setRoamingData(boolean enable) { put("RoamingData", enable); }
	public boolean isRoamingDataEnabled() { return is("RoamingData", true); }
	public void setRoamingSync(boolean enable) { put("RoamingSync", enable); }
	public boolean isRoamingSyncEnabled() { return is("RoamingSync", true); }
	public void setRoamingPush(boolean enable) { put("RoamingPush", enable); }
	public boolean isRoamingPushEnabled() { return is("RoamingPush", true); }
}
