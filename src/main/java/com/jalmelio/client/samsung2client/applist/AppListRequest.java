/*
 * Runs one shared queue of HTTP GET jobs for an app catalog. Start builds the single instance,
 * reads the server prefix and client id from settings, and launches four AppListRequestThread
 * workers that pull entries through GetRequest. Callers queue list, image or package downloads
 * through the static Request methods and get back a request number that later comes back in the
 * CompletionHandler callback. Each entry records the server prefix and farm id current when it was
 * queued, so a worker can reject it if onSettingsChanged has since moved the client to another
 * server. Cancel and a server change drain the queue, fail every waiting entry and reset AppList.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.net.Uri;

import com.jalmelio.client.samsung2client.JalmelioSettings;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ServerParser;

import java.io.BufferedInputStream;
import java.util.Formatter;
import java.util.concurrent.LinkedBlockingQueue;

public class AppListRequest {

	/**
	 * Action codes stored in RequestEntry.mAction and switched on by the workers; a worker that
	 * takes REQ_Shutdown returns instead of fetching.
	 */
	protected static final int REQ_Shutdown = -1;
	protected static final int REQ_GetImage = 1;
	protected static final int REQ_GetList = 2;
	protected static final int REQ_GetPackage = 3;
	
	private static final String TAG = "Apps";
	
	/**
	 * Both callbacks run on a worker thread, not the caller's; RequestSucceeded gets the HTTP
	 * status and a buffered body, or null when the response has no entity, and an exception it
	 * throws is only logged by the worker.
	 */
	public interface CompletionHandler {
	    void RequestSucceeded(int requestNo, int httpResult, BufferedInputStream data) throws Exception;
		void RequestFailed(int requestNo, Exception e);
	}
	
	/**
	 * Created once by Start; the static request methods and getClientId dereference it, so Start
	 * must have run first.
	 */
	private static AppListRequest mInstance = null;
	private static final int NUM_THREADS = 4;
	
	protected class RequestEntry {
		public int mAction;
		public String mUri;
		public CompletionHandler mHandler;
		public int mRequestNo;
		public String mServerPrefix;
		public String mRSFarmId;
	}
	
	private Context mAppContext;
	private LinkedBlockingQueue<RequestEntry> mRequestQueue;
	private int mRequestNo;
	private String mClientId;
	private String mRSFarmId;
	
	/**
	 * Checked by GetRequest after each take; when true, the taken entry is dropped and null is
	 * returned, which ends the worker loop.
	 */
	private boolean mShutdown;
	
	/**
	 * Read by the workers on every attempt to detect a server change, so it must always hold the
	 * address currently in force.
	 */
	protected String mServerPrefix;

	public static String getClientId(){
		return mInstance.mClientId;
	}
	public static void Start(Context context) {
		if (mInstance == null) {
			mInstance = new AppListRequest(context);
		}
	}

	public static void Cancel() {
		if (mInstance != null) {
			mInstance.DoCancel();
		}
	}
	
	/**
	 * The list URL is built from the prefix and client id current at queue time, not at fetch
	 * time.
	 */
	public static int RequestList(CompletionHandler handler) {
		return mInstance.QueueRequest(REQ_GetList, mInstance.MakeListUrl(), handler);
	}

	public static int RequestImage(String imageUrl, CompletionHandler handler) {
		return mInstance.QueueRequest(REQ_GetImage, imageUrl, handler);
	}
	
	public static int RequestPackage(String packageUrl, CompletionHandler handler) {
		return mInstance.QueueRequest(REQ_GetPackage, packageUrl, handler);
	}
	
	public static void onSettingsChanged() {
		if (mInstance != null) {
			mInstance.SettingsChanged();
		}
	}
	
	/**
	 * Returns null before Start. Example: prefix P, client id c, packageId "My App", platform 2,
	 * part "a" gives "P/Package/Content/c/My%20App/2/a".
	 */
	public static String MakePackageUrl(String packageId, int platformId, String partId) {
		if (mInstance == null) {
			return null;
		}
		Formatter fmt = null;
		String url = null;
		try {
			fmt = new Formatter();
			fmt.format("%s/Package/Content/%s/%s/%d/%s", mInstance.mServerPrefix,
					mInstance.mClientId, packageId, platformId, partId);
			url = fmt.toString().replaceAll(" ", "%20");
		} catch (Exception e) {
			ALog.e(TAG, "Exception: ", e);
		} finally {
			if (fmt != null) {
				fmt.close();
			}
		}
		return url;
	}
	
	/**
	 * Synchronized so request numbers are unique and rising from 1 across all callers; -1 is
	 * returned if the put is interrupted, and the caller then gets no callback.
	 */
	private synchronized int QueueRequest(int action, String uri, CompletionHandler handler) {
		RequestEntry resl = new RequestEntry();
		resl.mAction = action;
		resl.mUri = uri;
		//Save the address and id that the request was made to in case rebinding happens between now and the processing of the request
		resl.mServerPrefix = mServerPrefix;
		resl.mRSFarmId = mRSFarmId;
		
		resl.mHandler = handler;
		resl.mRequestNo = ++mRequestNo;
		ALog.v(TAG, "Queue req " + mRequestNo + " to " + uri);
		try {
			mRequestQueue.put(resl);
		} catch (InterruptedException e) {
			return -1;
		}
		return resl.mRequestNo;	
	}
	
	/**
	 * The server address must be loaded before the threads start, because each worker compares
	 * entries against mServerPrefix.
	 */
	private AppListRequest(Context context) {
		mAppContext = context.getApplicationContext();
		mRequestQueue = new LinkedBlockingQueue<AppListRequest.RequestEntry>();
		
		GetServerAddress();
		
		for (int ctr = 0; ctr < NUM_THREADS; ++ctr) {
			AppListRequestThread t = new AppListRequestThread(this);
			t.start();
		}
	}
	
	private void SettingsChanged() {
		String oldFarmId = mRSFarmId;
		String oldServer = mServerPrefix;
		
		GetServerAddress();
		
		// Only a change of farm id or prefix fails pending work; reloading identical settings
		// leaves the queue alone.
		if (!oldFarmId.equals(mRSFarmId) || !oldServer.equals(mServerPrefix)) {
			// Server has changed. Simulate request timeouts for all pending requests
			InterruptedException ex = new InterruptedException();
			RequestEntry req;
			// poll stops as soon as the queue is empty; entries a worker has already taken are not
			// failed here but by that worker's prefix check.
			while ((req = mRequestQueue.poll()) != null) {
				req.mHandler.RequestFailed(req.mRequestNo, ex);
			}
			// Clear the local application list too
			AppList.ServerChanged();
		}
	}
	
	/**
	 * Blocks until an entry arrives; an interrupt while waiting returns null, which the worker
	 * treats like shutdown.
	 */
	protected RequestEntry GetRequest() {
		RequestEntry ret = null;
		try {
			ret = mRequestQueue.take();
			if (mShutdown) {
				ret = null;
			}
		} catch (InterruptedException ex) {
		}
		return ret;
	}

	private void GetServerAddress() {
		// init server and rs farm id
		JalmelioSettings.LoadJalmelioSettings(mAppContext);	
		JalmelioSettings.LoadAppServerSettings(mAppContext);
		String settingsServer, settingsPrefix;
		
		//EG Get the server and Farm from the App Catalog settings, if they're there
        if (JalmelioSettings.mAppServerIPString != null && JalmelioSettings.mAppServerIPString.length() > 0) {
        	settingsServer = JalmelioSettings.mAppServerIPString;
        	mRSFarmId = JalmelioSettings.mAppRSFarmIDString;
        	settingsPrefix = JalmelioSettings.mAppRSPrefixString;
        } else {
        	settingsServer = JalmelioSettings.mServerIPString;
        	mRSFarmId = JalmelioSettings.mRSFarmIDString;
        	settingsPrefix = JalmelioSettings.mRSPrefixString;
        }
               
        //Rebuild the server prefix from the selected settings
        ServerParser sp = new ServerParser();
		sp.ParseWithDefault(settingsServer, 2);
		
		// Example: prefix "/rs", farm "f1", app directory "apps" gives full address +
		// "/rs/f1/apps/ps.svc"; with an empty farm id it is full address + "/rs/apps/ps.svc".
		if (mRSFarmId.length() > 0) {
			settingsPrefix += "/" + mRSFarmId;
		}

		mServerPrefix= sp.getFullAddress() + settingsPrefix + "/" + JalmelioSettings.mAppDirectoryString + "/ps.svc";

		
		// init client id
		
		try{
			ClientProperties.Initialize(mAppContext);
			ClientProperties.readFromSDcard();
			StringBuilder sbTmp = new StringBuilder();
			// The GUID is URI-encoded because it is inserted as a path segment in list and package
			// URLs; if it is absent the id becomes empty.
			if(ClientProperties.getEncrypted("ClientGUID",sbTmp , null)){
				mClientId = Uri.encode(sbTmp.toString());
			}else{
				mClientId = "";
			}
		}catch(Exception ex){}		
	}
	
	/**
	 * Example: prefix P and client id c give "P/packages/c".
	 */
	private String MakeListUrl() {
		StringBuilder sb = new StringBuilder(mServerPrefix);
		sb.append("/packages/");
		sb.append(mClientId);
		return sb.toString();
	}

	/**
	 * Unlike SettingsChanged, this fails all waiting entries and resets AppList whether or not the
	 * server changed.
	 */
	private void DoCancel() {
		// Simulate request timeouts for all pending requests
		InterruptedException ex = new InterruptedException();
		RequestEntry req;
		while ((req = mRequestQueue.poll()) != null) {
			req.mHandler.RequestFailed(req.mRequestNo, ex);
		}
		AppList.ServerChanged();
	}
}
