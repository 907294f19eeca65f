/*
 * Downloads one screenshot on a background thread and writes it to the file cache under the name
 * given in params[1]. It then decodes the image back at a reduced resolution sized to the
 * requested area. The result goes to the listener together with its URL, which is kept in mPath
 * for onPostExecute.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPlayScreenshotTask extends AsyncTask<String, Integer, Drawable> {
	// This is the screen real estate that we want to use to find appropriate images
	double dWidth;
	double dHeight;
	private PlayScreenshotResponseHandler mResponseHandler;
	private Context mContext;
	private String mPath;

	public DownloadPlayScreenshotTask(Context context, PlayScreenshotResponseHandler responseHandler, double dReqWidth, double dReqHeight) {
		mResponseHandler = responseHandler;
		mContext = context;
		dWidth = dReqWidth;
		dHeight = dReqHeight;
	}
	
	@Override
	protected Drawable doInBackground(String... params) {
		mPath = params[0];
		String filename = params[1];
	    try {
			URL url = new URL(mPath);
			URLConnection conn = url.openConnection();
	        conn.setConnectTimeout(5000); 
	        conn.setReadTimeout(10000);
			InputStream image = (InputStream)conn.getContent();

			// Save the image to the file cache
			IconCache.CacheIconToFile(mContext, filename, image);
			
			BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(mContext, filename, false);
			// The sample size is the smaller of the height and width ratios, rounded half up and
			// at least 1. For example a 1280x720 image for a 640x480 area gives ratios 1.5 and
			// 2.0, and 1.5 rounds to 2; an 800x600 image for 1000x1000 gives 0.6, which becomes 1.
			double dYScaleFactor = options.outHeight / dHeight;
			double dXScaleFactor = options.outWidth / dWidth;
			int iSampleSize = (int) (0.5 + (dYScaleFactor > dXScaleFactor ? dXScaleFactor : dYScaleFactor));
			if (iSampleSize < 1)
			{
				iSampleSize = 1;
			}
			
			Drawable d = AppImageCacheUtils.readImageFromFile(mContext, filename, iSampleSize, false);
	    	return d;
		} catch (IOException e) {
	    	ALog.e("Apps", "IOException: " + e.getMessage());
		} catch (Exception e) {
	    	ALog.e("Apps", "Exception: " + e.getMessage());
		}
		// Any failure to download, cache or decode yields null, so the handler is not called.
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Drawable image) {
		if (image != null) {
			mResponseHandler.gotPlayScreenshot(mPath, image);
		}
	}
	
	public interface PlayScreenshotResponseHandler {
		public void gotPlayScreenshot(String path, Drawable image);
	}

}
