/*
 * Tracks the bytes moved over one network interface for a single connection event and records them
 * in the connection log database. startStatistics sets the counter baseline and addEvent inserts a
 * new record and stamps the start time. Repeated updateStatistics calls then read the kernel
 * counters through NetStat, accumulate deltas in NetworkStatistics, and let updateEvent write the
 * record back. Counters and the start time are persisted by NetworkStatistics, so restore can
 * resume a saved event from them. addEvent, startStatistics and updateStatistics are synchronized
 * on the instance.
 */
package com.jalmelio.client.samsung2client.tem.device.net;

import android.content.Context;

import com.jalmelio.client.samsung2client.tem.LocationMonitor;
import com.jalmelio.client.samsung2client.tem.MonitorUtils;
import com.jalmelio.client.samsung2client.tem.TemLog;
import com.jalmelio.client.samsung2client.tem.TemLogLevel;
import com.jalmelio.client.samsung2client.temdb.ConnectionLogDb;
import com.jalmelio.client.samsung2client.temdb.ConnectionLogDbFactory;
import com.jalmelio.client.samsung2client.temdb.DataEvent;
import com.jalmelio.client.samsung2client.temdb.IsoDate;
import com.jalmelio.client.samsung2client.temdb.NetworkInfo;

/**
 * Monitoring class for NetworkDevices
 */
public abstract class NetworkDevice {
	
	private final Context mContext;
	/**
	 * Reused across events: addEvent overwrites its fields, and restore replaces the object.
	 */
	private DataEvent mDataEvent;
	private LocationMonitor mLocationMonitor;
	private NetworkStatistics mStatistics;
	/**
	 * Delta values at the last database write; updateEvent measures the threshold against these.
	 */
	private long mLastIncomingUpdate;
	private long mLastOutgoingUpdate;
	private String mInterfaceName;
	/**
	 * 10 KiB, so a record is rewritten once either direction's delta has grown by more than 10240
	 * bytes since the last write.
	 */
	private final static int UPDATE_THRESHOLD = 10 * 1024;
	
	public NetworkDevice(final Context context, final String interfaceName, final LocationMonitor lm) {
		mContext = context;
		mDataEvent = new DataEvent();
		mLocationMonitor = lm;
		mInterfaceName = interfaceName;
		mStatistics = new NetworkStatistics(mContext, mInterfaceName);
	}
		
	public abstract NetworkInfo getNetworkInfo();
	public abstract String getName();
	public abstract String getApn();
	public abstract int getBearerType();

	/**
	 * The event id is set to -1 before insertion. The start time goes to both the event and the
	 * statistics, which persist it for restore and getStartTime.
	 */
	public synchronized void addEvent() {	
		mDataEvent.mNetworkInfo = getNetworkInfo();
		mDataEvent.mNetworkInfo.mSubscriber = MonitorUtils.getSubscriber();
		mDataEvent.mLocationInfo.mCellId = MonitorUtils.getCellId();
		setLocation(mDataEvent);
		mDataEvent.mAccessPointName = getApn();
		mDataEvent.mConnectionName = getName();
		mDataEvent.mEventId = -1;
		mDataEvent.mCompleted = false;
		mDataEvent.mDuration = 0;
		mDataEvent.mBearerType = getBearerType();
		mDataEvent.mBytesReceived = 0;
		mDataEvent.mBytesSent = 0;
		long startTime = java.lang.System.currentTimeMillis();
		mDataEvent.mStartTime.setTime(startTime);
		mStatistics.setStartTime(startTime);
				
		ConnectionLogDb connLogDb = ConnectionLogDbFactory.NewConnectionLogDb(mContext);
		connLogDb.AddDataEvent(mDataEvent);
		connLogDb.close();
		mStatistics.setStartTime(startTime);
		TemLog.append("addEvent: " + mDataEvent.mConnectionName, TemLogLevel.TemLog_Debug);
	}
	
	public IsoDate getStartTime() {
		long start = mStatistics.getStartTime();
		IsoDate date = new IsoDate();
		date.setTime(start);
		return date;
	}
	
	public String getInterfaceName() {
		return mInterfaceName;		
	}

	public void setInterfaceName(final String iface) {
		mInterfaceName = iface;		
	}

	public boolean isInterfaceUp() {
		return NetStat.isInterfaceUp(mInterfaceName);
	}

	private void setLocation(final DataEvent dataEvent) {
		dataEvent.mLocationInfo.mLatitude = mLocationMonitor.getLatitude();
		dataEvent.mLocationInfo.mLongitude = mLocationMonitor.getLongitude();
	}
		
