package com.jalmelio.client.samsung2client.temdb;

public class Subscriber
{	
	public int mSubscriberId;
	public String mImsi;
	public String mOwnTelNumber;
	
	public Subscriber()
	{
		// -1 means not stored. NetworkInfoTable skips the lookup for negative ids.
		mSubscriberId = -1;
		mImsi = "";
		mOwnTelNumber = "";
	}
}
