package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;

import com.jalmelio.client.samsung2client.core.request.RequestPathHelper;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ConditionSignalManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.xml.sax.SAXParseException;

// The AppList provides access to a list of apps currently available in the
// app portal, the icon for each of the apps on the list, and the 
// current installed status of each app.
//
// The AppListRequest class is responsible for requesting a new list of programs
// When a new list is retrieved, it is compared to the old list in case the icons
// for a particular app have not changed. Icons may be flushed if the list changes.
//
// Use the Start() call to initialize the AppList object.
// RequestList() will begin a request. Changes can be received by adding a
// listener (addListener() and providing an AppListListener object).
//
public class AppList 
{
	// State file that is deleted whenever the list is reset
	private static final String STATE_FILE_NAME = "files/applist.dat";
	
	// Shared Preferences file and key for last request time
    public static final String SHARED_PREFERENCES_NAME = "AppListRequest";
    /**
     * Key inside SHARED_PREFERENCES_NAME holding the time string written by setLastRequestTime.
     */
    private static final String LAST_REQUEST_TIME = "last_request_time";

	// Packgage broadcast ID values
	public static final int LISTCHANGED = 1;
	/**
	 * These ids are used both as Handler message codes and as listener broadcast ids. PACKAGEADDED
	 * to PACKAGEREMOVED pass through PackageBroadcastHandler.
	 */
	public static final int PACKAGEADDED = 2;
	public static final int PACKAGEUPDATED = 3;
	public static final int PACKAGEREMOVED = 4;
	public static final int REQUESTSTARTED = 5;
	public static final int REQUESTCOMPLETED = 6;
	public static final int LISTCLEARED = 7;
	public static final int DOWNLOADSTARTED = 8;
	public static final int DOWNLOADPROGRESS = 9;
	public static final int DOWNLOADCOMPLETED = 10;
	public static final int DOWNLOADFAILED = 11;
	public static final int DOWNLOADCANCELLED = 12;
	public static final int DOWNLOADFAILEDSEC = 13;
	public static final int RETRY = 14;

	// Timestamp of the last finished request (used to determine if a new
	// request is required)
	public static Long mSuccessfulRequestTimestamp;

	// Broadcast list listeners for list change events
	private static ConcurrentLinkedQueue<AppListListener> mBroadcastList 
		= new ConcurrentLinkedQueue<AppListListener>();

	// The last request made, 0 if none has been made yet, or -1 if the request was cancelled
	private static int mLastRequestNumber;
	
	// The current app list, or null if none is set yet
	private static List<AppListItem> mList;
	
	// Context assigned to us at start time
	private static Context mContext;
	// Application context pointer
	private static Context mAppContext;
	/**
	 * Created in the first Start call with the no-argument Handler constructor, which binds it to
	 * the calling thread's Looper. That thread must therefore have one.
	 */
	private static PackageBroadcastHandler mHandler;
	
	// Indicates if a request is pending or not
	private static boolean mRequestPending;
	private static boolean mRequestFailed;
	private static boolean mRequestCanceled;
	
	// Interface definition to be notified when icons become available
	public interface IconResponseHandler
	{
		void requestMade(int handle, AppListItem item);
		void gotIcon(int handle, Drawable theIcon);
		void getFailed(int handle, Exception exc);
	}
	
	// Interface definition to be notified when screenshots become available
	public interface ScreenshotResponseHandler
	{
		void requestScreenshotMade(int handle, AppListItem item);
		void gotScreenshot(int handle, Drawable theScreeshot);
		void getScreenshotFailed(int handle, Exception exc);
	}	
	
	// Internal copy of the icon cache
	private static IconCache mIconCache = new IconCache();
	/**
	 * Large icons have their own cache, so every reset must clear both caches.
	 */
	private static IconCache mLargeIconCache = new IconCache();
	
