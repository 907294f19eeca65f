/*
 * Holds a cell id, latitude and longitude, defaulting to -1 and 999.0.
 */
package com.jalmelio.client.samsung2client.temdb;

public class LocationInfo {
	
	/**
	 * Cell ID.
	 */
	public int mCellId = -1;
	
	/**
	 * Latitude.
	 */
	public double mLatitude = 999.0;
	
	/**
	 * Longitude.
	 */
	public double mLongitude = 999.0;

}
