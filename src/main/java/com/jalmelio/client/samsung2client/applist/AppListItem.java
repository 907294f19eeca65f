package com.jalmelio.client.samsung2client.applist;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the app list: an app or, when mItemType is CATEGORY_VIEW, a category heading.
 */
public class AppListItem implements Serializable {
	//First define all of the information stored in the list
	private static final long serialVersionUID = -1084313066515499078L;
	// The internal name
	public String mName;
	// The display name
	public String mDispName;
	// The description
	public String mDesc;
	// The android package name
	public String mPackageName;
	//Information regarding the application store. True = play store
	public boolean mAppStore;
	// The item type
	public int mItemType;
	// Category list for this item
	public List<String> mCategory;
	// Category display name
	public String mCategoryDisplay;
	//Flags for various attributes
	public int mAttributes;

	// Where to get admin description
	public String mAdminDescriptionURI;

	// The icon image
	public Drawable mIcon;
	// Large icon
	public Drawable mLargeIcon;
	// Where to get the icon
	public String mIconURI;
	public String mLargeIconURI;
	// Icon metadata
	public String mIconContentType;
	public String mLargeIconContentType;
	// List of screenshot metadata
	public List<ScreenshotDetails> mScreenshotDetails;
	// Main page image
	public String mImageURI;

	// Is this currently installed?
	public boolean mInstalled;
	// Is there an update
	public boolean mHasUpdate;
	// Local version of the installed application
	public String mLocalVersion;
	// Local version code
	public int mLocalVersionCode;
	// Remote version
	public String mRemoteVersion;
	// The site updated version string
	public String mSiteUpdated;
	// Installation package file name
	public String mPackageFileName;
	// Package content type
	public String mPackageContentType;
	// Application package size
	public int mPackageSize;
	// Application package descripton hash
	public String mPackageDescriptionHash;
	// Application package icon hash
	public String mPackageIconHash;
	// Application package large icon hash
	public String mPackageLargeIconHash;
	// Application package screenshot hash
	public String mPackageImageHash;
	// Record numbers applied to list entries
	public List<Integer> mAppRecords;
	// Download object
	public transient Download mDownload;
	/**
	 * Both download fields are transient, so serialization skips them and a deserialized item has
	 * them null.
	 */
	public transient Download mDownloadCache;
	//Application Id used for PlayStore applications
	public String mApplicationId;

	public static class ScreenshotDetails {
		public String screenshotHash;
		public String screenshotURI;
	}
	
	public static final int PACKAGE_INFO_TYPE = 1;
	public static final int ICON_INFO_TYPE = 4;
	public static final int IMAGE_INFO_TYPE = 8;
	public static final int LARGE_ICON_INFO_TYPE = 5;
	public static final int MARKET_INFO_TYPE = 6;
	public static final int LONG_DESCRIPTION_INFO_TYPE = 12;
	/** Item type for a category entry */
	public static final int CATEGORY_VIEW = 1;
	// Some standard flags
	public static final int MANDATORY_FLAG = 1;
	/**
	 * Flags are bit values combined in mAttributes and tested with a mask. For example, 65 marks
	 * an item both mandatory and featured.
	 */
	public static final int FEATURED_FLAG = 64;
	//Prefix for local images
	public static final String IMAGE_FILE_PREFIX = "drawable/";
	//Methods
	public void Update(AppListItem newItem, int appIndex) {
		// Copies references, so the mCategory and mScreenshotDetails lists become shared with
		// newItem. mDownload, mDownloadCache and mApplicationId keep their current values.
		this.mName = newItem.mName;
		this.mDispName = newItem.mDispName;
		this.mDesc = newItem.mDesc;
		this.mPackageName = newItem.mPackageName;
		this.mAppStore = newItem.mAppStore;
		this.mItemType = newItem.mItemType;
		this.mCategory = newItem.mCategory;
		this.mCategoryDisplay = newItem.mCategoryDisplay;
		this.mAttributes = newItem.mAttributes;
		this.mAdminDescriptionURI = newItem.mAdminDescriptionURI;
		
		this.mIcon = newItem.mIcon;
		this.mLargeIcon = newItem.mLargeIcon;
		this.mIconURI = newItem.mIconURI;
		this.mLargeIconURI = newItem.mLargeIconURI;
		this.mIconContentType = newItem.mIconContentType;
		this.mLargeIconContentType = newItem.mLargeIconContentType;
		this.mScreenshotDetails = newItem.mScreenshotDetails;
		this.mImageURI = newItem.mImageURI;
		this.mRemoteVersion = newItem.mRemoteVersion;
		this.mLocalVersion = newItem.mLocalVersion;
		this.mLocalVersionCode = newItem.mLocalVersionCode;
		this.mInstalled = newItem.mInstalled;
		this.mHasUpdate = newItem.mHasUpdate;
		this.mSiteUpdated = newItem.mSiteUpdated;
		this.mPackageFileName = newItem.mPackageFileName;
		this.mPackageContentType = newItem.mPackageContentType;
		this.mPackageSize = newItem.mPackageSize;
		this.mPackageDescriptionHash = newItem.mPackageDescriptionHash;
		this.mPackageImageHash = newItem.mPackageImageHash;
		this.mPackageIconHash = newItem.mPackageIconHash;
		this.mPackageLargeIconHash = newItem.mPackageLargeIconHash;
		// Uses the item type just copied from newItem. An app entry gets a fresh one-element
		// record list holding appIndex, and a category entry takes newItem's list as it is.
		if (mItemType != AppListItem.CATEGORY_VIEW) {
			this.mAppRecords = new ArrayList<Integer>();
			this.mAppRecords.add(appIndex);			
		}
		else
			this.mAppRecords = newItem.mAppRecords;
	}
}
