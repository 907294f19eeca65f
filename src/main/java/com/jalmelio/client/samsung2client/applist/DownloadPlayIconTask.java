/*
 * Loads an app-store item's icon on a background thread and hands it to a listener on the UI
 * thread. doInBackground first tries the file cache when IconCache allows it. Otherwise it fetches
 * the page at params[0], pulls the icon URL out of its HTML and downloads the image; when file
 * caching applies, it saves the image and decodes it back from the file. onPostExecute stores the
 * result in the shared IconCache entry and notifies the handler.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadPlayIconTask extends AsyncTask<String, Integer, Drawable> {
	public static final String GET_LARGE_ICON = "large";
	public static final String GET_SMALL_ICON = "small";
	private PlayIconResponseHandler mResponseHandler;
	private IconCache.IconEntry mEntry;
	private AppListItem mItem;
	private Context mContext;

	public DownloadPlayIconTask(Context context, AppListItem item, IconCache.IconEntry entry, PlayIconResponseHandler responseHandler) {
		mResponseHandler = responseHandler;
		mContext = context;
		mItem = item;
		mEntry = entry;
	}
	
	@Override
	protected Drawable doInBackground(String... params) {
		Drawable drawableImage;
		
		// Items not from the app store get no icon: execution falls through to return null.
		if(mItem.mAppStore) {
			String iconSize = params[1];
			// Only the exact string "large" selects the large icon; any other value in params[1]
			// means small.
			boolean largeIcon = iconSize.equals(GET_LARGE_ICON);
			
			// First try to get the cached icon
			if(mContext != null) {
				if(IconCache.UseNewFileCache(mItem)) 
				{
					try {
						InputStream image = mContext.openFileInput(IconCache.getFilename(mItem, largeIcon));
						drawableImage = Drawable.createFromStream(image, "src");
						// A null here means the cached file could not be decoded, so it is deleted
						// and the icon is downloaded again; an exception, such as a missing file,
						// goes straight to the download.
						if(drawableImage != null) {
							return drawableImage;
						}
						
						// Problem occured while trying to restore the icon from file. Just delete this file.
						mContext.deleteFile(IconCache.getFilename(mItem, largeIcon));
					} catch (Exception e) {}		// No cached icon
				}
			}

			// Next - Grab the app's icon URL from the HTML and download the app's icon
		    String iconWebAddress = params[0];
		    try {
		    	URLConnection conn = new URL(iconWebAddress).openConnection();
		        conn.setConnectTimeout(5000); 
		        conn.setReadTimeout(10000);
		        
		        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
		        StringBuffer sb = new StringBuffer();
		        String line;
		        while ((line = rd.readLine()) != null)  
		        {  
		        	sb.append(line);
		        }
		        rd.close();

		        String response = sb.toString();
		        String iconFlag = "data-docIconUrl=\"";
		        int iconFlagInt = response.indexOf(iconFlag);
		        if(iconFlagInt != -1)
		        {
		        	response = response.substring((iconFlagInt + iconFlag.length()));
		        	
		    		iconFlagInt = response.indexOf('"');
		    		if(iconFlagInt != -1) 
		    		{
		    			String iconWebAddress1 = response.substring(0, iconFlagInt);
						if(largeIcon) {
							iconWebAddress1 = iconWebAddress1.replace("=w65", "=w124");
						}
		    			InputStream image = (InputStream)new URL(iconWebAddress1).getContent();
		    			if(IconCache.UseNewFileCache(mItem)) {
							// The image is written to the cache file first and then decoded from
							// that file, so the returned icon matches what later cache reads will
							// load.
							IconCache.CacheIconToFile(mContext, IconCache.getFilename(mItem, largeIcon), image);
							InputStream fileImage = mContext.openFileInput(IconCache.getFilename(mItem, largeIcon));
							drawableImage = Drawable.createFromStream(fileImage, "src");
		    			} else {
		    				drawableImage = Drawable.createFromStream(image, "src");
		    			}
		    			return drawableImage;
		    		}
		        }
		    } catch (MalformedURLException e) {
		    	ALog.e("Apps", "MalformedURLException: " + e.getMessage());
		    } catch (SocketTimeoutException e) {
		    	ALog.e("Apps", "SocketTimeoutException: " + e.getMessage());
			} catch (IOException e) {
				ALog.e("Apps", "IOException: " + e.getMessage());
			} catch (Exception e) {
		    	ALog.e("Apps", "Exception: " + e.getMessage());
			}
		}
		
		return null;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onPostExecute(Drawable icon) {
		if (icon != null) {
			mEntry.mDrawable = icon;		// Save the drawable to the entry
			mResponseHandler.gotPlayIcon(mItem.mApplicationId, icon);
		}
		
		// Set to 1 whether or not an icon arrived.
		mEntry.mRequestNo = 1;
	}
	
	public interface PlayIconResponseHandler {
		public void gotPlayIcon(String applicationId, Drawable icon);
	}
}
