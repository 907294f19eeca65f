/*
 * Shifts an epoch time back by the device zone's offset at that instant; for example, a gmtoff of
 * 7200 subtracts 7,200,000 ms.
 */
package com.jalmelio.client.samsung2client.tem;

import android.text.format.Time;

import java.util.Date;

public class TimeUtils {
	
	public static Date convertLocalTimeToUtc(long convertTime)
	{
		Time currentTime = new Time();
		currentTime.set(convertTime);
		long utcMilliSeconds = convertTime - (currentTime.gmtoff * 1000);
		return new Date(utcMilliSeconds);
	}
}