	// Initialize the app list. This MUST be called by an activity
	// before any other App List methods are called.
	public static synchronized void Start(Context context)
	{
		// The application context is saved off the first time initialization
		// occurs and ignored after that.
		mContext = context;
		// mAppContext doubles as the one-time init flag, while mContext is replaced on every call.
		if (mAppContext == null)
		{
			mHandler = new PackageBroadcastHandler();
			Context appContext = context.getApplicationContext();
			mAppContext = appContext;
			mIconCache.setContext(mAppContext);
			mLargeIconCache.setContext(mAppContext);
			// Get last request time from applist.xml file
			loadTimestamp(mAppContext);
			AppListRequest.Start(appContext);
		}
	}
	
	/**
	 * The asynchronous handling of this request will take place
	 *  in a new thread and {@link AppListRequest.CompletionHandler} allows
	 *  callbacks to occur across thread boundaries.
	 *  This can be useful for responding when the request has
	 *  completed.
	 */
	public static void RequestList()
	{
		// Read before being set to true, so overlapping requests broadcast REQUESTSTARTED only
		// once. The broadcast is sent outside the lock.
		boolean requestPending = false;
		
		synchronized (AppList.class)
		{
			
			// Make the request
			requestPending = mRequestPending;
			mRequestCanceled = false;
			mRequestPending = true;
			AppListRequest.CompletionHandler handler = new AppListRequest.CompletionHandler()
			{
				public void RequestSucceeded(int requestNumber, int httpCode, BufferedInputStream inStream) 
				throws Exception
				{
					ReqSucceeded(requestNumber, httpCode, inStream);
				}
				public void RequestFailed(int requestNumber, Exception exc)
				{
					boolean bBroadcast = ReqFailed(requestNumber);
					if (bBroadcast)
						Broadcast(REQUESTCOMPLETED, null, null);
				}
			};
			// Completions carrying any other number are ignored by SetList, ReqFailed and
			// ReqSucceeded, so superseded responses cannot overwrite the list.
			mLastRequestNumber = AppListRequest.RequestList(
					handler);
		}
		if (!requestPending)			
		{
			Broadcast(REQUESTSTARTED, null, null);
		}
	}
	
	// Cancel any request in progress
	public static void CancelRequest()
	{
			AppListRequest.Cancel();
			// -1 marks a cancel. RequestRequired then stops timed requests, and the SetList(-1,
			// ...) call below matches this number.
			mLastRequestNumber = -1;
			boolean broadcast = AppList.SetList(-1, createDefaultList());
			if (broadcast)
			{
				Broadcast(REQUESTCOMPLETED, null, null);
			}
			// Must come after SetList, because SetList clears mRequestCanceled.
			mRequestCanceled = true;
	}
	
	// Get the list (read-only)
	public static synchronized List<AppListItem> getList()
	{
		// Returns the shared list itself, not a copy.
		return mList;
	}
	
	// Indicates if a request is pending
	public static boolean RequestPending()
	{
		return mRequestPending;
	}
	
	// Repeat the list request if one is pending
	public static synchronized void RetryRequestList()
	{
		if (mRequestPending)
			RequestList();
	}
	
	// Perform a request for the app list if it hasn't been requested yet
	public static synchronized void EnsureListRequested()
	{
		EnsureListRequested(false);
	}
		
	// If forced is true, request the list even if a request has already been made
	// If forced is false, request the list ONLY if a request hasn't been
	// made since the app list started
	public static synchronized void EnsureListRequested(boolean forced)
	{
		if (forced)
			RequestList();
		else if (mLastRequestNumber == 0)
			RequestList();		
	}
	
	// Indicates whether a new request for the AppList should occur.
	public static boolean RequestRequired()
	{
		boolean request = false;
				
		ALog.v("Apps", "requestRequired: RequestPending: " + RequestPending() + " lastRequestNumber: " + mLastRequestNumber);
		ALog.v("Apps", "requestRequired: timestamp change: " + (mSuccessfulRequestTimestamp + 600000 < System.currentTimeMillis()));
		
		// Regular app list request made via timeout
		if (mSuccessfulRequestTimestamp + 600000 < System.currentTimeMillis() &&
				!RequestPending() && mLastRequestNumber != -1)
		{
			// No request is currently pending, the last request was not
			// cancelled and the timestamp is more than 10 minutes old.
			
			ALog.v("Apps", "Request new applist based on timestamp");
			request = true;
		}
		
		return request;
	}
	
