package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;
import java.util.ArrayList;
import java.util.List;

public class DownloadScreenshot {
	
	private Context mContext;
	
	/**
	 * The cache name is the hash string's bytes in hex. For example, hash "ab" gives
	 * "AppListScreenshot6162". A screenshot without a hash is named by its URI instead.
	 */
	public static String getFilename(AppListItem.ScreenshotDetails screenshotDetails) 
	{
		String hexString = toHex((screenshotDetails.screenshotHash != null ? screenshotDetails.screenshotHash : screenshotDetails.screenshotURI).getBytes());
		return "AppListScreenshot" + hexString;
	}

	static String toHex(byte[] digest) 
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
		    // A negative byte still formats as two digits (-1 gives "FF"), because Formatter adds
		    // 256 to negative byte values.
		    sb.append(String.format("%1$02X", b)); // Converts to uppercase hex
		}
		return sb.toString();
	}

	public void setContext(Context context) {	
		mContext = context;
	}
	
	/*
	 * Fetch or request the screenshots. Screenshots not yet cached are requested and the responder is called when they are available.
	 * Returns null if the item has no screenshots.
	 * reqWidth and reqHeight are the dimension of the screenshots in pixels
	 */
	public List<Drawable> getScreenshots(AppListItem item, AppList.ScreenshotResponseHandler responseHandler, double reqWidth, double reqHeight) 
	{
		List<Drawable> drawable = null;
		if(item.mScreenshotDetails != null && item.mScreenshotDetails.size() != 0)
		{
			// Holds only the screenshots already in the cache, so it may be empty but is not null.
			// The rest arrive later through the responder.
			drawable = new ArrayList<Drawable>();
			for(AppListItem.ScreenshotDetails screenshotDetails : item.mScreenshotDetails) 
			{
				Drawable image = getScreenshot(item, screenshotDetails, responseHandler, reqWidth, reqHeight);
				if(image != null) 
				{
					drawable.add(image);
				}
			}
		}
		return drawable;
	}
	
	private Drawable getScreenshot(AppListItem item, AppListItem.ScreenshotDetails screenshotDetails, AppList.ScreenshotResponseHandler responseHandler, double reqWidth, double reqHeight) 
	{
		String uri = AppListRequest.MakePackageUrl(item.mApplicationId, AppListItem.IMAGE_INFO_TYPE, screenshotDetails.screenshotURI);
		// Without a URI nothing can be requested, so this screenshot is skipped.
		if(uri == null) {
			return null;
		}
		
		Drawable d;
		
		try {
			// Read the screenshot from the file cache; if that fails, request it
			String filename = DownloadScreenshot.getFilename(screenshotDetails);
			
			// Any failure in this block, including a missing file, is treated as not cached and
			// leads to a network request.
			BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(mContext, filename);

			// Use a bitmap with the size of the gallery view
			ad_GalleryAdapter.ScreenshotDimensions dimensions = ad_GalleryAdapter.getScreenshotDimensions(
													options.outWidth, options.outHeight, reqWidth, reqHeight);
			
			// Calculate the inSampleSize of the bitmap object to read the appropriate image resource to generate the screenshot.
			int iSampleSize = calculateInSampleSize(options, (int) dimensions.mWidthPixels, (int) dimensions.mHeightPixels);
			d = AppImageCacheUtils.readImageFromFile(mContext, filename, iSampleSize);
		} catch(Exception e) {
			if (responseHandler == null) {
				// No screenshot and they're not interested in getting it later...
				return null;
			}
			
			// Post the request for screenshot.
			ScreenshotHandler handler = new ScreenshotHandler(uri, responseHandler, mContext, getFilename(screenshotDetails), reqWidth, reqHeight);
			// The request number lets the later gotScreenshot or getScreenshotFailed callback be
			// matched to this item.
			responseHandler.requestScreenshotMade(handler.mRequestNo, item);
			return null;
		}
		return d;
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options, double reqWidth, double reqHeight) 
	{
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;
			
	    // Scales by the shorter side when the image exceeds the target in either dimension. For
	    // example, 1200x800 into 600x300 gives 800/300 = 2.67, so the sample size is 3.
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float)height / (float)reqHeight);
	        } else {
	            inSampleSize = Math.round((float)width / (float)reqWidth);
	        }
	    }
		
	    return inSampleSize;
	}

	/**
	* Handler for a request of the image.
	*/
	private static class ScreenshotHandler extends Handler implements AppListRequest.CompletionHandler
	{
		private final static int SUCCEEDED = 1;
		private final static int FAILED = 2;
		
    	public int mRequestNo;
    	
    	AppList.ScreenshotResponseHandler mResponseHandler;
    	Drawable mScreenshot;
    	Exception mException;
    	Context mContext;
    	String mScreenshotFilename;
    	double mReqWidth;
    	double mReqHeight;

		public ScreenshotHandler(String uri, AppList.ScreenshotResponseHandler responseHandler, Context context, String screenshotFilename, double reqWidth, double reqHeight) {
    		mResponseHandler = responseHandler;
    		mContext = context;
    		mScreenshotFilename = screenshotFilename;
    		mReqWidth = reqWidth;
    		mReqHeight = reqHeight;
			// Fields are set before the request starts, so an early completion sees them.
			mRequestNo = AppListRequest.RequestImage(uri, this);
		}

		@Override public void RequestSucceeded(int requestNo, int result, BufferedInputStream entity) throws Exception {
			try {
				// With no filename nothing is cached, and success is reported with a null
				// screenshot.
				if(mScreenshotFilename != null) {
					AppImageCacheUtils.cacheImageToFile(mContext, mScreenshotFilename, entity);
					BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(mContext, mScreenshotFilename);

					// Use a bitmap with the size of the gallery view
					ad_GalleryAdapter.ScreenshotDimensions dimensions = ad_GalleryAdapter.getScreenshotDimensions(
															options.outWidth, options.outHeight, mReqWidth, mReqHeight);
					
					// Calculate the inSampleSize of the bitmap object to read the appropriate image resource to generate the screenshot.
					int iSampleSize = calculateInSampleSize(options, (int) dimensions.mWidthPixels, (int) dimensions.mHeightPixels);
					mScreenshot = AppImageCacheUtils.readImageFromFile(mContext, mScreenshotFilename, iSampleSize);
				}
			} catch (Exception e) {
				// A caching or decoding error becomes a failure, so the responder gets exactly one
				// callback.
				RequestFailed(requestNo, e);
				return;
			}
			// Without a responder the result is dropped and no message is posted.
			if (mResponseHandler != null) {
				obtainMessage(SUCCEEDED, this).sendToTarget();
			}
		}

		@Override public void RequestFailed(int requestNo, Exception ex) {
			if (mResponseHandler != null) {
				mException = ex;
				obtainMessage(FAILED, this).sendToTarget();
			}
		}

		@Override public void handleMessage(Message msg) {
			if (msg.what == SUCCEEDED)
				mResponseHandler.gotScreenshot(mRequestNo, mScreenshot);
			else
				mResponseHandler.getScreenshotFailed(mRequestNo, mException);
		}
	}

}
