/*
 * Holds the code and message of a service call's result and moves them across process boundaries.
 * writeToParcel puts the int before the string, and createFromParcel reads them back in that order
 * through the constructor.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer of an MDM agent or client service call: a code (0 = success) and a message.
 */
public class ServiceResponse implements Parcelable {

	private int mResponseCode;
	private String mResponseMessage;

	public ServiceResponse(int responseCode, String responseMessage) {
		mResponseCode = responseCode;
		mResponseMessage = responseMessage;
	}

	public int getResponseCode() {
		return mResponseCode;
	}

	public String getResponseMessage() {
		return mResponseMessage;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mResponseCode);
		out.writeString(mResponseMessage);
	}

	public static final Parcelable.Creator<ServiceResponse> CREATOR = new Parcelable.Creator<ServiceResponse>() {
		public ServiceResponse createFromParcel(Parcel in) {
			// The constructor's argument order fixes the read order: code, then message, as
			// writeToParcel wrote them.
			return new ServiceResponse(in.readInt(), in.readString());
		}

		public ServiceResponse[] newArray(int size) {
			return new ServiceResponse[size];
		}
	};
}
