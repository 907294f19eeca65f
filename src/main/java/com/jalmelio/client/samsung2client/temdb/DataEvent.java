package com.jalmelio.client.samsung2client.temdb;

/**
 * mEventId stays -1 until an insert succeeds. The null mExportedTime is stored as an empty string,
 * which DataTable reads as not yet exported.
 */
public class DataEvent {
	
	/**
	 * Id of the event.
	 */
	public int mEventId = -1;
	
	/**
	 * Name of the connection.
	 */
	public String mConnectionName = "";
	
	/**
	 * Access point name.
	 */
	public String mAccessPointName = "";
	
	/**
	 * Bearer type.
	 */
	public int mBearerType = 0;
	
	/**
	 * Start time.
	 */
	public IsoDate mStartTime = new IsoDate();
	
	
	/**
	 * Duration.
	 */
	public long mDuration = 0;
	
	/**
	 * Number of bytes sent.
	 */
	public long mBytesSent = 0;
	
	/**
	 * Number of bytes received.
	 */
	public long mBytesReceived = 0;
	
	/**
	 * Network information.
	 */
	public NetworkInfo mNetworkInfo = new NetworkInfo();
	
	/**
	 * Location information.
	 */
	public LocationInfo mLocationInfo = new LocationInfo();
	
	/**
	 * Completed flag.
	 */
	public boolean mCompleted = false;
	
	/**
	 * Exported time.
	 */
	public IsoDate mExportedTime = IsoDate.nullDate();

}
