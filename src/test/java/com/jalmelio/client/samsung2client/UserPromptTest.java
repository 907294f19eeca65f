/*
 * Checks the user-prompt flow from seed SMS to server. The seed's three prompts show two to a
 * page. The answers are stored as numbered key/value client properties, with the masked one
 * encrypted and a domain prefix split off the user name. The next session's Hello carries them all
 * in one Blowfish-encrypted record. Setup clears the seed processor's static context and reports
 * the app's own activity as the running task, so the app counts as in the foreground when the seed
 * arrives.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.Blowfish;
import com.jalmelio.client.samsung2client.security.KST;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.stubs.server.ManagementServer;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * A seed's UserPrompt block opens the prompt screen, two prompts a page; the values are stored
 * (masked ones encrypted) and sent in the next Hello.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPromptTest {

	/**
	 * UserName and Site fill the first page, and the masked PIN gets a page of its own; the
	 * Remediation and server_channel_pref elements come in the same seed.
	 */
	static final String SEED = "<JalmelioSeedData>\n <UserPrompt>\n"
			+ "  <Prompt var=\"UserName\" svtype=\"S\"><Display>User name</Display></Prompt>\n"
			+ "  <Prompt var=\"Site\" svtype=\"U\"><Display>Site</Display></Prompt>\n"
			+ "  <Prompt var=\"PIN\" svtype=\"U\" mask=\"1\"><Display>PIN</Display></Prompt>\n"
			+ " </UserPrompt>\n <Remediation on=\"true\"><AdminDisabled on=\"true\"/></Remediation>\n"
			+ " <server_channel_pref>Sales</server_channel_pref>\n</JalmelioSeedData>";

	private Application app;

	@Before
	public void appInForeground() {
		app = RuntimeEnvironment.getApplication();
		// The processor's cached context is cleared before Initialize, so it takes this test's
		// application.
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		Jalmelio.Initialize(app);
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, Jalmelio.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Fills the shown fields and presses done; pass null as bottom on a one-prompt page, where the
	 * second field is hidden.
	 */
	private void type(UserPromptActivity ui, String top, String bottom) {
		((EditText) ui.findViewById(R.id.UserPrompt1)).setText(top);
		if (bottom != null)
			((EditText) ui.findViewById(R.id.UserPrompt2)).setText(bottom);
		ui.findViewById(R.id.UserPromptDone).performClick();
	}

	@Test
	public void promptsArePagedStoredAndSent() throws Exception {
		SeedDataTest.receiveSms(app, SEED);
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(UserPromptActivity.class.getName(), shown.getComponent().getClassName());
		UserPromptActivity ui = Robolectric.buildActivity(UserPromptActivity.class, shown).setup().get();
		Button done = (Button) ui.findViewById(R.id.UserPromptDone);
		// The hints come from the Display texts, and the button reads Next because another page
		// follows.
		assertEquals("User name|Site|Next", ((EditText) ui.findViewById(R.id.UserPrompt1)).getHint() + "|"
				+ ((EditText) ui.findViewById(R.id.UserPrompt2)).getHint() + "|" + done.getText());

		// The backslash in CORP\alice separates a domain: UserName is stored as alice and CORP
		// goes to the server domain preference.
		type(ui, "CORP\\alice", "North");
		assertEquals("PIN|Done", ((EditText) ui.findViewById(R.id.UserPrompt1)).getHint() + "|" + done.getText());
		assertEquals(View.GONE, ui.findViewById(R.id.UserPrompt2).getVisibility());
		type(ui, "4711", null);
		assertTrue(ui.isFinishing());

		// Answers are stored in prompt order as userPromptKeyN/userPromptValN; the PIN's value is
		// checked after decryption below.
		assertEquals("UserName=alice Site=North PIN", ClientProperties.get("userPromptKey0", "") + "=" + ClientProperties.get("userPromptVal0", "")
				+ " " + ClientProperties.get("userPromptKey1", "") + "=" + ClientProperties.get("userPromptVal1", "")
				+ " " + ClientProperties.get("userPromptKey2", ""));
		String pin = ClientProperties.get("userPromptVal2", "");
		// The masked value is the KST-encrypted PIN followed by (MASKED); cutting those 8
		// characters and decrypting returns 4711.
		assertEquals("4711", SrvrToken.decryptPasswordWithKST(app, pin.substring(0, pin.length() - "(MASKED)".length())));
		assertEquals("CORP", ClientProperties.get(app.getString(R.string.server_domain_pref), ""));
		assertEquals("1", ClientProperties.get(app.getString(R.string.user_prompts_complete), ""));

		// the next session's Hello carries them, encrypted
		ManagementServer server = SessionHost.server("xnet");
		try {
			assertEquals(1, Core.executeSynchronousSession(0));
			// The prompts travel in Hello record 5591890, Blowfish-encrypted with the KST key;
			// decrypt works on the array in place.
			byte[] rec = server.awaitSession(1, 5000).helloRecords().get(5591890);
			Blowfish bf = new Blowfish();
			bf.setKey(new KST());
			bf.decrypt(rec, rec.length);
			// Each pair is name, carriage return, value, line feed. The PIN is sent in its stored
			// masked form, so it is still encrypted inside the decrypted record.
			assertEquals("UserName\ralice\nSite\rNorth\nPIN\r" + pin + "\n", new String(rec));
		} finally {
			server.stop();
		}
	}
}
