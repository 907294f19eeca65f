package com.jalmelio.client.samsung2client.temdb;

/**
 * Holds one call record. The defaults describe an event that is not yet stored and not yet
 * exported.
 */
public class CallEvent
{

	public int mEventId;
	public String mRemoteParty;

	public IsoDate mStartTime;			// Event start date/time
	public int mDirection;
	public long mDuration;

	public NetworkInfo mNetworkInfo;			// The network info that the event is linked to
	public LocationInfo mLocationInfo;			// Cell id, latitude and longitude information

	public boolean mCompleted;			// Marks if the event is completed (disconnected)
	public IsoDate mExportedTime;		// Marks if the event is exported

	/**
	 *  Constructor.
	 */
	public CallEvent( )
	{
		// -1 means no row yet; AddCallEvent replaces it with the new row id.
		mEventId = -1;
		mRemoteParty = "";
		mStartTime = new IsoDate();
		mDirection = 0;
		mDuration = 0;
		mNetworkInfo = new NetworkInfo();
		mLocationInfo = new LocationInfo();
		mCompleted = false;
		mExportedTime = IsoDate.nullDate();
	}

}