	// Fetches timestamp of last successful app list download
	private static void loadTimestamp(Context context) {
		File appPath = context.getFilesDir();
		File downloadedFile = new File(appPath + "/applist.xml");
		// lastModified gives 0 when applist.xml does not exist, which makes the next
		// RequestRequired true.
		mSuccessfulRequestTimestamp = downloadedFile.lastModified();
	}
	
	// Sets the request timestamp to the current time
	private static void setTimestamp() {
		mSuccessfulRequestTimestamp = System.currentTimeMillis();
	}
	
	// Indicates whether the last portal access request has failed or not
	public static boolean RequestFailed()
	{
		return mRequestFailed;
	}
	
	// Indicates whether the last portal access request has been cancelled or not
	public static boolean RequestCanceled()
	{
		return mRequestCanceled;
	}
	
	// This handles package manager broadcast events. The message ID is one of
	// the tags defined in this class, the object contain the package name
	// being modified.
	public static void onPackageAction(int msgID, String packageName)
	{
		if (mHandler != null)
			mHandler.onPackageAction(msgID, packageName);
	}
	
	// This handles download progress broadcast events. The message ID is one of
	// the tags defined in this class, the object contains the AppListItem
	// being downloaded.
	public static void onDownloadAction(int msgID, AppListItem item)
	{
		Broadcast(msgID, null, item);
	}
	
	// Given an application string, find the application from the list
	// with that string name
	public static synchronized AppListItem FindByString(String appName)
	{
		AppListItem item = null;
		
		// Check inputs
		if (mList != null && appName != null && appName.length() != 0)
		{
			// Search the application list for a matching ID			
			Iterator<AppListItem> iter = mList.iterator();
			// Linear search; with duplicate ids the first match wins.
			for (; iter.hasNext();)
			{
				AppListItem tmpItem = iter.next();
				if (tmpItem.mApplicationId.equals(appName))
				{
					// found a match, we're done
					item = tmpItem;
					break;
				}
			}
		}
		
		return item;
	}
	
	// Gets a specific AppListItem from the list
	public static AppListItem getItem(int itemIndex)
	{
		AppListItem listItem = null;
		
		// Returns null for an index past the end or when no list is set.
		if ((mList != null) && (itemIndex < mList.size())) {
			listItem = mList.get(itemIndex);
		}
		
		return listItem;
	}
	
	// Adds a new listener
	public static void addListener(AppListListener listener)
	{
		// The concurrent queue lets listeners be added or removed while Broadcast is iterating.
		mBroadcastList.add(listener);
	}
	
	// Removes a listener
	public static void removeListener(AppListListener listener)
	{
		mBroadcastList.remove(listener);
	}
	
	// Get the icon (using the icon cache) for the specified app list item.
	// Returns null if the item has no icon URI.
	public static Drawable GetIcon(AppListItem appItem, Resources res, IconResponseHandler handler)
	{
		Drawable thumb = null;
		// Only the small icon path skips items without an icon URI; GetLargeIcon always asks the
		// cache.
		if  ((appItem.mIconURI != null) && (appItem.mIconURI.length() != 0))
			thumb = mIconCache.GetIcon(appItem, res, handler, false);
		
		return thumb;		
	}
	
	// Get the large icon for the specified app list item from the large icon cache.
	public static Drawable GetLargeIcon(AppListItem appItem, Resources res, IconResponseHandler handler)
	{
		return mLargeIconCache.GetIcon(appItem, res, handler, true);
	}
	
