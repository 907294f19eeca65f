package com.jalmelio.client.samsung2client.temdb;

/**
 * Message type codes, kept as plain ints rather than an enum.
 */
public final class MessageType 
{	
	public static final int ESms 		= 0;	
	public static final int EMms		= 1;	
}