	private void updateEvent(boolean completed) {
		// Example: last write at 5000 received bytes and a delta of 15300 now gives a difference
		// of 10300, which exceeds 10240, so it writes. A completed call always passes this test.
		if(mStatistics.getDeltaIncoming() - mLastIncomingUpdate > UPDATE_THRESHOLD ||
		   mStatistics.getDeltaOutgoing() - mLastOutgoingUpdate > UPDATE_THRESHOLD ||
		   completed) {
			// Once an event has been written as completed, no later update reaches the database.
			if(!mDataEvent.mCompleted) {
				mDataEvent.mBytesReceived = mStatistics.getDeltaIncoming();
				mDataEvent.mBytesSent = mStatistics.getDeltaOutgoing();
				mDataEvent.mDuration = mStatistics.getDuration();
				mDataEvent.mCompleted = completed;
				
				ConnectionLogDb connLogDb = ConnectionLogDbFactory.NewConnectionLogDb(mContext);
				connLogDb.UpdateDataEvent(mDataEvent);
				connLogDb.close();
				
				mLastIncomingUpdate = mStatistics.getDeltaIncoming();
				mLastOutgoingUpdate = mStatistics.getDeltaOutgoing();
				TemLog.append("Data: [Duration]" + mDataEvent.mDuration + 
							    ",[IN DELTA]" + mStatistics.getDeltaIncoming() +
							    ",[OUT DELTA]" + mStatistics.getDeltaOutgoing() +
								",[Name]" + mDataEvent.mConnectionName + 
				 				",[APN:]" + mDataEvent.mAccessPointName + 
				 				",[BEARER]" + mDataEvent.mBearerType + 
				 				",[COMPLETED]" + mDataEvent.mCompleted + 
				 				",[ID]" + mDataEvent.mEventId, TemLogLevel.TemLog_Debug);
			}
		}
	}
	
	/**
	 * With a zero baseline, the next updateStatistics counts the counter's whole current value as
	 * traffic.
	 */
	public void initialiseTotals() {
		mStatistics.setTotalIncoming(0);
		mStatistics.setTotalOutgoing(0);
		TemLog.append(this.getName() + " init start incoming: " + 0 + " start outgoing: " + 0, TemLogLevel.TemLog_Debug);
	}
	
	/**
	 * A down interface gives a baseline of 0.
	 */
	public void readTotals() {
		long totalIncoming = 0;
		long totalOutgoing = 0;
		if(isInterfaceUp()) {
			totalIncoming = NetStat.getRxBytes(this);
			totalOutgoing = NetStat.getTxBytes(this);
		}
		TemLog.append(this.getName() + " read start incoming: " + totalIncoming + " start outgoing: " + totalOutgoing, TemLogLevel.TemLog_Debug);
		mStatistics.setTotalIncoming(totalIncoming);
		mStatistics.setTotalOutgoing(totalOutgoing);
	}
	
	/**
	 * When the interface is down, the current event and counters are kept and false is returned.
	 */
	public boolean restore(final DataEvent dataEvent) {
		boolean success = false;
		if(isInterfaceUp()) {
			success = true;
			mDataEvent = dataEvent;
			mStatistics.restore();
		}
		return success;
	}
	
	public synchronized void startStatistics(boolean reset) {
		if (reset) {
			initialiseTotals();
		} else {
			readTotals();
		}
		// Deltas and last-write marks restart at zero, so the write threshold counts from the new
		// baseline.
		mStatistics.setDeltaIncoming(0);
		mStatistics.setDeltaOutgoing(0);
		mLastIncomingUpdate = 0;
		mLastOutgoingUpdate = 0;
	}
	
	public synchronized void updateStatistics(boolean completed) {
		if(isInterfaceUp()) {
			long endIncoming = NetStat.getRxBytes(this);
			long endOutgoing = NetStat.getTxBytes(this);
			if (completed) {
				TemLog.append(getName() + " end incoming: " + endIncoming + " end outgoing " + endOutgoing, TemLogLevel.TemLog_Debug);
			}
			long startIncoming = mStatistics.getTotalIncoming();
			long startOutgoing = mStatistics.getTotalOutgoing();
			// A counter lower than the stored total means it was reset; count from zero
			long incoming;
			if (endIncoming < startIncoming) {
				incoming = endIncoming;
			} else {
				incoming = endIncoming - startIncoming;
			}
			long outgoing;
			if (endOutgoing < startOutgoing) {
				outgoing = endOutgoing;
			} else {
				outgoing = endOutgoing - startOutgoing;
			}
			// Example: a stored total of 1000 and a counter of 1500 add 500, while a counter of
			// 200 adds 200. The new readings then become the baseline for the next call.
			mStatistics.incrementDeltaIncoming(incoming);
			mStatistics.incrementDeltaOutgoing(outgoing);
			mStatistics.setTotalIncoming(endIncoming);
			mStatistics.setTotalOutgoing(endOutgoing);
			mStatistics.updateDuration();
			updateEvent(completed);
		} else {
			// With the interface down no bytes are added, but the duration still advances and a
			// completed call still writes the event.
			mStatistics.updateDuration();
			updateEvent(completed);
		}

	}
	
}
