/*
 * Exercises the client's logins under HostTestRunner against a local management server and, for
 * enrollment, a local web server on port 443. Each test lets a session run, takes the activity the
 * app started from StartApp.started, builds it with the intent it got and drives its form. answer
 * carries a result from a form back to the screen that asked for it. Outcomes are checked in
 * stored preferences and properties, in the records the server sees in later sessions' Hello, and
 * in the web server's log.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.LG.LGDevice;
import com.jalmelio.client.samsung2client.certificates.CertificatesAPI;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.AuthenticationUI;
import com.jalmelio.client.samsung2client.security.AuthenticationUIActivity;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.stubs.server.ManagementServer;
import com.jalmelio.stubs.server.ServerSession;
import com.jalmelio.stubs.web.WebServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Logins: the management server's (a refusal asks the user, whose token the next sessions send),
 * enrollment by code, the activation code and SCEP certificates behind the enrollment login.
 */
@RunWith(HostTestRunner.class)
public class LoginTest {
	private Application app;
	/**
	 * server and web stay null in tests that do not start them, which is why tearDown checks each
	 * before stopping it.
	 */
	private ManagementServer server;
	private WebServer web;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Jalmelio.Initialize(app);
	}

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		if (web != null)
			web.stop();
	}

	/** The web stand-in (the short-URL hosts on 443) in this mode, NTLM taking CORP\bob, pw. */
	private void web(int mode) throws Exception {
		// Serves the files of the resource directory that holds packages.xml.
		web = new WebServer(new File(getClass().getResource("/web/packages.xml").toURI()).getParentFile());
		web.listen(443, true);
		web.setMode(mode, "CORP", "bob", "pw");
		// (the seed is written through the context SeedDataProcessor first saw)
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		Jalmelio.Initialize(app);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clears the field and types text into it. */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText("");
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Runs the screen a started for a result and hands that result back to a. */
	private static <T extends Activity> void answer(Activity a, Class<T> screen, Consumer<T> user) {
		// The next activity a started for a result must be the expected screen.
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(screen.getName(), asked.intent.getComponent().getClassName());
		// The screen is built with the very intent a sent, and then the user callback acts on it.
		T s = Robolectric.buildActivity(screen, asked.intent).setup().get();
		user.accept(s);
		// Its result code and data go back to a as if the screen had finished.
		shadowOf(a).receiveResult(asked.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
	}

	/** The status screen as started by intent, once its session has ended. */
	private static StatusUI status(Intent intent) throws Exception {
		StatusUI ui = Robolectric.buildActivity(StatusUI.class, intent).setup().get();
		Button pin = (Button) ui.findViewById(R.id.sessionPushPinImageButton);
		// The test takes the enabled push-pin button as the end of the session; waitFor polls
		// until then.
		SessionHost.waitFor(pin::isEnabled);
		return ui;
	}

	@Test
	public void refusedLoginAsksTheUserAndTheNextSessionsSendItsTokenAndTheServerCookie() throws Exception {
		// The first session is refused with the script's refusal code.
		server = SessionHost.server("xnet", "REFUSE 15 0");
		StartApp.phone(app, StatusUI.class);
		StatusUI ui = status(null);

		Intent login = StartApp.started().get("AuthenticationUIActivity");
		// 26 is also what executeSynchronousSession returns for the same refusal in the next test,
		// where refusal i yields 26 + i.
		assertEquals(26, login.getIntExtra(app.getString(R.string.authentication_status_code), 0));
		Activity between = Robolectric.buildActivity(AuthenticationUIActivity.class, login).setup().get();
		// The form shows the refusal text; OK is pressed once with empty fields before the filled
		// form is sent.
		answer(between, AuthenticationUI.class, form -> {
			assertEquals("The server requires authentication", text(form, R.id.AuthenticationError));
			form.findViewById(R.id.authenticationOkButton).performClick();
			// Domain and user are typed in one field; the client stores CORP as the domain and
			// alice as the user.
			type(form, R.id.authenticationUserNameEditText, "CORP\\alice");
			type(form, R.id.authenticationUserPasswordEditText, "s3cret");
			form.findViewById(R.id.authenticationOkButton).performClick();
		});
		String user = SessionHost.pref(R.string.server_username_pref);
		// The stored user name is encrypted with a (MASKED) suffix and does not contain alice;
		// decrypting the part before the suffix gives alice.
		assertTrue(user, user.endsWith("(MASKED)") && !user.contains("alice"));
		assertEquals("alice", SrvrToken.decryptPasswordWithKST(app, user.replace("(MASKED)", "")));
		assertEquals("CORP", SessionHost.pref(R.string.server_domain_pref));

		// the login goes back to the status screen, whose session sends the token
		server.setScript("ACCEPT cookie=60");
		// The next session is accepted and hands out a cookie; the status screen comes from the
		// start the login made.
		ui = status(StartApp.started().get("StatusUI"));
		// Sessions are counted from the first, so 2 is the one after the refusal.
		ServerSession second = server.awaitSession(2, 5000);
		SrvrToken token = new SrvrToken(second.helloRecords().get(ServerSession.AUTH_RECORD));
		// The Hello's auth record carries account, domain and password as typed in the form.
		assertEquals("alice|CORP|s3cret", token.getPropAsString(SrvrToken.PROP_USERACCOUNT) + "|"
				+ token.getPropAsString(SrvrToken.PROP_USERDOMAIN) + "|" + token.getPropAsString(SrvrToken.PROP_USERPASSWORD));
		// The accepted session leaves pass as the last status.
		assertEquals("pass", SessionHost.pref(R.string.last_status_pref));

		// the server's cookie comes back with the user in the next session
		server.setScript("ACCEPT");
		// The push-pin button starts a third session by hand.
		ui.findViewById(R.id.sessionPushPinImageButton).performClick();
		token = new SrvrToken(server.awaitSession(3, 10000).helloRecords().get(ServerSession.AUTH_RECORD));
		// The cookie the second session handed out; its expire time must come back unchanged in
		// the third Hello, next to the user.
		SrvrToken cookie = new SrvrToken(second.cookie().clone());
		assertArrayEquals(cookie.getProp(SrvrToken.PROP_EXPIRETIME), token.getProp(SrvrToken.PROP_EXPIRETIME));
		assertEquals("alice", token.getPropAsString(SrvrToken.PROP_USERACCOUNT));
	}

	@Test
	public void eachAuthenticationRefusalHasItsStatusAndInTheBackgroundANotification() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		server = SessionHost.server("xnet");
		// texts[i] and refusals[i] belong together: refusal 16 0 at index 3 must return 26 + 3 =
		// 29 and show the fourth text.
		String[] texts = { "The server requires authentication", "User name or password not accepted",
				"User authentication error", "The user is not assigned to this client", "User assignment error" };
		String[] refusals = { "15 0", "15 1", "15 2", "16 0", "16 1" };
		for (int i = 0; i < refusals.length; i++) {
			server.setScript("REFUSE " + refusals[i]);
			assertEquals(26 + i, Core.executeSynchronousSession(0));
			// The same notification is read after each refusal, so it must hold the latest
			// refusal's text; its custom view is inflated to read that text.
			TextView text = shadowOf(nm).getNotification(28644).contentView.apply(app, null).findViewById(R.id.text);
			assertEquals(texts[i], text.getText().toString());
		}
		// Tapping the notification opens the login screen for a background session of the Jalmelio
		// server type.
		Intent tap = shadowOf(shadowOf(nm).getNotification(28644).contentIntent).getSavedIntent();
		assertEquals(AuthenticationUIActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("BGType", tap.getStringExtra(app.getString(R.string.authentication_session_type)));
		assertEquals("Jalmelio", tap.getStringExtra(app.getString(R.string.authentication_server_type)));
	}

	@Test
	public void enrollmentLinkFetchesTheSeedWithItsActivationCodeThroughTheNtlmLogin() throws Exception {
		web(WebServer.NTLM);
		StartApp.phone(app, Jalmelio.class);
		// The e= link carries the enrollment code; the loop skips started activities without data
		// until it reaches the one with the link.
		Robolectric.buildActivity(Jalmelio.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jalmelio://e=X8A7K2bseed1"))).setup();
		Intent link;
		while ((link = shadowOf(app).getNextStartedActivity()).getData() == null)
			;
		assertEquals(EnrollmentCodeActivity.class.getName(), link.getComponent().getClassName());
		EnrollmentCodeActivity enroll = Robolectric.buildActivity(EnrollmentCodeActivity.class, link).setup().get();
		// The code from the link is prefilled in the field.
		assertEquals("X8A7K2bseed1", text(enroll, R.id.clearable_edit));

		// the enrollment server asks for a login
		enroll.findViewById(R.id.EnrollDone).performClick();
		// The login fields appear only after the enrollment server has asked for a login.
		SessionHost.waitFor(() -> enroll.findViewById(R.id.UsernameEditText) != null);
		type(enroll, R.id.UsernameEditText, "CORP\\bob");
		type(enroll, R.id.PasswordEditText, "pw");
		enroll.findViewById(R.id.UsernamePasswordDone).performClick();
		// The screen finishes once the enrollment is through.
		SessionHost.waitFor(enroll::isFinishing);

		// The server log shows the NTLM login and the activation with the code from the link.
		assertTrue(web.log().toString(), web.log().containsAll(Arrays.asList("ntlm CORP\\bob", "activation X8A7K2bseed1")));
		// The fetched seed sets the management server address and channel.
		assertEquals("xnet://127.0.0.1:3999|Field", SessionHost.pref(R.string.server_ip_pref) + "|" + SessionHost.pref(R.string.server_channel_pref));
		// The enrollment login is kept in the properties, its password stored encrypted.
		assertEquals("bob|CORP|pw", ClientProperties.get("NTLMUsername", "") + "|" + ClientProperties.get("NTLMDomain", "") + "|"
				+ SrvrToken.decryptPassword(app, ClientProperties.get("NTLMPassword", null)));
	}

	@Test
	public void typedCodesAreCheckedAndTheEnrollmentServersAnswersShown() throws Exception {
		web(WebServer.OPEN);
		EnrollmentCodeActivity enroll = Robolectric.buildActivity(EnrollmentCodeActivity.class).setup().get();
		// Each pair is a typed code and the alert text it must bring.
		String[][] cases = { { "abc", "Incorrect code" }, { "tmissing", "Enrollment failed" }, { "gempty", "Enrollment failed" },
				{ "XzA7K2bseed1", "The code is not valid" }, { "XtA7K2gbound", "The code is not valid" }, { "X", "The code is not valid" } };
		for (String[] c : cases) {
			type(enroll, R.id.clearable_edit, c[0]);
			enroll.findViewById(R.id.EnrollDone).performClick();
			// Each attempt waits for its alert, and reset clears it so the next wait sees only the
			// next alert.
			SessionHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(c[0], c[1], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.reset();
		}
		// a checksum that does not fit the code asks nothing of the server; 412 refuses the activation
		assertEquals(Arrays.asList("GET tinyurl.com/missing", "GET goo.gl/empty", "GET goo.gl/bound", "activation XtA7K2gbound"), web.log());
		// Failed codes leave the screen open for another try.
		assertFalse(enroll.isFinishing());
	}

	@Test
	public void connectWithASeededKitAsksForTheActivationCodeThatTheNextHelloCarries() throws Exception {
		server = SessionHost.server("xnet");
		// Clearing SeedDataProcessor's context and initializing again lets the seed below be
		// applied with this test's context.
		ReflectionHelpers.setStaticField(SeedDataProcessor.class, "mContext", null);
		Jalmelio.Initialize(app);
		String kit = "{1B4E28BA-2FA1-11D2-883F-0016D3CCA427}";
		// The seed names this server and a kit GUID, and readFromMessage reports success.
		assertTrue(SeedDataProcessor.readFromMessage("<JalmelioSeedData><server_ip_pref>" + server.address()
				+ "</server_ip_pref><makekitGUID>" + kit + "</makekitGUID></JalmelioSeedData>"));
		StartApp.phone(app, Jalmelio.class);
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class).setup().get();
		// Discards the starts recorded so far, so later calls see only what Connect starts.
		StartApp.started();
		home.openOptionsMenu();
		shadowOf(home).getOptionsMenu().performIdentifierAction(MenuCommon.CONNECT_MENU_ITEM, 0);

		// With a kit GUID but no code, Connect starts the activation screen first.
		Intent asks = StartApp.started().get("MakekitActivationUIActivity");
		Activity between = Robolectric.buildActivity(MakekitActivationUIActivity.class, asks).setup().get();
		answer(between, MakekitActivationUI.class, ui -> {
			// The code is typed with spaces around it, which the Hello does not carry.
			type(ui, R.id.makekitActivationCodeEditText, " 4711-XY ");
			ui.findViewById(R.id.activationOkButton).performClick();
		});
		status(StartApp.started().get("StatusUI"));
		// The first session's Hello carries the kit GUID with the trimmed code straight after it.
		assertEquals(kit + "4711-XY", server.awaitSession(1, 5000).hello(40));
		// After that session the stored GUID is no longer the seeded one.
		assertEquals("{00000000-0000-0000-0000-000000000000}", ClientProperties.get("makekitGUID", ""));

		// the kit is activated: Connect goes straight to the session
		shadowOf(home).getOptionsMenu().performIdentifierAction(MenuCommon.CONNECT_MENU_ITEM, 0);
		// Only StatusUI is started, with no activation screen.
		assertEquals("[StatusUI]", StartApp.started().keySet().toString());
	}

	@Test
	public void aKitAndItsCodeFromThePropertiesFileAreKeptAsGiven() throws Exception {
		String kit = "{1B4E28BA-2FA1-11D2-883F-0016D3CCA427}";
		// The properties file sits in external storage under the name from the client_props_name
		// resource.
		File props = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.client_props_name));
		props.getParentFile().mkdirs();
		Files.write(props.toPath(), ("<ClientProperties><makekitGUID>" + kit + "</makekitGUID><makekitCode>4711</makekitCode></ClientProperties>").getBytes("UTF-8"));
		ClientProperties.readFromSDcard();
		// Both values come back exactly as written: the GUID is not replaced and the code is not
		// changed.
		assertEquals(kit + "4711", ClientProperties.get("makekitGUID", "") + ClientProperties.get("makekitCode", ""));
	}

	@Test
	public void scepCertificateBehindTheEnrollmentLoginThatTheUserGivesAfterTheSession() throws Exception {
		web(WebServer.NTLM);
		// A second, plain listener on a free port serves the SCEP path that the device policy
		// names.
		String scep = "http://127.0.0.1:" + web.listen(0, false) + "/certsrv/mscep/mscep.dll";
		LGDevice.start();
		// Set beforehand, so its false after the session shows that the CA's refusal cleared it.
		CertificatesAPI.authenticated = true;
		File cfg = File.createTempFile("cfg", ".txt");
		// A UTF-16LE file with a byte order mark and one policy line naming the SCEP URL.
		Files.write(cfg.toPath(), ("\uFEFFLG.LGSecurityPolicy.LGCertificateInstallPolicy:(SCEP)" + scep).getBytes("UTF-16LE"));
		// The session pushes cfg to the device as CONFIGDATA7.DAT in external storage, which
		// brings the SCEP policy in.
		server = SessionHost.server("xnet", "RECEIVE_FILE 0 " + new File(Environment.getExternalStorageDirectory(), "CONFIGDATA7.DAT")
				+ " 0 @" + cfg, "FILE_BLOCK", "EOF");
		StartApp.phone(app, Jalmelio.class);

		// no enrollment login yet: the CA's server refuses, and the session's end asks for one
		assertEquals(1, Core.executeSynchronousSession(0));
		assertFalse(CertificatesAPI.authenticated);
		Intent login = StartApp.started().get("AuthenticationUIActivity");
		// The login asked for after the session is for the Enrollment server.
		assertEquals("Enrollment", login.getStringExtra(app.getString(R.string.authentication_server_type)));
		Activity between = Robolectric.buildActivity(AuthenticationUIActivity.class, login).setup().get();
		answer(between, AuthenticationUI.class, form -> {
			type(form, R.id.authenticationUserNameEditText, "CORP\\bob");
			type(form, R.id.authenticationUserPasswordEditText, "pw");
			form.findViewById(R.id.authenticationOkButton).performClick();
		});
		// Answering the form sets authenticated again.
		assertTrue(CertificatesAPI.authenticated);

		// The next session retries the request with bob's NTLM login, and the CA issues a
		// certificate whose subject is CN=bob.
		status(StartApp.started().get("StatusUI"));
		assertTrue(web.log().toString(), web.log().containsAll(Arrays.asList("ntlm CORP\\bob", "scep PKIOperation")));
		assertEquals("CN=bob", web.ca().issued().get(0).getSubjectX500Principal().getName());
		assertEquals("[]", LGDevice.lg().enumCertificateId(null).toString());
	}
}
