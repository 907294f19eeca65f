/*
 * Holds one interface's byte counters and start time, mirroring each change into a
 * SharedPreferences file named after the interface. Totals are the last raw counter readings, used
 * as a baseline, and deltas are the bytes gathered for the current event. restore reloads all of
 * them except duration, which updateDuration recomputes from the start time. Every write uses a
 * synchronous commit, so the value is stored before the setter returns.
 */
package com.jalmelio.client.samsung2client.tem.device.net;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Monitoring class for a collection of network statistics
 */
public class NetworkStatistics {
	
	private final static String TOTAL_INCOMING = "total_incoming";
	private final static String DELTA_INCOMING = "delta_incoming";
	private final static String TOTAL_OUTGOING = "total_outgoing";
	private final static String DELTA_OUTGOING = "delta_outgoing";
	private final static String START_TIME = "start_time";
	
	private Context mContext;	
	private long mTotalIncoming;
	private long mDeltaIncoming;
	private long mTotalOutgoing;
	private long mDeltaOutgoing;
	private long mStartTime;
	private long mDuration;
	private String mInterfaceName;
	
	public NetworkStatistics(Context context, String interfaceName) {
		mContext = context;
		mInterfaceName = interfaceName;		
	}
	
	public long getTotalIncoming() {
		return mTotalIncoming;
	}
		
	public void setTotalIncoming(final long value) {
		// Writes only when the value changes, so setting an equal value skips the preferences
		// commit.
		if (value != mTotalIncoming) {
			setValue(TOTAL_INCOMING,value);
			mTotalIncoming = value;
		}
	}

	public long getTotalOutgoing() {
		return mTotalOutgoing;
	}
		
	public void setTotalOutgoing(final long value) {
		if (value != mTotalOutgoing) {
			setValue(TOTAL_OUTGOING, value);
			mTotalOutgoing = value;
		}
	}
	public long getDeltaIncoming() {
		return mDeltaIncoming;
	}
		
	public void setDeltaIncoming(final long value) {
		// Same change-only rule as the totals: an unchanged delta is not written again.
		if (value != mDeltaIncoming) {
			setValue(DELTA_INCOMING, value);
			mDeltaIncoming = value;
		}
	}

	public long getDeltaOutgoing() {
		return mDeltaOutgoing;
	}
		
	public void setDeltaOutgoing(final long value) {
		if (value != mDeltaOutgoing) {
			setValue(DELTA_OUTGOING, value);			
			mDeltaOutgoing = value;
		}
	}
	
	/**
	 * Increments always persist the new running sum, even when delta is 0.
	 */
	public void incrementDeltaIncoming(final long delta) {
		mDeltaIncoming += delta;
		setValue(DELTA_INCOMING, mDeltaIncoming);
	}
	
	public void incrementDeltaOutgoing(final long delta) {
		mDeltaOutgoing += delta;
		setValue(DELTA_OUTGOING, mDeltaOutgoing);
	}
	
	public long getDuration() {
		return mDuration;
	}
	
	public void updateDuration() {
		// Whole seconds, truncated: a start of 10000 ms and a current time of 75500 ms give 65.
		// The duration is never persisted.
		mDuration = (java.lang.System.currentTimeMillis() - mStartTime) / 1000;
	}
	
	public void setStartTime(final long value) {
		mStartTime = value;
		setValue(START_TIME, mStartTime);
	}
	
	public long getStartTime() {
		return mStartTime;
	}
	
	/**
	 * Keys never written read back as 0.
	 */
	public void restore() {
		mTotalIncoming = getValue(TOTAL_INCOMING);
		mTotalOutgoing = getValue(TOTAL_OUTGOING);
		mDeltaIncoming = getValue(DELTA_INCOMING);
		mDeltaOutgoing = getValue(DELTA_OUTGOING);
		mStartTime = getValue(START_TIME);
	}
	
	private long getValue(final String name) {
		// The preferences file name is the interface name, so interfaces with different names keep
		// separate values.
		SharedPreferences settings = mContext.getSharedPreferences(mInterfaceName, Context.MODE_PRIVATE);
		return settings.getLong(name, 0);
	}
	
	private void setValue(final String name, final long value) {
		SharedPreferences settings = mContext.getSharedPreferences(mInterfaceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEdit = settings.edit();
		settingsEdit.putLong(name, value);
		settingsEdit.commit();
	}
	
}
