/*
 * Keeps icons in memory, in a map from package URL to an entry that holds a drawable, a version
 * string and the number of the last request applied to it, and backs them with files in the app's
 * private storage. GetIcon returns a drawable it already has, loads one from a cached file, or
 * starts a download and returns whatever the entry holds, which is null until the download lands.
 * Store items download through DownloadPlayIconTask, and other items through IconHandler and
 * AppListRequest. IconHandler may write the bytes to a file before decoding them, updates the
 * entry, and posts the result to the response handler. setContext must run before GetIcon, because
 * file reads and downloads use mContext.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class IconCache {

    /**
     * Every cache file name starts with this prefix, and cleanup only looks at files that carry
     * it.
     */
    static private final String APP_LIST_ICON = "AppListIcon";

    /**
     * The key is the package URL built in GetIcon, and each access locks the map itself.
     */
    private HashMap<String, IconEntry> mIconMap = new HashMap<String, IconEntry>();
    private Context mContext;

    public void ClearAll()
    {
        synchronized (mIconMap) {
            mIconMap.clear();
        }
    }

    /**
     * mRequestNo is the number of the last completed request applied to the entry; 0 means none
     * has been applied since the entry was created or reset.
     */
    static public class IconEntry {
        Drawable    mDrawable;
        int         mRequestNo;
        String      mVersion;
    }

    /**
     * Null-safe equality, where two nulls match: ("a","a") is true, (null,"a") is false and
     * (null,null) is true.
     */
    public boolean compareVersion(String versionA, String versionB) {
        return (versionA != null) ? versionA.equals(versionB) : (versionB == null);
    }

    /**
     * Store items are named from id, remote version and site date, plus "w124" when large. Other
     * items are named from the hex icon hash plus the icon URI. A large request with no large hash
     * falls back to the small name.
     */
    static public String getFilename(AppListItem item, boolean large)
    {
    	if (item.mAppStore) {
    		return APP_LIST_ICON + item.mApplicationId + item.mRemoteVersion + item.mSiteUpdated + (large ? "w124":"");
    	} else {
    		String hash = "";
    		String filename = "";
	        if (large && item.mPackageLargeIconHash != null) {
	        	hash = toHex(item.mPackageLargeIconHash.getBytes());
	        	filename = APP_LIST_ICON + hash + item.mLargeIconURI;
	        } else {
		    	if (item.mPackageIconHash != null) {
			    	hash = toHex(item.mPackageIconHash.getBytes());
		    	}
	        	filename = APP_LIST_ICON + hash + item.mIconURI;
	        }
	    	return filename;
    	}
    }

	/**
	 * Each byte becomes two uppercase hex digits, so {0x0A, (byte)0xFF} gives "0AFF".
	 */
	static String toHex(byte[] data)   // toHex converts a byte array to a hex string
	{
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%1$02X", b));
		}
		return sb.toString();
	}
    
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Site-updated must be non-null, and either it or the remote version must be non-empty. Site
     * "" with version "3" is true; a null site is false.
     */
    static public boolean UseNewFileCache(AppListItem item)
    {
	    return (item.mSiteUpdated != null && (
	    			(item.mRemoteVersion != null && item.mRemoteVersion.length() > 0) || item.mSiteUpdated.length() > 0
	    		));
    }

    /**
     * Does nothing when context is null. A read or write error removes the partial file and is
     * thrown to the caller.
     */
    static public void CacheIconToFile(Context context, final String filename, InputStream image)
        throws IOException
    {
        if (context != null) {
            FileOutputStream outStream = null;
            OutputStream out = null;
            try {
	            outStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
				out = new BufferedOutputStream(outStream);
				byte b[] = new byte[1024];
				int len;
				// Copies in 1 KB chunks until read returns -1.
				while ((len = image.read(b)) != -1) {
					out.write(b,0,len);
				}
            } catch (Exception e) {
            	// Removing the partial file keeps GetIcon from later decoding a truncated icon
            	// from it.
            	context.deleteFile(filename);
            	throw new IOException(e);
            } finally {
	            if (out != null) {
	            	// Closing the buffered stream writes its remaining bytes to the file.
	            	out.close();
	            }
	            if (outStream != null) {
	            	outStream.close();
	            }
            }
        }
    }

    /**
     * The lock is on the class, so cleanups never overlap. Returns true when at least one file was
     * deleted.
     */
    static public synchronized boolean CleanupUnusedIconFiles(final Context context, List<AppListItem> allItems)
    {
        boolean closeCache = false;
    	File appPath = context.getFilesDir();
        File[] files = appPath.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.startsWith(APP_LIST_ICON);
			}
        });

        // Each file is compared with both the small and the large name of every item, as full
        // paths under the files directory.
        for (File file : files) {
        	boolean found = false;
        	for (AppListItem item : allItems) {
        		String filename = appPath + "/" + getFilename(item, false);
        		if (filename.equals(file.getAbsolutePath())) {
        			found = true;
        			break;
        		}
            	filename = appPath + "/" + getFilename(item, true);
        		if (filename.equals(file.getAbsolutePath())) {
        			found = true;
        			break;
        		}
        	}
        	if (!found) {
        		ALog.v("Apps", "CleanupUnusedIconFiles delete: " + file.getAbsolutePath());
        		file.delete();
                // Tells the caller that cached icons may now point at deleted files.
                closeCache = true;
        	}
        }
        return closeCache;
    }
    
    public Drawable GetPlayIcon(AppListItem item, android.content.res.Resources resources, DownloadPlayIconTask.PlayIconResponseHandler playIconResponseHandler, boolean bLargeIcon) {
    	return GetIcon(item, resources, null, playIconResponseHandler, bLargeIcon);
    }
    
    public Drawable GetIcon(AppListItem item, android.content.res.Resources resources, AppList.IconResponseHandler responseHandler, boolean bLargeIcon) {
    	return GetIcon(item, resources, responseHandler, null, bLargeIcon);
    }
    
    private Drawable GetIcon(AppListItem item, android.content.res.Resources resources, AppList.IconResponseHandler responseHandler, DownloadPlayIconTask.PlayIconResponseHandler playIconResponseHandler, boolean bLargeIcon) {
        IconEntry   entry;
        String      url;
        // A preset small icon on the item skips the cache entirely; large requests always go
        // through it.
        if (item.mIcon != null && !bLargeIcon) {
        	return item.mIcon;
        }

        // The large type and URI are used only when the large URI is non-empty; otherwise a large
        // request fetches the small icon.
        int size = AppListItem.ICON_INFO_TYPE;
        String uri = item.mIconURI;
        if (bLargeIcon && item.mLargeIconURI != null && item.mLargeIconURI.length() > 0) {
            size = AppListItem.LARGE_ICON_INFO_TYPE;
        	uri = item.mLargeIconURI;
        }
        url = AppListRequest.MakePackageUrl(item.mApplicationId, size, uri);
        // Without a URL there is no key and no request, so there is no icon.
        if (url == null) {
        	return null;
        }

    	synchronized (mIconMap) {
	        entry = mIconMap.get(url);
	        if (entry == null) {
                // Check if we have a cached file...
                if (UseNewFileCache(item)) {
		            // A missing or undecodable file is ignored, which leaves entry null so a
		            // download starts below.
		            try {
                        InputStream inStream = mContext.openFileInput(getFilename(item, bLargeIcon));
                        Drawable iconDrawable = Drawable.createFromStream(inStream, "src");
                        if (iconDrawable != null) {
                            entry = new IconEntry();
                            entry.mDrawable = iconDrawable;
                            // Concatenation turns null parts into "null", so this version is never
                            // null and matches the same expression in the check below.
                            entry.mVersion = item.mRemoteVersion + item.mSiteUpdated;
	                        mIconMap.put(url, entry);
                        }
		            } catch (Exception ignore) {
		            }
                }
	        }

	        // Re-requests when there is no entry, when a completed request left no drawable, or
	        // when the version changed. An entry with no drawable and mRequestNo 0 is already in
	        // flight, so it is not requested twice.
	        if (entry == null || (entry.mDrawable == null && entry.mRequestNo > 0) ||
	        	!compareVersion(entry.mVersion, item.mRemoteVersion + item.mSiteUpdated)) {

	        	// Without the handler that matches the item's kind, nothing is requested and null
	        	// is returned.
	        	if (item.mAppStore && playIconResponseHandler == null)
	        		return null;
	        	if (!item.mAppStore && responseHandler == null)
	        		return null;
	            if (entry == null) {
	                entry = new IconEntry();
	                entry.mVersion = item.mRemoteVersion + item.mSiteUpdated;
	                mIconMap.put(url, entry);
	            } else {
	                entry.mDrawable = null;
	                entry.mVersion = item.mRemoteVersion + item.mSiteUpdated;
	                // Resetting to 0 marks the entry as in flight and lets the next completed
	                // request be applied.
	                entry.mRequestNo = 0;
	            }
	            if (item.mAppStore) { // use DownloadPlayIconTask to get icon from play store
	            	String playStorePrefix = "https://play.google.com"; 
	    		    String webAddress = playStorePrefix + "/store/apps/details?id=" + item.mPackageName;
	    		    String size2 = "small";
	    		    if (bLargeIcon)
	    		    	size2 = "large";
	            	new DownloadPlayIconTask(mContext, item, entry, playIconResponseHandler).execute(webAddress, size2);
	            }
	            else {
	            	String cacheName = null;
	            	// A null cacheName makes IconHandler decode the stream directly without
	            	// writing a file.
	            	if (UseNewFileCache(item)) {
	            		cacheName = getFilename(item, bLargeIcon);
	            	}
		            IconHandler handler = new IconHandler(url, entry, resources, responseHandler, mContext, cacheName);
		            // The handler's constructor has already issued the request; its number lets
		            // the response handler match the later gotIcon or getFailed call.
		            responseHandler.requestMade(handler.mRequestNo, item);
	            }
	        }
        }
        // Null while a download is pending or after a failure.
        return entry.mDrawable;
    }

    /**
     * Created on the thread calling GetIcon, so handleMessage runs on that thread's looper
     * whichever thread completes the request.
     */
    private class IconHandler extends Handler implements AppListRequest.CompletionHandler {
        public int                  mRequestNo;

        Drawable                  	mIcon;
        Exception                   mException;
        Resources                   mResources;
        IconEntry                   mEntry;
        AppList.IconResponseHandler mResponseHandler;
        Context                     mContext;
        String                      mIconFilename;

        private final static int    SUCCEEDED = 1, FAILED = 2;


        public IconHandler(String url, IconEntry entry, android.content.res.Resources resources, AppList.IconResponseHandler responseHandler, Context context, String filename) {
            this.mResources = resources;
            mResponseHandler = responseHandler;
            mEntry = entry;
            mContext = context;
            mIconFilename = filename;
            mRequestNo = AppListRequest.RequestImage(url, this);
        }

        @Override
        public void RequestSucceeded(int requestNo, int mode, BufferedInputStream entity)
            throws Exception
        {
        	try {
                // With a filename, the bytes are written to the file and decoded from it, and a
                // null bitmap is sent to the failure path.
                if (mIconFilename != null) {
                    CacheIconToFile(mContext, mIconFilename, entity);

                    String fullFilename = mContext.getFilesDir() + "/" + mIconFilename;
                    BitmapDrawable bm = new BitmapDrawable(mResources, fullFilename);
                    if (bm.getBitmap() == null) {
                        throw new IOException();
                    }
                    mIcon = bm;
                } else {
            		mIcon = new BitmapDrawable(mResources, entity);
                }

	            synchronized (mEntry) {
	                // Only a higher request number overwrites, so a late reply to an older request
	                // cannot replace a newer result.
	                if (requestNo > mEntry.mRequestNo) {
	                    mEntry.mRequestNo = requestNo;
	                    mEntry.mDrawable = mIcon;
	                }
                }
	        	
        	} catch (Exception e) {
        		// Any write or decode error is reported as a failure for the same request.
        		this.RequestFailed(requestNo, e);
        		return;
        	}
            if (this.mResponseHandler != null) {
                obtainMessage(SUCCEEDED, this).sendToTarget();
            }
        }
            
        @Override
        public void RequestFailed(int requestNo, Exception ex) {
            synchronized (mEntry) {
                if (requestNo > mEntry.mRequestNo) {
                    mEntry.mRequestNo = requestNo;
                    mEntry.mDrawable = null;
                    // A null version makes compareVersion false on the next GetIcon call, so that
                    // call requests the icon again.
                    mEntry.mVersion = null;
                }
            }
            if (this.mResponseHandler != null) {
                mException = ex;
                obtainMessage(FAILED, this).sendToTarget();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // The what code chooses between gotIcon and getFailed, both called with this handler's
            // request number.
            if (msg.what == SUCCEEDED) {
                this.mResponseHandler.gotIcon(this.mRequestNo, this.mIcon);
            }
            else {
                this.mResponseHandler.getFailed(this.mRequestNo, this.mException);
            }
        }

    }
}
