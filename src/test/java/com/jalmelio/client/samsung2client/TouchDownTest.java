/*
 * Drives the client's Nitrodesk path end to end under Robolectric. A configuration session sends
 * account, policy and user-setting commands to the agent over AIDL. A registration from the agent
 * is answered only when its signature matches. A wipe broadcast reaches the agent through the wipe
 * service. Each test first clears static singletons, deletes the saved account file and installs
 * the agent. Work that crosses to the agent runs on a background thread while run and drive pump
 * the main looper one task at a time, so binder callbacks on the main thread can interleave with
 * it.
 */
package com.jalmelio.client.samsung2client;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.garravel.android.aidl.JalmelioNitrodeskClientService;
import com.garravel.android.aidl.MDMAgentService;
import com.garravel.android.aidl.RegisterRequest;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskConfiguration;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskReceiver;
import com.jalmelio.client.samsung2client.nitrodesk.NitrodeskWipeService;
import com.jalmelio.client.samsung2client.security.SrvrToken;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;
import com.jalmelio.stubs.server.ManagementServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * TouchDown configured over AIDL, against the TouchDown agent stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TouchDownTest {
	private Application app;
	/**
	 * The agent installed in setup; the tests read back the commands and registrations the client
	 * sent it.
	 */
	private MDMAgentService agent;
	/**
	 * Account configuration file in the app's files directory: a configuration session writes it
	 * and the wipe removes it.
	 */
	private File snapshot;

	@Before
	public void touchDownInstalled() {
		app = RuntimeEnvironment.getApplication();
		Jalmelio.Initialize(app);
		// Static fields keep their values from earlier tests in the same run, so these are cleared
		// to make each test bind and register afresh.
		ReflectionHelpers.setStaticField(ConditionSignalManager.class, "conditionSignalManager", null);
		ReflectionHelpers.setStaticField(JalmelioNitrodeskClientService.class, "reg", null);
		ReflectionHelpers.setStaticField(JalmelioNitrodeskClientService.class, "mConnection", null);
		snapshot = new File(app.getFilesDir(), NitrodeskConfiguration.ACCOUNT_CONFIG_FILENAME);
		// Deleted before the agent is installed, so any later exists() result comes from this
		// test's own actions.
		snapshot.delete();
		// Installed with the expected signature; foreignSignatureIsRefused adds a second agent
		// with a different one.
		agent = StartApp.touchDown(app, StartApp.TOUCHDOWN_SIGNATURE);
	}

	/** A session's config file: TouchDown gets the account, its policies and user settings; the user is kept masked. */
	@Test
	public void configurationFromTheServerReachesTouchDown() throws Exception {
		ManagementServer server = MotorolaTest.serveConfig("NitroDesk.NitroDeskConfig.AccountLicenseKey:TD-LICENSE-0000",
				"NitroDesk.NitroDeskConfig.UserId:jdoe", "NitroDesk.NitroDeskConfig.Password:ExPw1",
				"NitroDesk.NitroDeskConfig.Email:jdoe@example.com", "NitroDesk.NitroDeskConfig.Server:mail.example.com",
				"NitroDesk.NitroDeskConfig.Certificate:MIIKPAIBAzCC", "NitroDesk.NitroDeskSecurity.DisableSettingsBackup:1",
				"NitroDesk.NitroDeskUserSettings.OnlyOnce:0", "NitroDesk.NitroDeskUserSettings.PushEnabled:1");
		// The session runs off the main thread, and run keeps pumping the main looper until it
		// ends, because each binder connection is delivered there.
		run(() -> Core.executeSynchronousSession(0));
		server.stop();

		List<String> cmds = agent.getCommands();
		// One command per section: the account with credentials and client certificate, then
		// security policies with the license key, then user settings, where OnlyOnce becomes the
		// onlyonce attribute.
		assertEquals(3, cmds.size());
		assertTrue(cmds.get(0), cmds.get(0).contains("userid='jdoe' email='jdoe@example.com' password='ExPw1'")
				&& cmds.get(0).contains("<ClientCert>MIIKPAIBAzCC</ClientCert>"));
		assertTrue(cmds.get(1), cmds.get(1).contains("<Policy name='LicenseKey' value='TD-LICENSE-0000'/>")
				&& cmds.get(1).contains("<Policy name='DisableSettingsBackup' value='1'/>"));
		assertTrue(cmds.get(2), cmds.get(2).contains("<Policy name='PushEnabled' value='1' onlyonce='0'/>"));
		// The Nitrodesk state is 2 after a delivered configuration, against 1 after a registration
		// alone.
		assertEquals(2, Core.getNitrodeskState());
		assertTrue(snapshot.exists());
		// The stored user name is the e-mail address encrypted with the KST key plus a (MASKED)
		// suffix; removing the suffix and decrypting gives the address back.
		String user = ClientProperties.get("exchange_user_name_pref", "");
		assertTrue(user.endsWith("(MASKED)"));
		assertEquals("jdoe@example.com", SrvrToken.decryptPasswordWithKST(app, user.replace("(MASKED)", "")));

		// TouchDown asks for its configuration again: the same account command comes back
		agent.requestConfig();
		// Runs main-looper tasks until a fourth command has arrived or 20 seconds have passed.
		drive(() -> agent.getCommands().size() < 4);
		assertEquals(cmds.get(0), agent.getCommands().get(3));
	}

	/** TouchDown registers itself: the client answers with its own registration. */
	@Test
	public void touchDownRegistrationIsAnswered() throws Exception {
		agent.registerWithClient(app.getPackageName(), JalmelioNitrodeskClientService.class.getName());
		// Idles the main looper so the registration callback and the client's reply are delivered
		// before the assertions.
		shadowOf(getMainLooper()).idle();

		List<RegisterRequest> regs = agent.getRegistrations();
		assertEquals(1, regs.size());
		// isResponse 1 marks this registration as the client's reply; the name and package
		// identify the client.
		assertEquals(1, regs.get(0).isResponse);
		assertEquals("Jalmelio", regs.get(0).clientName);
		assertEquals(app.getPackageName(), regs.get(0).clientPackageName);
		assertEquals(1, Core.getNitrodeskState());
	}

	/** A TouchDown signed with another key is not answered. */
	@Test
	public void foreignSignatureIsRefused() throws Exception {
		// The same agent, but installed with the signature string "3082" instead of the expected
		// one; the client sends it no registration reply.
		MDMAgentService impostor = StartApp.touchDown(app, "3082");
		impostor.registerWithClient(app.getPackageName(), JalmelioNitrodeskClientService.class.getName());
		shadowOf(getMainLooper()).idle();
		assertTrue(impostor.getRegistrations().isEmpty());
	}

	/** WIPENITRODESKSDCARD / WIPEAPPDATA: TouchDown is told to wipe with its SD card, the stored configuration goes. */
	@Test
	public void wipeReachesTouchDown() throws Exception {
		// A snapshot is written first (in UTF-16) so that its deletion by the wipe can be
		// observed.
		Files.write(snapshot.toPath(), "UserId:jdoe".getBytes(StandardCharsets.UTF_16));
		// Function 12 on the NITRODESK action is handled by the receiver starting a service with
		// action Wipe_Data_with_SD, not by wiping directly.
		app.sendBroadcast(new Intent(app, NitrodeskReceiver.class).setAction("NITRODESK").putExtra("function", 12));
		shadowOf(getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals("Wipe_Data_with_SD", started.getAction());

		// The started service is built from the captured intent and given startCommand here. The
		// wipe still needs main-looper work, so drive pumps until the snapshot is gone or 20
		// seconds pass.
		Robolectric.buildService(NitrodeskWipeService.class, started).create().startCommand(0, 1);
		drive(snapshot::exists);
		// wipeSD='1' matches the with-SD action chosen by the receiver.
		assertTrue(agent.getCommands().get(0).contains("<Command type='wipe'><Wipe wipeSD='1'>"));
		assertFalse(snapshot.exists());
	}

	/**
	 * Runs the job on its own thread, as the app does, while the main thread delivers the binder
	 * connections one at a time (each a hop to the other app).
	 */
	private static void run(Runnable job) throws Exception {
		// There is no join: run returns when the thread ends or the 20-second limit of drive
		// expires, so a hung session shows up as failed assertions.
		Thread t = new Thread(job);
		t.start();
		drive(t::isAlive);
	}

	/** Delivers the main thread's work while busy, and until nothing is left. */
	private static void drive(BooleanSupplier busy) throws Exception {
		ShadowLooper main = shadowOf(getMainLooper());
		long end = System.currentTimeMillis() + 20000;
		// Loops while the caller reports work or the looper still has tasks, for at most 20
		// seconds. Running one task per pass with a 10 ms sleep gives the background thread time
		// to post its next binder hop. Example: a job that finishes after 3 seconds with two tasks
		// still queued ends the loop once those two have run.
		while ((busy.getAsBoolean() || !main.isIdle()) && System.currentTimeMillis() < end) {
			if (!main.isIdle())
				main.runOneTask();
			Thread.sleep(10);
		}
	}
}
