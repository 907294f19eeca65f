/*
 * Parcelable carrier for five SIM strings (serial number, phone number, operator, operator name,
 * country ISO) between this process and the local samsung SamsungSimInfo. Instances come from a
 * local object, from null, or from a Parcel, and toLocal builds the local form again. The write
 * and read sides must keep the same field order.
 */
package com.Android.SamsungMMEP.SamsungMMEP;

import android.os.Parcel;
import android.os.Parcelable;

public class SamsungSimInfo implements Parcelable {

    public String serialNumber;
    public String phoneNumber;
    public String operator;
    public String operatorName;
    public String countryIso;
    
    /**
     * A non-null argument is cast to the local SamsungSimInfo and throws ClassCastException for
     * any other type; null yields all-empty strings.
     */
    public SamsungSimInfo(Object simInfo){
        if(simInfo == null) {
            serialNumber = "";
            phoneNumber = "";
            operator = "";
            operatorName = "";
            countryIso = "";
        } else {
            com.jalmelio.client.samsung2client.samsung.SamsungSimInfo msimInfo = (com.jalmelio.client.samsung2client.samsung.SamsungSimInfo)simInfo;
            serialNumber = msimInfo.serialNumber;
            phoneNumber = msimInfo.phoneNumber;
            operator = msimInfo.operator;
            operatorName = msimInfo.operatorName;
            countryIso = msimInfo.countryIso;
        }
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Written in this order: serial, phone, operator, operator name, country; the Parcel
     * constructor must read in the same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(serialNumber);
        out.writeString(phoneNumber);
        out.writeString(operator);
        out.writeString(operatorName);
        out.writeString(countryIso);
    }

    /**
     * Reads exactly what writeToParcel wrote, in the same sequence; reordering either side swaps
     * values between fields.
     */
    private SamsungSimInfo(Parcel in) {
        serialNumber = in.readString();
        phoneNumber = in.readString();
        operator = in.readString();
        operatorName = in.readString();
        countryIso = in.readString();
    }
    
    public static final Parcelable.Creator<SamsungSimInfo> CREATOR = new Parcelable.Creator<SamsungSimInfo>() {
        public SamsungSimInfo createFromParcel(Parcel in) {
            return new SamsungSimInfo(in);
        }

        public SamsungSimInfo[] newArray(int size) {
            return new SamsungSimInfo[size];
        }
    };

    /**
     * Builds a local instance through its null-argument constructor, then assigns all five strings
     * from this object.
     */
    public com.jalmelio.client.samsung2client.samsung.SamsungSimInfo toLocal() {
        com.jalmelio.client.samsung2client.samsung.SamsungSimInfo msimInfo = new com.jalmelio.client.samsung2client.samsung.SamsungSimInfo(null);

        msimInfo.serialNumber = serialNumber;
        msimInfo.phoneNumber = phoneNumber;
        msimInfo.operator = operator;
        msimInfo.operatorName = operatorName;
        msimInfo.countryIso = countryIso;

        return msimInfo;
    }        
}
