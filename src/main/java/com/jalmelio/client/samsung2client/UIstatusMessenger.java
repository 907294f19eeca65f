/*
 * Provides a StatusMessenger whose status methods all do nothing, so it reports nothing when a
 * caller uses it. It can still be carried in a Parcel or through Java serialization. When parceled
 * it writes itself as a Serializable, and the creator consumes that value to keep the parcel
 * position correct.
 */
package com.jalmelio.client.samsung2client;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalmelio.client.samsung2client.core.StatusMessenger;

import java.io.Serializable;

public class UIstatusMessenger implements StatusMessenger, Serializable, Parcelable
{
	/**
	 * A fixed value stops Java serialization from deriving an ID from the class shape, so
	 * serialized copies stay readable.
	 */
	static final long serialVersionUID=1L;

	public UIstatusMessenger()
	{
		
	}

	public int describeContents() 
	{
		return 0;
	}
	
	// Write this object out to the parcel
	public void writeToParcel(Parcel out, int flags) 
	{
		// The class has no fields, so createFromParcel skips the written value and returns
		// a new instance.
		out.writeSerializable(this);
	}
    
    public static final Parcelable.Creator<UIstatusMessenger> CREATOR =
        new Parcelable.Creator<UIstatusMessenger>() {
            public UIstatusMessenger createFromParcel(Parcel in) {
                in.readSerializable();
                return new UIstatusMessenger();
            }
            public UIstatusMessenger[] newArray(int size) {
                return null;
            }
        };
	
	//========================================================
	// status messaging stubs
	//========================================================
	public void sendInfoMsg(String msg) {}
	/**
	 * Each status callback deliberately ignores its arguments.
	 */
	public void sendDebugMsg(String msg) {}
	public void sendErrorMsg(String msg) {}
	public void sendFatalMsg(String msg, int nStatus) {}
	public void sendSessionActive(String msg) {}
	public void sendSessionDeactive(String msg) {}
	public void sendWorkInfoChange(String workID) {}
	public void sendTransInfoChange(String transID) {}
	public void sendConnInfoChange(String connID) {}
	public void sendProgressInfo(int currentProgress) {}
	public void sendUserMsg(String msg) {}
}
