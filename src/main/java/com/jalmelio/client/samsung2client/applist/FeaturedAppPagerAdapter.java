package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAppPagerAdapter extends PagerAdapter
implements AppList.IconResponseHandler, DownloadPlayIconTask.PlayIconResponseHandler, ResizeDrawableTask.ResizeDrawableResponseHandler {

	private enum ETileSize{
		eSmall,
		eMedium,
		eLarge
	};
	
	/**
	 * Holds references into the view so that we can assign data to it when 
	 * the asynchronous responses come in. 
	 */
	public static class ViewHolder {
		public String mApplicationId;
		public int mRequestNo;
		public int mGlobalAppId;
	}
	
	private int miPageBorder;
	private int miInnerTextOffset;
	private ArrayList<AppListItem> mAppList = new ArrayList<AppListItem>();
	private SparseArray<View> views = new SparseArray<View>();
	private int mUpdateList = 0;
	private int miNumberOfCells = 0;
	private ETileSize meTileSize = ETileSize.eLarge;
	
	// margins @mdpi
	private int miTRMarginLR = 5;
	private int miTRMarginTB = 10;
	
	// default values @ mdpi
	private int miTileTLayoutPx = 105;
	private int miImageSizePx = 50;
	
	public int GetPageBorderPx() {
		return miPageBorder;
	}
	
	public int GetTextOffsetPx() {
		return miInnerTextOffset;
	}
	
	public FeaturedAppPagerAdapter(Activity aParent, ViewPager aViewPager, RelativeLayout aViewPageHost, TextView aFeaturedTitle) {
		super();
		
		miPageBorder = 2;

		Display display = aParent.getWindowManager().getDefaultDisplay(); 
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
		
		double density  = aParent.getResources().getDisplayMetrics().density;
		double ih = outMetrics.heightPixels / density;
		double iw = outMetrics.widthPixels / density;
		double grid = miTRMarginLR;
		double border = miPageBorder;
		
		// determine optimal tilesize
		
		// first try large tiles, estimated on the shorter screen side
		meTileSize = ETileSize.eLarge;
		double neworientfactor = ih > iw ? iw : ih;
		// Layout values here are in dp, converted to pixels with the density below. The cell count
		// is estimated on the shorter side, so tiles of this size fit two across in either
		// orientation.
		miNumberOfCells = (int)((neworientfactor - 18) / 335.0);
		if(miNumberOfCells >= 2) {
			// recalculate using actual orientation
			miNumberOfCells = (int)((iw - 18) / 335.0);
			
			ViewGroup.LayoutParams lp = aViewPager.getLayoutParams();
			lp.height = lp.height * 2;
			aViewPager.setLayoutParams(lp);
			
			// margins @mdpi
			grid = 5.0f;
			border = 4.0f;
			
			// Example: a width of 1280 dp gives (1262 / 3) - 120 = 300.67 dp for 3 cells. At
			// density 2.0 that becomes 600 px.
			double calc = ((iw - 18) / miNumberOfCells) - 120;
			// calculate pixel final size
			miTileTLayoutPx = (int)(calc * density - 0.5);
			miImageSizePx = (int)(75 * density + 0.5);
		}
		else{
			// try mediumtiles
			miNumberOfCells = (int)((neworientfactor - 13.5) / 252.0);
			
			meTileSize = ETileSize.eMedium;
			if(miNumberOfCells >= 2) {
				// recalculate using actual orientation
				miNumberOfCells = (int)((iw - 13.5) / 252.0);
				
				ViewGroup.LayoutParams lp = aViewPager.getLayoutParams();
				lp.height = (int)(lp.height * 1.5 + 0.5);
				aViewPager.setLayoutParams(lp);
				
				// margins @mdpi
				grid = 3.75f;
				border = 3.0f;
				
				double calc = ((iw - 13.5) / miNumberOfCells) - 90;
				// calculate pixel final size
				miTileTLayoutPx = (int)(calc * density - 0.5);
				miImageSizePx = (int)(75 * density + 0.5);
			}
			else {
				// smalltiles
				miNumberOfCells = (int)((iw - 9) / 168.0);
				// Two small tiles are forced whenever the width exceeds 252 dp, even though two
				// would normally need 345 dp.
				if(miNumberOfCells < 2 && iw > 252) {
					// use 2, if it fits 
					miNumberOfCells = 2;
				}
				double calc = ((iw - 9) / miNumberOfCells) - 60;
				// calculate pixel final size
				miTileTLayoutPx = (int)(calc * density - 0.5);
				miImageSizePx = (int)(50 * density + 0.5);
				
				meTileSize = ETileSize.eSmall;
				
				// margins @mdpi
				grid = 2.5f;
				border = 2.0f;
			}
		}

		miTRMarginLR = (int)(grid * density + 0.5);
		// Tile margins are twice as tall as they are wide.
		miTRMarginTB = (int)(2 * grid * density + 0.5);
		miInnerTextOffset = miTRMarginLR * 2;
		miPageBorder =  (int)(border * density + 0.5);
		
		ViewGroup.LayoutParams lp = aViewPager.getLayoutParams();
		// The pager grows by the top and bottom margins of one tile row.
		lp.height += miTRMarginTB * 2;
		aViewPager.setLayoutParams(lp);
		aViewPageHost.setPadding(miTRMarginLR, 0, miTRMarginLR, 0);
		// Only the left padding changes, so the title lines up with the first tile.
		aFeaturedTitle.setPadding(miTRMarginLR, aFeaturedTitle.getPaddingTop(), aFeaturedTitle.getPaddingRight(), aFeaturedTitle.getPaddingBottom()); 
	}
	
    public void updateList(Context context) {
        // Make the next getItemPosition calls report POSITION_NONE so that
        // the visible pages are recreated with the new data.
        mUpdateList = getCount();
        addFeaturedApps();
        notifyDataSetChanged();
    }
    
    /**
     * Get the index of the AppListItem in the full app list.
     * @param pageIndex The page index.
     * @param appIndex The item index within the page.
     * @return The index of the AppListItem in the full app list, or -1.
     */
    public int getAppListItemIndex(int pageIndex, int appIndex) {
    	int ix = -1;
    	int newix = miNumberOfCells * pageIndex + appIndex;
    	if (newix < mAppList.size()) {
    		AppListItem item = mAppList.get(miNumberOfCells * pageIndex + appIndex);
    		// The first entry of mAppRecords holds the item's index in the full AppList, as set by
    		// addFeaturedApps.
    		ix = item.mAppRecords.get(0);
    	}
    	return ix;
    }
    
    /**
     * Get the index of the AppListItem in the full app list, after resolving it
     * from a tile view. The ViewHolder is stored using a view tag.
     * @param vw View with view tag.
     * @return The index into the list, or -1.
     */
    public int getAppListItemIndexFromView(View vw) {
    	// The holder is stored on the tile's root layout under the image id, not on the ImageView
    	// itself.
    	ViewHolder vh = (ViewHolder) vw.getTag(R.id.app_tile_image);
    	if (vh == null) {
    		return -1;
    	}
    	return vh.mGlobalAppId;
    }
	
	/**
	 * Number of pages needed to show all featured apps.
	 */
	@Override
	public int getCount() {
		if(mAppList.size() == 0) {
			return 0;
		}
		else {
			// This rounds up, so a partial last page still counts. Example: 7 apps with 3 cells
			// give 3 pages.
			return mAppList.size() % miNumberOfCells > 0 ? mAppList.size() / miNumberOfCells + 1 : mAppList.size() / miNumberOfCells;
		}
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// host is needed for stretching and centering the elements
		TableLayout tl = (TableLayout) inflater.inflate(R.layout.app_tile_host, null);
		TableRow tr = new TableRow(collection.getContext());
		
		int i = 0;
		int ix = position * miNumberOfCells;
		
		// check for partial page
		boolean bFullRange = (position + 1) * miNumberOfCells <= mAppList.size();
		while(i < miNumberOfCells && ix < mAppList.size()) {
			AppListItem item = mAppList.get(ix);
			
			View layout = null;
			
			switch (meTileSize) {
			case eLarge:
				layout = inflater.inflate(R.layout.app_large_tile_var, null);
				break;
			case eMedium:
				layout = inflater.inflate(R.layout.app_medium_tile_var, null);
				break;
			case eSmall:
				layout = inflater.inflate(R.layout.app_tile_var, null);
				break;
			default:
				layout = inflater.inflate(R.layout.app_tile_var, null);
			}
			
			LinearLayout myll = (LinearLayout)layout.findViewById(R.id.app_tile_text_container);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) myll.getLayoutParams();
			lp.width = miTileTLayoutPx;
			myll.setLayoutParams(lp);
			
			// Tiles are keyed by their index in mAppList. destroyItem removes the same key range.
			views.put(ix, layout);

			// give main view a tag so we can look it up for asynchronous update
	    	ViewHolder vh = createViewTag(layout, R.id.app_tile_image);
	    	vh.mApplicationId = item.mApplicationId;
	    	vh.mGlobalAppId = item.mAppRecords.get(0);
	    	
	    	// set item content
			FeaturedAppUtils.setAppIcon(layout, R.id.app_tile_image, item, this, this, this, miImageSizePx);
			FeaturedAppUtils.setAppNameText(layout, R.id.app_tile_app_name, item);
			FeaturedAppUtils.setCategoriesText(layout, R.id.app_tile_categories, item);
			FeaturedAppUtils.setTypeText(layout, R.id.app_tile_type, item);
			
			TableRow.LayoutParams trLayout;
			if(bFullRange) {
				// give it the same weight and center them horizontally
				trLayout = new TableRow.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			}
			else {
				// let tiles identify their own size
				trLayout = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
			trLayout.bottomMargin = miTRMarginTB;
			trLayout.topMargin = miTRMarginTB;
			trLayout.leftMargin = miTRMarginLR;
			trLayout.rightMargin = miTRMarginLR;
			tr.addView(layout, trLayout);
			++i;
			++ix;
		}
		tl.addView(tr, new TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		((ViewPager) collection).addView(tl,0);
		return tl;
	}
	
			
	/**
	 * Create a new holder object as the View tag. The view for example may not have been
	 * created yet, or if it is a List View can be recycled from a previous view. Thus
	 * we attach a tag to hold details of the data we want the view to display. We can
	 * use this tag during the asynchronous responses to set the results.
	 * @param view View
	 * @param resourceId Resource id of child view that gets the data.
	 * @return The new ViewHolder.
	 */
	private ViewHolder createViewTag(View view, int resourceId) {
    	ViewHolder vh = new ViewHolder();
    	view.setTag(resourceId, vh);
    	return vh;
	}
	
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
		
		// This clears the keys position * cells through position * cells + cells - 1, which
		// matches the keys put in instantiateItem.
		for(int i = 0; i < miNumberOfCells; ++i) {
			int ix = miNumberOfCells * position + i;
			views.remove(ix);
		}
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == ((View) arg1);
	}
	
	@Override
	public Parcelable saveState() {
		// No state is kept, so pages are always rebuilt from mAppList.
		return null;
	}

	@Override
	public int getItemPosition(Object object) {
		int vu = super.getItemPosition(object);
		// Once the counter reaches zero, the position from the superclass is returned again.
		if (mUpdateList > 0) {
			mUpdateList--;
			return POSITION_NONE;
		} else {
			return vu;
		}
	}

	@Override
	public void requestMade(int requestNo, AppListItem item) {
    	if(views != null) {
	    	for(int i = 0; i < views.size(); ++i) {
	    		int key = views.keyAt(i);
	    		View v = views.get(key);
	    		// Only the first tile whose application id matches gets the request number. Any
	    		// other tile showing the same app keeps its old number.
	    		if (storeRequestNumber(v, R.id.app_tile_image, requestNo, item)) {
	    			return;
	    		}
	    	}
    	}
    	else {
    		System.gc();
    	}
	}

	private boolean storeRequestNumber(View vw, int vid, int requestNo, AppListItem item) {
    	boolean done = false;
    	ViewHolder vh = (ViewHolder) vw.getTag(vid);
    	if (vh != null) {
    		if (vh.mApplicationId.equals(item.mApplicationId)) {
    	    	vh.mRequestNo = requestNo;
    			done = true;
    		}
    	}
    	return done;
	}

	@Override
	public void gotIcon(int requestNo, Drawable icon) {

			// check we still have the list, else ignore
			if(views != null) {
				for(int i = 0; i < views.size(); ++i) {
					int key = views.keyAt(i);
					View v = views.get(key);
					if (drawIcon(requestNo, icon, v, R.id.app_tile_image)) {
						return;
					}
				}
			}
			else {
				System.gc();
			}
	}
	
	private boolean drawIcon(int requestNo, Drawable icon, View vw, int vid) {

		boolean done = false;
    	ViewHolder vh = (ViewHolder) vw.getTag(vid);
    	// have we changed the view since the request has been sent?
    	if (vh != null) {
        	// A different number means the tile was rebuilt or already served, so the icon is
        	// dropped. Resetting to -1 makes any later duplicate response fail this check.
        	if (requestNo == vh.mRequestNo) {
        		ResizeDrawableTask task = new ResizeDrawableTask(vh.mApplicationId, icon, miImageSizePx, FeaturedAppPagerAdapter.this);
        		task.execute();
    			vh.mRequestNo = -1;
    			done = true;
        	}
    	}
    	return done;
	}

	@Override
	public void getFailed(int requestNo, Exception ex) {
		// Nothing to do; the tile keeps its current icon.
	}

    /**
     * Fill the list with the apps that have the featured attribute (0x40),
     * remembering each app's index in the full app list.
     */
	private void addFeaturedApps() {
        mAppList.clear();
        List<AppListItem> alist = AppList.getList();
        if(alist != null) {
        	int ix = 0;
	        for (AppListItem item : alist) {
	        	// Items of type 1 are skipped but still counted, so ix stays the position in the
	        	// full AppList.
	        	if (item.mItemType != AppListItem.CATEGORY_VIEW) {
		        	if ((item.mAttributes & AppListItem.FEATURED_FLAG) == AppListItem.FEATURED_FLAG) {
		        		// This replaces mAppRecords on the item objects that AppList returned.
		        		item.mAppRecords = new ArrayList<Integer>();
		        		item.mAppRecords.add(ix);
			        	mAppList.add(item);
		        	}
	        	}
	        	++ix;
	        }
			// if no featured apps, show all.
	        if (mAppList.size() == 0) {
	        	ix = 0;
		        for (AppListItem item : alist) {
		        	if (item.mItemType != AppListItem.CATEGORY_VIEW) {
			        	item.mAppRecords = new ArrayList<Integer>();
			        	item.mAppRecords.add(ix);
			        	mAppList.add(item);
		        	}
		        	++ix;
		        }
	        	
	        }
        }
	}

	@Override
	public void gotPlayIcon(String appId, Drawable icon) {
		if(views != null) {
			for(int i = 0; i < views.size(); ++i) {
				int key = views.keyAt(i);
				// check all view holders
				View v = views.get(key);
				
				ViewHolder vh = (ViewHolder) v.getTag(R.id.app_tile_image);
				// have we changed the view since the request has been sent?
		    	if (vh != null ) {
		    		// Play icons are matched by application id, not request number, so they reach
		    		// the first matching tile even without a recorded request.
		    		if(vh.mApplicationId.equals(appId)) {
		        		ResizeDrawableTask task = new ResizeDrawableTask(appId, icon, miImageSizePx, FeaturedAppPagerAdapter.this);
		        		task.execute();
		    			vh.mRequestNo = -1;
		    			break;
		    		}
		    	}
			}
		}
		else {
			System.gc();
		}
	}

	@Override
	public void resizeDrawableComplete(String applicationId, Bitmap bmp) {
		
		if(views != null) {
			for(int i = 0; i < views.size(); ++i) {
				int key = views.keyAt(i);
				
				// check all view holders
				View v = views.get(key);
				ViewHolder vh = (ViewHolder) v.getTag(R.id.app_tile_image);
		    	if (vh != null ) {
		    		// The resized bitmap goes to the first tile showing this application.
		    		if(vh.mApplicationId.equals(applicationId)) {
		    			ImageView vw = (ImageView)v.findViewById(R.id.app_tile_image);
		    			vw.setImageBitmap(bmp);
		    			vh.mRequestNo = -1;
		    			break;
		    		}
		    	}
			}
		}
		else {
			System.gc();
		}
		
	}
}
