package com.jalmelio.client.samsung2client.temdb;

/**
 * mEventId stays -1 until stored. The default mDirection of 0 equals Direction.EIncoming.
 */
public class MessageEvent {
	
	/**
	 * Id of the event.
	 */
	public int mEventId = -1;
	
	/**
	 * Message ID.
	 */
	public int mMsvId = 0;
	
	/**
	 * Address of the remote party.
	 */
	public String mRemoteParty = "";
	
	/**
	 * Date and time.
	 */
	public IsoDate mDateTime = new IsoDate();
	
	/**
	 * Direction.
	 */
	public int mDirection = 0;
	
	/**
	 * Message type.
	 */
	public int mType = 0;
	
	/**
	 * Network information.
	 */
	public NetworkInfo mNetworkInfo = new NetworkInfo();
	
	/**
	 * Location information.
	 */
	public LocationInfo mLocationInfo = new LocationInfo();
	
	/**
	 * Exported time.
	 */
	public IsoDate mExportedTime = IsoDate.nullDate();
}
