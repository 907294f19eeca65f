package com.jalmelio.client.samsung2client.temdb;

/**
 *  Interface of the embedded database for storing data, call and message logs.
 */
public interface ConnectionLogDb
{

	/**
	 *  Adds a call event to the TEM Database.
	 */
	void AddCallEvent( CallEvent event );

	/**
	 *  Adds a data event to the TEM Database.
	 */
	void  AddDataEvent( DataEvent event );

	/**
	 *  Adds a message event to the TEM Database.
	 */
	void  AddMessageEvent( MessageEvent event );

	/**
	 *  Cleans up network info and subscriber entries.
	 *  @param subscriberId The subscriber ID.
	 */
	void  CleanupSubscribers( int subscriberId );

	/**
	 *  Deletes all call events in the TEM Database.
	 *  @param deleteOnlyExported If true, delete only those events that already exported.
	 */
	void DeleteAllCallEvents( boolean deleteOnlyExported );

	/**
	 *  Deletes all data events in the TEM Database.
	 *  @param deleteOnlyExported If true, delete only those events that already exported.
	 */
	void  DeleteAllDataEvents( boolean deleteOnlyExported );

	/**
	 *  Deletes all message events in the TEM Database.
	 *  @param deleteOnlyExported If true, delete only those events that already exported
	 */
	void DeleteAllMessageEvents( boolean deleteOnlyExported );

	/**
	 *  Deletes all network info in the TEM Database.
	 *  @param deleteOnlyExported If true, delete only those network info models that already exported
	 */
	void DeleteAllNetworkInfo( boolean deleteOnlyExported );

	/**
	 *  Deletes all subscriber entries in the TEM Database.
	 *  @param deleteOnlyExported If true, delete only those subscriber models that already exported
	 */
	void DeleteAllSubscribers( boolean deleteOnlyExported );

	/**
	 *  Reads the first active data event from the TEM Database.
	 */
	boolean GetFirstActiveDataEvent( DataEvent event );

	/**
	 *  Reads the first call event from the TEM Database.
	 */
	boolean GetFirstCallEvent( CallEvent event );

	/**
	 *  Reads the first call event from the TEM Database for the given network id.
	 */
	boolean GetFirstCallEvent( CallEvent event, int networkInfoId );

	/**
	 *  Reads the first data event from the TEM Database.
	 */
	boolean GetFirstDataEvent( DataEvent event );

	/**
	 *  Reads the first data event from the TEM Database for the given network id
	 */
	boolean GetFirstDataEvent( DataEvent event, int networkInfoId );

	/**
	 *  Reads the first message event from the TEM Database.
	 */
	boolean GetFirstMessageEvent( MessageEvent event );

	/**
	 *  Reads the first message event from the TEM Database for the given network id.
	 */
	boolean GetFirstMessageEvent( MessageEvent event, int networkInfoId );

	/**
	 *  Reads the first network info from the TEM Database.
	 */
	boolean GetFirstNetworkInfo( NetworkInfo info );

	/**
	 *  Reads the first network info from the TEM Database for the given subscriber Id
	 */
	boolean GetFirstNetworkInfo( NetworkInfo info, int subscriberId );

	/**
	 *  Reads the first subscriber from the TEM Database
	 */
	boolean GetFirstSubscriber( Subscriber subscriber );

	/**
	 *  Reads the next call event from the TEM Database - must follow a call by GetFirstCallEvent().
	 */
	boolean GetNextCallEvent( CallEvent event  );

	// Data table

	/**
	 *  Reads the next data event from the TEM Database - must follow a call by GetFirstDataEvent().
	 */
	boolean GetNextDataEvent( DataEvent event );

	// Message Table

	/**
	 *  Reads the next message event from the TEM Database - must follow a call by GetFirstMessageEvent()
	 */
	boolean GetNextMessageEvent( MessageEvent event );

	// NetworkInfo table

	/**
	 *  Reads the next network info from the TEM Database - must follow a call by GetFirstNetworkInfo()
	 */
	boolean GetNextNetworkInfo( NetworkInfo info );

	// Subscriber table

	/**
	 *  Reads the next subscriber info from the TEM Database - must follow a call by GetFirstSubscriber()
	 */
	boolean GetNextSubscriber( Subscriber subscriber );

	// CallEvent table

	/**
	 *  Updates a call event in the TEM Database
	 */
	void UpdateCallEvent( CallEvent event );

	/**
	 *  Updates the exported time of a call event in the TEM Database
	 */
	void UpdateCallEventExportedTime( CallEvent event );

	/**
	 *  Marks all Call Events as completed.
	 */
	void UpdateCallEventsToCompleted();

	// DataEvent table

	/**
	 *  Updates a data event in the TEM Database.
	 */
	void UpdateDataEvent( DataEvent event );

	/**
	 *  Updates the exported time of a data event in the TEM Database.
	 */
	void UpdateDataEventExportedTime( DataEvent event );

	/**
	 *  Marks all data Events as completed.
	 */
	void UpdateDataEventsToCompleted();

	// MessageEvent table

	/**
	 *  Updates a message event in the TEM Database.
	 */
	void UpdateMessageEvent( MessageEvent event );

	/**
	 *  Updates the exported time of a message event in the TEM Database
	 */
	void UpdateMessageEventExportedTime( MessageEvent event );

	/**
	 *  Closes the TEM Database.
	 */
	void close();

}
