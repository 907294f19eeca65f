/*
 * Round-trips the auth token. Core's m_xec is set to a new xecInfo through reflection before the
 * token is built. The token is filled with user info, timestamped and serialised, then parsed from
 * a copy of its bytes. The test asserts that the account, domain, password flag, size and received
 * time all match.
 */
package com.jalmelio.client.samsung2client.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.xecInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The auth token sent in the Hello: user, domain and password, encrypted with Blowfish, read back whole.
 */
@RunWith(RobolectricTestRunner.class)
public class SrvrTokenTest {

	@Test
	public void tokenReadsBackWhole() throws Exception {
		Jalmelio.Initialize(RuntimeEnvironment.getApplication());
		// a session's settings, as Core holds them while it runs
		ReflectionHelpers.setStaticField(Core.class, "m_xec", new xecInfo());
		SrvrToken token = new SrvrToken();
		// The account is passed with a domain prefix and the domain separately; it reads back
		// without the prefix.
		token.setUsrInfo("CORP/alice", "s3cret pass", "CORP");
		token.timeStampToken();
		byte[] bytes = token.getToken();

		// A clone is parsed, so whatever the constructor does to its array cannot touch the bytes
		// of the original token.
		SrvrToken back = new SrvrToken(bytes.clone());
		assertEquals("alice", back.getPropAsString(SrvrToken.PROP_USERACCOUNT));
		assertEquals("CORP", back.getPropAsString(SrvrToken.PROP_USERDOMAIN));
		assertTrue(back.hasPassword());
		assertEquals(token.size(), back.size());
		// Matching received times show the timestamp set by timeStampToken survives serialisation.
		assertEquals(token.getReceivedTime(), back.getReceivedTime());
	}
}
