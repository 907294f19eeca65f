/*
 * Downloads one app package into a temp file in the app's files directory, showing an ongoing
 * notification and reporting each stage to AppList. Start creates the notification and issues the
 * request, and AppListRequest then calls RequestSucceeded with the response stream or
 * RequestFailed. Each stage is posted as a message to this object, so handleMessage forwards it to
 * AppList.onDownloadAction on the looper this Handler was built on and detaches the finished
 * download from its item. Cancel only raises a flag that the read loop checks between chunks. The
 * getters expose the state, byte count and display strings that Progress keeps current.
 */
package com.jalmelio.client.samsung2client.applist;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;

import com.jalmelio.client.samsung2client.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;

public class Download extends Handler implements AppListRequest.CompletionHandler 
{
	/**
	 * The states held in mState, which getState returns to callers that poll the download.
	 */
	public static final int IDLE = 0;
	public static final int STARTING = 1;
	public static final int DOWNLOADING = 2;
	public static final int INDETERMINATE = 3;
	public static final int SUCCEEDED = 4;
	public static final int FAILED = 5;
    public static final int CANCELLED = 6;
    private File mFile;
	
	private int mState;
	private AppListItem mItem;
	private DownloadService mService;
	private int mDownloaded;
	private String mTotalString;
	private String mPercentString;
	
	private int mNotificationId;
    private Notification mNotification;
    /**
     * Progress runs after every chunk read, so notification redraws are limited to one per 5000 ms
     * and progress messages to one per 1000 ms.
     */
    private static final long UPDATE_INTERVAL = 5000;
    private static final long SEND_MESSAGE_INTERVAL = 1000;
    private long mLastNotificationTime;
    private long mLastSendMessageTime;
    private RemoteViews mRemoteViews;

    /**
     * Shared counter for notification ids, incremented under the class lock in CreateNotification
     * so that concurrent downloads get distinct ids.
     */
    private static int msNotificationNumber = 0x10000000 * -3;
	
    /**
     * Set by Cancel and read by the loop in RequestSucceeded, which stops at the next chunk
     * boundary.
     */
    private boolean mCancelled;
	
	public Download(DownloadService service, AppListItem item)
	{
		mService = service;
		mItem = item;
		mDownloaded = 0;
		mState = IDLE;
		mPercentString = "";
		mTotalString = "";
	}
	
	public int getState()
	{
		return mState;
	}
	
	public int getDownloaded()
	{
		return mDownloaded;
	}
	
	public String getTotalString()
	{
		return mTotalString;
	}
	
	public String getPercentString()
	{
		return mPercentString;
	}
	
	public File getFile()
	{
		return mFile;
	}
	
	/**
	 * The notification is removed and CANCELLED is reported at once; a read loop still running
	 * then sees the flag, deletes its partial file and posts DOWNLOADCANCELLED.
	 */
	public void Cancel()
	{
		mCancelled = true;
		ClearNotification();
		mState = CANCELLED;
	}
	
	public void Start()
	{
		String			url;
		
		// The notification is built before the request goes out, so mRemoteViews and mNotification
		// are already set when DownloadStarted and Progress use them.
		mDownloaded = 0;
		mState = STARTING;
		mTotalString = mService.getString(R.string.starting_download);
		
		CreateNotification();
		url = AppListRequest.MakePackageUrl(mItem.mApplicationId, AppListItem.PACKAGE_INFO_TYPE, mItem.mPackageFileName);
		AppListRequest.RequestPackage(url, this);
		// download action 8: started
		SendMessage(AppList.DOWNLOADSTARTED);
	}
	
	private void CreateNotification()
	{
		PendingIntent		contentIntent;
		Intent				notificationIntent;
		NotificationManager notificationManager;

		notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
		synchronized(getClass())
		{
			mNotificationId = ++msNotificationNumber;
		}

		try
		{

			mNotification = new Notification(android.R.drawable.stat_sys_download, mItem.mName, System.currentTimeMillis());

			notificationIntent = new Intent(mService, APP_DetailsActivity.class);
			notificationIntent.putExtra("appListIndex", AppList.getList().indexOf(mItem));
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// The per-download id doubles as the request code, so each notification gets its own
			// PendingIntent with its own appListIndex extra instead of sharing one.
			contentIntent = PendingIntent.getActivity(mService, mNotificationId, notificationIntent, 0);

			mRemoteViews = new RemoteViews(mService.getPackageName(), R.layout.download_notification);

			mNotification.contentIntent = contentIntent;
			mNotification.contentView = mRemoteViews;
			// Ongoing and no-clear flags keep the user from dismissing it; ClearNotification
			// removes it when the transfer ends.
			mNotification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

			// The bar stays indeterminate until Progress knows the package size.
			mRemoteViews.setProgressBar(R.id.nfy_download_progress, 100, 0, true);
			mRemoteViews.setTextViewText(R.id.nfy_app_name, mItem.mName);
			notificationManager.notify(mNotificationId, mNotification);
		}
		catch(Exception ex)
		{
		}
	}

