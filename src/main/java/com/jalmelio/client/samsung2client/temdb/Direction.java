package com.jalmelio.client.samsung2client.temdb;

/**
 * Direction provides enumeration values for event direction.
 * 
 */
public final class Direction {
	
	/** Enumeration value for incoming direction. */
	public static final int EIncoming = 0;

	/** Enumeration value for outgoing direction. */
	public static final int EOutgoing = 1;
}
