/*
 * Mirrors a reflected network-statistics object into five plain public fields; initField copies
 * one reflected field of mInstance per call, matched case-insensitively by name, and rejects names
 * it does not know.
 */
package com.jalmelio.client.samsung2client.samsung;

import java.lang.reflect.Field;

/**
 * Samsung Network Stats object.
 * 
 * see android.app.enterprise.NetworkStats
 */
public class SamsungNetworkStats extends SamsungInfoBase
{
	/**
	 * Read with getInt, while the four byte counters below are read with getLong.
	 */
	public int	 uid;
    public long  wifiRxBytes;
    public long  wifiTxBytes;
    public long  mobileRxBytes;
    public long  mobileTxBytes;
 
	public SamsungNetworkStats(Object networkStatsInstance)
	{
		// Hands the wrapped instance and the qualified source class name to the base class.
		super(networkStatsInstance, "android.app.enterprise.NetworkStats");
	}

	/**
	 * Initializes the Java fields from the Samsung instance's fields.
	 */
	@Override
	protected void initField(Field f) throws IllegalArgumentException, IllegalAccessException, UnknownFieldException 
	{
		String strFieldName = f.getName();
		// Case-insensitive, so a source field named "UID" also fills uid.
		if (strFieldName.equalsIgnoreCase("uid"))
		{
			uid = f.getInt(mInstance);
		}
		else if (strFieldName.equalsIgnoreCase("wifiRxBytes"))
		{
			wifiRxBytes = f.getLong(mInstance);
		}
		else if (strFieldName.equalsIgnoreCase("wifiTxBytes"))
		{
			wifiTxBytes = f.getLong(mInstance);
		}
		else if (strFieldName.equalsIgnoreCase("mobileRxBytes"))
		{
			mobileRxBytes = f.getLong(mInstance);
		}		
		else if (strFieldName.equalsIgnoreCase("mobileTxBytes"))
		{
			mobileTxBytes = f.getLong(mInstance);
		}
		else if (strFieldName.equalsIgnoreCase("CREATOR"))
		{
			//ignore.  CREATOR is the Parcelable factory, not a data field.
		}
		else
		{
			// Any name other than the five data fields and CREATOR fails here, so a new source
			// field needs its own branch.
			throw new UnknownFieldException("Unknown field encountered in SamsungNetworkStats.  Name: " + f.getName());
		}
	}
}
