/*
 * Gives the catalogue tests a shared fixture and view helpers. start serves the test web files,
 * points the preferences at them, resets the static app-list state and starts the list anew. The
 * other helpers drive the Robolectric main looper while other threads answer, open the next
 * started activity, and search the visible view tree for texts, icons and clickable parents.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListItem;
import com.jalmelio.client.samsung2client.applist.AppListRequest;
import com.jalmelio.stubs.web.WebServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the web stand-in on loopback (HTTP on a free port for the package server, HTTPS on
 * 443 for the store) serving src/test/resources/web, the app's package server set to it, and the
 * app list as at a fresh start.
 */
class Catalogue {

	static WebServer start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		WebServer server = new WebServer(new File(Catalogue.class.getResource("/web/packages.xml").toURI()).getParentFile());
		// Port 0 lets the system choose a free port, which listen returns for the package server
		// URL.
		int port = server.listen(0, false);
		server.listen(443, true);
		// commit writes synchronously, so the preferences are in place before the initialisation
		// below runs.
		app.getSharedPreferences(app.getString(R.string.client_props_name), 0).edit()
				.putString(app.getString(R.string.app_server_ip_pref), "http://127.0.0.1:" + port)
				.putString(app.getString(R.string.app_server_directory_pref), "pkg").commit();
		// The list and its request thread are static: start them again for this test's app
		ReflectionHelpers.setStaticField(AppList.class, "mAppContext", null);
		ReflectionHelpers.setStaticField(AppList.class, "mList", null);
		ReflectionHelpers.setStaticField(AppList.class, "mLastRequestNumber", 0);
		ReflectionHelpers.setStaticField(AppList.class, "mRequestPending", false);
		ReflectionHelpers.setStaticField(AppList.class, "mBroadcastList", new ConcurrentLinkedQueue<Object>());
		ReflectionHelpers.setStaticField(AppListRequest.class, "mInstance", null);
		// (the seed is written through the context SeedDataProcessor first saw)
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		Jalmelio.Initialize(app);
		AppList.Start(app);
		return server;
	}

	/** Runs the main looper until the condition holds (the stand-in answers on other threads). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// Runs at most 400 rounds of a 20 ms looper step and a 25 ms sleep, roughly 18 s. On
		// timeout it returns quietly, and the caller's assertion reports the failure.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(25);
		}
		// One more step after the condition holds runs what the finishing event posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** Runs the main looper a little, for what a click posts. */
	static void settle() throws InterruptedException {
		final int[] n = { 0 };
		// The counter passes the check on the ninth call, which gives eight looper rounds plus the
		// final step.
		until(() -> ++n[0] > 8);
	}

	/** Runs what starts a list request and lets the request finish. */
	static void listed(Runnable request) throws InterruptedException {
		final boolean[] done = { false };
		AppList.AppListListener l = new AppList.AppListListener() {
			public void onAppListChanged(int id, String packageName, AppListItem item) {
				// The OR keeps done set once the completion arrives, whatever events follow.
				done[0] |= id == AppList.REQUESTCOMPLETED;
			}
		};
		// Registered before the request runs, so a completion delivered during run is not missed,
		// and removed afterwards so listeners do not pile up across calls.
		AppList.addListener(l);
		request.run();
		until(() -> done[0]);
		AppList.removeListener(l);
	}

	/** Builds the screen the activity started last and puts it on top. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		return open(from, screen).get();
	}

	static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent from the shadow queue, so each started intent
		// can be opened only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		StartApp.phone(RuntimeEnvironment.getApplication(), screen);
		// setup drives the activity through create, start and resume to a visible state.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	/** The visible text view showing the text. */
	static TextView text(Activity a, String text) {
		return text(a.getWindow().getDecorView(), text);
	}

	static TextView text(View v, String text) {
		// A hidden view hides its whole subtree, so its children are not searched; the first match
		// in depth-first order wins.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text))
			return (TextView) v;
		TextView found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = text(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	/** The texts on screen, in layout order. */
	static List<String> shown(Activity a) {
		List<String> out = new ArrayList<String>();
		shown(a.getWindow().getDecorView(), out);
		return out;
	}

	private static void shown(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Empty text views are left out, so the list holds only what a user can read.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			shown(((ViewGroup) v).getChildAt(i), out);
	}

	/** Taps the view, as the finger lands on it: the nearest clickable view around it takes it. */
	static void tap(View v) {
		// Climbs from the view to its first ancestor with a click listener, the way a list row or
		// tile takes a tap on its label.
		while (!v.hasOnClickListeners())
			v = (View) v.getParent();
		v.performClick();
	}

	/** The home screen as the launcher opens it on a seeded phone, with the list it fetches. */
	static Jalmelio home() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StartApp.seed(app);
		StartApp.phone(app, Jalmelio.class);
		final List<Jalmelio> home = new ArrayList<Jalmelio>();
		// The activity is built inside listed, so its list request runs with the completion
		// listener already registered.
		listed(() -> home.add(Robolectric.buildActivity(Jalmelio.class).setup().get()));
		StartApp.started();
		return home.get(0);
	}

	/** The visible icon showing the drawable resource, e.g. an action bar item. */
	static View icon(View v, int drawable) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Compares the resource id the shadow recorded when the drawable was loaded, not the
		// pixels.
		if (v instanceof ImageView && ((ImageView) v).getDrawable() != null
				&& shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == drawable)
			return v;
		View found = null;
		for (int i = 0; found == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			found = icon(((ViewGroup) v).getChildAt(i), drawable);
		return found;
	}

	static View icon(Activity a, int drawable) {
		return icon(a.getWindow().getDecorView(), drawable);
	}
}
