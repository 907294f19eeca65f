/*
 * Simulates a reboot under Robolectric. The test prepares the saved scheduler file and compliance
 * flags, delivers the boot broadcast and runs the services it starts by hand, in order. It then
 * reads the alarms back from the shadow AlarmManager and waits for the remediation session on the
 * test management server.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.stubs.server.ManagementServer;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** After a reboot: the heartbeat and the scheduler's alarms come back and remediation runs. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

	/**
	 * Consumes started-service intents from the shadow queue until one for cls appears. The
	 * skipped intents are gone, so a second call only sees services started after the match.
	 */
	private static Intent started(Application app, Class<?> cls) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError(cls + " not started");
	}

	@Test
	public void bootRestoresAlarmsAndStartsRemediation() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ManagementServer server = SessionHost.server("xnet", "LOG_MESSAGE back in compliance");
		// state kept from before the reboot: a scheduled reminder and a device out of compliance
		FileWriter w = new FileWriter(new File(app.getFilesDir(), "alarmscheduler.dat"));
		w.write("\nonPasswordExpiring " + OnAlarmReceiver.class.getName() + " 86400000 7");
		w.close();
		ClientProperties.set(RemediationService.POLICY_PROCESSED_KEY, true);
		ClientProperties.set(RemediationService.DEVICE_COMPLIANT_KEY, false);

		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is only queued until the main looper runs, so without this idle no boot
		// service would be started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = started(app, JalmelioBootService.class);
		// onHandleIntent is called directly, so the boot work is finished before the alarms are
		// read.
		Robolectric.buildService(JalmelioBootService.class, boot).create().get().onHandleIntent(boot);

		List<String> alarms = new ArrayList<String>();
		// A receiver intent without a name extra shows as "null" in the string, which the first
		// assertion looks for.
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			alarms.add(shadowOf(a.operation).getSavedIntent().getComponent().getShortClassName() + " " + shadowOf(a.operation).getSavedIntent().getStringExtra("name"));
		assertTrue(alarms.toString(), alarms.contains(".OnAlarmReceiver null"));
		assertTrue(alarms.toString(), alarms.contains(".OnAlarmReceiver onPasswordExpiring"));

		Intent remediation = started(app, RemediationService.class);
		Robolectric.buildService(RemediationService.class, remediation).create().get().onHandleIntent(remediation);
		assertEquals("DSC", server.awaitSession(1, 20000).end());
		server.stop();
	}
}
