/*
 * Carries a registration exchange across a Binder boundary as a Parcelable. writeToParcel writes
 * the five strings and then the isResponse flag, and CREATOR.createFromParcel rebuilds them in the
 * same order, so both ends must share this field layout.
 */
package com.garravel.android.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Registration between the client and the TouchDown MDM agent: who is asking, which service
 * each side serves, and whether this is a request (isResponse 0) or the answer to one (1).
 */
public class RegisterRequest implements Parcelable {

	public String agentPackageName;
	public String agentServiceClassName;
	public String clientPackageName;
	public String clientServiceClassName;
	public String clientName;
	/**
	 * 0 marks the request and 1 the answer. It travels as a plain int, so any other value passes
	 * through unchanged.
	 */
	public int isResponse;


	/**
	 * No file descriptors are carried, so no content flags are set.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * The write order must match createFromParcel, because fields are read back by position.
	 */
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(agentPackageName);
		out.writeString(agentServiceClassName);
		out.writeString(clientPackageName);
		out.writeString(clientServiceClassName);
		out.writeString(clientName);
		out.writeInt(isResponse);
	}

	public static final Parcelable.Creator<RegisterRequest> CREATOR = new Parcelable.Creator<RegisterRequest>() {
		public RegisterRequest createFromParcel(Parcel in) {
			RegisterRequest req = new RegisterRequest();
			req.agentPackageName = in.readString();
			req.agentServiceClassName = in.readString();
			req.clientPackageName = in.readString();
			req.clientServiceClassName = in.readString();
			req.clientName = in.readString();
			req.isResponse = in.readInt();
			return req;
		}

		public RegisterRequest[] newArray(int size) {
			return new RegisterRequest[size];
		}
	};
}