	@Override
	public void handleMessage(Message msg) 
	{
		// download actions: 10 succeeded, 11 failed, 12 cancelled; the listeners take a
		// successful download from mDownload, and see any other one after it is moved away
		if (msg.what == AppList.DOWNLOADCOMPLETED)
			AppList.onDownloadAction(msg.what, mItem);
		if ((msg.what == AppList.DOWNLOADFAILED) ||
				(msg.what == AppList.DOWNLOADCANCELLED) ||
				(msg.what == AppList.DOWNLOADCOMPLETED))
		{
			// after success, fail or cancel we remove the download object so that 
			// following status request don't return state for a dead object
			mItem.mDownloadCache = mItem.mDownload;
			mItem.mDownload = null;
		}
		else if (msg.what == AppList.DOWNLOADSTARTED)
		{
			AppList.onDownloadAction(msg.what, mItem);
		}
		else if (msg.what == AppList.DOWNLOADFAILEDSEC)
		{
			// A refusal by the server detaches the download the same way as the other final
			// outcomes.
			mItem.mDownloadCache = mItem.mDownload;
			mItem.mDownload = null;
		}
		if (msg.what != AppList.DOWNLOADCOMPLETED)
			AppList.onDownloadAction(msg.what, mItem);
	}
	
	public void RequestSucceeded(int requestNo, int result, BufferedInputStream entity) 
		throws Exception
	{
		byte				tx[];
		int					nRead;
		FileOutputStream	fos = null;
		
		// DownloadStarted resets the count and chooses DOWNLOADING or INDETERMINATE. The first
		// Progress call then fills in the display strings and, because mLastSendMessageTime starts
		// at 0, posts a progress message.
		DownloadStarted();
		Progress();
		try
		{
			if (result != 401)
			{
				// createTempFile picks a unique name in getFilesDir, and openFileOutput reopens
				// that same name so it can be written world-readable; mFile keeps the path for
				// getFile and for deletion on failure.
				File file = File.createTempFile("AfTmp_" + mItem.mPackageFileName, ".apk", mService.getFilesDir());
				String fileName = file.getName();
				fos = mService.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
				mFile = mService.getFileStreamPath(fileName);
				
				tx = new byte[8192];
				while (!mCancelled)
				{
					nRead = entity.read(tx);
					if (nRead != -1)
					{
						fos.write(tx, 0, nRead);
						mDownloaded += nRead;
						Progress();
					}
					else
					{
						// A known size must match exactly. With mPackageSize 1000 and 999 bytes
						// read, the IOException leads to the catch block, which deletes the file
						// and reports DOWNLOADFAILED. A size of 0 skips the check.
						if ((mItem.mPackageSize != 0) && (mItem.mPackageSize != mDownloaded))
							throw (new java.io.IOException());
						
						fos.close();
						mState = SUCCEEDED;
						SendMessage(AppList.DOWNLOADCOMPLETED);
						return;
					}
				}
				
				// the loop only ends here when the download was cancelled
				throw (new java.io.IOException());
			}
			else
			{
				mState = FAILED;
				// download action 13: refused by the server (401)
				SendMessage(AppList.DOWNLOADFAILEDSEC);
			}
		}
		catch (Exception ex)
		{
			// Every failure path ends here, including the cancel exit of the loop: the partial
			// file is removed, and the flag decides between CANCELLED and FAILED.
			if (fos != null)
				fos.close();
			
			if (mFile != null)
				mFile.delete();
			mState = mCancelled ?	CANCELLED : FAILED;
			SendMessage(mCancelled ? AppList.DOWNLOADCANCELLED : AppList.DOWNLOADFAILED);
		}
		finally
		{
			// Runs on every exit, the success return included, so the ongoing notification is
			// removed whatever the outcome.
			ClearNotification();
		}
	}
	
	
	/**
	 * Unlike the failure path in RequestSucceeded, this also blanks the display strings, so a poll
	 * after the failure shows no old progress.
	 */
	public void RequestFailed(int requestNo, Exception ex)
	{
		ClearNotification();
		mState = FAILED;
		mPercentString = "";
		mTotalString = "";
		SendMessage(AppList.DOWNLOADFAILED);
	}
	
