/*
 * Reads and prunes the screenshots saved in the app's files directory. Play screenshots are found
 * by a prefix built from the item's id, remote version and site-updated value, so a new version or
 * site update changes the prefix and leaves the old files behind. cleanupUnusedScreenshotFiles
 * removes those, along with enterprise screenshot files, by checking them against the current
 * AppList.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * File cache of the Play store screenshots. Each app's screenshots are stored as
 * getPlayFilename(item) + count + "." + index in the files dir.
 */
public class AppScreenshotCacheUtils {

	// Prefix of cached Play screenshot files, followed by applicationId, version and site update
	public static final String APP_LIST_PLAY_SCREENSHOT = "AppListPlayScreenshot";

	// Prefix of the cached enterprise screenshots (see DownloadScreenshot.getFilename)
	private static final String APP_LIST_SCREENSHOT = "AppListScreenshot";

	public static String getPlayFilename(AppListItem item) {
		// The three values are joined without separators, so the prefix changes whenever any of
		// them does.
		return APP_LIST_PLAY_SCREENSHOT + item.mApplicationId + item.mRemoteVersion + item.mSiteUpdated;
	}

	/**
	 * Reads the cached screenshots stored under filenamePrefix, in their page order, each decoded
	 * with a sample size that fits reqWidth by reqHeight. Throws IOException when none is cached
	 * or one cannot be read.
	 */
	public static List<Drawable> readPlayScreenshotsFromFile(Context cx, String filenamePrefix, boolean bEnableDensityScaling,
			double reqWidth, double reqHeight) throws IOException {
		// Index of each file in the page order; the name ends with count + "." + index
		TreeMap<Integer, String> files = new TreeMap<Integer, String>();
		String[] names = cx.getFilesDir().list(new FilenamePrefixFilter(filenamePrefix));
		if (names != null) {
			for (String name : names) {
				// For prefix P, file P3.1 leaves suffix 3.1 and is stored under index 1; names
				// whose suffix is not digits, a dot and digits are skipped.
				String suffix = name.substring(filenamePrefix.length());
				if (suffix.matches("\\d+\\.\\d+"))
					files.put(Integer.valueOf(suffix.substring(suffix.indexOf('.') + 1)), name);
			}
		}
		if (files.isEmpty())
			throw new IOException("No cached screenshots for " + filenamePrefix);

		List<Drawable> screenshots = new ArrayList<Drawable>();
		for (String name : files.values()) {
			BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(cx, name, bEnableDensityScaling);
			ad_GalleryAdapter.ScreenshotDimensions dimensions = ad_GalleryAdapter.getScreenshotDimensions(
					options.outWidth, options.outHeight, reqWidth, reqHeight);
			// The smaller of the two ratios, rounded, as DownloadPlayScreenshotTask does
			double ratio = Math.min(options.outWidth / dimensions.mWidthPixels, options.outHeight / dimensions.mHeightPixels);
			int iSampleSize = Math.max(1, (int) (0.5 + ratio));
			screenshots.add(AppImageCacheUtils.readImageFromFile(cx, name, iSampleSize, bEnableDensityScaling));
		}
		return screenshots;
	}

	/**
	 * Deletes the cached screenshots of apps and versions that are no longer in the app list.
	 * Does nothing while there is no list.
	 */
	public static synchronized void cleanupUnusedScreenshotFiles(Context context) {
		List<AppListItem> list = AppList.getList();
		// Without a loaded list nothing is known to be in use, so nothing is deleted.
		if (list == null)
			return;

		List<String> used = new ArrayList<String>();
		for (AppListItem item : list) {
			// Store apps keep every file under their Play prefix; other apps keep each file named
			// by DownloadScreenshot.getFilename.
			if (item.mAppStore)
				used.add(getPlayFilename(item));
			else if (item.mScreenshotDetails != null) {
				for (AppListItem.ScreenshotDetails details : item.mScreenshotDetails)
					used.add(DownloadScreenshot.getFilename(details));
			}
		}

		// The broad AppList filter also lists other cached files; the prefix checks below skip
		// everything but the two screenshot kinds.
		File[] files = context.getFilesDir().listFiles(new FilenamePrefixFilter("AppList"));
		if (files == null)
			return;
		for (File file : files) {
			String name = file.getName();
			boolean play = name.startsWith(APP_LIST_PLAY_SCREENSHOT);
			if (!play && !name.startsWith(APP_LIST_SCREENSHOT))
				continue;
			boolean found = false;
			for (String prefix : used) {
				// Play files carry count and index after their prefix; enterprise names are whole
				if (play ? name.startsWith(prefix) : name.equals(prefix)) {
					found = true;
					break;
				}
			}
			if (!found) {
				ALog.v("Apps", "CleanupUnusedScreenshotFiles delete: " + file.getAbsolutePath());
				file.delete();
			}
		}
	}
}
