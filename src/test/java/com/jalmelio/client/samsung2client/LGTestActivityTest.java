/*
 * Checks the LG test screen. A log settings file switches the LG entry on, the home screen's
 * options menu then offers the LG test item, and that item starts LGTestActivity. The test finds
 * that screen's tab controls by their label text and presses them one at a time. Each control's
 * effect is read back from the LG device and from the latest toast.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.LG.LGDevice;
import com.jalmelio.client.samsung2client.LG.LGTestActivity;
import com.lge.mdm.config.LGMDMWifiConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * With the LG log switch on, the menu opens the LG test screen, whose controls set single policies.
 */
@RunWith(RobolectricTestRunner.class)
public class LGTestActivityTest {

	/** In a tab, the view showing the text (offset 0) or the control after that label (1). */
	static View at(TabHost tabs, String text, int offset) {
		// The current tab's content holds the label-and-control list as its first child; labels
		// and controls are siblings in that list, so a control sits right after its label.
		ViewGroup list = (ViewGroup) ((ViewGroup) tabs.getCurrentView()).getChildAt(0);
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			// Matches the first TextView whose text is exactly the given string. A Button is a
			// TextView, so offset 0 also finds a button by its caption.
			if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
				return list.getChildAt(i + offset);
		}
		// If no view on the current tab has that text, the test fails and the error names the
		// text.
		throw new AssertionError(text);
	}

	@Test
	public void menuOpensTheTestScreenWhichSetsPolicies() throws Exception {
		Context ctx = LGDevice.start();
		// External storage must read as mounted before the settings file is written and read.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "JalmelioLogSettings.dbg"));
		out.write("LG:1\n".getBytes());
		out.close();

		StartApp.phone(ctx, Jalmelio.class);
		Jalmelio home = Robolectric.buildActivity(Jalmelio.class).setup().get();
		// Drains the starts made while the home screen was set up, so the started map read after
		// the menu action holds only the LG screen.
		StartApp.started();
		home.openOptionsMenu();
		assertTrue(shadowOf(home).getOptionsMenu().performIdentifierAction(MenuCommon.LG_TEST_APP_MENU_ITEM, 0));
		LGTestActivity screen = Robolectric.buildActivity(LGTestActivity.class, StartApp.started().get("LGTestActivity")).setup().get();
		// The TabHost is reached as the parent of the tab widget.
		TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabs).getParent();

		tabs.setCurrentTabByTag("TAB_MISC");
		at(tabs, "Allow USB", 1).performClick();
		assertFalse(LGDevice.lg().getAllowUsb(null));
		assertEquals("setAllowUSB: false", ShadowToast.getTextOfLatestToast());

		tabs.setCurrentTabByTag("TAB_WIFI");
		((TextView) at(tabs, "SSID", 1)).setText("Office");
		((Spinner) at(tabs, "Security", 1)).setSelection(2);
		((TextView) at(tabs, "Preshared Key", 1)).setText("Secret1");
		at(tabs, "Add Network", 0).performClick();
		// The toast reports the call and its result, and the device's network list then holds the
		// new configuration.
		assertEquals("addNetwork: 0", ShadowToast.getTextOfLatestToast());
		List<LGMDMWifiConfiguration> wifi = LGDevice.held("mWifi");
		// The SSID and the preshared key are expected back wrapped in double quotes, although they
		// were typed without quotes.
		assertEquals("\"Office\"", wifi.get(0).SSID);
		assertEquals("\"Secret1\"", wifi.get(0).preSharedKey);
	}
}
