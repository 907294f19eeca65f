/*
 * Helpers for the LG tests. start() makes Robolectric report the manufacturer LGE, nulls the LG
 * manager's static instance and initialises the app with the application context. The other
 * methods read private fields of the manager returned by getInstance, by reflection. Tests call
 * start() before anything else touches the manager.
 */
package com.jalmelio.client.samsung2client.LG;

import android.content.Context;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.lge.mdm.LGMDMManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * Test support: makes the host an LG phone with a fresh LG MDM stand-in, and reads what the
 * stand-in recorded where the SDK has no getter (accounts, wipes, installs).
 */
public class LGDevice {
	public static Context start() {
		ShadowBuild.setManufacturer("LGE");
		try {
			Field f = LGMDMManager.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			// A reflection failure, such as a renamed field, becomes an AssertionError so the test
			// stops right here.
			f.set(null, null);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		Context ctx = RuntimeEnvironment.getApplication();
		// Initialize gets the application context, as the home screen would pass it when it opens.
		Jalmelio.Initialize(ctx);
		return ctx;
	}

	public static LGMDMManager lg() { return LGMDMManager.getInstance(); }

	public static List<String> actions() { return held("mActions"); }

	public static <T> Map<String, T> accounts(String field) { return held(field); }

	/** What the stand-in holds in the named field (mWifi, mExchange, ...). */
	@SuppressWarnings("unchecked")
	public static <T> T held(String name) {
		try {
			Field f = LGMDMManager.class.getDeclaredField(name);
			f.setAccessible(true);
			// The cast is unchecked: the caller's type parameter decides the type, so a field of
			// another type fails with ClassCastException where the value is used, not here.
			return (T) f.get(lg());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