	/**
	 * The asynchronous handling of this request will take place  in a new thread and {@link DownloadPlayIconTask.PlayIconResponseHandler} allows  callbacks to occur across thread boundaries.
	 *  This can be useful for responding to the request having completed in the worker thread.
	 * 
	 * Get the large icon (using the large icon cache) for
	 * the specified app list item.
	 * 
	 * @param appItem - AppListItem which points to the icon to be used
	 * @param handler - PlayIconResponseHandler to be notified on completion
	 * @return icon
	 */
	public static Drawable GetLargePlayIcon(AppListItem appItem, Resources resources, DownloadPlayIconTask.PlayIconResponseHandler handler)
	{
		Drawable thumb = null;
		thumb = mLargeIconCache.GetPlayIcon(appItem, resources, handler, true);
		return thumb;				
	}
	
	// Get the small play icon (using the icon cache) for
	// the specified playappItem.
	public static Drawable GetSmallPlayIcon(AppListItem appItem, Resources res, DownloadPlayIconTask.PlayIconResponseHandler handler)
	{
		Drawable thumb = null;
		thumb = mIconCache.GetPlayIcon(appItem, res, handler, false);
		return thumb;				
	}
	
	// This is called when the server changes. It will definitely alter
	// the app list so it minimalizes work here and prevents redundant 
	// activities.
	public static void ServerChanged()
	{
		synchronized (AppList.class) 
		{
			// Reset to the default list and clear all icons.
			// Resetting the request number will force a request to occur.
			SetList(createDefaultList());			
			mIconCache.ClearAll();	
			mLargeIconCache.ClearAll();
			// Resetting to 0 makes EnsureListRequested(false) issue a new request.
			mLastRequestNumber = 0;
			// Wipe out the applist.dat file
			DeleteStateFile();
			// Wipe out applist.xml file (with timestamp zero, it will request)
			File appPath = mAppContext.getFilesDir();
			File downloadedFile = new File(appPath + "/applist.xml");
			downloadedFile.delete();
			mSuccessfulRequestTimestamp = (long) 0;
		}
		
		// Broadcast outside the lock so listeners can call back into AppList.
		Broadcast(LISTCLEARED, null, null);
	}
	
	// A package has been installed, updated or uninstalled. Update the list
	// appropriately.
	private static synchronized boolean HandlePackageAction(int msgID, String packageName)
	{
		boolean changedList = false;
		if (packageName != null && packageName.length() != 0 && mList != null)
		{
			// Every item with this package name is updated, not only the first.
			for (int listVal = mList.size() - 1; listVal >= 0; --listVal)
			{
				AppListItem listItem = mList.get(listVal);
				if (listItem.mPackageName != null &&
					listItem.mPackageName.equals(packageName))
				{
					switch (msgID)
					{
					case PACKAGEADDED:
						changedList = true;
						listItem.mInstalled = true;
						CheckModifiedStatus(listItem);
						break;
					case PACKAGEUPDATED:
						{
							boolean isInstalled = listItem.mInstalled;
							boolean hadUpdate = listItem.mHasUpdate;
							CheckModifiedStatus(listItem);
							// An update counts as a change only if the item was not marked
							// installed or its update flag flipped.
							if (isInstalled != true || listItem.mHasUpdate != hadUpdate)
								changedList = true;
						}
						break;
					case PACKAGEREMOVED:
						changedList = true;
						listItem.mInstalled = false;
						listItem.mHasUpdate = false;
						break;
					}							
				}
			}
		}
		
		// if there was a change, notify the UI
		return changedList;
	}
	
	// Check modified status on the list
	private static void CheckModifiedStatus(AppListItem listItem)
	{			
		try
		{
			// If there's not an exception thrown here, the app is installed
			PackageManager packageManager = mAppContext.getPackageManager();
			// Throws NameNotFoundException when the package is not installed, which clears both
			// flags.
			PackageInfo pkgInfo = packageManager.getPackageInfo(listItem.mPackageName, 0);
			
			// Fill out info about whether the app is installed and its version
			listItem.mInstalled = true;
			listItem.mLocalVersion = pkgInfo.versionName;
			listItem.mLocalVersionCode = pkgInfo.versionCode;
			listItem.mHasUpdate = UpdateAvailable(listItem.mLocalVersion, listItem.mRemoteVersion);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			// The app is not installed
			listItem.mInstalled = false;
			listItem.mHasUpdate = false;
		}	
	}
		
