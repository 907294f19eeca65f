package com.jalmelio.client.samsung2client.temdb;

public class NetworkInfo
{	
  public int mNetworkInfoId;
	public String mMcc;
	public String mMnc;
	public boolean mRoaming;
	public Subscriber mSubscriber;
	
	public NetworkInfo()
	{
		// -1 means not stored yet. Add and the readers treat negative ids as "no row".
		mNetworkInfoId = -1;
		mMcc = "";
		mMnc = "";
		mRoaming = false;
		mSubscriber = new Subscriber();
	}
}
