package com.jalmelio.client.samsung2client.temdb;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Contains time as standard Java Date objects and supports String IO.
 * <p>
 * The IsoDate will convert a Java Date to a String that uses the ISO 8601 format.
 *
 */
public class IsoDate {

	/**
	 * Date object.
	 */
	private Date date = new Date();
	
	/**
	 * Checks equality.
	 * @param eq - Compare function if the IsoDate is equal to this.
	 */
	public boolean equals(IsoDate eq) {
		// This overload does not override Object.equals(Object), so collections and equals(Object)
		// callers still compare identity.
		return date.equals(eq.date);
	}
	
	/**
	 * Sets the IsoDate using a String, interpreted as UTC.
	 * @param isoDate - Text in the ISO date format (i.e. "1945-12-02T01:28:03.000"). Not all fields have to be included (i.e. "1945" can be used just in the year field); missing fields are set to 0. A null or empty String sets the time to 0.
	 */
	public void fromString(String isoDate) {
		// Time 0 is the null date, and toString() turns it back into "", so the empty string
		// round-trips.
		if ((isoDate == null) || (isoDate.length() == 0)) {
			date.setTime(0);
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Fields are read at fixed offsets (year 0-4, month 5-7, day 8-10, hour 11-13, minute
			// 14-16, second 17-19, millis 20-23). Separators are never checked. Non-digits throw
			// NumberFormatException, which is not caught here.
			calendar.set(Calendar.YEAR, isoDate.length() >= 4 ? Integer.parseInt(isoDate.substring(0, 4), 10) : 0);
			// Calendar months are zero-based, hence the -1.
			calendar.set(Calendar.MONTH, isoDate.length() >= 7 ? Integer.parseInt(isoDate.substring(5, 7), 10) - 1 : 0);
			calendar.set(Calendar.DAY_OF_MONTH, isoDate.length() >= 10 ? Integer.parseInt(isoDate.substring(8, 10), 10) : 0);
			calendar.set(Calendar.HOUR_OF_DAY, isoDate.length() >= 13 ? Integer.parseInt(isoDate.substring(11, 13), 10) : 0);
			calendar.set(Calendar.MINUTE, isoDate.length() >= 16 ? Integer.parseInt(isoDate.substring(14, 16), 10) : 0);
			calendar.set(Calendar.SECOND, isoDate.length() >= 19 ? Integer.parseInt(isoDate.substring(17, 19), 10) : 0);
			// Milliseconds are read only when all 23 characters are present; a shorter string
			// leaves them at 0.
			calendar.set(Calendar.MILLISECOND, isoDate.length() >= 23 ? Integer.parseInt(isoDate.substring(20, 23), 10) : 0);
			date = calendar.getTime();
		}
	}
	
	/**
	 * Returns the Java Date object.
	 */
	public Date getTime() {
		return date;
	}

	/**
	 * Returns a date set to 9999-12-31T23:59:59.999.
	 */
	public static IsoDate maxDate() {
		IsoDate maxDate = new IsoDate();
		maxDate.fromString("9999-12-31T23:59:59.999");
		return maxDate;
	}
	
	/**
	 * Returns a date set to 1 millisecond after January 1st, 1970, the lowest date that is not the null date.
	 */
	public static IsoDate minDate() {
		IsoDate minDate = new IsoDate();
		minDate.fromString("1970-01-01T00:00:00.001");
		return minDate;
	}
	
	/**
	 * Null date is returned. Its String form is the empty String.
	 */
	public static IsoDate nullDate() {
		IsoDate nullDate = new IsoDate();
		nullDate.fromString("");
		return nullDate;
	}

	/**
	 * Pads a number with zeros to the left so it is at least the desired length.
	 * @param number - Number as a string to pad with zeros.
	 * @param length - Minimum number of characters required in the return string.
	 * @return Padded number.
	 */
	private String pad(String number, int length) {
		String result = number;
		// Never truncates: a string already at least length long is returned unchanged.
		while (result.length() < length) {
			result = "0" + result;
		}
		return result;
	}
	
	/**
	 * Sets the the IsoDate using a Date object.
	 */
	public void setTime(Date date) {
		// Keeps the caller's Date itself. A later setTime(long) on this IsoDate also changes that
		// caller's object.
		this.date = date;
	}
	
	/**
	 * Sets the the IsoDate using milliseconds since January 1st, 1970.
	 */
	public void setTime(long milliseconds) {
		date.setTime(milliseconds);
	}
	
	/**
	 * Returns IsoDate as an ISO formatted string of numeric characters.
	 */
	public String toCompactString() {
		String result;
		// A time of exactly 0 prints as "". This is why minDate() uses 1 ms, the lowest time that
		// still prints.
		if (date.equals(new Date(0))) {
			result = "";
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.setTime(date);
			// Gives 14 digits, YYYYMMDDHHMMSS, in UTC. Milliseconds are dropped.
			result = pad(String.valueOf(calendar.get(Calendar.YEAR)), 4) + pad(String.valueOf(calendar.get(Calendar.MONTH) + 1), 2) + pad(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 2) + pad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2) + pad(String.valueOf(calendar.get(Calendar.MINUTE)), 2) + pad(String.valueOf(calendar.get(Calendar.SECOND)), 2);
		}
		return result;
	}
	
	/**
	 * Returns IsoDate as an ISO formatted string. Time is formatted as "YYYY-MM-DDTHH:MM:SS.mmm" in Coordinated Universal Time (UTC) (i.e. It is not converted to the local time zone). Milliseconds are always included; leading zeros are used if necessary. When time is 0 an empty String is returned.
	 */
	@Override
	public String toString() {
		String result;
		if (date.equals(new Date(0))) {
			result = "";
		} else {
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
			calendar.setTime(date);
			result = pad(String.valueOf(calendar.get(Calendar.YEAR)), 4) + "-" + 
				pad(String.valueOf(calendar.get(Calendar.MONTH) + 1), 2) + "-" +
				pad(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)), 2) + "T" +
				pad(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), 2) + ":" +
				pad(String.valueOf(calendar.get(Calendar.MINUTE)), 2) + ":" +
				pad(String.valueOf(calendar.get(Calendar.SECOND)), 2) + "." +
				pad(String.valueOf(calendar.get(Calendar.MILLISECOND)), 3);
		}
		return result;
	}
}
