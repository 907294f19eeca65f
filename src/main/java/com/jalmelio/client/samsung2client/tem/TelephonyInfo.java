/*
 * Wraps one TelephonyManager behind a lazily created, process-wide instance. It turns the
 * manager's answers into the app's own NetworkInfo and Subscriber records, a cell id and a network
 * type. getInstance must run once with a context before instance() returns anything but null, and
 * every later call returns the same object, whatever context it is given. Calls the system may
 * refuse catch SecurityException, log it through TemLog and fall back to null, -1 or
 * NETWORK_TYPE_UNKNOWN, so callers never see the exception.
 */
package com.jalmelio.client.samsung2client.tem;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.jalmelio.client.samsung2client.temdb.NetworkInfo;
import com.jalmelio.client.samsung2client.temdb.Subscriber;

/**
 * Process-wide view of the phone's telephony state for the monitors: roaming, operator, subscriber
 * and serving cell. ConnectionMonitorService creates it first, so MonitorUtils can use it without a
 * context. Values the system refuses (missing permission) read as unknown.
 */
public class TelephonyInfo
{
	/**
	 * Set once under the class lock by getInstance and never cleared, so the first context's
	 * TelephonyManager serves the whole process.
	 */
	private static TelephonyInfo singleton = null;
	
	private TelephonyManager mTelephonyManager;
	
	public static synchronized TelephonyInfo getInstance(Context context)
	{
		if (singleton == null)
		{
			singleton = new TelephonyInfo(context);
		}
		return singleton;
	}
	
	/**
	 * The instance made by getInstance, or null before the service created it.
	 */
	static synchronized TelephonyInfo instance()
	{
		return singleton;
	}
	
	private TelephonyInfo(Context context)
	{
		mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	
	public boolean isDeviceRoaming()
	{
		return mTelephonyManager.isNetworkRoaming();
	}
	
	/**
	 * A new NetworkInfo for the registered network with its roaming state, or with home=true for
	 * the SIM's own network, never roaming. MCC and MNC stay "" while the operator is unknown.
	 */
	public NetworkInfo getNetworkInfo(boolean home)
	{
		NetworkInfo info = new NetworkInfo();
		// An operator of "310260" splits into MCC "310" and MNC "260", and "26201" into "262" and
		// "01"; null or three characters or fewer leave both fields as NetworkInfo created them.
		String operator = home ? mTelephonyManager.getSimOperator() : mTelephonyManager.getNetworkOperator();
		// MCC is always 3 digits, MNC 2 or 3.
		if (operator != null && operator.length() > 3)
		{
			info.mMcc = operator.substring(0, 3);
			info.mMnc = operator.substring(3);
		}
		// home short-circuits, so the SIM's network is never reported as roaming and
		// isNetworkRoaming is not called for it.
		info.mRoaming = !home && isDeviceRoaming();
		return info;
	}
	
	/**
	 * A null IMSI means unknown; the connection log then keeps the last stored subscriber.
	 */
	public Subscriber getSubscriber()
	{
		Subscriber subscriber = new Subscriber();
		// Both stay null if the first call is refused; if only getLine1Number is refused, the IMSI
		// already read is kept.
		subscriber.mImsi = null;
		subscriber.mOwnTelNumber = null;
		try
		{
			subscriber.mImsi = mTelephonyManager.getSubscriberId();
			subscriber.mOwnTelNumber = mTelephonyManager.getLine1Number();
		}
		catch (SecurityException e)
		{
			TemLog.append("TelephonyInfo.getSubscriber: " + e.getMessage(), TemLogLevel.TemLog_Error);
		}
		return subscriber;
	}
	
	/**
	 * GSM/UMTS cell id or CDMA base station id, -1 when unknown.
	 */
	public int getCellId()
	{
		int cellId = -1;
		try
		{
			CellLocation location = mTelephonyManager.getCellLocation();
			if (location instanceof GsmCellLocation)
				cellId = ((GsmCellLocation) location).getCid();
			else if (location instanceof CdmaCellLocation)
				cellId = ((CdmaCellLocation) location).getBaseStationId();
		}
		catch (SecurityException e)
		{
			TemLog.append("TelephonyInfo.getCellId: " + e.getMessage(), TemLogLevel.TemLog_Error);
		}
		return cellId;
	}
	
	/**
	 * TelephonyManager.NETWORK_TYPE_* of the data connection, NETWORK_TYPE_UNKNOWN when refused.
	 */
	public int getNetworkType()
	{
		try
		{
			return mTelephonyManager.getNetworkType();
		}
		catch (SecurityException e)
		{
			TemLog.append("TelephonyInfo.getNetworkType: " + e.getMessage(), TemLogLevel.TemLog_Error);
			return TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}
	
	public String getNetworkOperatorName()
	{
		return mTelephonyManager.getNetworkOperatorName();
	}
}
