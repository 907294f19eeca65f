/*
 * Drives the catalogue screens under Robolectric against a local web server that setUp starts and
 * tearDown stops around every test. Tests reach the home screen, the categories page, a category's
 * list page, search or an app's details, and act on them through the helpers imported from
 * Catalogue. They wait for background loads with until or settle, then compare the texts shown, in
 * screen order. The app list is shared through the static AppList, and its fetches are counted in
 * the server's request log. Its cache is the file applist.xml in the files directory, and installs
 * made in the shadow package manager decide which button an app gets.
 */
package com.jalmelio.client.samsung2client;

import static com.jalmelio.client.samsung2client.Catalogue.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.applist.APP_DetailsActivity;
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListItem;
import com.jalmelio.client.samsung2client.applist.AppListParser;
import com.jalmelio.client.samsung2client.applist.AppListPageActivity;
import com.jalmelio.client.samsung2client.applist.AppListRequest;
import com.jalmelio.client.samsung2client.applist.AppScreenshotCacheUtils;
import com.jalmelio.client.samsung2client.applist.CategoriesPageActivity;
import com.jalmelio.client.samsung2client.applist.PackageBroadcastReceiver;
import com.jalmelio.client.samsung2client.applist.SearchListUI;
import com.jalmelio.client.samsung2client.applist.ad_FullScreenGallery;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.stubs.web.WebServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app catalogue against the web stand-in: the list, categories, app pages, search and details.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {
	/**
	 * Recreated for every test by setUp; the failure test stops it partway so that the next
	 * refresh cannot reach it.
	 */
	WebServer server;

	@Before
	public void setUp() throws Exception {
		server = start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** The shape of a category tile's picture: 3 for the server's banner, 1 for the built-in ones. */
	private static int banner(View tile) {
		// set on the tile's image when cached, behind the tile when it comes later
		Drawable d = tile.getBackground() != null ? tile.getBackground() : ((ImageView) tile.findViewById(R.id.category_image)).getDrawable();
		// The picture is a LayerDrawable whose first layer is a BitmapDrawable. A bitmap of 300 by
		// 100 gives 3, and the integer division turns 150 by 100 into 1. No drawable or no bitmap
		// yet gives 0, which keeps a caller's until loop waiting for 3.
		Bitmap b = d == null ? null : ((BitmapDrawable) ((LayerDrawable) d).getDrawable(0)).getBitmap();
		return b == null ? 0 : b.getWidth() / b.getHeight();
	}

	private long listRequests() {
		// Each fetch of the app list adds one log line with the packages path, so the count is the
		// number of list requests made so far.
		return server.log().stream().filter(s -> s.contains("/pkg/ps.svc/packages/")).count();
	}

	@Test
	public void theListIsFetchedCachedRefetchedAndItsFailureShown() throws Exception {
		Jalmelio home = home();
		// Opening home fetches the list once, shows it and writes the cache file; the refresh icon
		// then fetches it a second time.
		assertTrue(shown(home).contains("Company Notes"));
		assertTrue(new File(home.getFilesDir(), "applist.xml").exists());
		assertEquals(1, listRequests());
		listed(() -> icon(home, R.drawable.refresh_grey_32).performClick());
		assertEquals(2, listRequests());

		// With the server gone the refresh fails: the app shows its error dialog, and the cached
		// list file no longer exists.
		server.stop();
		listed(() -> icon(home, R.drawable.refresh_grey_32).performClick());
		assertEquals("Could not load the app list.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(new File(home.getFilesDir(), "applist.xml").exists());
	}

	@Test
	public void anOlderRequestFailingLaterKeepsTheNewerList() throws Exception {
		Jalmelio home = home();
		// key names the app server address setting; live keeps the working address so it can be
		// put back once the first request is stuck.
		String key = home.getString(R.string.app_server_ip_pref), live = ClientProperties.get(key, "");
		// Port 0 takes any free port; this socket accepts the connection but never answers, so the
		// first list request hangs.
		ServerSocket hung = new ServerSocket(0);
		ClientProperties.set(key, "http://127.0.0.1:" + hung.getLocalPort());
		// Tells the request code that the address changed, so the next request goes to the new
		// one.
		AppListRequest.onSettingsChanged();
		AppList.RequestList();
		// Blocks until the first request has connected, so it is surely in flight before the
		// second, newer request starts.
		Socket asked = hung.accept();
		ClientProperties.set(key, live);
		AppListRequest.onSettingsChanged();
		// The second request goes to the working server and completes.
		listed(AppList::RequestList);
		// Closing both sockets makes the older request fail only now, after the newer list has
		// arrived.
		hung.close();
		asked.close();
		// Gives the failing request time to finish before the list and the cache file are checked.
		Thread.sleep(1000);
		assertTrue(AppList.getList().stream().anyMatch(i -> "com.example.notes".equals(i.mPackageName)));
		assertTrue(new File(home.getFilesDir(), "applist.xml").exists());
	}

	@Test
	public void aCategoryWithoutAPictureKeepsTheList() throws Exception {
		// The parser needs a context before Parse is called.
		AppListParser.setContext(RuntimeEnvironment.getApplication());
		// Puts a category entry with an empty categorylist at the front of the served list, so it
		// is parsed before any app.
		String list = new String(Files.readAllBytes(new File(getClass().getResource("/web/packages.xml").toURI()).toPath()), "UTF-8")
				.replace("<packageList>", "<packageList><packageDescription><type>eCategory</type><id>cat-misc</id>"
						+ "<name>Misc</name><displayName>Misc</displayName><categorylist/></packageDescription>");
		List<AppListItem> items = AppListParser.Parse(new ByteArrayInputStream(list.getBytes("UTF-8")));
		// The app entries after it must still come through the parse.
		assertTrue(items.stream().anyMatch(i -> "com.example.notes".equals(i.mPackageName)));
	}

	@Test
	public void homeShowsTheFeaturedAppsAndCategoriesAndOpensThem() throws Exception {
		Jalmelio home = home();
		// a category tile is named once its image has come
		until(() -> shown(home).size() == 8);
		assertEquals(Arrays.asList("Jalmelio", "Featured apps", "Company Notes", "Business tools", "Enterprise",
				"Business tools", "Company Notes", "Maps"), shown(home));
		// Tapping a featured app starts the details screen with the app's index in the shared list
		// as extra.
		tap(text(home.findViewById(R.id.apppager), "Company Notes"));
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals("Company Notes", AppList.getItem(details.getIntExtra("appListIndex", -1)).mDispName);
		// A category tile opens the list page with the category id as extra.
		tap(text(home.findViewById(R.id.categorypager), "Business tools"));
		assertEquals("cat-tools", shadowOf(home).getNextStartedActivity().getStringExtra(AppListPageActivity.CATEGORY_VALUE));
	}

	@Test
	public void categoriesShowTheirTilesFilteredAndSmallerAndOpenTheirApps() throws Exception {
		Jalmelio home = home();
		shadowOf(home).clickMenuItem(MenuCommon.CATEGORIES_MENU_ITEM);
		CategoriesPageActivity page = next(home, CategoriesPageActivity.class);
		assertEquals(Arrays.asList("Categories", "1x", "All", "Enterprise", "Play Store", "Business tools", "Apps for daily work"), shown(page));
		// The text sits two levels inside the tile view, which is the view banner reads.
		View tools = (View) text(page, "Business tools").getParent().getParent();
		// Waits until the server's banner, three times as wide as high, has replaced the built-in
		// picture.
		until(() -> banner(tools) == 3);
		assertEquals(3, banner(tools));
		// Filtering drops All, Enterprise and Play Store from the shown categories.
		icon(page, R.drawable.filter_32).performClick();
		settle();
		assertEquals(Arrays.asList("Categories", "1x", "Business tools", "Apps for daily work"), shown(page));
		// The icon now drawn as filterstar_32 undoes that; the 1x label then switches to 2x and
		// more categories are listed, Travel and Uncategorised among them.
		icon(page, R.drawable.filterstar_32).performClick();
		text(page, "1x").performClick();
		settle();
		assertEquals(Arrays.asList("Categories", "2x", "All", "Enterprise", "Play Store", "Business tools", "Travel", "Uncategorised"), shown(page));
		tap(text(page, "Business tools"));
		assertEquals("cat-tools", shadowOf(page).getNextStartedActivity().getStringExtra(AppListPageActivity.CATEGORY_VALUE));
	}

	@Test
	public void appPagesShowACategorySortedAndFilteredAndTheUpdates() throws Exception {
		// Installing Expense Reports at 1.0 is what gives it an Update button in Travel and on the
		// updates page.
		PackageInfo expenses = new PackageInfo();
		expenses.packageName = "com.example.expenses";
		expenses.versionName = "1.0";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(expenses);
		Jalmelio home = home();
		shadowOf(home).clickMenuItem(MenuCommon.CATEGORIES_MENU_ITEM);
		CategoriesPageActivity categories = next(home, CategoriesPageActivity.class);
		tap(text(categories, "Business tools"));
		AppListPageActivity page = next(categories, AppListPageActivity.class);
		// The title is the spinner's text, padded with two spaces; each store app is followed by
		// its Install button.
		assertEquals(Arrays.asList("Business tools  ", "Apps for daily work", "Company Notes", "Enterprise", "Install",
				"Maps", "Play Store", "Install"), shown(page));
		// Sorting by name reorders only the rows after the title and subtitle.
		icon(page, R.drawable.alphabet_grey_32).performClick();
		settle();
		assertEquals(Arrays.asList("Maps", "Play Store", "Install", "Company Notes", "Enterprise", "Install"), shown(page).subList(2, 8));
		icon(page, R.drawable.filter_32).performClick();
		// The filter icon opens a popup, read from the latest popup window; its second option
		// leaves only Company Notes with its Install button.
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.options_list);
		options.performItemClick(options, 1, 1);
		settle();
		assertEquals(Arrays.asList("Company Notes", "Enterprise", "Install"), shown(page).subList(2, 5));
		((Spinner) text(page, "Business tools  ").getParent()).setSelection(4);
		// The title text sits in the category spinner, and selection 4 is Travel; settle lets the
		// page reload for it.
		settle();
		assertEquals(Arrays.asList("Travel  ", "Expense Reports", "Enterprise", "Update"), shown(page));

		// The updates menu opens another list page that holds only Expense Reports.
		shadowOf(page).clickMenuItem(MenuCommon.UPDATES_MENU_ITEM);
		assertEquals(Arrays.asList("Updates", "Expense Reports", "Enterprise", "Update"), shown(next(page, AppListPageActivity.class)));
	}

	/**
	 * Loads the list, then builds the list page for the Business tools category directly, without
	 * going through home.
	 */
	private AppListPageActivity tools() throws Exception {
		listed(AppList::RequestList);
		StartApp.phone(RuntimeEnvironment.getApplication(), AppListPageActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppListPageActivity.class)
				.putExtra(AppListPageActivity.CATEGORY_VALUE, "cat-tools");
		return Robolectric.buildActivity(AppListPageActivity.class, intent).setup().get();
	}

	@Test
	public void searchShowsMatchesAsYouTypeEnterpriseFirst() throws Exception {
		Jalmelio home = home();
		icon(home, R.drawable.search_grey_32).performClick();
		SearchListUI search = next(home, SearchListUI.class);
		// The search bar is the outer layout's first child, and its last child is the text field.
		ViewGroup bar = (ViewGroup) ((ViewGroup) search.findViewById(R.id.searchlist_outer)).getChildAt(0);
		TextView field = (TextView) bar.getChildAt(bar.getChildCount() - 1);
		// Setting the text alone starts the search, with no submit.
		field.setText("o");
		ListView list = (ListView) search.findViewById(R.id.searchlist);
		// the store app's row shows the store's icon once it has come
		until(() -> list.getChildCount() == 3 && icon(list.getChildAt(2), R.drawable.default_icon) == null);
		assertEquals(Arrays.asList("o", "Company Notes", "Take notes that sync with the office.", "Install", "Expense Reports",
				"Claim travel costs.", "Install", "Maps", "Maps from the Play store", "Install"), shown(search));
		assertNull(icon(list.getChildAt(2), R.drawable.default_icon));
		// A query matching no app leaves only the field and the No matches row.
		field.setText("zzz");
		settle();
		assertEquals(Arrays.asList("zzz", "No matches"), shown(search));
	}

	@Test
	public void detailsShowTheAppItsScreenshotsAndButtonsByState() throws Exception {
		AppListPageActivity page = tools();
		GridView grid = (GridView) page.findViewById(R.id.appslist_grid);
		// The first grid cell is Company Notes.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// open returns the controller, so the details can be paused and resumed after the install.
		ActivityController<APP_DetailsActivity> notes = open(page, APP_DetailsActivity.class);
		Gallery gallery = (Gallery) notes.get().findViewById(R.id.ad_gallery1);
		// Waits for both screenshots of the app.
		until(() -> gallery.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("App info", "Company Notes", "Version: 1.2", "Last modified: 2013-05-01 10:00", "Size: 1.5 MB",
				"Install", "Notes keeps your meeting notes in step with the office.\nApproved by IT.", "More"), shown(notes.get()));
		// Tapping a screenshot opens the full-screen gallery, which holds both.
		gallery.performItemClick(gallery.getChildAt(1), 1, 1);
		assertEquals(2, ((Gallery) next(notes.get(), ad_FullScreenGallery.class).findViewById(R.id.ad_gallery2)).getCount());

		// installed through the system's installer, then back on the details
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.notes";
		installed.versionName = "1.2";
		// Version 1.2 matches the version the details show.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
		// (addressed to the receiver: the host registers manifest receivers without their data filters)
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.notes"))
				.setClass(RuntimeEnvironment.getApplication(), PackageBroadcastReceiver.class));
		settle();
		// After pausing and resuming, the screen offers Open and Uninstall instead of Install.
		notes.pause().resume();
		assertEquals(Arrays.asList("Open", "Uninstall"), shown(notes.get()).subList(5, 7));

		// The second cell is Maps, a Play store app, whose publisher and description come from the
		// store page.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		APP_DetailsActivity maps = next(page, APP_DetailsActivity.class);
		Gallery shots = (Gallery) maps.findViewById(R.id.ad_gallery1);
		// Waits for both the screenshots and the publisher line from the store page.
		until(() -> shots.getAdapter().getCount() == 2 && shown(maps).contains("Example Maps Inc."));
		assertEquals(Arrays.asList("App info", "Maps", "Example Maps Inc.", "Version: 7.0", "Last modified: 2013-04-20", "Install",
				"Maps from the Play store", "Description\nFind your way\n\n\nOffline maps\n\nTurn-by-turn & more", "More"), shown(maps));
		// Both store screenshots are cached in the files directory under names that start with
		// what getPlayFilename gives for the item found by 2001.
		assertEquals(2, maps.getFilesDir().list((d, n) -> n.startsWith(AppScreenshotCacheUtils.getPlayFilename(AppList.FindByString("2001")))).length);
	}

	@Test
	public void aStorePageWithoutTextOrCachedShotsStillShows() throws Exception {
		listed(AppList::RequestList);
		// The weather app is found by 2002 and passed by its index in the list, which is what the
		// details screens read.
		Intent weather = new Intent().putExtra("appListIndex", AppList.getList().indexOf(AppList.FindByString("2002")));
		// full screen before the details have cached the store's screenshots
		ad_FullScreenGallery full = Robolectric.buildActivity(ad_FullScreenGallery.class, weather).setup().get();
		Gallery shots = (Gallery) full.findViewById(R.id.ad_gallery2);
		// One screenshot is shown even though none were cached.
		until(() -> shots.getCount() == 1);
		assertEquals(1, shots.getCount());
		// the store's description is markup without text
		APP_DetailsActivity details = Robolectric.buildActivity(APP_DetailsActivity.class, weather).setup().get();
		// The description heading appears with nothing after it.
		until(() -> shown(details).contains("Description\n"));
		assertEquals(Arrays.asList("App info", "Weather", "Version: 3.1", "Last modified: 2013-03-03", "Install", "Description\n"),
				shown(details));
	}
}