	private void DownloadStarted()
	{
		int visibility;
		
		mDownloaded = 0;
		
		// A positive size turns on the percent display. Zero or a negative size hides the
		// percentage view and leaves the bar indeterminate.
		if (mItem.mPackageSize > 0)
		{
			mState = DOWNLOADING;
			visibility = View.VISIBLE;
		}
		else
		{
			mState = INDETERMINATE;
			visibility = View.GONE;
		}
		
		if (mRemoteViews != null)
			mRemoteViews.setViewVisibility(R.id.nfy_percentage_done, visibility);
	}
	
	/**
	 * Queues the event on this Handler, so handleMessage handles it later on the Handler's looper
	 * rather than inside the calling method.
	 */
	private void SendMessage(int event)
	{
		Message msg;
		msg = obtainMessage(event);
		msg.sendToTarget();
	}
	
	private void ClearNotification()
	{
		NotificationManager		notificationManager;
		
		if (mNotification != null)
		{
			notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(mNotificationId);
			mNotification = null;
		}
	}
	
	private void Progress()
	{
		NotificationManager		notificationManager;
		long now;
		
		if (mItem.mPackageSize > 0)
		{
			// The product is a long so that multiplying by 100 can't overflow an int for large
			// packages. For 512000 of 2048000 bytes, pc is 51200000 / 2048000 = 25, giving "25%"
			// and a total string of "500.00KB/1.95MB".
			long pc = mDownloaded*100L;
			pc /= mItem.mPackageSize;
			mPercentString = String.valueOf(pc) + "%";
			mTotalString = SizeString(mDownloaded) + "/" + SizeString(mItem.mPackageSize);
		}
		else
			mTotalString = SizeString(mDownloaded);

		if (mRemoteViews != null)
		{
			now = System.currentTimeMillis();

			// mLastNotificationTime starts at 0, so the first call always redraws; after that a
			// redraw needs more than 5000 ms to have passed, while the strings above are refreshed
			// on every call.
			if ((now - mLastNotificationTime) > UPDATE_INTERVAL)
			{
				mLastNotificationTime = now;

				if (mItem.mPackageSize > 0)
				{
					mRemoteViews.setTextViewText(R.id.nfy_percentage_done, mPercentString);
					mRemoteViews.setProgressBar(R.id.nfy_download_progress, mItem.mPackageSize, mDownloaded, false);
				}

				notificationManager = (NotificationManager) mService.getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(mNotificationId, mNotification);
			}
		}
		
		now = System.currentTimeMillis();
		if ((now - mLastSendMessageTime) > SEND_MESSAGE_INTERVAL)
		{
			mLastSendMessageTime = now;
			// download action 9: progress
			SendMessage(AppList.DOWNLOADPROGRESS);
		}
	}
	
	private static String SizeString(int size)
	{
		double	sizeDouble;
		String	sizeStr;
		
		// Sizes are divided by 1024 up to GB. A value of 100 or more in its unit gets one decimal
		// and a smaller one gets two, so 150000 bytes (146.48 KB) shows as "146.5KB" and 1500
		// bytes as "1.46KB". The Formatter uses the default locale, so the decimal separator can
		// vary.
		if (size < 1024)
			sizeStr = String.valueOf(size) + "B";
		else
		{
			sizeDouble = size;
			sizeDouble /= 1024.0;
			sizeStr = "KB";
			if (sizeDouble >= 1024.0)
			{
				sizeDouble /= 1024.0;
				sizeStr = "MB";

				if (sizeDouble >= 1024.0)
				{
					sizeDouble /= 1024.0;
					sizeStr = "GB";
				}
			}
			
			java.util.Formatter formatter = null;
			try
			{
				formatter = new java.util.Formatter();
				String format;
				if (sizeDouble >= 100.0)
					format = "%.1f%s";
				else
					format = "%.2f%s";
				formatter.format(format, new Double(sizeDouble), sizeStr);
				sizeStr = formatter.toString();
			}
			catch(Exception ex)
			{
				// If formatting throws, the method returns null instead of a string.
				sizeStr = null;
			}
			finally
			{
				if (formatter != null)
					formatter.close();
			}
		}
		
		return sizeStr;
	}
	
}
