/*
 * Describes the mobile data interface to the NetworkDevice base. The APN comes from
 * ConnectivityManager for the stored connection type, and the operator name, bearer and network
 * come from the shared TelephonyInfo. Nothing is cached, so each getter queries the system again
 * and follows the current registration. TelephonyInfo.getInstance is called with this device's
 * context, which creates the shared instance if nothing has yet.
 */
package com.jalmelio.client.samsung2client.tem.device.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.TelephonyInfo;
import com.jalmelio.client.samsung2client.temdb.BearerType;
import com.jalmelio.client.samsung2client.temdb.NetworkInfo;

/**
 * Mobile data interface (ConnectivityManager.TYPE_MOBILE or TYPE_WIMAX). Name, APN, bearer and
 * network are read from the system when an event is added.
 */
public class CellDataDevice extends NetworkDevice
{
    /**
     * The ConnectivityManager connection type given at construction, used to look up this
     * interface's network state.
     */
    private int mType;
    private Context mContext;

    public CellDataDevice(Context context, String interfaceName, int type, LocationMonitor locationMonitor)
    {
        super(context, interfaceName, locationMonitor);
        mContext = context;
        mType = type;
    }

    public int getType()
    {
        return mType;
    }

    /*
     * Returns the APN of the mobile connection, null if there is none
     */
    @Override
    public String getApn()
    {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getNetworkInfo(mType);
        // null when the system has no network info for mType.
        return info != null ? info.getExtraInfo() : null;
    }

    /*
     * Returns the network operator name
     */
    @Override
    public String getName()
    {
        return TelephonyInfo.getInstance(mContext).getNetworkOperatorName();
    }

    @Override
    public int getBearerType()
    {
        // Maps each radio technology onto the app's bearer code one to one; any type not listed,
        // including NETWORK_TYPE_UNKNOWN from a refused query, becomes EUnknown.
        switch (TelephonyInfo.getInstance(mContext).getNetworkType())
        {
            case TelephonyManager.NETWORK_TYPE_GPRS:   return BearerType.EGPRS;
            case TelephonyManager.NETWORK_TYPE_EDGE:   return BearerType.EEdgeGPRS;
            case TelephonyManager.NETWORK_TYPE_UMTS:   return BearerType.EWCDMA;
            case TelephonyManager.NETWORK_TYPE_HSDPA:  return BearerType.EHSDPA;
            case TelephonyManager.NETWORK_TYPE_HSUPA:  return BearerType.EHSUPA;
            case TelephonyManager.NETWORK_TYPE_HSPA:   return BearerType.EHSPA;
            case TelephonyManager.NETWORK_TYPE_CDMA:   return BearerType.ECDMA;
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return BearerType.EEVDO_O;
            case TelephonyManager.NETWORK_TYPE_EVDO_A: return BearerType.EEVDO_A;
            case TelephonyManager.NETWORK_TYPE_1xRTT:  return BearerType.E1xRTT;
            case TelephonyManager.NETWORK_TYPE_IDEN:   return BearerType.EIDEN;
            default:                                   return BearerType.EUnknown;
        }
    }

    /*
     * Returns the registered network with its roaming state
     */
    @Override
    public NetworkInfo getNetworkInfo()
    {
        // false selects the registered network rather than the SIM's home network, so the roaming
        // state is filled in.
        return TelephonyInfo.getInstance(mContext).getNetworkInfo(false);
    }
}
