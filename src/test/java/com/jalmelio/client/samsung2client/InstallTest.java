/*
 * Tests the app catalogue against a local web server: listing apps, downloading packages through
 * the download service, reacting to package broadcasts, logging in to the package server,
 * publishing seed URLs through the content provider, and the older list screens. Helpers come
 * statically from Catalogue; the tests use until to wait on a condition and listed to wait for a
 * list. List requests and downloads run on other threads, so each step polls. tearDown waits for
 * any pending list request before stopping the server. Started services are taken from the
 * application's shadow and run on the test thread by serve.
 */
package com.jalmelio.client.samsung2client;

import static com.jalmelio.client.samsung2client.Catalogue.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.enterprise.ApplicationPolicy;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.applist.APP_DetailsActivity;
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListAuthUI;
import com.jalmelio.client.samsung2client.applist.AppListConfigUI;
import com.jalmelio.client.samsung2client.applist.AppListItem;
import com.jalmelio.client.samsung2client.applist.AppListUI;
import com.jalmelio.client.samsung2client.applist.DownloadDescription;
import com.jalmelio.client.samsung2client.applist.DownloadService;
import com.jalmelio.client.samsung2client.applist.EnterpriseAppInfoUI;
import com.jalmelio.client.samsung2client.applist.PackageBroadcastReceiver;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.RequiredMarketAppUI;
import com.jalmelio.client.samsung2client.remote.SharedPrefsContentProvider;
import com.jalmelio.client.samsung2client.samsung.SamsungDevice;
import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.web.WebServer;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Installing from the catalogue against the web stand-in: downloads, package events, the package
 * server's login, seed-data URLs and the screens that show the list on their own.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
	WebServer server;
	Application app;

	@Before
	public void setUp() throws Exception {
		// start comes from Catalogue and returns the running web server this test uses.
		server = start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() throws Exception {
		// (a list request left running would complete in the next test's list)
		until(() -> !AppList.RequestPending());
		server.stop();
	}

	/** The details of the app with this id, as the lists open them. */
	private ActivityController<APP_DetailsActivity> details(String id) {
		StartApp.phone(app, APP_DetailsActivity.class);
		// The details screen finds its app by its position in the current list, so the list must
		// be fetched before this call. An unknown id gives index -1.
		Intent intent = new Intent(app, APP_DetailsActivity.class).putExtra("appListIndex", AppList.getList().indexOf(AppList.FindByString(id)));
		return Robolectric.buildActivity(APP_DetailsActivity.class, intent).setup();
	}

	/** The download service started as the system starts it for the intent the app sent. */
	private static void serve(Intent sent) {
		// Only the START action is accepted. startCommand then runs the service on this thread, as
		// the system would deliver the intent.
		assertEquals(DownloadService.START, sent.getAction());
		Robolectric.buildService(DownloadService.class, sent).create().startCommand(0, 1);
	}

	/** The download service once the app, on another thread, asks for it. */
	private void serve() throws Exception {
		// A one-element array lets the lambda keep the intent. Every started service is drained on
		// each poll, and the last download-service intent seen is kept.
		final Intent[] sent = { null };
		until(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
				sent[0] = i.getComponent().getClassName().equals(DownloadService.class.getName()) ? i : sent[0];
			return sent[0] != null;
		});
		serve(sent[0]);
	}

	private String[] downloads() {
		// Downloads are written to the app's files directory with an AfTmp_ prefix; the filter
		// lists only those files.
		return app.getFilesDir().list((d, n) -> n.startsWith("AfTmp_"));
	}

	@Test
	public void installDownloadsThePackageAndOpensTheInstallerOrTheStore() throws Exception {
		listed(AppList::RequestList);
		AppListItem item = AppList.FindByString("1002");
		ActivityController<APP_DetailsActivity> expenses = details("1002");
		Button install = (Button) expenses.get().findViewById(R.id.ad_buttonInstall);
		// (the host reports no free space until told)
		install.performClick();
		// The click fails on space and starts no download service.
		assertTrue(shown(expenses.get()).contains("Not enough space"));
		assertNull(shadowOf(app).getNextStartedService());

		// a slow network: the notification shows the download, Cancel stops it
		ShadowStatFs.registerStats(app.getFilesDir(), 1000, 1000, 1000);
		// hold stops the server partway through the transfer, so the next wait can see exactly
		// half the package size arrive.
		server.hold(true);
		install.performClick();
		serve(shadowOf(app).getNextStartedService());
		until(() -> item.mDownload.getDownloaded() == item.mPackageSize / 2);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's remote view is inflated into a throwaway frame to read the app name
		// and the progress bar, whose maximum is the package size.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		View shade = n.contentView.apply(app, new FrameLayout(app));
		assertEquals("Expenses", ((TextView) shade.findViewById(R.id.nfy_app_name)).getText().toString());
		assertEquals(item.mPackageSize, ((ProgressBar) shade.findViewById(R.id.nfy_download_progress)).getMax());
		// Sending the content intent opens another details screen for the same app, and the
		// Install button now reads Cancel.
		n.contentIntent.send();
		assertEquals("Expense Reports", shown(next(expenses.get(), APP_DetailsActivity.class)).get(1));
		assertEquals("Cancel", install.getText().toString());
		// Cancel removes the notification. Releasing the hold lets the download thread end, after
		// which the item has no download, no temporary file is left and no installer has started.
		install.performClick();
		assertEquals(0, shadowOf(nm).size());
		server.hold(false);
		until(() -> item.mDownload == null);
		assertEquals("Install", install.getText().toString());
		assertEquals(0, downloads().length);
		assertNull(shadowOf(app).getNextStartedActivity());
		// the server has no description for it: its error page is not taken for one
		assertTrue(shown(expenses.get()).contains("Claim travel costs."));
		// No description file is cached for the item.
		assertFalse(new File(app.getFilesDir(), DownloadDescription.getFilename(item)).exists());

		// pause and resume refresh the screen before the second attempt, which runs to completion.
		expenses.pause().resume();
		install.performClick();
		serve(shadowOf(app).getNextStartedService());
		until(() -> shadowOf(app).peekNextStartedActivity() != null);
		// The installer is a VIEW of the downloaded file's canonical file URI with the
		// package-archive type, and the file's bytes match the package the server holds.
		Intent installer = shadowOf(app).getNextStartedActivity();
		File apk = new File(app.getFilesDir(), downloads()[0]);
		assertEquals(Intent.ACTION_VIEW, installer.getAction());
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals(Uri.fromFile(apk.getCanonicalFile()), installer.getData());
		assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/web/content/1002/expenses.apk").toURI()).toPath()),
				Files.readAllBytes(apk.toPath()));
		// The details screen finishes once the installer starts.
		assertTrue(expenses.get().isFinishing());

		// the package server has no file for Notes: the download fails and Install is offered again
		ActivityController<APP_DetailsActivity> notes = details("1001");
		install = (Button) notes.get().findViewById(R.id.ad_buttonInstall);
		install.performClick();
		serve(shadowOf(app).getNextStartedService());
		until(() -> AppList.FindByString("1001").mDownload == null);
		// The failure shows the failed string and turns the button back to Install.
		assertTrue(shown(notes.get()).contains(app.getString(R.string.failed)));
		assertEquals("Install", install.getText().toString());

		// An app from the store has nothing to download: Install opens the store's details page
		// for its package name.
		APP_DetailsActivity maps = details("2001").get();
		((Button) maps.findViewById(R.id.ad_buttonInstall)).performClick();
		assertEquals(Uri.parse("market://details?id=com.example.maps"), shadowOf(app).getNextStartedActivity().getData());
	}

	private void packageEvent(String action, String pkg, String version) {
		// With a version the package is added to the shadow package manager, and without one it is
		// removed. The receiver therefore finds the state that each broadcast describes.
		if (version != null) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.versionName = version;
			shadowOf(app.getPackageManager()).installPackage(info);
		} else
			shadowOf(app.getPackageManager()).deletePackage(pkg);
		// (addressed to the receiver: the host registers manifest receivers without their data filters)
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)).setClass(app, PackageBroadcastReceiver.class));
	}

	@Test
	public void packageEventsChangeTheInstalledStateAndButtons() throws Exception {
		listed(AppList::RequestList);
		ActivityController<APP_DetailsActivity> expenses = details("1002");
		// The buttons from position 5 trace the state. With 1.0 installed they are Update, Open
		// and Uninstall; with 2.0 Update is gone; after removal only Install is offered.
		packageEvent(Intent.ACTION_PACKAGE_ADDED, "com.example.expenses", "1.0");
		settle();
		// pause and resume redraw the screen from the changed installed state.
		expenses.pause().resume();
		assertEquals(Arrays.asList("Update", "Open", "Uninstall"), shown(expenses.get()).subList(5, 8));
		packageEvent(Intent.ACTION_PACKAGE_REPLACED, "com.example.expenses", "2.0");
		settle();
		expenses.pause().resume();
		assertEquals(Arrays.asList("Open", "Uninstall"), shown(expenses.get()).subList(5, 7));
		packageEvent(Intent.ACTION_PACKAGE_REMOVED, "com.example.expenses", null);
		settle();
		expenses.pause().resume();
		assertEquals("Install", shown(expenses.get()).get(5));
	}

	private long listRequests() {
		// Counts the logged package-list requests; the refused-login check below uses this to show
		// that Cancel sends no further request.
		return server.log().stream().filter(s -> s.contains("/pkg/ps.svc/packages/")).count();
	}

	/** The login screen once the list has asked for it. */
	private ActivityController<AppListAuthUI> login() throws Exception {
		// Same draining pattern as serve: every started activity is consumed, and the last
		// login-screen intent is kept.
		final Intent[] asked = { null };
		until(() -> {
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
				asked[0] = i.getComponent().getClassName().equals(AppListAuthUI.class.getName()) ? i : asked[0];
			return asked[0] != null;
		});
		StartApp.phone(app, AppListAuthUI.class);
		return Robolectric.buildActivity(AppListAuthUI.class, asked[0]).setup();
	}

	@Test
	public void thePackageServersLoginIsAskedForSavedAndTried() throws Exception {
		// The server now requires NTLM with the given domain, user and password. After seeding,
		// the home screen requests the list, and the list asks for the login screen.
		server.setMode(WebServer.NTLM, "CORP", "alice", "secret");
		StartApp.seed(app);
		StartApp.phone(app, Jalmelio.class);
		Robolectric.buildActivity(Jalmelio.class).setup();
		ActivityController<AppListAuthUI> login = login();
		((EditText) login.get().findViewById(R.id.authenticationUserNameEditText)).setText("CORP\\alice");
		((EditText) login.get().findViewById(R.id.authenticationUserPasswordEditText)).setText("secret");
		listed(() -> login.get().findViewById(R.id.authenticationOkButton).performClick());
		assertTrue(login.get().isFinishing());
		assertTrue(server.log().contains("ntlm CORP\\alice"));
		assertEquals("Expense Reports", AppList.FindByString("1002").mDispName);
		// Only the user part is saved, under the app server user name key in the client
		// preferences.
		assertEquals("alice", app.getSharedPreferences(app.getString(R.string.client_props_name), 0)
				.getString(app.getString(R.string.app_server_username_pref), null));
		// The provider also publishes the app server address.
		assertTrue(provided().get(SharedPrefsContentProvider.APP_SERVER_IP_VALUE).startsWith("http://127.0.0.1:"));

		// a server asking for the token gets it
		server.setMode(WebServer.TOKEN, "", "alice", "secret");
		listed(AppList::RequestList);
		assertTrue(server.log().contains("token alice"));
		assertNotNull(AppList.FindByString("1002"));

		// a refused login prompts again; Cancel drops the request and its list
		server.setMode(WebServer.NTLM, "CORP", "alice", "changed");
		AppList.RequestList();
		ActivityController<AppListAuthUI> again = login();
		// Requests are counted before Cancel, so the equality below shows Cancel sent none. The
		// request is then marked canceled and the list is empty.
		long asked = listRequests();
		again.get().findViewById(R.id.authenticationCancelButton).performClick();
		again.pause();
		settle();
		assertTrue(AppList.RequestCanceled());
		assertNull(AppList.FindByString("1002"));
		assertEquals(asked, listRequests());
	}

	/** A session on a Samsung phone with the given blocks of 1000 free; after it the app installs the required apps. */
	private ApplicationPolicy sessionWithFreeBlocks(int free, boolean downloads) throws Exception {
		// The device is started before the settings load, and free space is set to the given
		// number of blocks so the required app either fits or does not.
		SamsungDevice.start();
		JalmelioSettings.LoadAppServerSettings(app);
		ShadowStatFs.registerStats(app.getFilesDir(), 1000, free, free);
		ManagementServer management = SamsungDevice.server("LOG_MESSAGE Apps follow");
		try {
			// The session runs on another thread so that this thread can run the download service
			// the session asks for.
			Thread session = new Thread(() -> Core.executeSynchronousSession(0));
			session.start();
			if (downloads)
				serve();
			until(() -> !session.isAlive());
			assertFalse(session.isAlive());
			return SamsungDevice.edm().getApplicationPolicy();
		} finally {
			// The management server is stopped even when an assertion fails. The tests stop the
			// device in their own finally blocks.
			management.stop();
		}
	}

	@Test
	public void requiredAppsAreInstalledAndLockedSilentlyAfterASession() throws Exception {
		try {
			ApplicationPolicy device = sessionWithFreeBlocks(1000, true);
			assertTrue(device.isApplicationInstalled("com.example.expenses"));
			// The required app is installed without an installer screen and cannot be uninstalled,
			// while the app that is not required stays uninstalled.
			assertFalse(device.uninstallApplication("com.example.expenses", false));
			assertFalse(device.isApplicationInstalled("com.example.notes"));
			assertNull(shadowOf(app).getNextStartedActivity());
		} finally {
			SamsungDevice.stop();
		}
	}

	@Test
	public void aRequiredAppTooLargeForTheFreeSpaceIsSkipped() throws Exception {
		try {
			// With 1 free block there is no room, so no download is served and the app is not
			// installed.
			assertFalse(sessionWithFreeBlocks(1, false).isApplicationInstalled("com.example.expenses"));
		} finally {
			SamsungDevice.stop();
		}
	}

	/** The provider's rows, key to value, as another app queries them. */
	private Map<String, String> provided() {
		// Column 0 holds the key and column 1 the value. The cursor is closed before returning.
		Map<String, String> rows = new HashMap<String, String>();
		Cursor c = app.getContentResolver().query(SharedPrefsContentProvider.CONTENT_URI, null, null, null, null);
		while (c.moveToNext())
			rows.put(c.getString(0), c.getString(1));
		c.close();
		return rows;
	}

	@Test
	public void anAppsSeedFileIsPublishedToOtherApps() throws Exception {
		listed(AppList::RequestList);
		// Only the app with a seed file gets a row. Its URL follows the package server's content
		// path for id 1001, and fetching it returns the bundled seed file.
		String url = provided().get("com.example.notes");
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/pkg/ps\\.svc/Package/Content/[^/]*/1001/16/seed\\.xml"));
		assertArrayEquals(Files.readAllBytes(new File(getClass().getResource("/web/content/1001/seed.xml").toURI()).toPath()),
				new URL(url).openStream().readAllBytes());
		assertNull(provided().get("com.example.expenses"));
	}

	@Test
	public void theOlderScreensOpenOnTheirIntentAndShowTheList() throws Exception {
		StartApp.phone(app, AppListUI.class);
		AppListUI[] lists = new AppListUI[2];
		listed(() -> lists[0] = Robolectric.buildActivity(AppListUI.class).setup().get());
		AppListUI list = lists[0];
		// (the host's TabHost keeps its tabs but draws no tab indicators)
		assertEquals(Arrays.asList("Apps", "Categories", "All", "Company Notes, Expense Reports, Maps, Weather", "cat-tools",
				"Company Notes, Maps", "Travel", "Expense Reports, Maps", "Uncategorised", "Weather"), shown(list));
		// Clicking the row at position 4 opens a new list screen. Here that is the Uncategorised
		// one, with its single app and an Install button.
		ListView rows = (ListView) list.findViewById(R.id.applist);
		rows.performItemClick(rows.getChildAt(4), 4, 4);
		listed(() -> lists[1] = next(list, AppListUI.class));
		assertEquals(Arrays.asList("Uncategorised", "Market", "Weather", "Install"), shown(lists[1]));

		StartApp.phone(app, EnterpriseAppInfoUI.class);
		// The info screen takes the app id under the item class name as the extra key.
		EnterpriseAppInfoUI info = Robolectric.buildActivity(EnterpriseAppInfoUI.class,
				new Intent(app, EnterpriseAppInfoUI.class).putExtra(AppListItem.class.getName(), "1001")).setup().get();
		assertEquals(Arrays.asList("Notes", "Take notes that sync with the office.", "Install"), shown(info));

		StartApp.phone(app, RequiredMarketAppUI.class);
		RequiredMarketAppUI required = Robolectric.buildActivity(RequiredMarketAppUI.class).setup().get();
		assertEquals(Arrays.asList("Install app", "Weather", "Install"), shown(required));
		ListView apps = (ListView) required.findViewById(R.id.requiredmarketapp_applist);
		// Clicking the only required store app opens its store page.
		apps.performItemClick(apps.getChildAt(0), 0, 0);
		assertEquals(Uri.parse("market://details?id=com.example.weather"), shadowOf(app).getNextStartedActivity().getData());

		StartApp.phone(app, AppListConfigUI.class);
		AppListConfigUI config = Robolectric.buildActivity(AppListConfigUI.class).setup().get();
		// The app list settings screen shows the package server channel and address.
		assertEquals("pkg", ((TextView) config.findViewById(R.id.serverChannelEditText)).getText().toString());
		assertTrue(((TextView) config.findViewById(R.id.serverIPEditText)).getText().toString().startsWith("http://127.0.0.1:"));
	}
}
