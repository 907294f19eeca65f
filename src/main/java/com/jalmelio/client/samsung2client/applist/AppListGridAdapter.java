/*
 * Builds a filtered, name-sorted grid of apps from the shared list returned by AppList.getList().
 * The grid is rebuilt from scratch whenever the category, the store filter or the app list
 * changes. Each kept item has its source-list index written into mAppRecords, so a grid position
 * can be mapped back to the full list. Icons are looked up while views are bound, and the icon
 * callbacks only trigger a redraw, so icons that arrive later replace the default image.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter for a grid view of apps.
 */
public class AppListGridAdapter extends ArrayAdapter<AppListItem> implements AppList.IconResponseHandler,
		DownloadPlayIconTask.PlayIconResponseHandler {
/** Normal app item view */
public static final int NORMAL_VIEW = 0;
/** Item used for list splitting */
public static final int APPSTORETYPE_VIEW = 2;
/**
 * getItemViewType returns mItemType unchanged, so this count must be larger than every item type
 * value in use (0 to 2).
 */
public static final int NUM_VIEW_TYPES = 3;

public enum SearchMode {
	AllApps,
	UpdatesOnly,
	SearchList
}

private Context mContext = null;
/**
 * Set by UpdateList when the source list has three or fewer entries.
 */
private boolean mNoAppsConfigured = false;

private String mCategory;
private boolean mCategorySearch;
private boolean mUpgrade_only;
/**
 * Holds its default of 0 until updateList(int) is called, and is compared against the
 * AppListPageActivity filter constants in filterOk.
 */
private int mFilter;

public AppListGridAdapter(Context context, 
		String category,
		boolean upgrade_only) {					
	super(context, R.layout.applist_item, R.id.applistitem_name);
	mContext = context;
	mCategory = category;
	// Nothing shown here sets this to false, so SetSearchMode rebuilds only if it is changed
	// elsewhere.
	mCategorySearch = true;
	mUpgrade_only = upgrade_only;
	UpdateList();
}

@Override
public boolean areAllItemsEnabled() {
	return false;
}

@Override
public boolean isEnabled(int position) {
	AppListItem item =(AppListItem)getItem(position);
	// Store-type separator rows cannot be selected, which is why areAllItemsEnabled returns false.
	return (item.mItemType != APPSTORETYPE_VIEW);
}

public int getAppListItemIndex(int appIndex) {
	AppListItem appItem = (AppListItem) getItem(appIndex);
	// Maps a grid position back to the source list. For example, if the item at source index 5
	// sorts to the top of the grid, position 0 returns 5.
	return appItem.mAppRecords.get(0).intValue();
}

@Override
public int getViewTypeCount() {
	return NUM_VIEW_TYPES;
}

@Override
public int getItemViewType(int position) {
	return ((AppListItem) getItem(position)).mItemType;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	AppListItem item = getItem(position);
	return getMainView(position, item, convertView, parent);		
}
/**
 * A recycled view is assumed to be a LinearLayout made by this method. Otherwise the layout is
 * inflated into a new LinearLayout wrapper.
 */
private LinearLayout getView(View convertView, int resourceId) {
	LinearLayout view;
	if (convertView != null)
		view = (LinearLayout)convertView;
	else {
		view = new LinearLayout(getContext());
		String inflater = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater i = (LayoutInflater)getContext().getSystemService(inflater);
		i.inflate(resourceId, view, true);
	}
	return view;
}

private View getMainView(int position, AppListItem item, View convertView, ViewGroup parent) {
	LinearLayout appView = getView(convertView, R.layout.applistgrid_item);
	SetText(appView, R.id.applistgriditem_name, item.mDispName);
	//Set Application store info
	String appStoreInfo;
	if (item.mAppStore)
		appStoreInfo = mContext.getString(R.string.play_store);
	else
		appStoreInfo = mContext.getString(R.string.enterprise);
	SetText(appView, R.id.applistgriditem_appstore, appStoreInfo);

	ImageView v;

	v = (ImageView)appView.findViewById(R.id.applistgriditem_icon);
	Drawable d;
	// This adapter is passed as the handler so that icons fetched later notify it and the row
	// redraws.
	if (item.mAppStore)
		d = AppList.GetSmallPlayIcon(item, v.getResources(), this);
	else
		d = AppList.GetIcon(item, v.getResources(), this);
	
	// Falls back to the bundled default icon when no icon is available yet.
	if (d == null)
		d = v.getResources().getDrawable(R.drawable.default_icon);
	if (d != null)
		v.setImageDrawable(d);
	RelativeLayout rv = (RelativeLayout)appView.findViewById(R.id.applistgriditem_statuscontainer);
	// Exactly one badge is visible: Install when not installed, Update when installed with an
	// update, and Installed otherwise.
	int showInstall = View.VISIBLE;
	int showUpdate = View.INVISIBLE;
	int showInstalled = View.INVISIBLE;
	if (item.mInstalled) {
		showInstall = View.INVISIBLE;
		if (item.mHasUpdate)
			showUpdate = View.VISIBLE;
		else
			showInstalled = View.VISIBLE;
	}
	rv.findViewById(R.id.applistgriditem_install).setVisibility(showInstall);
	rv.findViewById(R.id.applistgriditem_installed).setVisibility(showInstalled);
	rv.findViewById(R.id.applistgriditem_update).setVisibility(showUpdate);

	ImageView imageView = (ImageView)appView.findViewById(R.id.featured_icon);
	// A bit test on the attributes. A value of 65, which is MANDATORY plus FEATURED, shows the
	// marker.
	if ((item.mAttributes & AppListItem.FEATURED_FLAG) == AppListItem.FEATURED_FLAG) {
		imageView.setVisibility(View.VISIBLE);
	}
	else {
		imageView.setVisibility(View.INVISIBLE);
	}
	return appView;
}

public void SetSearchMode(SearchMode searchMode, String searchText) {
	if (!mCategorySearch) {
		UpdateList();
	}
}
public void updateList(String category) {
	mCategory = category;
	UpdateList();
}
public void updateList(int filter) {
	mFilter = filter;
	UpdateList();
}
private static void SetText(LinearLayout layout, int resId, String text) {
	TextView tv = (TextView) layout.findViewById(resId);
	tv.setText(text);
}
public void onAppListUpdated(int action, String packageName) {
	UpdateList();
}

private void UpdateList() {
	// When the list is null the adapter stays empty and no change notification is sent.
	super.clear();
	List<AppListItem> currentList = AppList.getList();
	if (currentList != null) {
		mNoAppsConfigured = (currentList.size() <= 3);
		addAppListItems(currentList);
		notifyDataSetChanged();
	}
}

private void addAppListItems(List<AppListItem> currentList) {
	String strUncategorised = mContext.getString(R.string.uncategorised);
	String strAll = mContext.getString(R.string.all_categories);
	String strEnterprise = mContext.getString(R.string.enterprise);
	String strPlayStore = mContext.getString(R.string.play_store);
	int count = 0;
	for (AppListItem item : currentList) {
		List<String> appCategories = item.mCategory;
		// Category rows are skipped. An item is kept if no category is set, "all" is chosen, its
		// categories contain the selection, its first category is null and "uncategorised" is
		// chosen, or its store type matches the enterprise or Play store label. Items that reach
		// the get(0) check need a non-empty category list.
		if ((item.mItemType != AppListItem.CATEGORY_VIEW)
				&&((mCategory == null) 
				|| mCategory.equals(strAll)
				|| appCategories.contains(mCategory)
				|| ((appCategories.get(0) == null) && mCategory.equals(strUncategorised))
				|| (!item.mAppStore && mCategory.equals(strEnterprise))
				|| (item.mAppStore && mCategory.equals(strPlayStore))
				)) {
			if (mUpgrade_only == true) {
				if (item.mHasUpdate && filterOk(item)) {
					// This overwrites mAppRecords on the shared item itself, not on a copy.
					item.mAppRecords = new ArrayList<Integer>();
					item.mAppRecords.add(count);
					this.add(item);
				}
			}
			else {
				if (filterOk(item)) {
					item.mAppRecords = new ArrayList<Integer>();
					item.mAppRecords.add(count);
					this.add(item);
				}
			}
		}
		// Counts every source entry, including skipped ones, so the value stays equal to the
		// source index.
		count++; 
	}
	// Sorting happens after all items are added, so grid positions differ from source indices.
	sortList();
}
// Filter 0 shows all apps, 1 enterprise apps only, 2 store apps only
private boolean filterOk(AppListItem item) {
	boolean resl = (mFilter == AppListPageActivity.FILTER_ALL)
	|| (item.mAppStore && (mFilter == AppListPageActivity.FILTER_PLAY_STORE))
	|| (!item.mAppStore && mFilter == AppListPageActivity.FILTER_ENTERPRISE);
	return resl;
}
@Override
public void gotIcon(int requestNo, Drawable d) {
	// Redraws the rows so that getView picks up the newly available icon.
	notifyDataSetChanged();
}

@Override
public void getFailed(int requestNo, Exception e) {
	
}
@Override
public void requestMade(int request, AppListItem item) {
	
}

void sortList() {
	Comparator<AppListItem> comp = new Comparator<AppListItem>() {
		@Override
		public int compare(AppListItem arg0, AppListItem arg1) {
			// Orders by display name, ignoring case, so "apple" sorts before "Banana".
			return arg0.mDispName.compareToIgnoreCase(arg1.mDispName);
		}
	};
	sort(comp);
}

/**
 * Sorts the app list in reverse order
 */
void reverseSortList() {
	Comparator<AppListItem> comp = new Comparator<AppListItem>() {
		@Override
		public int compare(AppListItem arg0, AppListItem arg1) {
			return arg0.mDispName.compareToIgnoreCase(arg1.mDispName) * -1;
		}
	};
	sort(comp);
}

@Override
public int getCount() {
	int resl = super.getCount();
	return resl;
}

public boolean noAppsConfigured() {
	return mNoAppsConfigured;
}

@Override
public void gotPlayIcon(String applicationId, Drawable d) {
	notifyDataSetChanged();
}

}
