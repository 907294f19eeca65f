/*
 * Forwards each log operation to one of five table facades that share a single SQLite database
 * taken from ConnLogDb. The constructor wires them as a chain: the subscriber facade is given to
 * the network info facade, and the network info facade is given to the call, data and message
 * facades. Reads follow a first/next protocol: a GetFirst call opens the facade's result set and
 * GetNext calls walk through it. close releases the facades first and the database last.
 */
package com.jalmelio.client.samsung2client.temdb;

import android.content.Context;

/**
 * Connection log database that delegates to the individual table facades.
 *
 */
class ConnectionLogDbImpl implements ConnectionLogDb {

	/**
	 * Underlying database.
	 */
	private ConnLogDb connLogDb;
	
	/**
	 * Subscriber facade.
	 */
	private SubscriberTable subscriberTable;
	
	/**
	 * Network info facade.
	 */
	private NetworkInfoTable networkInfoTable;
	
	/**
	 * CallTable facade
	 */
	private CallTable callTable;
	
	/**
	 * DataTable facade.
	 */
	private DataTable dataTable;
	
	/**
	 * Message facade.
	 */
	private MessageTable messageTable;
	
	/**
	 * Constructs and initializes the table facades.
	 */
	ConnectionLogDbImpl(Context context) {
		// Every facade receives the same SQLiteDatabase from connLogDb, so closing connLogDb
		// affects all of them, which is why close releases it last.
		connLogDb = ConnLogDb.getConnLogDb(context);
		subscriberTable = new SubscriberTable(connLogDb.GetDatabase());
		// Construction order follows the constructor arguments: subscriberTable must exist before
		// networkInfoTable, and networkInfoTable must exist before the three event facades that
		// receive it.
		networkInfoTable = new NetworkInfoTable(connLogDb.GetDatabase(), subscriberTable);
		callTable = new CallTable(connLogDb.GetDatabase(), networkInfoTable);
		dataTable = new DataTable(connLogDb.GetDatabase(), networkInfoTable);
		messageTable = new MessageTable(connLogDb.GetDatabase(), networkInfoTable);
	}
		
	@Override
	public void AddCallEvent(CallEvent callEvent) {
		callTable.AddCallEvent(callEvent);
	}
	
	@Override
	public void AddDataEvent(DataEvent dataEvent) {
		// DataTable.AddDataEvent returns false on failure, but that result is dropped here; a
		// failed add leaves dataEvent.mEventId unchanged, which is -1 for a new DataEvent.
		dataTable.AddDataEvent(dataEvent);
	}

	@Override
	public void AddMessageEvent(MessageEvent messageEvent) {
		messageTable.AddMessageEvent(messageEvent);
	}

	@Override
	public void CleanupSubscribers(int currentSubscriberId) {
		// Network info is cleaned before subscribers, using the same current subscriber id;
		// network info is looked up per subscriber id, as the GetFirstNetworkInfo overload shows.
		networkInfoTable.CleanupNetworkInfo(currentSubscriberId);
		subscriberTable.CleanupSubscribers(currentSubscriberId);
	}
	
	@Override
	public void close() {
		// Facades are closed before connLogDb, which owns the database they use, and each field is
		// set to null so a second close skips it.
		if (messageTable != null) {
			messageTable.close();
			messageTable = null;
		}
		if (dataTable != null) {
			dataTable.close();
			dataTable = null;
		}
		if (callTable != null) {
			callTable.close();
			callTable = null;
		}
		if (networkInfoTable != null) {
			networkInfoTable.close();
			networkInfoTable = null;
		}
		if (subscriberTable != null) {
			subscriberTable.close();
			subscriberTable = null;
		}
		if (connLogDb != null) {
			connLogDb.close();
			connLogDb = null;
		}
	}

	@Override
	public void DeleteAllCallEvents(boolean exportedOnly) {
		callTable.DeleteAllCallEvents(exportedOnly);
	}

	@Override
	public void DeleteAllDataEvents(boolean completedExportedOnly) {
		// With completedExportedOnly true, only data rows that are both completed and have a
		// non-empty exported time are removed; UpdateDataEventsToCompleted and
		// UpdateDataEventExportedTime set those two fields.
		dataTable.DeleteAllDataEvents(completedExportedOnly);
	}
	
	@Override
	public void DeleteAllMessageEvents(boolean exportedOnly) {
		messageTable.DeleteAllMessageEvents(exportedOnly);
	}