	// Check to see if an update is available. Return true if one is, false if it is not
	private static boolean UpdateAvailable(String localVer, String remoteVer)
	{		
		// Examples: "1.2" against "1.10" is true (2 < 10). "1.2" against "1.2.1" is true. "1.2.1"
		// against "1.2" is false. "1.a.2" against "1.b.2" is true. A null on either side gives
		// false.
		boolean updateAvailable = false;
		
		// compare the remote version to the local version
		if (localVer != null && remoteVer != null && !localVer.equals(remoteVer))
		{
			// The versions are different, so we need to look more closely at them
			// to see if the remote version is greater than the local version
			TextUtils.SimpleStringSplitter localSp =
				new TextUtils.SimpleStringSplitter('.');
			TextUtils.SimpleStringSplitter remoteSp =
				new TextUtils.SimpleStringSplitter('.');
			localSp.setString(localVer);
			remoteSp.setString(remoteVer);
			
			// Parse items up to either the local or remote version
			// being out of parts
			for (;;)
			{
				if (localSp.hasNext() == false)
				{
					// local version is out of parts, remote version is
					// either newer or equal at this point. A check is
					// needed for remote.
					updateAvailable = remoteSp.hasNext();
					break;
				}
				else if (remoteSp.hasNext() == false)
				{
					// remote is out of parts, and local must be up to
					// date by comparison (since the two are unequal)
					updateAvailable = false;
					break;
				}
				else
				{

					// Neither version is out of parts, see if the
					// parts are equal
					int localNum = ParsePart(localSp);
					int remoteNum = ParsePart(remoteSp);
					if (localNum < 0 || remoteNum < 0)
					{
						// Some parts weren't numbers, so they might be
						// different and we have to assume one is not
						// up to date
						updateAvailable = true;
						break;
					}
					if (localNum != remoteNum)
					{
						// if the local number is less than the remote number,
						// then the remote version is later than our version
						updateAvailable = localNum < remoteNum;
						break;
					}
				}
			}
		}
		
		return updateAvailable;
	}
	
	// Parse the next part from the string splitter and return it, or -1
	// if we couldn't parse it
	private static int ParsePart(TextUtils.SimpleStringSplitter sp)
	{
		// An empty part, as in "1..2", and a negative part both give a value below 0, so they are
		// treated as not numeric.
		int retval = -1;
		try
		{
			Integer localInt = Integer.valueOf(sp.next());
			retval = localInt;
		}
		catch (NumberFormatException exc)
		{	
		}
		
		return retval;
	}
	
	// Generate a broadcast to the list listeners of the specified type
	public static void Broadcast(int id, String packageName, AppListItem item)
	{
		// Runs on the caller's thread, and listeners are called in the order they were added.
		for (AppListListener listener : mBroadcastList)
			listener.onAppListChanged(id, packageName, item);		
	}
	
	// Delete the state file, ignoring any errors
	private static void DeleteStateFile()
	{
		try
		{
			String path = RequestPathHelper.derivePath(STATE_FILE_NAME);
			File theFile = new File(path);
			theFile.delete();
		}
		catch (Throwable t)
		{}
	}
	
	// Used to pass package manager broadcasts to the handler's thread
	// before updating the list.
	private static class PackageBroadcastHandler extends Handler
	{
		public void onPackageAction(int msgID, String packageName)
		{
			// Hands the event to the handler thread; the list is changed there in
			// HandlePackageAction.
			Message msg = Message.obtain(this, msgID, packageName);
			msg.sendToTarget();
		}
		
		public void handleMessage(Message msg)
		{
			int msgID = msg.what;
			String packageName = (String) msg.obj;
			// perform a change broadcast if needed
			if (HandlePackageAction(msgID, packageName))
				Broadcast(msgID, packageName, null);
		}
	}

