/*
 * Returns an item's long description from a text cache file, fetching and caching it over the
 * network when the cached copy can't be read. getDescription reads the file directly. When that
 * fails and a listener was given, it creates a DescriptionHandler, whose constructor issues the
 * request, reports the request number and returns null. The handler writes a 2xx response to the
 * cache, reads it back and posts the outcome to itself, so the listener is called on the looper of
 * the thread that called getDescription. Unlike the image downloader, it keeps no reference to its
 * handlers and holds its listener strongly.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedInputStream;

public class DownloadDescription 
{
    
    
    private Context mContext;
    
    public interface DescriptionResponseHandler
    {
        void gotDescription(int requestNo, String description);
        void getDescriptionFailed(int requestNo, Exception ex);
        void requestDescriptionMade(int requestNo, AppListItem item);
    }
    
    private static class DescriptionHandler extends Handler implements AppListRequest.CompletionHandler
    {
        private static final int SUCCEEDED = 1;
        private static final int FAILED = 2;
        
        /**
         * Held strongly, so the listener stays reachable until the result is delivered.
         */
        DescriptionResponseHandler       mResponseHandler;
        Context                          mContext;
        String                           mDescription;
        String                           mDescriptionFilename;
        Exception                        mException;
        public int                       mRequestNo;

        public DescriptionHandler(String uri, DescriptionResponseHandler responseHandler, Context context, String filename)
        {
            mResponseHandler = responseHandler;
            mContext = context;
            mDescriptionFilename = filename;
            mRequestNo = AppListRequest.RequestPackage(uri, this);
        }

        public void RequestSucceeded(int requestNo, int result, BufferedInputStream entity) throws Exception
        {
            // An error page is no description: only a 2xx body is cached
            if (result / 100 != 2)
            {
                RequestFailed(requestNo, new java.io.IOException("HTTP " + result));
                return;
            }
            try
            {
                if (mDescriptionFilename != null)
                {
                    AppTextCacheUtils.cacheTextToFile(mContext, mDescriptionFilename, entity);
                    // The text is read back from the cache file, so the listener gets exactly what
                    // a later cache hit would return.
                    mDescription = AppTextCacheUtils.readTextFromFile(mContext, mDescriptionFilename);
                }
            }
            catch (Exception ex)
            {
                RequestFailed(requestNo, ex);
                return;
            }

            if (mResponseHandler != null)
                obtainMessage(SUCCEEDED, this).sendToTarget();
        }

        public void RequestFailed(int requestNo, Exception ex)
        {
            if (mResponseHandler != null)
            {
                mException = ex;
                obtainMessage(FAILED, this).sendToTarget();
            }
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Messages are posted only when mResponseHandler is non-null, so it can be called here
            // without a check.
            if (msg.what == SUCCEEDED)
                mResponseHandler.gotDescription(mRequestNo, mDescription);
            else
                mResponseHandler.getDescriptionFailed(mRequestNo, mException);
        }
    }
    
    public static String getFilename(AppListItem item)
    {
    	String hexString = "";
    	
        if (item.mPackageDescriptionHash != null)
        {	// Use item's hash if possible
        	hexString = DownloadDescription.toHex( item.mPackageDescriptionHash.getBytes() );
        }
        else
        {	// Otherwise key the cache on the item's own description source
        	// The fallback key joins the application id and URI with "|". The "U" prefix keeps
        	// these names apart from hash-derived ones, which hold only hex digits. SHA-1 gives 20
        	// bytes, so the name ends in "U" plus 40 hex digits; if the digest can't be made, the
        	// key's hashCode in hex is used instead.
        	String key = String.valueOf(item.mApplicationId) + "|" + item.mAdminDescriptionURI;
        	try
        	{
        		hexString = "U" + DownloadDescription.toHex(
        				java.security.MessageDigest.getInstance("SHA-1").digest(key.getBytes("UTF-8")));
        	}
        	catch (Exception ex)
        	{
        		hexString = "U" + Integer.toHexString(key.hashCode());
        	}
        }
        
        return "AppListDesc" + hexString;
    }

    static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();

        for (byte b : digest) {
        	sb.append(String.format("%1$02X", b));
        }

        return sb.toString();
    }    
    
    public void setContext(Context context)
    {
        // Stored as given. Every cache read and write of this downloader and its handlers uses it,
        // so it must be set before getDescription.
        mContext = context;
    }

    public String getDescription(AppListItem item, DescriptionResponseHandler responseHandler)
    {
        final String szUrl;
        String       description;
        
        // An item without a description URI gets null and no request is made.
        if (item.mAdminDescriptionURI == null || item.mAdminDescriptionURI.length() == 0)
            description = null;
        else
        {
            szUrl = AppListRequest.MakePackageUrl(item.mApplicationId, AppListItem.LONG_DESCRIPTION_INFO_TYPE, item.mAdminDescriptionURI);
            
            if (szUrl == null)
                description =  null;
            else
            {
                try
                {
                	
                	// See if we've cached this before and don't need to hit the network again for it...
                    String filename = getFilename(item);
                    
                    description = AppTextCacheUtils.readTextFromFile(mContext, filename);
                    
                }
                catch (Exception ex)
                {
                    if (responseHandler == null)
                    {	// Don't care about the result
                        description = null;
                    }
                    else
                    {	// Download the description and cache it
                        // Each cache miss starts a new request; repeated calls for the same item
                        // are not merged.
                        DescriptionHandler handler = new DescriptionHandler(szUrl, responseHandler, mContext, 
                                getFilename(item));
                        responseHandler.requestDescriptionMade(handler.mRequestNo, item);
                        description = null;
                    }
                }
            }
        }
        return description;
    }
}
