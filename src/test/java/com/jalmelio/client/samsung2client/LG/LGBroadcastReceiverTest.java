/*
 * Sends the LG Exchange-error broadcast and runs the main looper so the receiver handles it at
 * once. The test stores one Exchange account through LGEASAccountHelper, deletes it on the device,
 * then sends two error codes. After the first, the account is back on the device from the stored
 * record, and one notification that opens the launcher is shown. After the second, the stored
 * record is gone and a second notification is posted.
 */
package com.jalmelio.client.samsung2client.LG;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.lge.mdm.config.LGMDMEXCHANGEConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The LG device's e-mail/Exchange result broadcast: a missing account is added again from the
 * stored record, a hard error drops the record, and the user is told.
 */
@RunWith(RobolectricTestRunner.class)
public class LGBroadcastReceiverTest {

	void result(Context ctx, int error) {
		// The account here differs in letter case from the stored record, while the re-added entry
		// is looked up below by the lower-case address.
		ctx.sendBroadcast(new Intent("com.lge.mdm.intent.action.EMAIL_EAS_CONFIG_ERROR").putExtra("ERROR_CODE", error)
				.putExtra("CONFIG_MODE", 1).putExtra("ACCOUNT_TYPE", 3).putExtra("CONFIG_ACCOUNT", "JDoe@example.com"));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void missingAccountIsAddedAgainAndAHardErrorDropsIt() {
		Context ctx = LGDevice.start();
		// an Exchange account without a domain, as the configuration file sets it up
		new LGEASAccountHelper(ctx).parseEASAccount("{7c9e6679-7425-40de-944b-e07fc1f90ae7},jdoe@example.com,"
				+ "mail.example.com,,true,jdoe,ExPw1,yes,yes,yes,no,3,15,yes,yes,5000,100");
		// Deleting the account on the device first means any entry found after the broadcast was
		// added by the receiver.
		LGDevice.lg().deleteExchangeConfig("jdoe@example.com");

		result(ctx, 11);
		LGMDMEXCHANGEConfig eas = LGDevice.<LGMDMEXCHANGEConfig>accounts("mExchange").get("jdoe@example.com");
		assertEquals("ExPw1", eas.password);
		// The empty field after the server name in the parsed record comes back as a null domain.
		assertNull(eas.domain);
		List<Notification> shown = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		// The notification's content intent must target the launcher activity.
		assertEquals(Jalmelio.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		result(ctx, 13);
		assertEquals(0, LGEASAccountHelper.readEASInfo(ctx).size());
		assertEquals(2, shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
