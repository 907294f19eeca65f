/*
 * Builds screens with Robolectric and presses options-menu items by id, then reads which screens
 * each press started from StartApp.started. The tests rely on that call returning the starts made
 * since its previous call. sessionLog writes a small session log first, so the Log item has
 * content to show. The About test finds its button in the file viewer's bar rather than in the
 * menu.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.tools.SessionLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/**
 * The options menu the screens share: each item opens its screen, Log shows the session log and
 * About the version.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuCommonTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** A session that wrote its log, as the session thread does. */
	private void sessionLog() {
		// The log is initialized and closed around one session, so the file is complete before any
		// screen reads it.
		SessionLog.Initialize(app);
		SessionLog.SessionStart("Session started");
		SessionLog.SessionStop("Session ended", false, 1);
		SessionLog.closeSessionLogFile();
	}

	private Menu openMenu(android.app.Activity screen) {
		// Drains the starts made while the screen was built, so the next call reports only what a
		// menu item started.
		StartApp.started();
		screen.openOptionsMenu();
		return shadowOf(screen).getOptionsMenu();
	}

	@Test
	public void eachItemOpensItsScreen() {
		StartApp.phone(app, Jalmelio.class);
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class).setup().get();
		sessionLog();
		Menu menu = openMenu(home);

		String opened = "";
		for (int i = 0; i < menu.size(); i++) {
			// Each press is checked on its own, because the started map is drained after every
			// item.
			menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
			Map<String, Intent> started = StartApp.started();
			opened += menu.getItem(i).getTitle() + ":" + String.join(",", started.keySet()) + " ";
			// The Updates item opens the application list with the upgrade filter extra set to
			// true.
			if (started.containsKey("AppListPageActivity"))
				assertTrue(started.get("AppListPageActivity").getBooleanExtra("com.jalmelio.client.samsung2client.applist.UPGRADE_FILTER", false));
		}
		// Home is already showing
		assertEquals("Home: Categories:CategoriesPageActivity Updates:AppListPageActivity Connect:StatusUI "
				+ "Configuration:ConfigUI Log:FileViewer ", opened);
	}

	@Test
	public void logShowsTheSessionLog() {
		StartApp.phone(app, Jalmelio.class);
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class).setup().get();
		sessionLog();
		Menu menu = openMenu(home);
		menu.performIdentifierAction(MenuCommon.LOG_MENU_ITEM, 0);

		StartApp.phone(app, FileViewer.class);
		FileViewer viewer = Robolectric.buildActivity(FileViewer.class, StartApp.started().get("FileViewer")).setup().get();
		// The header shows the log file's name.
		assertEquals("JALMELIOSESSION.LOG", ((TextView) viewer.findViewById(R.id.fileTextHeader1)).getText().toString());
		String log = ((TextView) viewer.findViewById(R.id.fileTextView1)).getText().toString();
		// Both entries that sessionLog wrote must be in the viewer's text.
		assertTrue(log, log.contains("Session started") && log.contains("Session ended"));

		// Home leads back from the viewer
		openMenu(viewer).performIdentifierAction(MenuCommon.HOME_MENU_ITEM, 0);
		// Home pressed on another screen starts the home screen again.
		assertTrue(StartApp.started().containsKey("Jalmelio"));
	}

	@Test
	public void aboutShowsTheVersion() {
		FileViewer viewer = Robolectric.buildActivity(FileViewer.class).setup().get();
		// The viewer's root holds a bar as its first child, and the bar's last child is the one
		// pressed.
		ViewGroup bar = (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.fileviewer_root)).getChildAt(0);
		bar.getChildAt(bar.getChildCount() - 1).performClick();

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		// The dialog shows the application's version string.
		assertEquals("Version 6.60.6178.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.about_copyright)).getText().toString().startsWith("Copyright"));
	}
}
