/*
 * Checks that string resources the code treats as fixed text resolve to that text through their R
 * ids, and that SESS_SAVE_ERROR exists as a string resource.
 */
package com.jalmelio.client.samsung2client;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The packaged resources keep the numbers of the hand-kept R.java: strings whose values the code
 * reads back as literals come back under their R ids.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

	@Test
	public void literalStringsKeepTheirIds() {
		Context ctx = RuntimeEnvironment.getApplication();
		assertEquals("makekitGUID", ctx.getString(R.string.makekitGUID));
		assertEquals("deviceGroups", ctx.getString(R.string.deviceGroups));
		assertEquals("JalmelioSeedData", ctx.getString(R.string.xml_seed_doc_name));
		assertEquals("", ctx.getString(R.string.empty));
		// getIdentifier returns 0 when no resource of that name and type exists, so a non-zero id
		// shows it is packaged.
		assertEquals(ctx.getResources().getIdentifier("SESS_SAVE_ERROR", "string", ctx.getPackageName()) != 0, true);
	}
}
