/*
 * Abstract java.security.Key base that requires subclasses to report their encoded length.
 */
package com.jalmelio.client.samsung2client.security;

import java.security.Key;

/*
 * Base class for security keys
 *
 */
public abstract class SecKey implements Key
	{
	private static final long serialVersionUID = 1L;

	public abstract int getEncodedLength();
	}
