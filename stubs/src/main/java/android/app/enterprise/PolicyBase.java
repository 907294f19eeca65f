// Stand-in for part of Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common state of the policy stand-ins: named values the setters store and the getters read back,
 * and mActions, the record of the one-shot actions done (wipes, installs, reboots), oldest first.
 * Values not yet set read as the device's default, given by each getter. Only the members the
 * app's wrappers call are public.
 */
abstract class PolicyBase {
	protected final Context mContext;
	private final Map<String, Object> mValues = new HashMap<String, Object>();
	private final List<String> mActions = new ArrayList<String>();

	PolicyBase(Context context) {
		mContext = context;
	}

	protected synchronized boolean put(String key, Object value) {
		mValues.put(key, value);
		return true;
	}

	protected synchronized Object get(String key) {
		return mValues.get(key);
	}

	protected boolean is(String key, boolean def) {
		Object o = get(key);
		return o != null ? (Boolean) o : def;
	}

	protected int num(String key, int def) {
		Object o = get(key);
		return o != null ? (Integer) o : def;
	}

	protected String str(String key) {
		Object o = get(key);
		return o != null ? o.toString() : null;
	}

	protected synchronized boolean done(String action) {
		mActions.add(action);
		return true;
	}
}
