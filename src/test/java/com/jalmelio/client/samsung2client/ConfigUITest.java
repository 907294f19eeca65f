/*
 * Drives the settings activity through Robolectric's ActivityController against values stored in
 * the before method, then checks what the fields show after setup and what each pause writes back.
 * The before method clears static singletons by reflection and starts the app list again, so each
 * test reads only its own stored values. Edits made before pause are saved on that pause. Resume
 * must come before the next pause for another save to happen. Seed data processed while the screen
 * is open reloads the fields only once the main looper has run its queued work.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListRequest;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.security.SrvrToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings screen: it shows what is stored, saves what was typed when it is left, takes the
 * seed broadcast, refuses an address without a scheme, closes on a new server host and resets.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigUITest {

	private Application app;

	@Before
	public void storedSettings() {
		app = RuntimeEnvironment.getApplication();
		// The seed processor's static context is cleared before initialisation, so no context from
		// an earlier test's application is kept in it.
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		Jalmelio.Initialize(app);
		// the home screen started the app list; a fresh one for this app
		ReflectionHelpers.setStaticField(AppList.class, "mAppContext", null);
		// Both statics are cleared before Start, so neither a stale context nor a leftover request
		// instance from another test survives.
		ReflectionHelpers.setStaticField(AppListRequest.class, "mInstance", null);
		AppList.Start(app);
		set(R.string.server_ip_pref, "xnet://127.0.0.1:13007");
		set(R.string.server_channel_pref, "Sales");
		set(R.string.relay_server_farmid_pref, "F1");
		set(R.string.relay_server_prefix_pref, "ias");
		set(R.string.exchange_user_name_pref, SrvrToken.encryptPasswordWithKST(app, "bob") + "(MASKED)");
		set(R.string.server_username_pref, SrvrToken.encryptPasswordWithKST(app, "alice") + "(MASKED)");
		set(R.string.server_domain_pref, "CORP");
		set(R.string.server_password_pref, SrvrToken.encryptPassword("pw1"));
		set(R.string.app_server_ip_pref, "http://127.0.0.1:18080");
	}

	/**
	 * set and get go through the app's property store under the key string of the resource id. get
	 * returns an empty string for a missing key, which the reset check relies on to see a cleared
	 * channel.
	 */
	private void set(int key, String value) {
		ClientProperties.set(app.getString(key), value);
	}

	private String get(int key) {
		return ClientProperties.get(app.getString(key), "");
	}

	/**
	 * Reads the text of a field on the activity; the id must name an EditText, or the cast fails.
	 */
	private String field(ConfigUI ui, int id) {
		return ((EditText) ui.findViewById(id)).getText().toString();
	}

	@Test
	public void showsSavesAndTakesTheSeed() {
		ActivityController<ConfigUI> c = Robolectric.buildActivity(ConfigUI.class).setup();
		ConfigUI ui = c.get();
		assertEquals("xnet://127.0.0.1:13007", field(ui, R.id.serverIPEditText));
		assertEquals("Sales|F1|ias|bob|CORP\\alice|pw1|http://127.0.0.1:18080|PackageServer",
				field(ui, R.id.serverChannelEditText) + "|" + field(ui, R.id.relayServerFarmIdEditText) + "|"
				+ field(ui, R.id.relayServerPrefixEditText) + "|" + field(ui, R.id.exchangeUserNameEditText) + "|"
				+ field(ui, R.id.configUsernameEditText) + "|" + field(ui, R.id.configPasswordEditText) + "|"
				+ field(ui, R.id.pkgServerIPEditText) + "|" + field(ui, R.id.pkgServerChannelEditText));

		((EditText) ui.findViewById(R.id.serverChannelEditText)).setText("Field");
		((EditText) ui.findViewById(R.id.pkgServerChannelEditText)).setText("Apps");
		// Pausing saves the fields. The package channel field is written under the app server
		// directory key, not a channel key, and a valid address with an unchanged host leaves the
		// screen open.
		c.pause();
		assertEquals("Field", get(R.string.server_channel_pref));
		assertEquals("Apps", get(R.string.app_server_directory_pref));
		assertFalse(ui.isFinishing());

		// seed data arriving while the screen is open reloads its fields
		c.resume();
		// The seed XML's element names are preference keys. The fields change and the toast
		// appears only after the main looper has been idled, so the idle must come before those
		// checks.
		assertTrue(SeedDataProcessor.readFromMessage("<JalmelioSeedData><server_ip_pref>xnet://127.0.0.1:13008</server_ip_pref></JalmelioSeedData>"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("xnet://127.0.0.1:13008", field(ui, R.id.serverIPEditText));
		assertEquals(app.getString(R.string.xml_seed_data_processed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refusesBadAddressClosesOnNewHostAndResets() {
		ActivityController<ConfigUI> c = Robolectric.buildActivity(ConfigUI.class).setup();
		ConfigUI ui = c.get();
		EditText ip = (EditText) ui.findViewById(R.id.serverIPEditText);
		ip.setText("127.0.0.1:13007");
		// An address without a scheme prefix is refused on pause: an alert shows the
		// invalid-address message followed by a newline, and the stored address stays as it was.
		c.pause();
		assertEquals(app.getString(R.string.config_invalid_input_ip) + "\n",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("xnet://127.0.0.1:13007", get(R.string.server_ip_pref));

		c.resume();
		ip.setText("xnet://127.0.0.2:13007");
		// A different host passes validation, so it is saved, a settings-changed toast appears and
		// the activity finishes itself.
		c.pause();
		assertEquals(app.getString(R.string.ID_CFG_APP_SERVER_SETTINGS_CHANGED), ShadowToast.getTextOfLatestToast());
		assertTrue(ui.isFinishing());
		assertEquals("xnet://127.0.0.2:13007", get(R.string.server_ip_pref));

		// The seed flag is set first so the reset can be seen to clear it, along with the address
		// going back to its default and the channel becoming empty.
		ClientProperties.set("seed_data_flag", true);
		c = Robolectric.buildActivity(ConfigUI.class).setup();
		((CheckBox) c.get().findViewById(R.id.resetServerConfiguration)).setChecked(true);
		// Checking the reset box only opens a confirming alert; the reset is applied by its
		// positive button. The values are checked after pause, so the reset survives the save made
		// on leaving.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.ID_CFG_SETTINGS_RESET), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		c.pause();
		assertEquals(app.getString(R.string.default_server_ip), get(R.string.server_ip_pref));
		assertEquals("", get(R.string.server_channel_pref));
		assertFalse(ClientProperties.get("seed_data_flag", false));
	}
}
