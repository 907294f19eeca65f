/*
 * Fetches screenshot URLs for an app-store item on a background thread through a shared
 * PlayStoreParser and passes them to a listener on the UI thread. The parser navigates only if it
 * has not already parsed its page.
 */
package com.jalmelio.client.samsung2client.applist;

import android.os.AsyncTask;

import java.util.ArrayList;

public class DownloadPlayScreenshotPathsTask extends AsyncTask<Void, Integer, ArrayList<String>> {
	private PlayScreenshotPathsResponseHandler mResponseHandler;
	private PlayStoreParser mParser;
	private AppListItem mItem;

	public DownloadPlayScreenshotPathsTask(AppListItem item, PlayStoreParser parser, PlayScreenshotPathsResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mItem = item;
		mParser = parser;
	}
	
	@Override
	protected ArrayList<String> doInBackground(Void... nothing) {
		ArrayList<String> listDetails = null;
		
		if(mItem.mAppStore) {
			if(mParser.Parsed()) {
				// Already parsed, get screenshot images
				listDetails = mParser.GetScreenShotPaths();
			} else {
				// First navigation
				if(mParser.Navigate()) {
					// If navigation fails the result stays null.
					listDetails = mParser.GetScreenShotPaths();
				}
			}
		}
		
		return listDetails;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(ArrayList<String> listDetails) {
		// A null list, from a non-store item or a failed navigation, means the handler is never
		// called.
		if (listDetails != null) {
			mResponseHandler.gotPlayScreenshotPaths(mItem.mApplicationId, listDetails);
		}
	}
	
	public interface PlayScreenshotPathsResponseHandler {
		public void gotPlayScreenshotPaths(String applicationId, ArrayList<String> paths);
	}

}