	// Handle a new request's completion, forming the app list
	private static synchronized boolean SetList(int requestNumber, List<AppListItem> theList)
	{
		boolean broadcast = false;
		// Are we looking for this request? If so:
		if (requestNumber == mLastRequestNumber)
		{			
			mRequestFailed = false;
			mRequestCanceled = false;
			mRequestPending = false;
			
			// This will update the list and request any images associated with
			// the list entries that need to be downloaded.
			SetList(theList);
			// signal in the ConditionSignalManager that the get list request is completed
			try {
				// A missing signal is only logged; the list is still set and a broadcast is still
				// requested.
				ConditionSignalManager.getInstance().notifySignal("AppPortalGetList");
			}
			catch (NoSuchElementException noSuchElementExc)
			{
				ALog.e("Apps", "NoSuchElementException: " + noSuchElementExc.getMessage());
			}
			broadcast = true;
		}
		return broadcast;
	}

	/**
	 * Existing item objects are reused and updated in place, so references held elsewhere stay
	 * valid. FindByString searches the old mList, which is why mList is replaced only after the
	 * loop.
	 */
	private static void SetList(List<AppListItem> theList)
	{
		// iterate through the list and see if we already have app list items
		// for each item. If so, use them, then modify them based on the
		// contents of the list item. Otherwise let the new one stand.
		for (int theVal = 0; theVal < theList.size(); ++theVal)
		{
			AppListItem theItem = theList.get(theVal);
			AppListItem curListItem = FindByString(theItem.mApplicationId);
			if (curListItem != null)
			{
				curListItem.Update(theItem, theVal);
				theList.set(theVal, curListItem);
			}
		}
		mList = theList;
	}

	// Handle a failed request
	private static synchronized boolean ReqFailed(int requestNumber)
	{
		boolean broadcast = false;
		// Are we looking for this request? If so:
		if (requestNumber == mLastRequestNumber)
		{
			// Clear the list on failure. A failure implies no information
			// was retrieved, so it's best to assume an empty default list.
			clearList();

			// Stamping the time on failure makes RequestRequired wait 10 minutes before retrying.
			setTimestamp();
			// The request has completed with a failure result, so it
			// is no longer pending and can be retried.
			mRequestFailed = true;
			mRequestCanceled = false;
			mRequestPending = false;
			
			broadcast = true;
		}
		return broadcast;
	}

	// Handle a new request's completion, forming the app list.
	// Responses to requests other than the last one are ignored.
	private static void ReqSucceeded(int requestNumber, int httpCode, BufferedInputStream inStream)
	{
		// Are we looking for this request? If so:
		if (requestNumber == mLastRequestNumber)
		{
			// Recorded for any response to the current request, including error codes.
			setLastRequestTime();
			
			boolean broadcast = false;
		
			try
			{
				// For example, 204 is accepted, while 301 and 401 are not.
				if (httpCode / 100 != 2 || inStream == null)
				{
						
					// A 401 clears the list and opens the auth screen without REQUESTCOMPLETED.
					// mRequestPending stays true, so RetryRequestList can issue the request again.
					if (httpCode == 401) {
						clearList();
						Intent intent = new Intent(mContext, AppListAuthUI.class);
						mContext.startActivity(intent);
					} else {
						broadcast = ReqFailed(requestNumber);
					}

				}
				else
				{
					AppListParser.setContext(mContext);
					// all of the file caching is done here, run in this separate thread
					AppListParser.cacheAppListToFile(inStream);
					
					// open the same file that was just cached in the above method
					FileInputStream input = mContext.openFileInput("applist.xml");
					List<AppListItem> theList = AppListParser.Parse(input);
					// Setup update availability and installed status for each item
					for (int ctr = 0; ctr < theList.size(); ++ctr)
						CheckModifiedStatus(theList.get(ctr));
					
					// This will update the list and request any images associated with
					// the list entries that need to be downloaded.
					broadcast = SetList(requestNumber, theList);
					if (broadcast)
						Broadcast(LISTCHANGED, null, null);
					
					// If we got a valid app list, use it to clear unused files from local store
					boolean clearCache = IconCache.CleanupUnusedIconFiles(mContext, mList);
					if (clearCache) {
						mIconCache.ClearAll();
						mLargeIconCache.ClearAll();
					}
					// Check for unused Descriptions & Company Names files
					AppDescriptionCacheUtils.cleanupUnusedDescriptionFiles(mContext, mList);
					AppCompanyCacheUtils.cleanupUnusedCompanyFiles(mContext, mList);
					DownloadCategoryImage.cleanupUnusedCategoryImageFiles(mContext, mList);
							
					// The timestamp is set only after a fully processed list.
					setTimestamp();
				}				
			}
			catch (SAXParseException saxParseExc)
			{
				// This is likely to be an XML parsing error
				// Don't use ReqFailed because that wipes out the list again
				broadcast = SetList(requestNumber, createDefaultList());
				if (broadcast)
					Broadcast(LISTCHANGED, null, null);				
			}
			catch (Exception exc)
			{
				broadcast = ReqFailed(requestNumber);	
			}
			
			if (broadcast) 
			{
				Broadcast(REQUESTCOMPLETED, null, null);
			}		
			
		}
		
	}
	
