/*
 * Pairs an icon resource id with a text label and lets the pair travel in a Parcel. writeToParcel
 * writes the id and then the text, and the Parcel constructor, reached through CREATOR, reads them
 * back in that same order.
 */
package com.jalmelio.client.samsung2client;

import android.os.Parcel;
import android.os.Parcelable;

public class  IconTextItem implements Parcelable 
{
	/**
	 * Zero stands for no icon; IconTextAdapter skips setting an image for it.
	 */
	int mnIconID = 0;
	String msText;
	
	public IconTextItem(int nIconID, String sText) 
	{
		mnIconID = nIconID;
		msText = sText;
	}

    // NOTE: Order is significant; just like memory read/write
    //  READ and WRITE must be in same order.
	
	public IconTextItem(Parcel in) 
	{
		mnIconID = in.readInt();
		msText = in.readString();
	}

	/**
	 * The framework finds this field by name to rebuild items from a Parcel, so it must stay
	 * public, static and named CREATOR.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() 
	{
		@Override
		public IconTextItem createFromParcel(Parcel in) 
		{
			return new IconTextItem(in);
		}

		@Override
		public IconTextItem[] newArray(int size) 
		{
			return new IconTextItem[size];
		}
	};

	public int getIconID() 
	{
		return mnIconID;
	}

	public String getText() 
	{
		return msText;
	}	

	@Override
	public int describeContents() 
	{
		// Zero, because no file descriptors are written to the Parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		out.writeInt(mnIconID);
		out.writeString(msText);
	}
}
