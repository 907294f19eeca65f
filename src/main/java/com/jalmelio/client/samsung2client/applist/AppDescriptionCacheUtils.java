package com.jalmelio.client.samsung2client.applist;

import android.content.Context;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class AppDescriptionCacheUtils {
	public static final String APP_LIST_DESCRIPTION = "AppListDesc";
	
	/**
	 * A description file is kept if it matches either the DownloadDescription name of any item or,
	 * for AppStore items, the play name. Every other file with this prefix is deleted, so an empty
	 * list removes them all.
	 */
	public static synchronized void cleanupUnusedDescriptionFiles(Context context, List<AppListItem> list)
	{
		File appPath = context.getFilesDir();	
		File[] descriptionFileList = appPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(APP_LIST_DESCRIPTION);
            }
        });

		for (File descriptionFile : descriptionFileList)
		{
			boolean foundDescriptionFile = false;
			for (AppListItem item : list)
			{
				// We have to build the filename because the local store may contain cached filenames from older versions
				String filename = appPath + "/" + DownloadDescription.getFilename(item);
				if (filename.equals(descriptionFile.getAbsolutePath()))
				{	// We found the file
					foundDescriptionFile = true;
					break;
				}
				
				// Drops through here to maybe search for Play Market app description item
				// Ignore non-AppStore items
				if (!item.mAppStore)
					continue;
				
				// We have to build the filename because the local store may contain cached description
				// files from older versions of the apps in our list
				filename = appPath + "/" + getPlayFilename(item);
				if (filename.equals(descriptionFile.getAbsolutePath()))
				{	
					// We found the file
					foundDescriptionFile = true;
					break;
				}				
			}
			
			// We checked all items in list, delete file if none was found
			if (!foundDescriptionFile)
			{
				ALog.v("Apps", "CleanupUnusedDescriptionFiles delete: " + descriptionFile.getAbsolutePath());
				descriptionFile.delete();
			}
		}
	}
	
	public static String getPlayFilename(AppListItem item) {
		// Same layout as the company cache name but with the description prefix, so the two caches
		// never match each other's files.
		return APP_LIST_DESCRIPTION + item.mApplicationId + item.mRemoteVersion + item.mSiteUpdated;
	}
}
