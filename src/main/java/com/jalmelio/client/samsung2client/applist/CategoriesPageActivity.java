/*
 * Shows the app categories as a paged grid of image tiles, with an action bar offering back,
 * refresh, a featured-only filter and a tile-size toggle. onCreate reads the display metrics and
 * the root layout's size tag, builds the action bar, and calls init to split AppList's category
 * items into an ordered full list and a featured list before attaching a CategoryPagerAdapter.
 * Each new pager adapter recomputes columns, rows and cell size, which also rewrites the static
 * itemCountPerViewpage that page counts, tile counts and destroyItem index ranges all read. The
 * toggles and each successful refresh therefore install a fresh adapter rather than updating the
 * old one. Each page is a GridView whose GridAdapter builds all its tiles up front, decoding asset
 * images directly and fetching others through DownloadCategoryImage, while the pager adapter
 * tracks active downloaders by category index.
 */
package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.MenuCommon;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.actionbar.ActionBar;
import com.jalmelio.client.samsung2client.applist.DownloadCategoryImage.CategoryImageResponseHandler;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CategoriesPageActivity extends JalmelioBaseActivity implements AppList.AppListListener{

	private static final String TAG = "UserInterface";

	/**
	 * Codes returned by getScreenSize and switched on in calculateGridCell, where small and
	 * default share the default branch because small has no case of its own.
	 */
	private static final int SCREEN_SIZE_DEFAULT = 0;
	private static final int SCREEN_SIZE_SMALL = 1;
	private static final int SCREEN_SIZE_LARGE = 2;
	private static final int SCREEN_SIZE_XLARGE = 3;
	
	/**
	 * Base sizes in dp, turned into pixels by scaling: the icon height for action bar items and
	 * the status bar height subtracted from the display height in cell sizing.
	 */
	private static final int ACTIONBAR_ICON_HEIGHT = 32;
	private static final int STATUSBAR_HEIGHT = 25;
	/**
	 * Static, so every adapter and grid shares it; calculateRowNumber overwrites it with columns
	 * times rows whenever a pager adapter is built, and 6 holds only until then.
	 */
	private static int itemCountPerViewpage = 6;
	/**
	 * Replaced in createActionBar by the scaled icon height plus twice the bar's vertical padding,
	 * before any action bar item reads it as its maximum height.
	 */
	private static int actionbar_icon_height = ACTIONBAR_ICON_HEIGHT;
	/**
	 * Set in onCreate to 0 for a fullscreen window and to the scaled 25 otherwise; this happens
	 * before the first adapter computes cell heights.
	 */
	private static int statusbar_height = STATUSBAR_HEIGHT;
	
	/**
	 * Category items in display order: the "all" item first, the plain categories in AppList
	 * order, then the uncategorised item; rebuilt by init.
	 */
	private ArrayList<AppListItem> mCategoryList = new ArrayList<AppListItem>();
	/**
	 * Only the plain categories that carry the featured flag; the "all" and uncategorised items
	 * never land here.
	 */
	private ArrayList<AppListItem> mFeaturedCategoryListItems = new ArrayList<AppListItem>();
	
	/**
	 * Chooses which of the two lists pages and tiles index into; flipped by the filter button.
	 */
	private boolean filtered = false;

	private int screenSize = SCREEN_SIZE_DEFAULT;
	/**
	 * Read once in onCreate, so cell layout follows the orientation the activity was created in.
	 */
	private int orientation = 0;
	private float dispDensity = 1;
	private int dispWidth = 0;
	private int dispHeight = 0;
	/**
	 * Starts as 10 dp and is scaled to pixels in onCreate; used as grid spacing and padding and
	 * subtracted from cell sizes.
	 */
	private int gridCellSpacing = 10;
	private int cellHeight = 0;
	private int cellWidth = 0;
	private int columnNumber = 0; 
	private int rowNumber = 0;
	
	/**
	 * Chooses the denser grid in calculateGridCell and the smaller name text with no description
	 * on tiles.
	 */
	private boolean smallTile = false;
	
	private ViewPager viewPager;
	private ImageView refreshButton;
	private ActionBar mActionBar;
	private ProgressBar mPBar;
	private Handler mHandler;
	private MenuCommon mMenuCommon;
	
	private Activity mThisActivity;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Every cell size below is derived from these metrics; for example a density of 1.5 turns
        // the 10 dp spacing into 15 pixels.
        dispDensity = getResources().getDisplayMetrics().density;
        dispHeight = getResources().getDisplayMetrics().heightPixels;
        dispWidth = getResources().getDisplayMetrics().widthPixels;
        orientation = getResources().getConfiguration().orientation;
        // Must follow the density read, or the spacing would be scaled by the default density of
        // 1.
        gridCellSpacing = scale(gridCellSpacing);
        
        mThisActivity = this;
        setContentView(R.layout.category_screen);
        
        // Needs setContentView first, because the size comes from the tag on the inflated root
        // layout.
        screenSize = getScreenSize(findViewById(R.id.categories_root_layout)); 
        
        mMenuCommon = new MenuCommon(this);
        
        // The action bar must exist before any adapter is built, because calculateRowNumber
        // subtracts mActionBar.getSize().
        createActionBar();
        Window window = getWindow();
        if ((window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN)
        	statusbar_height = 0;
        else
        	statusbar_height = scale(STATUSBAR_HEIGHT);
        // When AppList has no list yet, init leaves both lists empty and the pager shows zero
        // pages until a completed request.
        init();
        
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter();
		viewPager.setAdapter(categoryPagerAdapter);
		// The Handler binds to the looper of the thread running onCreate, and the listener is
		// registered after it, so onAppListChanged never runs before mHandler exists.
		mHandler = new Handler(getMessageHandler());
		AppList.addListener(this);
    }
    
    /**
     * Compares the root layout's string tag case-insensitively against three names; any other
     * value gives the default size.
     */
    private int getScreenSize(View rootLayout) {
    	String str = (String)rootLayout.getTag();
    	if (str.equalsIgnoreCase("small"))
    		return SCREEN_SIZE_SMALL;
    	else if (str.equalsIgnoreCase("large"))
    		return SCREEN_SIZE_LARGE;
    	else if (str.equalsIgnoreCase("xlarge"))
    		return SCREEN_SIZE_XLARGE;

		return SCREEN_SIZE_DEFAULT;	
	}

	@Override
    public void onDestroy() {
        super.onDestroy();

		// Lets the adapter detach download callbacks and release tile bitmaps before the pager is
		// dropped.
		CategoryPagerAdapter adapter = (CategoryPagerAdapter) viewPager.getAdapter();
		if (adapter != null)
			adapter.parentActivityDestroyed(viewPager);
			
    	// Nulling the pager makes handleMessage ignore a completion message that arrives after
    	// destruction.
    	viewPager = null;
        AppList.removeListener(this);
        System.gc();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
    	// Menu creation, preparation and selection are all delegated to the shared MenuCommon
    	// instance.
    	mMenuCommon.createOptionsMenu(menu);
    	return true;
	}
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	return mMenuCommon.prepareOptionsMenu(menu);
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = mMenuCommon.optionsItemSelected(item);
		return ret;
	}
	
	/**
	 * The result arrives later through onAppListChanged with REQUESTCOMPLETED.
	 */
	private void onRefresh() {
		AppList.RequestList();
	}
	
	private void createActionBar() {
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.categories_root_layout);
		mActionBar = new ActionBar(this);
		// Must run before the items are created, since each one caps its height with this value.
		actionbar_icon_height = mActionBar.scale(ACTIONBAR_ICON_HEIGHT) + mActionBar.vpadding_size * 2;
	    // Items appear in the order they are added on each side of the bar.
	    mActionBar.addActionBarItemToLeft(createBackActionBarItem());
	    mActionBar.addActionBarItemToLeft(createTitleActionBarItem());
	    mActionBar.addActionBarItemToRight(createRefreshActionBarItem());
	    mActionBar.addActionBarItemToRight(createProgressBarItem());
	    mActionBar.addActionBarItemToRight(createFilterActionBarItem());
	    mActionBar.addActionBarItemToRight(createGridButton());		
		
		// Inserted at index 0 so the bar sits above the pager in the root layout.
		rootLayout.addView(mActionBar, 0);
	}
	
	private View createProgressBarItem() {
		// Starts hidden; the refresh click shows it, and handleMessage hides it again when the
		// request completes.
		mPBar = (ProgressBar) getLayoutInflater().inflate(R.layout.progress_bar, null);
		mPBar.setVisibility(View.GONE);
		mPBar.setClickable(false);
		return mPBar;
	}
	
	/**
	 * The label shows the current mode, "1x" for large tiles and "2x" for small ones. Each click
	 * installs a new adapter, because cell sizes and items per page are only recomputed in the
	 * adapter constructor.
	 */
	private View createGridButton() {
		final TextView gridActionBarItemView;
		gridActionBarItemView = new TextView (this);
		gridActionBarItemView.setMaxHeight(actionbar_icon_height);
		gridActionBarItemView.setClickable(true);
		gridActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		gridActionBarItemView.setTypeface(Typeface.DEFAULT_BOLD);
		gridActionBarItemView.setGravity(Gravity.CENTER_VERTICAL);
		gridActionBarItemView.setTextColor(Color.rgb(112, 112, 112));

		gridActionBarItemView.setText("1x");
		gridActionBarItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				smallTile = !smallTile;
				if (smallTile) {
					gridActionBarItemView.setText("2x");
					viewPager.setAdapter(new CategoryPagerAdapter());
				} else {
					gridActionBarItemView.setText("1x");
					viewPager.setAdapter(new CategoryPagerAdapter());
				}					
			}
		});
		return gridActionBarItemView;
	}
	
	/**
	 * The icon switches to the star version while only featured categories are shown; a new
	 * adapter is needed so the page count is recomputed from the other list.
	 */
	private View createFilterActionBarItem() {
		final ImageView filterActionBarItemView;
		filterActionBarItemView = new ImageView(this);
		filterActionBarItemView.setImageResource(R.drawable.filter_32);
		filterActionBarItemView.setAdjustViewBounds(true);
		filterActionBarItemView.setScaleType(ScaleType.FIT_CENTER);
		filterActionBarItemView.setMaxHeight(actionbar_icon_height);
		filterActionBarItemView.setClickable(true);
		filterActionBarItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				filtered = !filtered;
				if (filtered) {
					filterActionBarItemView.setImageResource(R.drawable.filterstar_32);
					viewPager.setAdapter(new CategoryPagerAdapter());
				} else {
					filterActionBarItemView.setImageResource(R.drawable.filter_32);
					viewPager.setAdapter(new CategoryPagerAdapter());
				}					
			}
		});
		return filterActionBarItemView;
	}

	/**
	 * Clicking hides this button and shows the progress bar until handleMessage restores them;
	 * without an overflow menu the progress bar is first aligned to the parent's right edge.
	 */
	private View createRefreshActionBarItem() {
		ImageView refreshActionBarItemView;
		refreshActionBarItemView = new ImageView(this);
		refreshButton = refreshActionBarItemView;
		refreshActionBarItemView.setImageResource(R.drawable.refresh_grey_32);
		refreshActionBarItemView.setAdjustViewBounds(true);
		refreshActionBarItemView.setScaleType(ScaleType.FIT_CENTER);
		refreshActionBarItemView.setMaxHeight(actionbar_icon_height);
		refreshActionBarItemView.setClickable(true);
		refreshActionBarItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshButton.setVisibility (View.GONE);
				if (!mActionBar.hasOverflowMenu()) {
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) (mPBar.getLayoutParams());
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				}
				mPBar.setVisibility(View.VISIBLE);
				onRefresh();
			}
		});
		return refreshActionBarItemView;
	}

	private View createTitleActionBarItem() {
		TextView titleActionBarItemView = new TextView(this);
		titleActionBarItemView.setText(getString(R.string.categories));
		titleActionBarItemView.setTextColor(Color.rgb(253, 185, 19));
		titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		return titleActionBarItemView;
	}

	/**
	 * Back arrow and app icon sit together in one clickable row that finishes the activity.
	 */
	private View createBackActionBarItem() {
		ImageView backIcon = new ImageView(this);
		ImageView appIcon = new ImageView(this);
		
		backIcon.setImageResource(R.drawable.back);
		appIcon.setImageResource(R.drawable.icon);
		
		LinearLayout resultView = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, actionbar_icon_height);
		backIcon.setAdjustViewBounds(true);
		backIcon.setScaleType(ScaleType.FIT_CENTER);
		backIcon.setMaxHeight(actionbar_icon_height);
		appIcon.setAdjustViewBounds(true);
		appIcon.setScaleType(ScaleType.FIT_CENTER);
		appIcon.setMaxHeight(actionbar_icon_height);
		resultView.setLayoutParams(layoutParams);
		resultView.addView(backIcon);
		resultView.addView(appIcon);
		resultView.setClickable(true);
		resultView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                mThisActivity.finish();
			}
		});
		
		return resultView;
	}
	
	private void init() {
		// Returns without touching the current lists when AppList has none.
		List<AppListItem> list = AppList.getList();
		if (list == null)
			return;
		
		mCategoryList.clear();
		mFeaturedCategoryListItems.clear();

		//we want all categories at the start of the list and uncategorised at the end
		AppListItem allCategory = null;
		AppListItem uncategorisedCategory = null;
		String strUncategorised = this.getString(R.string.uncategorised);
		String strAll = this.getString(R.string.all_categories);
		// Only CATEGORY_VIEW items are kept, matched against localized names by mApplicationId.
		// For input [Games (featured), All, Uncategorised, Tools] the full list becomes [All,
		// Games, Tools, Uncategorised] and the featured list [Games]. If two items match "all",
		// the later one wins.
		for (AppListItem item: list) {
			if (item.mItemType == AppListItem.CATEGORY_VIEW) {
				if (item.mApplicationId.equals(strAll)) {
					allCategory = item;
				} else if (item.mApplicationId.equals(strUncategorised)) {
					uncategorisedCategory = item;
				} else {
					//check featured flag
					if ((item.mAttributes & AppListItem.FEATURED_FLAG) == AppListItem.FEATURED_FLAG)
						mFeaturedCategoryListItems.add(item);
					mCategoryList.add(item);
				}
			}
		}
		if (uncategorisedCategory != null)
			mCategoryList.add(uncategorisedCategory);
		// Added at index 0 after the loop so it comes before every other category.
		if (allCategory != null)
			mCategoryList.add(0, allCategory);

	}
	
	/**
	 * Only REQUESTCOMPLETED is acted on. The lists are rebuilt before the message is posted, so
	 * the adapter created in handleMessage sees the new data.
	 */
	public void onAppListChanged(int action, String error, AppListItem listitem) {
		if (action == AppList.REQUESTCOMPLETED) {
			if (!AppList.RequestFailed())
				init();
			Message.obtain(mHandler, action, error).sendToTarget();
		}
	}
	
	private Callback getMessageHandler() {
		// Runs on the handler's looper. It restores the refresh button, then either shows the
		// failure dialog or rebuilds the pages, and reports each message as handled.
		Callback cb = new Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == AppList.REQUESTCOMPLETED && viewPager != null){
					mPBar.setVisibility (View.GONE);
					refreshButton.setVisibility (View.VISIBLE);
					if (AppList.RequestFailed()) {
						Jalmelio.displayAppListFailureDialog(CategoriesPageActivity.this);
					} else {
						viewPager.setAdapter(new CategoryPagerAdapter());
					}
				}				
				
				return true;
			}
		};
		return cb;
	}
	
	/**
	 * Converts dp to pixels by truncation; for example 25 at density 1.5 gives 37.
	 */
	public int scale(int pixels) {
		return (int) (pixels * dispDensity);
	}
	
    /**
     * Page count is the ceiling of list size over items per page: 13 categories at 6 per page give
     * 2 full pages plus 1 partial, so 3. calculateGridCell runs first because it sets that
     * per-page count.
     */
    private class CategoryPagerAdapter extends PagerAdapter implements CategoryImageResponseHandler {

    	private int mPagerCount = 0;
    	/**
    	 * Active downloaders keyed by category index in the list currently shown.
    	 */
    	private SparseArray<DownloadCategoryImage> mCatImgDownloads = new SparseArray<DownloadCategoryImage>();
    	
    	public CategoryPagerAdapter() {
    		
    		calculateGridCell();

    		//The number of pagers depend whether filter is on or off
    		if (filtered) {
    			mPagerCount = mFeaturedCategoryListItems.size() / itemCountPerViewpage;
    			if (mFeaturedCategoryListItems.size() % itemCountPerViewpage != 0)
    				mPagerCount ++;
    		} else {
    			mPagerCount = mCategoryList.size() / itemCountPerViewpage;
    			if (mCategoryList.size() % itemCountPerViewpage != 0)
    				mPagerCount ++;
    		}
    	}

		/**
		 * Reuses the downloader stored for this index or creates one sized to the current cell,
		 * and asks it for the image. A new downloader is not stored here; entries only enter the
		 * map through AddActiveCategoryDownloader. A stored downloader that returns an image at
		 * once is dropped from the map.
		 */
		public  Drawable InitialiseCategoryImageDownloader(int iCategoryHandleIndex, AppListItem categoryItem,
				DownloadCategoryImage.CategoryImageResponseHandler responseHandler) {
			
			DownloadCategoryImage categoryImageDowloader = (DownloadCategoryImage) mCatImgDownloads.get(iCategoryHandleIndex);
			boolean newDownloader = categoryImageDowloader == null;
			Drawable image = null;
			if (newDownloader)
			{
				categoryImageDowloader = new DownloadCategoryImage(
						cellWidth, cellHeight);
				categoryImageDowloader
						.setContext(mThisActivity);
			}

			image = categoryImageDowloader.getImage(categoryItem,
					responseHandler, iCategoryHandleIndex);
			
			if (image != null && !newDownloader)
				mCatImgDownloads.remove(iCategoryHandleIndex);
				
			return image;
		}
		
		/**
		 * Both helpers key the map by category index, so a later put for the same index replaces
		 * the earlier downloader.
		 */
		public void AddActiveCategoryDownloader(
				DownloadCategoryImage categoryDownloader, int iCategoryIndex) {
			if (mCatImgDownloads != null)
				mCatImgDownloads
						.put(iCategoryIndex, categoryDownloader);
		}

		public  void RemoveCategoryDownloader(int iCategoryIndex) {
			if (mCatImgDownloads != null)
				mCatImgDownloads
						.remove(iCategoryIndex);
		}

        /**
         * Picks columns and rows from orientation, tile mode and screen size. Portrait default
         * with large tiles gives 1 by 2, so 2 tiles per page; landscape xlarge with small tiles
         * gives 6 by 4, so 24.
         */
        private void calculateGridCell() {
        	cellHeight = 0;        	
        	
    		//change grid view number of columns
    		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
    			if (smallTile) {
    				switch (screenSize) {
    				case SCREEN_SIZE_LARGE:
    					columnNumber = 3;
    					rowNumber = 5;
    					calculateRowNumber(rowNumber);
    					break;
    				case SCREEN_SIZE_XLARGE:
    					columnNumber = 4;
    					rowNumber = 6;
    					calculateRowNumber(rowNumber);
    					break;
    				default:
    					columnNumber = 2;
    					rowNumber = 4;
    					calculateRowNumber(rowNumber);
    					break;
    				}
    			} else {
    				switch (screenSize) {
    				case SCREEN_SIZE_LARGE:
    				case SCREEN_SIZE_XLARGE:
    					columnNumber = 2;
    					rowNumber = 4;
    					calculateRowNumber(rowNumber);
    					break;
    				default:
    					columnNumber = 1;
    					rowNumber = 2;
    					calculateRowNumber(rowNumber);
    					break;
    				}
    			}
    		} else {
    			if (smallTile) {
    				switch (screenSize) {
    				case SCREEN_SIZE_LARGE:
    					columnNumber = 5;
    					rowNumber = 3;
    					calculateRowNumber(rowNumber);
    					break;
    				case SCREEN_SIZE_XLARGE:
    					columnNumber = 6;
    					rowNumber = 4;
    					calculateRowNumber(rowNumber);
    					break;
    				default:
    					columnNumber = 4;
    					rowNumber = 2;
    					calculateRowNumber(rowNumber);
    					break;
    				}
    			} else {
    				switch (screenSize) {
    				case SCREEN_SIZE_LARGE:
    				case SCREEN_SIZE_XLARGE:
    					columnNumber = 3;
    					rowNumber = 2;
    					calculateRowNumber(rowNumber);
    					break;
    				default:
    					columnNumber = 2;
    					rowNumber = 1;
    					calculateRowNumber(rowNumber);
    					break;
    				}
    			}
    		}
    	}
        
        /**
         * The parameter shadows the field, so the field is written explicitly below. With a 720 by
         * 1280 display, spacing 20, status bar 50, an action bar of 100, 1 column and 2 rows:
         * width is 720 - 20 = 700 and height is (1280 - 50 - 100 - 3 * 20) / 2 = 535.
         */
        private void calculateRowNumber(int rowNumber) {
        	cellWidth = dispWidth / columnNumber - gridCellSpacing;
			cellHeight = (dispHeight
					- statusbar_height
					- mActionBar.getSize() - (rowNumber + 1)
					* gridCellSpacing)
					/ rowNumber;
			CategoriesPageActivity.this.rowNumber = rowNumber;
			// This is where the shared per-page count changes, so pages and grids built afterwards
			// use the new value.
			itemCountPerViewpage = columnNumber * rowNumber;
        	
        }

		/**
		 * Does nothing: this adapter only becomes a downloader's handler after its page is
		 * dismissed, and then the results below just drop the map entry.
		 */
		public void requestCategoryImageMade(int requestNo, AppListItem categoryItem,
				DownloadCategoryImage catImageDownloader) {
		}

		public void gotCategoryImage(int requestNo, Drawable image, int categoryHandleIndex) {
			RemoveCategoryDownloader(categoryHandleIndex);
			System.gc();
		}

		public void getCategoryImageFailed(int requestNo, Exception e, int categoryHandleIndex) {
			RemoveCategoryDownloader(categoryHandleIndex);
			System.gc();
		}

		/**
		 * Points a still-running downloader at the pager adapter so a late result only clears its
		 * map entry instead of touching the page's views, then cancels its return with the given
		 * callback flag.
		 */
		public void removeSingleCategoryImagesAndHandles(int iCatIndex, boolean bAllowCallbacks)
		{
			DownloadCategoryImage catDownloader =  (DownloadCategoryImage) mCatImgDownloads.get(iCatIndex);
			if (catDownloader != null)
			{
				//Don't want to do anything - thread may not be finished so just assign a simple callback
				catDownloader.changeReponseHandler(this);
				catDownloader.cancelReturn(bAllowCallbacks);
			}
		}				
		
		/**
		 * Cancels every tracked downloader without callbacks, then releases the tile images of
		 * each page still attached to the pager.
		 */
		public void parentActivityDestroyed(ViewPager parent) {

			for (int i = 0; i < mCatImgDownloads.size(); i++)
			{
				//want to cancel callbacks
				removeSingleCategoryImagesAndHandles(mCatImgDownloads.keyAt(i), false);
			}
			for (int i = 0; i < parent.getChildCount(); i ++) {
				GridView outerView = (GridView) parent.getChildAt(i);
				if (outerView != null) {
					GridAdapter gAdapter = (GridAdapter)outerView.getAdapter();
					if (gAdapter != null)
						gAdapter.cleanupAllImageViews();
				}
			}
		}
		
		/**
		 * Page p covers indexes p times per-page up to the next page's start; with 6 per page,
		 * page 2 covers 12 to 17. Downloads for those indexes are cancelled with callbacks allowed
		 * before the page's views are released and removed.
		 */
		@Override
		public void destroyItem(View view, int position, Object object) {

			GridView outerView = (GridView) object;
			GridAdapter gAdapter = (GridAdapter)outerView.getAdapter();
			for (int i = 0; i < itemCountPerViewpage; i ++) {
				
    			int iCatIndex = itemCountPerViewpage * position + i;
    			ALog.v("Apps", "destroyItem " + iCatIndex);
			    removeSingleCategoryImagesAndHandles(iCatIndex, true);
			}
			if (gAdapter != null)
				gAdapter.cleanupAllImageViews();
			
			ViewPager pager = ((ViewPager) view);
			pager.removeView(outerView);
			System.gc();
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mPagerCount;
		}

		/**
		 * A fresh GridView and GridAdapter are built for each instantiated page, and all its tiles
		 * are created right away. Half-spacing side padding plus the spacing subtracted from each
		 * cell fills the width: 2 columns of 340 plus one 20 gap plus 10 on each side gives 720.
		 */
		public Object instantiateItem(View view, int position) {
			GridView page = new GridView(getBaseContext());
			page.setAdapter(new GridAdapter(position, this));
			page.setNumColumns(columnNumber);

			LinearLayout.LayoutParams gridViewLayout = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			page.setLayoutParams(gridViewLayout);
			page.setVerticalSpacing(gridCellSpacing);
			page.setHorizontalSpacing(gridCellSpacing);
			page.setPadding(gridCellSpacing / 2, gridCellSpacing, gridCellSpacing / 2, gridCellSpacing);
			page.setBackgroundColor(Color.parseColor("#333333"));
			
			ViewPager pager = ((ViewPager) view);
			pager.addView(page);
			return page;
		}

		public boolean isViewFromObject(View view, Object object) {
			// Pages are identified by the GridView itself, which instantiateItem returns as the
			// key.
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}
    }
    
	/**
	 * Tag set on each tile that holds a category: the index into the shown list and the request
	 * number of its pending image download, reset to -1 once the image is applied.
	 */
	public static class ViewHolder {
		public int mCategoryItemIndex;
		public int mRequestNo;
	}
	
    /**
     * Builds one page's tiles; slots past the end of the list become invisible placeholders, so
     * each page keeps a full grid shape.
     */
    private class GridAdapter extends BaseAdapter implements CategoryImageResponseHandler {
		private ArrayList<RelativeLayout> categoryItems = new ArrayList<RelativeLayout>();
		private CategoryPagerAdapter mParent = null;
		
		public GridAdapter(int currentPage, CategoryPagerAdapter adapter) {
			mParent = adapter;

			for (int i = 0; i < itemCountPerViewpage; i++) {
				
				final AppListItem categoryItem;
				
				// On page 1 with 6 per page, slot 2 maps to list index 8.
				int categoryItemIndex = itemCountPerViewpage * currentPage + i;
				
				if (filtered) {
					if (categoryItemIndex >= mFeaturedCategoryListItems.size())
						categoryItem = null;
					else
						categoryItem = mFeaturedCategoryListItems.get(categoryItemIndex);
				}else {
					if (categoryItemIndex >= mCategoryList.size())
						categoryItem = null;
					else
						categoryItem = mCategoryList.get(categoryItemIndex);
				}
				
				final RelativeLayout itemView = new RelativeLayout(getBaseContext());
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(cellWidth, cellHeight);
				itemView.setLayoutParams(layoutParams);
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CategoriesPageActivity.this, AppListPageActivity.class);
						// The category id and description are added only when the item has an id;
						// the category-type flag is always sent.
						intent.putExtra("com.jalmelio.client.samsung2client.applist.CATTYPE", true);
						ViewHolder holder = (ViewHolder) v.getTag();
						AppListItem item;
						if (filtered)
							item = mFeaturedCategoryListItems.get(holder.mCategoryItemIndex);
						else
							item = mCategoryList.get(holder.mCategoryItemIndex);
								
						if (item.mApplicationId != null) {
							intent.putExtra("com.jalmelio.client.samsung2client.applist.CATEGORY", item.mApplicationId);
							intent.putExtra("com.jalmelio.client.samsung2client.applist.CATEGORY_DESCRIPTION", item.mDesc);
						}
						startActivity(intent);
					}
				});
				
				if (categoryItem == null){
					itemView.setVisibility(View.INVISIBLE);
					categoryItems.add(itemView);
				} else {
					ViewHolder holder = new ViewHolder();
					holder.mCategoryItemIndex = categoryItemIndex;
					itemView.setTag(holder);
					categoryItems.add(itemView);
					
					ImageView categoryTile = new ImageView(mThisActivity);
					RelativeLayout.LayoutParams tileParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT,  
							RelativeLayout.LayoutParams.MATCH_PARENT);
					categoryTile.setLayoutParams(tileParams);
					categoryTile.setScaleType(ImageView.ScaleType.CENTER_CROP);
					categoryTile.setId(R.id.category_image);
					// URIs containing "drawable/" are decoded from assets at once. Any other URI
					// goes through the downloader; an image it returns right away is shown now,
					// and otherwise gotCategoryImage applies it later as the tile background.
					if (categoryItem.mImageURI.contains("drawable/"))
						setLayeredCategoryImage(getDefaultCategoryImage(categoryItem.mImageURI),
								getResources().getDrawable(R.drawable.category_image_gradient),
								categoryTile);
					else {

						Drawable image = mParent.InitialiseCategoryImageDownloader(categoryItemIndex,
								categoryItem, this);
						if (image != null)
							setLayeredCategoryImage(image, getResources().getDrawable(R.drawable.category_image_gradient), categoryTile);
					
					}
					itemView.addView(categoryTile);
					
					// Badge size scales with the cell; a 535 pixel cell gives a 97 pixel badge
					// with 10 pixels of padding. Unfeatured tiles keep it laid out but invisible.
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
							(int)(cellHeight / 5.5), 
							(int)(cellHeight / 5.5));
					lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lp.setMargins(0, 0, 0, 0);
					ImageView img = new ImageView(CategoriesPageActivity.this.getBaseContext());
					img.setImageResource(R.drawable.favourite_32);
					img.setLayoutParams(lp);
					img.setPadding(
							cellHeight / 52, 
							cellHeight / 52, 
							cellHeight / 52, 
							cellHeight / 52);
					if ((categoryItem.mAttributes & AppListItem.FEATURED_FLAG) == 0)
						img.setVisibility(View.INVISIBLE);
					itemView.addView(img);
					
					View textView = (View) getLayoutInflater().inflate(R.layout.category_screen_tile_text, null);
					TextView categoryNameText = (TextView)textView.findViewById(R.id.category_tile_name);
					int bottomPadding;
					// A small bottom gap is needed only when no description line sits under the
					// name.
					if (smallTile || categoryItem.mDesc == null || categoryItem.mDesc.length() == 0) {
						bottomPadding = scale(2);
					} else {
						bottomPadding = 0;
					}
					categoryNameText.setPadding(scale(5), 0, scale(5), bottomPadding);
					if (smallTile) {
						categoryNameText.setTextSize(getResources().getDimension(R.dimen.category_image_small_tile_font));
					}
					categoryNameText.setText(categoryItem.mDispName);
					TextView categoryDescriptionText = (TextView)textView.findViewById(R.id.category_tile_description);
					// Without a description, the name text is pinned to the bottom, left and right
					// of its parent and the description is removed from layout.
					if (smallTile || categoryItem.mDesc == null || categoryItem.mDesc.length() <= 0) {
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						categoryNameText.setLayoutParams(params);
						categoryDescriptionText.setVisibility(View.GONE);
					} else {
						categoryDescriptionText.setPadding(scale(5), 0, scale(5), scale(2));
						categoryDescriptionText.setText(categoryItem.mDesc);
						categoryDescriptionText.setVisibility(View.VISIBLE);
					}
					itemView.addView(textView);
				}
			}
		}

		/**
		 * Fixed at the per-page count, so placeholder slots count too.
		 */
		public int getCount() {
			return itemCountPerViewpage;
		}
		
        /**
         * Detaches and recycles each tile image's bitmap, then nulls the list slot so later calls
         * skip that tile.
         */
        public void cleanupAllImageViews()
        {
            for (int i = 0; i < categoryItems.size(); i++)
            {
                RelativeLayout cellRl = (RelativeLayout)categoryItems.get(i);
                if (cellRl != null)
                {
                	ImageView iv = (ImageView)cellRl.findViewById(R.id.category_image);
                    if (iv != null)
                    {
                        Drawable drawable = iv.getDrawable();
                        if (drawable != null)
                        {
                            Bitmap bm = FeaturedAppUtils.drawableToBitmap(drawable);
                            if (bm != null && !bm.isRecycled())
                            {
                                iv.setImageBitmap(null);
                                iv.setImageDrawable(null);
                            	bm.recycle();
                            }
                        }
                        iv.setImageBitmap(null);
                        iv.setImageDrawable(null);
                        categoryItems.set(i, null);
                    }

                }
            }
        }
		
		public Object getItem(int position) {
			return categoryItems.get(position);
		}
		
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Returns the prebuilt cell for the position; a supplied convertView is returned
		 * unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = (View) categoryItems.get(position);
			}
			
			return convertView;
		}

		/**
		 * Decodes twice: first bounds only to choose a sample size for the cell, then the real
		 * image. The asset is reopened because the first stream has been read. On IOException the
		 * bitmap stays null.
		 */
		private Drawable getDefaultCategoryImage(String filename) {
			AssetManager am = getResources().getAssets();
			Bitmap btp = null;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inDither = false;
			options.inInputShareable = true;
			options.inJustDecodeBounds = true;
			try {
				BitmapFactory.decodeStream(am.open(filename), null, options);
				options.inSampleSize = calculateInSampleSize(options, cellWidth, cellHeight);
				options.inJustDecodeBounds = false;
				btp = BitmapFactory.decodeStream(am.open(filename), null, options);
			} catch (IOException e) {
				ALog.e(TAG, "Exception: ", e);
			}
			return new BitmapDrawable(btp);
		}

		/**
		 * Scales by the shorter side's ratio, rounded. A 2000 by 1200 image for a 700 by 535 cell
		 * uses round(1200 / 535) = 2; an image within both limits keeps 1.
		 */
		private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		    // Raw height and width of image
		    final int height = options.outHeight;
		    final int width = options.outWidth;
		    int inSampleSize = 1;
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
		 * The gradient is layer 1, so it is drawn over the category image.
		 */
		private void setLayeredCategoryImage(Drawable mainImage, Drawable layerImage, ImageView target) {
			Drawable[] layers = new Drawable[2];
			layers[0] = mainImage;
			layers[1] = layerImage;
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			target.setImageDrawable(layerDrawable);
		}
		
		/**
		 * Finds the first tile whose category id matches, records the request number on it and
		 * registers the downloader under that tile's index; placeholder tiles have no tag and are
		 * skipped.
		 */
		public void requestCategoryImageMade(int requestNo, AppListItem categoryItem, DownloadCategoryImage catDownloader) {
			for (int i = 0; i < categoryItems.size(); i++) {
				RelativeLayout v = (RelativeLayout) categoryItems.get(i);
				ViewHolder holder = (ViewHolder) v.getTag();
    			if (holder == null)
    				continue;
				
				AppListItem compCategoryItem;
				if (filtered)
					compCategoryItem = mFeaturedCategoryListItems.get(holder.mCategoryItemIndex);
				else
					compCategoryItem = mCategoryList.get(holder.mCategoryItemIndex);
				if (compCategoryItem.mApplicationId.equals(categoryItem.mApplicationId)) {
					holder.mRequestNo = requestNo;
					mParent.AddActiveCategoryDownloader(catDownloader, holder.mCategoryItemIndex);
					return;
				}
			}
		}
		
		/**
		 * A null image only drops the downloader. Otherwise the tile whose pending request number
		 * matches gets the layered image as its background, its request number is reset so it
		 * cannot match again, and its downloader is dropped.
		 */
		public void gotCategoryImage(int requestNo, Drawable image, int iCategoryHandleIndex) {
			
			if (image == null) {
				if (mParent != null)
					mParent.RemoveCategoryDownloader(iCategoryHandleIndex);
				System.gc();
				return;
			}
			
			if (categoryItems != null) {
				for (int i = 0; i < categoryItems.size(); i++) {
					RelativeLayout v = (RelativeLayout) categoryItems.get(i);
					ViewHolder holder = (ViewHolder) v.getTag();
	    			if (holder != null && requestNo == holder.mRequestNo && mParent != null) {
						Drawable[] layers = new Drawable[2];
						layers[0] = image;
						layers[1] = getResources().getDrawable(R.drawable.category_image_gradient);
						LayerDrawable layerDrawable = new LayerDrawable(layers);
	    				v.setBackgroundDrawable(layerDrawable);
						holder.mRequestNo = -1;
						mParent.RemoveCategoryDownloader(holder.mCategoryItemIndex);
						return;
					}
				}
			} else {
				if (mParent != null)
					mParent.RemoveCategoryDownloader(iCategoryHandleIndex);
				System.gc();
				return;
			}
		}
		
		/**
		 * A failed download only drops its downloader entry; the tile keeps whatever it already
		 * shows.
		 */
		public void getCategoryImageFailed(int requestNo, Exception e, int iCategoryHandleIndex) {
			
			if (mParent != null)
				mParent.RemoveCategoryDownloader(iCategoryHandleIndex);
			System.gc();
		}
    }
}
