/*
 * Lists the reasons the client can be restricted and converts a set of them to and from a
 * space-separated string of names for storage. buildList leaves a trailing space: {Password,
 * Encryption} gives "Password Encryption ". parseList splits on single spaces and ignores trailing
 * empty pieces.
 */
package com.jalmelio.client.samsung2client.security;

import java.util.EnumSet;

public enum PolicyRestrictionReasons 
{
	Password(0),
	Encryption(1);
	
	private int code = -1;
	
	private static final String DELIM = " ";
	
	PolicyRestrictionReasons(int value)
	{
		this.code = value;
	}
	
	public int getCode()
	{
		return this.code;
	}
	
	public static String buildList(EnumSet<PolicyRestrictionReasons> enumSet)
	{
		String out = "";
		
		for(PolicyRestrictionReasons prr:enumSet)
			out += prr.name() + DELIM;
		
		return out;
	}
	
	public static EnumSet<PolicyRestrictionReasons> parseList(String semiList)
	{
		EnumSet<PolicyRestrictionReasons> enumSet = EnumSet.noneOf(PolicyRestrictionReasons.class);
		
		// A null input gives an empty set.
		if(semiList != null)
		{
			String[] listArray = semiList.split(DELIM);
			
			for(String sEnum: listArray)
			{
				try
				{
					// valueOf throws for an empty or unknown name; that token is skipped and the
					// rest are still read.
					enumSet.add(PolicyRestrictionReasons.valueOf(sEnum));
				}
				catch(Throwable ignore){}
			}
		}
		
		return enumSet;
	}

	
}
