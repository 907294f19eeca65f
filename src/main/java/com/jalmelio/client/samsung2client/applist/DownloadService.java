/*
 * Runs an app's download in a background service. StartDownload sends an explicit START intent
 * carrying the application id. onStart looks the item up and starts a new Download for it. Binding
 * is not supported.
 */
package com.jalmelio.client.samsung2client.applist;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class DownloadService extends Service {

	public final static String START = "com.jalmelio.client.samsung2client.applist.DownloadService.START";
	public final static String NOTIFICATION = "com.jalmelio.client.samsung2client.applist.DownloadService.NFY";

	public static void StartDownload(Context context, AppListItem item) {
		Intent intent = new Intent(START);
		intent.setClass(context,  DownloadService.class);
		intent.putExtra(AppListItem.class.getName(), item.mApplicationId);
		context.startService(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent == null || intent.getAction() == null  || !intent.getAction().equals(START))
			return;
		AppListItem item = AppList.FindByString(intent.getStringExtra(AppListItem.class.getName()));
		if (item != null) {
			// A download already attached to the item is cancelled and replaced, so a repeated
			// request restarts it.
			if (item.mDownload != null) {
				item.mDownload.Cancel();
				item.mDownload = null;
			}
			item.mDownload = new Download(this, item);
			item.mDownload.Start();
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

}
