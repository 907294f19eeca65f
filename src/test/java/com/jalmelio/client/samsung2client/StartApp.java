/*
 * Starts the app the way a device would. It starts a ManagementServer on SERVER's port, writes the
 * seed file naming that server, and sets the manufacturer, the running task and the network. It
 * also registers the agent package and its binders for bindService, then launches the Jalmelio
 * activity. Once the looper is idle, it prints the visible texts, any toast and the started
 * activities, and draws the screen to target/start.png. Other tests reuse phone, touchDown,
 * started and texts, so their effects on the shadows matter beyond this class.
 */
package com.jalmelio.client.samsung2client;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garravel.android.aidl.JalmelioNitrodeskClientService;
import com.garravel.android.aidl.MDMAgentService;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.samsung.SamsungDevice;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewConfiguration;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Starts the app in its host: does what a phone and its network do by themselves, then opens the
 * launcher activity Jalmelio, prints the texts on its screen and writes target/start.png.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	/** Where the app's management server is reached. */
	static final String SERVER = "xnet://127.0.0.1:3007";

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();

		// Stand-in servers on loopback: the management server (branch session) and the package
		// and enrollment web server (branch catalogue) start here, on the ports the seed names.
		ManagementServer management = new ManagementServer("xnet");
		// The port is the text after the last colon of SERVER, 3007, so the seed file and the
		// listening server always agree.
		management.start(Integer.parseInt(SERVER.substring(SERVER.lastIndexOf(':') + 1)));

		seed(app);
		// This has to come before phone(), which copies Build.MANUFACTURER into Mmep.
		ShadowBuild.setManufacturer("samsung");
		phone(app, Jalmelio.class);
		// Other apps the client binds (the TouchDown agent, Samsung's MMEP helper), handed to bindService
		touchDown(app, TOUCHDOWN_SIGNATURE);
		SamsungDevice.installMmep();

		// The user taps the launcher icon
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Jalmelio.class);
		// setup() takes the activity through create, start and resume, and the idle then runs what
		// those callbacks posted, so the screen is complete before it is read.
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		View screen = home.getWindow().getDecorView();
		System.out.print("---- Jalmelio ----\n" + texts(screen));
		if (ShadowToast.getTextOfLatestToast() != null)
			System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
		for (String started : started().keySet())
			System.out.println("---- started: " + started);

		// The bitmap takes the decor view's laid-out size, which the Config qualifiers fix at 360
		// by 640 dp at hdpi.
		Bitmap png = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(png));
		File out = new File("target/start.png");
		FileOutputStream fo = new FileOutputStream(out);
		png.compress(Bitmap.CompressFormat.PNG, 100, fo);
		fo.close();
		System.out.println("---- screen: " + out.getAbsolutePath());
		management.stop();
	}

	/** The seed file an administrator puts on the phone's storage, naming the server. */
	static void seed(Context app) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The file name comes from the app's resources, and mkdirs creates the storage directory
		// if the sandbox does not have it yet.
		File seed = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.seed_data_xml_filename));
		seed.getParentFile().mkdirs();
		FileWriter w = new FileWriter(seed);
		// The seed carries only server_ip_pref, the same preference SessionHost.server writes
		// directly.
		w.write("<JalmelioSeedData><server_ip_pref>" + SERVER + "</server_ip_pref></JalmelioSeedData>");
		w.close();
	}

	/** What a phone has by itself: no menu key, the app's task with the given screen on top, a network. */
	static void phone(Context app, Class<?> top) {
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		// the maker as a fresh process reads it (the sandbox keeps classes loaded from test to test)
		ReflectionHelpers.setStaticField(Mmep.class, "mManufacturer", Build.MANUFACTURER);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, Jalmelio.class);
		task.topActivity = new ComponentName(app, top);
		// Only one task is reported: its base is always Jalmelio and its top is the given class.
		// StatusUITest relies on this to put StatusUI on top before building it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// An active Wi-Fi network in the connected state.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The certificate TouchDown is signed with, as the client knows it. */
	static final String TOUCHDOWN_SIGNATURE = ReflectionHelpers.getStaticField(JalmelioNitrodeskClientService.class, "SIGNATURE_NITRODESK_TOUCHDOWN_2x");

	/**
	 * The TouchDown e-mail client installed, signed with the given certificate (hex): its agent
	 * stand-in bound under the two names the client binds it by, and the client's own callback
	 * service for TouchDown to bind.
	 */
	static MDMAgentService touchDown(Context app, String signature) {
		// Whatever hex signature is passed here is the one the client finds when it looks up the
		// agent package.
		PackageInfo td = new PackageInfo();
		td.packageName = MDMAgentService.PACKAGE;
		td.signatures = new Signature[] { new Signature(signature) };
		shadowOf(app.getPackageManager()).installPackage(td);
		MDMAgentService agent = new MDMAgentService(app);
		ComponentName name = new ComponentName(MDMAgentService.PACKAGE, MDMAgentService.CLASS);
		// Both actions resolve to the same component and the same agent binder, so a bind by
		// either name reaches this one MDMAgentService.
		for (String action : new String[] { "MDMTDClient", "Jalmelio" })
			shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action).setComponent(name), name, agent);
		ComponentName client = new ComponentName(app, JalmelioNitrodeskClientService.class);
		// The binder comes from onBind(null) on a freshly created client service and is returned
		// for an intent that names only that component.
		shadowOf((Application) app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(client), client,
				Robolectric.buildService(JalmelioNitrodeskClientService.class).create().get().onBind(null));
		return agent;
	}

	/** The activities started since the last call, by class name, in order. */
	static Map<String, Intent> started() {
		Map<String, Intent> started = new LinkedHashMap<String, Intent>();
		// This drains the started-activity queue, so a second call returns only activities started
		// after the first. Keys are the class name after the last dot, and a repeated class keeps
		// its first position but holds its latest intent.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			started.put(next.getComponent().getShortClassName().replaceFirst("^.*\\.", ""), next);
		return started;
	}

	/** The texts shown in a view, one a line. */
	static String texts(View v) {
		String texts = "";
		// An invisible view hides its whole subtree, so nothing below it is collected.
		if (v.getVisibility() != View.VISIBLE)
			return texts;
		// Empty texts are skipped, and children are visited depth first in index order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			texts += ((TextView) v).getText() + "\n";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts += texts(((ViewGroup) v).getChildAt(i));
		return texts;
	}
}