	private static void clearList() {
		// Leaves the request flags and request number unchanged.
		SetList(createDefaultList());			
		mIconCache.ClearAll();
		mLargeIconCache.ClearAll();
		// Also wipe the state file here since we're faking a reinit situation.
		DeleteStateFile();
		// Wipe out applist.xml file (with timestamp zero, it will request)
		File appPath = mAppContext.getFilesDir();
		File downloadedFile = new File(appPath + "/applist.xml");
		downloadedFile.delete();
		
		Broadcast(LISTCLEARED, null, null);
	}
	
	/**
	 * Loads the cached applist.xml without a network request, and changes neither the request
	 * number nor the timestamp. Any failure installs the default list, and both paths broadcast
	 * LISTCHANGED.
	 */
	public static boolean LoadAppListFromFile() {
		AppListParser.setContext(mContext);
		List<AppListItem> theList;
		try {							
			FileInputStream input = mContext.openFileInput("applist.xml");
			theList = AppListParser.Parse(input);
			// Setup update availability and installed status for each item
			for (int ctr = 0; ctr < theList.size(); ++ctr)
				CheckModifiedStatus(theList.get(ctr));
			
			SetList(theList);
			Broadcast(LISTCHANGED, null, null);
			return true;
		} catch (FileNotFoundException e) {
			ALog.e("Apps", "File load failed: " + e.getMessage());
		} catch (Exception e) {
			ALog.e("Apps", "File load failed: " + e.getMessage());
		}		
		SetList(createDefaultList());
		Broadcast(LISTCHANGED, null, null);
		return false;
	}
	
	/**
	 * Built by running category processing over empty lists, so its contents come from
	 * AppListParser.
	 */
	private static List<AppListItem> createDefaultList() {
		List<AppListItem> theList = new ArrayList<AppListItem>();
		ArrayList<AppListItem> categories = new ArrayList<AppListItem>();
		AppListParser.processCategories(categories, theList);
		
		return theList;
	}
	
	public static String LastRequestTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(AppList.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// Empty string when no request time has been stored.
		return prefs.getString(LAST_REQUEST_TIME, "");
	}
	
	private static void setLastRequestTime() {
		SharedPreferences prefs = mContext.getSharedPreferences(AppList.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		Time now = new Time(Time.getCurrentTimezone());
		now.setToNow();
		// Month/day/two-digit-year followed by 24-hour time, in the local timezone.
		String returnVal = now.format("%m/%d/%y %H:%M:%S");
		editor.putString(LAST_REQUEST_TIME, returnVal);
		editor.commit();
	}
	
	public interface AppListListener
	{
		void onAppListChanged(int id, String packageName, AppListItem item);
	}
}
