// Stand-in for Samsung's enterprise SDK (android.app.enterprise), present only on Samsung phones.
package android.app.enterprise;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's access points, by id (from 1), and the preferred one. Callers get copies: a change
 * reaches the device only through updateApnSettings. An unknown id reads as settings with id -1.
 */
public class ApnSettingsPolicy extends PolicyBase {
	private final Map<Long, ApnSettings> mApns = new LinkedHashMap<Long, ApnSettings>();
	private long mNextId = 1;

	ApnSettingsPolicy(Context context) {
		super(context);
	}

	private static ApnSettings copy(ApnSettings from) {
		ApnSettings to = new ApnSettings();
		try {
			for (Field f : ApnSettings.class.getFields())
				if (!f.getName().startsWith("__")) // not a host's own fields
					f.set(to, f.get(from));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return to;
	}

	public synchronized long createApnSettings(ApnSettings apn) {
		ApnSettings stored = copy(apn);
		stored.id = mNextId++;
		mApns.put(stored.id, stored);
		return stored.id;
	}

	public synchronized boolean updateApnSettings(ApnSettings apn) {
		if (!mApns.containsKey(apn.id))
			return false;
		mApns.put(apn.id, copy(apn));
		return true;
	}

	public synchronized boolean deleteApn(long apnId) {
		return mApns.remove(apnId) != null;
	}

	public synchronized ApnSettings getApnSettings(long apnId) {
		ApnSettings apn = mApns.get(apnId);
		return apn != null ? copy(apn) : new ApnSettings();
	}

	public synchronized List<ApnSettings> getApnList() {
		List<ApnSettings> list = new ArrayList<ApnSettings>();
		for (ApnSettings apn : mApns.values())
			list.add(copy(apn));
		return list;
	}

	public synchronized boolean setPreferredApn(long apnId) {
		return mApns.containsKey(apnId) && put("Preferred", apnId);
	}

	public synchronized ApnSettings getPreferredApnSettings() {
		Object id = get("Preferred");
		return getApnSettings(id != null ? (Long) id : -1);
	}
}
