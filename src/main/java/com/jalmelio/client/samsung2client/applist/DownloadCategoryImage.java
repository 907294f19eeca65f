/*
 * Loads an item's category image from a file cache and, when the cache can't be read, fetches it
 * over the network in the background. getImage decodes the cached file at a size scaled toward
 * iImgMaxX by iImgMaxY and returns it directly. If that read throws and a listener was given,
 * getImage starts or reuses a CategoryImageHandler, tells the listener the request number and
 * returns null. The handler writes the response to the cache file, decodes it if wanted and posts
 * the result to itself, so the listener is called on the handler's looper. A downloader tracks
 * only its latest handler, which cancelReturn and changeReponseHandler act on, and a static
 * cleanup deletes cache files that no category item still names.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.List;

public class DownloadCategoryImage
{
    
    /**
     * Target bounds for decoding, which are passed to each handler this downloader creates.
     */
    private int iImgMaxX = 600;
    private int iImgMaxY = 600;
    /**
     * The most recent network fetch; getImage reuses it when the same application id is asked for
     * again.
     */
    private CategoryImageHandler mHandler = null;
    /**
     * Application id from the last getImage call, compared with the next call to spot a repeated
     * request.
     */
    private String mApplicationId = null;
    private Context mContext;
    public static final String APP_LIST_CATEGORY_IMAGE = "AppListCategoryImage";
    
    /**
     * The first two callbacks come from CategoryImageHandler.handleMessage.
     * requestCategoryImageMade is called directly from getImage when a fetch is started or reused.
     */
    public interface CategoryImageResponseHandler
    {
        void gotCategoryImage(int requestNo, Drawable category, int categoryHandleIndex);
        void getCategoryImageFailed(int requestNo, Exception ex, int categoryHandleIndex);
        void requestCategoryImageMade(int requestNo, AppListItem item, DownloadCategoryImage downloader);
    }
    
    private static class CategoryImageHandler extends Handler implements AppListRequest.CompletionHandler
    {
        private static final int SUCCEEDED = 1;
        private static final int FAILED = 2;

        private int                         iImgMaxX = 600;
        private int                         iImgMaxY = 600;
        /**
         * Held weakly so that a pending fetch doesn't keep its listener reachable; if the listener
         * has been collected, handleMessage drops the result.
         */
        WeakReference<CategoryImageResponseHandler>   mResponseHandler;
        Context           mContext;
        Drawable          mCategoryImage;
        String            mCategoryImageFilename;
        Exception         mException;
        public int        mRequestNo;
        /**
         * bLoadImage decides whether the fetched file is decoded or only cached, and
         * bAllowCallbacks decides whether any result is posted. bRequestFailed is written on the
         * completion path and read by getImage.
         */
        boolean           bLoadImage;
        boolean           bAllowCallbacks;
        volatile boolean  bRequestFailed;
        int               mCategoryHandleIndex = -1;

        public CategoryImageHandler(String uri, CategoryImageResponseHandler responseHandler, 
        		Context context, String filename, int iXSize, int iYSize, int categoryHandleIndex)
        {
            mResponseHandler = new WeakReference<CategoryImageResponseHandler>(responseHandler);
            mContext = context;
            mCategoryImageFilename = filename;
            // The request goes out from the constructor, so building a handler starts the fetch;
            // mRequestNo identifies it to the listener.
            mRequestNo = AppListRequest.RequestImage(uri, this);
            iImgMaxX = iXSize;
            iImgMaxY = iYSize;
            bLoadImage = true;
            mCategoryHandleIndex = categoryHandleIndex;
            bAllowCallbacks = true;
        }
        
        /**
         * Stops the pending result from being decoded and drops any decoded image. With
         * bAllowCallback true the listener still gets the outcome, with a null image on success.
         */
        public void CancelReturn(boolean bAllowCallback)
        {
        	bAllowCallbacks = bAllowCallback;
        	bLoadImage = false;
        	mCategoryImage = null;        	
        }
        
        /**
         * Undoes CancelReturn for a repeated request and sends results to the new listener; no new
         * request is issued.
         */
        public void ReEnableDownloader(CategoryImageResponseHandler responseHandler)
        {
        	bAllowCallbacks = true;
        	bLoadImage = true;
        	ChangeReponseHandler(responseHandler);
        }
        
        public void ChangeReponseHandler(CategoryImageResponseHandler responseHandler)
        {
        	// Compares with the listener currently referenced, so the weak reference is replaced
        	// only when the listener really changes.
        	if (responseHandler != mResponseHandler.get())
        	{
        		mResponseHandler = new WeakReference<CategoryImageResponseHandler>(responseHandler);
        	}
        }

        public void RequestSucceeded(int requestNo, int result, BufferedInputStream entity) throws Exception
        {
            try
            {
                if (mCategoryImageFilename != null)
                {
                    // The image is cached whether or not it will be shown, so a later getImage can
                    // read it from the file.
                    AppImageCacheUtils.cacheImageToFile(mContext, mCategoryImageFilename, entity);

                    if (bLoadImage)
                    {
                    	// Only load the image into a drawable if we are going to show it
                        BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(mContext, mCategoryImageFilename, false);
                        // For a 2400x1800 image and 600x600 bounds the factors are 3.0 and 4.0,
                        // and the smaller one gives (int) 3.7 = 3. A 1300x1300 image gives 2.17
                        // and (int) 2.87 = 2.
                        double dYScaleFactor = options.outHeight / (double)iImgMaxY;
                        double dXScaleFactor = options.outWidth / (double)iImgMaxX;
                        
                        // adding 0.7 rounds the smaller scale factor up when its fraction is 0.3 or more
                        int iSampleSize = (int) ((dYScaleFactor > dXScaleFactor ? dXScaleFactor : dYScaleFactor) + 0.7);
                        
                        // An image under about 0.3 of the bounds yields 0, which is raised to 1 so
                        // the image is read at full size.
                        if (iSampleSize < 1) iSampleSize = 1;
                        
                        mCategoryImage = AppImageCacheUtils.readImageFromFile(mContext, mCategoryImageFilename, iSampleSize, false);
                    }
                    else
                    {
                    	mCategoryImage = null;
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure to write or decode is reported through RequestFailed, so the listener
                // gets one FAILED message instead of a success.
                RequestFailed(requestNo, ex);
                return;
            }

            if (mResponseHandler != null && bAllowCallbacks)
            {
                obtainMessage(SUCCEEDED, this).sendToTarget();
            }
        }

        public void RequestFailed(int requestNo, Exception ex)
        {
            // Set even when callbacks are off, so that getImage won't treat this handler as
            // ongoing and will start a new fetch.
            bRequestFailed = true;
            if (mResponseHandler != null && bAllowCallbacks)
            {
                mException = ex;
                obtainMessage(FAILED, this).sendToTarget();
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the looper of the thread that built the handler, which is the thread that
            // called getImage.
            CategoryImageResponseHandler responseHandler = mResponseHandler.get();
            
            if (responseHandler != null)
            {
                if (msg.what == SUCCEEDED)
                    responseHandler.gotCategoryImage(mRequestNo, mCategoryImage, mCategoryHandleIndex);
                else
                    responseHandler.getCategoryImageFailed(mRequestNo, mException, mCategoryHandleIndex);
            }
        }
    }
    
    /**
     * The bounds divide the image dimensions when the sample size is computed.
     */
    public DownloadCategoryImage(int iXSize, int iYSize)
    {
        iImgMaxX = iXSize;
        iImgMaxY = iYSize;
    }
    
    /**
     * The cache file name comes from the item's image hash, so a changed hash maps to a new file;
     * without a hash the name is the prefix alone.
     */
    public static String getFilename(AppListItem item)
    {
    	String hexString = "";
    	
        if (item.mPackageImageHash != null)
        {	// Use item's hash if possible
        	hexString = DownloadCategoryImage.toHex( item.mPackageImageHash.getBytes() );
        }
        
        return APP_LIST_CATEGORY_IMAGE + hexString;
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();

        for (byte b : digest) {
        	// Each byte becomes two uppercase hex digits, and a negative byte prints as its
        	// unsigned value, so -1 gives "FF".
        	sb.append(String.format("%1$02X", b));
        }

        return sb.toString();
    }    
    
    public void setContext(Context context)
    {
        // Only the application context is kept, so the downloader holds no activity. It must be
        // set before getImage, which passes mContext to every file operation.
        mContext = context.getApplicationContext();
    }
    
    /**
     * Call this function to indicate that the most recent request should be ignored
     */
    public void cancelReturn(boolean bAllowCallback)
    {
    	// With no handler there is no fetch to cancel, and nothing happens.
    	if (mHandler != null)
    	{
    		// Cancel any processing in progress
    		mHandler.CancelReturn(bAllowCallback);
    	}
    }
    
    /**
     * Call this function to change the return handler
     */
    public void changeReponseHandler(CategoryImageResponseHandler responseHandler)
    {
    	if (mHandler != null)
    	{
    		// Change the return handler
    		mHandler.ChangeReponseHandler(responseHandler);
    	}
    }

    public Drawable getImage(AppListItem item, CategoryImageResponseHandler responseHandler, int categoryHandleIndex)
    {
        // A null return means the image isn't available now: there is no URL, no listener, or a
        // fetch whose result will arrive through the listener.
        Drawable      screenshot = null;
        boolean       bOngoing = false;
        String        szFilename;
        
        final String szUrl = AppListRequest.MakePackageUrl(item.mApplicationId, AppListItem.IMAGE_INFO_TYPE, item.mImageURI);
        
        if (szUrl == null)
            screenshot =  null;
        else
        {
            /* Check if this is the same request as before, if it
            is and there is still a retriever waiting on it then
            just re-assign the response handler*/
            if (mHandler != null && !mHandler.bRequestFailed && mApplicationId != null && mApplicationId.equals(item.mApplicationId))
            {
                bOngoing = true;
            }
            
            // Set before the cache read, so the next call compares against this item whatever
            // happens here.
            mApplicationId = item.mApplicationId;
            
            try
            {
                szFilename = getFilename(item);

                {	// We need to try and display reasonably sized categories
                    // Any exception while sizing or reading the cached file counts as a cache miss
                    // and is handled by the catch block.
                    BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(mContext, szFilename, false);
                    double dYScaleFactor = options.outHeight / (double)iImgMaxY;
                    double dXScaleFactor = options.outWidth / (double)iImgMaxX;

                    // adding 0.7 rounds the smaller scale factor up when its fraction is 0.3 or more
                    int iSampleSize = (int) ((dYScaleFactor > dXScaleFactor ? dXScaleFactor : dYScaleFactor) + 0.7);

                    if (iSampleSize < 1) iSampleSize = 1;

                    screenshot = AppImageCacheUtils.readImageFromFile(mContext, szFilename, iSampleSize, false);
                }
            }
            catch (Exception ex)
            {
                if (responseHandler == null)
                    screenshot = null;
                else
                {
                    // A repeated request reuses the pending handler. Otherwise a new handler
                    // replaces mHandler, and the old one keeps running but can no longer be
                    // reached from here.
                    if (bOngoing)
                        mHandler.ReEnableDownloader(responseHandler);
                    else
                        mHandler = new CategoryImageHandler(szUrl, responseHandler, mContext, 
                        		getFilename(item), iImgMaxX, iImgMaxY, categoryHandleIndex);
                    
                    // The listener gets the request number before any result can reach it, because
                    // results come through this thread's message queue.
                    responseHandler.requestCategoryImageMade(mHandler.mRequestNo, item, this);
                    
                    screenshot = null;
                }
            }
        }
        return screenshot;
    }
    
    /**
     * Synchronized on the class so two cleanups don't delete files at the same time. Each file
     * with the prefix in the files directory is kept only if some CATEGORY_VIEW item's getFilename
     * gives the same absolute path; with an empty item list every such file is deleted.
     */
    public static synchronized void cleanupUnusedCategoryImageFiles(Context context, List<AppListItem> items)
    {
        File      sysTmpDir = context.getFilesDir();        
        File      categoryImageFileList[] = sysTmpDir.listFiles(new FilenameFilter()
        {
            public boolean accept(File dir, String name)
            {
                return name.startsWith(APP_LIST_CATEGORY_IMAGE);
            } 
        });
        
        for (File categoryImageFile : categoryImageFileList)
        {
            boolean candelete = true;
            
            for (AppListItem item : items)
            {
                // item type 1: category
                if (item.mItemType == AppListItem.CATEGORY_VIEW)
                {
                    // The path is rebuilt from the files directory so it can be compared with the
                    // listed file's getAbsolutePath.
                    String categoryImageFileName = sysTmpDir + "/" + getFilename(item);
                    
                    if (categoryImageFileName.equals(categoryImageFile.getAbsolutePath()))
                    {
                        candelete = false;
                        break;
                    }
                }
            
            }
            
            if (candelete)
            {
                ALog.v("Apps", "CleanupUnusedCategoryImageFiles delete: " + categoryImageFile.getAbsolutePath());
                categoryImageFile.delete();
            }
        }
    }

}