	@Override
	public void DeleteAllNetworkInfo(boolean maintainIntegrity) {
		networkInfoTable.DeleteAllNetworkInfo(maintainIntegrity);
	}

	@Override
	public void DeleteAllSubscribers(boolean maintainIntegrity) {
		subscriberTable.DeleteAllSubscribers(maintainIntegrity);
	}
	
	@Override
	public boolean GetFirstCallEvent(CallEvent callEvent) {
		return callTable.GetFirstCallEvent(callEvent);
	}
	
	@Override
	public boolean GetFirstCallEvent(CallEvent callEvent, int networkInfoId) {
		return callTable.GetFirstCallEvent(callEvent, networkInfoId);
	}

	@Override
	public boolean GetFirstActiveDataEvent(DataEvent dataEvent) {
		// Like the other data GetFirst methods, this replaces any open data iteration, so the
		// GetNextDataEvent calls that follow continue over non-completed events only.
		return dataTable.GetFirstActiveDataEvent(dataEvent);
	}
	
	@Override
	public boolean GetFirstDataEvent(DataEvent dataEvent) {
		return dataTable.GetFirstDataEvent(dataEvent);
	}

	@Override
	public boolean GetFirstDataEvent(DataEvent dataEvent, int networkInfoId) {
		return dataTable.GetFirstDataEvent(dataEvent, networkInfoId);
	}

	@Override
	public boolean GetFirstMessageEvent(MessageEvent messageEvent) {
		return messageTable.GetFirstMessageEvent(messageEvent);
	}

	@Override
	public boolean GetFirstMessageEvent(MessageEvent messageEvent,
			int networkInfoId) {
		return messageTable.GetFirstMessageEvent(messageEvent, networkInfoId);
	}
	
	@Override
	public boolean GetFirstNetworkInfo(NetworkInfo networkInfo) {
		return networkInfoTable.GetFirstNetworkInfo(networkInfo);
	}

	@Override
	public boolean GetFirstNetworkInfo(NetworkInfo networkInfo, int subscriberId) {
		return networkInfoTable.GetFirstNetworkInfo(networkInfo, subscriberId);
	}

	@Override
	public boolean GetFirstSubscriber(Subscriber subscriber) {
		return subscriberTable.GetFirstSubscriber(subscriber);
	}

	@Override
	public boolean GetNextCallEvent(CallEvent callEvent) {
		return callTable.GetNextCallEvent(callEvent);
	}

	@Override
	public boolean GetNextDataEvent(DataEvent dataEvent) {
		return dataTable.GetNextDataEvent(dataEvent);
	}

	@Override
	public boolean GetNextMessageEvent(MessageEvent messageEvent) {
		return messageTable.GetNextMessageEvent(messageEvent);
	}

	@Override
	public boolean GetNextNetworkInfo(NetworkInfo networkInfo) {
		return networkInfoTable.GetNextNetworkInfo(networkInfo);
	}

	@Override
	public boolean GetNextSubscriber(Subscriber subscriber) {
		return subscriberTable.GetNextSubscriber(subscriber);
	}

	@Override
	public void UpdateCallEvent(CallEvent callEvent) {
		callTable.UpdateCallEvent(callEvent);
	}
	
	@Override
	public void UpdateCallEventExportedTime(CallEvent callEvent) {
		callTable.UpdateCallEventExportedTime(callEvent);
	}

	@Override
	public void UpdateCallEventsToCompleted() {
		callTable.UpdateCallEventsToCompleted();
	}
	
	@Override
	public void UpdateDataEvent(DataEvent dataEvent) {
		dataTable.UpdateDataEvent(dataEvent);
	}

	@Override
	public void UpdateDataEventExportedTime(DataEvent dataEvent) {
		// Only the exported time column is written, so it can be recorded without touching the
		// rest of the stored event.
		dataTable.UpdateDataEventExportedTime(dataEvent);
	}

	@Override
	public void UpdateDataEventsToCompleted() {
		dataTable.UpdateDataEventsToCompleted();
	}

	@Override
	public void UpdateMessageEvent(MessageEvent messageEvent) {
		messageTable.UpdateMessageEvent(messageEvent);
	}
	
	@Override
	public void UpdateMessageEventExportedTime(MessageEvent messageEvent) {
		messageTable.UpdateMessageEventExportedTime(messageEvent);
	}
}
