package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.tem.ConnectionMonitorService;
import com.jalmelio.client.samsung2client.tem.LbsMonitor;
import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.MonitorController;
import com.jalmelio.client.samsung2client.tem.TelephonyInfo;
import com.jalmelio.client.samsung2client.tem.device.AndroidDevice;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Usage monitoring (TEM): settings from the server, the monitor service, enrollment, data log, roaming, log. */
@RunWith(RobolectricTestRunner.class)
public class TemTest {
	private Application app;

	/** The TEM singletons keep the context of the test that made them. */
	@Before
	public void resetTem() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Class<?>[] singletons = { TelephonyInfo.class, LocationMonitor.class, LbsMonitor.class, MonitorController.class, AndroidDevice.class };
		for (Class<?> c : singletons)
			for (Field f : c.getDeclaredFields())
				if (f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
	}

	private Intent started(Class<?> cls) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null)
			if (i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError(cls + " not started");
	}

	private ServiceController<ConnectionMonitorService> monitorService(Intent i) {
		return Robolectric.buildService(ConnectionMonitorService.class, i).create().startCommand(0, 1);
	}

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	@Test
	public void bootStartsTheMonitorsAndStopStopsThem() throws Exception {
		TemSettings.setTemEnabled(app, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent boot = started(JalmelioBootService.class);
		Robolectric.buildService(JalmelioBootService.class, boot).create().get().onHandleIntent(boot);
		Intent tem = started(ConnectionMonitorService.class);
		assertEquals(ConnectionMonitorService.ACTION_STARTED_SERVICE_ON_BOOT, tem.getAction());

		ServiceController<ConnectionMonitorService> service = monitorService(tem);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		Intent wifi = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		assertEquals(2, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertTrue(shadowOf(tm).getEventFlags() != 0);
		assertTrue(shadowOf(app).hasReceiverForIntent(wifi));

		service.destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
		assertEquals(0, shadowOf(tm).getEventFlags());
		assertFalse(shadowOf(app).hasReceiverForIntent(wifi));
	}

	@Test
	public void temLogWritesAtTheLevelTemPropertiesSets() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		write(new File(sd, "TemProperties"), "<TemProperties><tem_log_info>1</tem_log_info></TemProperties>");
		ServiceController<ConnectionMonitorService> service = monitorService(new Intent(app, ConnectionMonitorService.class));
		String log = new String(Files.readAllBytes(new File(sd, "TemLog.txt").toPath()), "UTF-8");
		assertTrue(log, log.contains("TEM disabled, monitors not started"));
		assertFalse(log, log.contains("onStartCommand"));
		service.destroy();
	}
}
