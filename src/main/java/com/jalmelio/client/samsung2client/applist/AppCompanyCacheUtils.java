package com.jalmelio.client.samsung2client.applist;

import android.content.Context;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

public class AppCompanyCacheUtils {
	
    // Prefix of cached company name files, followed by applicationId, version and site update
    public static final String APP_LIST_COMPANY = "AppListCompany";	
    
	/**
	 * Deletes every file in the files dir whose name starts with the company prefix, unless it
	 * equals the play filename of an AppStore item in the list. With an empty list, every such
	 * file is deleted.
	 */
	public static synchronized void cleanupUnusedCompanyFiles(Context context, List<AppListItem> list)
	{
		File appPath = context.getFilesDir();		
		File[] companyFileList = appPath.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.startsWith(APP_LIST_COMPANY);
            }
        });

		for (File companyFile : companyFileList)
		{
			boolean foundCompanyFile = false;
			for (AppListItem item : list)
			{
				// Ignore non-AppStore items
				if (!item.mAppStore)
					continue;
				
				// We have to build the filename because the local store may contain cached company
				// name files from older versions of the apps in our list
				String filename = appPath + "/" + getPlayFilename(item);
				if (filename.equals(companyFile.getAbsolutePath()))
				{	
					// We found the file
					foundCompanyFile = true;
					break;
				}
			}
			
			// We checked all items in list, delete file if none was found
			if (!foundCompanyFile)
			{
				ALog.v("Apps", "CleanupUnusedCompanyFiles delete: " + companyFile.getAbsolutePath());
				companyFile.delete();
			}
		}
	}

	public static String getPlayFilename(AppListItem item) {
		// The parts are joined with no separator. For example, id "abc", version "1.2" and update
		// "5" give "AppListCompanyabc1.25".
		return APP_LIST_COMPANY + item.mApplicationId + item.mRemoteVersion + item.mSiteUpdated;
	}	
}
