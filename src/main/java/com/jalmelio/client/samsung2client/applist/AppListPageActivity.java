/*
 * Shows a grid of apps taken from the shared AppList, either for one category picked in a dropdown
 * or, in upgrade-only mode, the upgradable apps across all categories. onCreate reads the intent
 * extras, builds a mode-specific action bar, creates the grid adapter and only then registers as
 * an AppList listener. AppList events arrive in onAppListChanged and are posted to a Handler,
 * whose callback runs on the main thread. When a request completes, that callback rebuilds the
 * category dropdown, refreshes the adapter and toggles the empty-state views, so mCategory,
 * mSpinnerGuidList and the adapter are shared state kept in step there.
 */
package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.Jalmelio;
import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.MenuCommon;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.actionbar.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity when selecting an app category from the apps catalogue
 * or selecting the 'Updates' tab.
 * Displays apps that are configured within a selected category,
 * or upgradable apps on the 'updates' page.
 */
public class AppListPageActivity extends JalmelioBaseActivity implements AppList.AppListListener {
    /**
     * Unscaled icon height; createActionBar passes it through ActionBar.scale before any icon uses
     * it.
     */
    private static final int ACTIONBAR_ICON_HEIGHT = 32;
    
    /**
     * Extra supplying the category id
     */
    public static final String CATEGORY_VALUE = "com.jalmelio.client.samsung2client.applist.CATEGORY";
    /**
     * Extra supplying the category description
     */
    public static final String CATEGORY_DESCRIPTION_VALUE = "com.jalmelio.client.samsung2client.applist.CATEGORY_DESCRIPTION";
    /**
     * Extra supplying the filter for apps that can be upgraded only
     */
    public static final String UPGRADE_FILTER = "com.jalmelio.client.samsung2client.applist.UPGRADE_FILTER";

    /**
     * Static, so it is shared by every instance and overwritten by each createActionBar call. The
     * icon builders read it as each view's maximum height, so it must be computed before they run.
     * For example, if scale(32) gave 48 and vpadding_size were 4, the height would be 48 + 4 * 2 =
     * 56.
     */
    private static int actionbar_icon_height = ACTIONBAR_ICON_HEIGHT;

    /**
     * Filter codes handed to the adapter's updateList; they line up with rows 0, 1 and 2 of the
     * filter popup.
     */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_ENTERPRISE = 1;
    public static final int FILTER_PLAY_STORE = 2;
    
    private boolean mUpgrade_only = false;	// the activity is at 'updates' page if this is set to true
    /**
     * May be null when the extra is absent, and initialiseSpinner also sets it to null when no
     * listed category matches it.
     */
    private String mCategory;	// will have the selected category
    
    private AppListGridAdapter mAppListGridAdapter;	// provides the views for each app in the grid view
    private ActionBar actionBar;
    
    private ImageView sortActionBarItemView;
    /**
     * True while the sort icon shows the ascending image, so the next click reverses the order;
     * reset to true whenever the category changes.
     */
    private boolean incOrder = true;
    
    /**
     * Built in onCreate on the main thread, so messages posted from onAppListChanged are handled
     * on that thread.
     */
    private Handler mHandler;
    
    private Spinner mSpinner;	// the dropdown category spinner
    private List<CategoryMap> mSpinnerGuidList;	// comprehensive list of categories under which apps are configured
    /**
     * The refresh button and progress bar exist only in upgrade-only mode; the handler checks
     * mUpgrade_only before touching them.
     */
    private ImageView refreshButton;
    private ProgressBar mPBar;
    
    private ImageView mFilterActionBarItemView;
    
    /**
     * Replaced by a new popup on each click of the filter icon.
     */
    private PopupWindow mFilterPopup;
    /**
     * Lets the back item's click listener finish this activity.
     */
    private Activity thisActivity;
    private MenuCommon mMenuCommon;
    
	/**
	 * Called when the activity is first created.
	 */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Both icons are created before createActionBar because the sort and filter builders
        // configure these existing instances, and the spinner listener resets the sort icon.
        sortActionBarItemView = new ImageView(this);
        mFilterActionBarItemView = new ImageView(this);
        thisActivity = this;
        
        setContentView(R.layout.app_list_page);
        Intent intent = getIntent();
        
        mCategory = intent.getStringExtra(CATEGORY_VALUE);
        // Defaults to category mode when the extra is missing.
        mUpgrade_only = intent.getBooleanExtra(UPGRADE_FILTER,false);

        // Must exist before AppList.addListener below, since every forwarded event is posted to
        // this handler.
        mHandler = new Handler(getMessageHandler());
        mMenuCommon = new MenuCommon(this);
        // Must exist before createActionBar, because initialiseSpinner fills it through
        // getCategoryList.
        mSpinnerGuidList = new ArrayList<CategoryMap>();
        // Runs before the adapter is built: initialiseSpinner may reset mCategory to null when the
        // requested category is not listed, so the adapter receives the checked value.
        createActionBar();
        
        /* create the grid adapter, category for updates will be null since the 'updates' page must show all apps for all categories */
        mAppListGridAdapter = new AppListGridAdapter(this, (mUpgrade_only ? null : mCategory), mUpgrade_only);
        TextView tickerBar = (TextView) findViewById(R.id.appslist_tickerbar);
        LinearLayout horizontalLine = (LinearLayout) findViewById(R.id.appslist_horizontal_line);

        /* update ui when there is no data to show */
        if ((mUpgrade_only) || (mAppListGridAdapter.noAppsConfigured())) {
            tickerBar.setVisibility(View.GONE);
            horizontalLine.setVisibility(View.GONE);
            handleNoData();
        } else {
        	/* show the category description from extras */
            tickerBar.setText(intent.getStringExtra(CATEGORY_DESCRIPTION_VALUE));
        }
        
        GridView appslistGrid = (GridView) findViewById(R.id.appslist_grid);
        appslistGrid.setAdapter(mAppListGridAdapter);
        /* configure the grid columns as per the orientation */
        appslistGrid.setNumColumns(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 2);
        /* when an app is clicked, start the app_details activity for the selected item */
        appslistGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The grid position is converted to an index in the shared AppList, because the
                // adapter's positions follow its own filtering and sorting; the details activity
                // receives that index as "appListIndex".
                int itemIndex = mAppListGridAdapter.getAppListItemIndex(position);
                Intent intent = new Intent(AppListPageActivity.this, APP_DetailsActivity.class);
                intent.putExtra("appListIndex", itemIndex);
                startActivity(intent);
            }
        });
        
        // Registered last, so no event is posted before the handler, views and adapter exist;
        // onDestroy removes it.
        AppList.addListener(this);
    }

    /**
     * Unregister the AppList Listener
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without removal, AppList would keep posting to the handler of a destroyed activity.
        AppList.removeListener(this);
    }
    
    private void createActionBar() {
        LinearLayout rootLayout = (LinearLayout)findViewById(R.id.applist_root);
        actionBar = new ActionBar(this);
        // Icons are capped at the scaled icon height plus top and bottom padding.
        actionbar_icon_height = actionBar.scale(ACTIONBAR_ICON_HEIGHT) + actionBar.vpadding_size * 2;
        actionBar.addActionBarItemToLeft(createBackActionBarItem());
        // Left side holds the back item, then either the category dropdown or the title; right
        // side holds search, sort and filter, or refresh and progress in upgrade-only mode.
        if (!mUpgrade_only) {
            /*create category dropdown when its not for 'updates' page*/
            actionBar.addActionBarItemToLeft(createSpinnerItem());
        } else {
        	/* when the page is for 'updates' page the title goes here */
            actionBar.addActionBarItemToLeft(createTitleActionBarItem());
        }
        if (!mUpgrade_only) {
        	/* create search, sort and filter icons when its not for 'updates' page */
        	actionBar.addActionBarItemToRight(createSearchActionBarItem());
        	actionBar.addActionBarItemToRight(createSortActionBarItem());
        	actionBar.addActionBarItemToRight(createFilterActionBarItem());
        } else {
        	/* create refresh and progress views if its for 'updates' page */
            actionBar.addActionBarItemToRight(createRefreshActionBarItem());
            actionBar.addActionBarItemToRight(createProgressBarItem());
        }
        // Index 0 places the bar above the layout's other children.
        rootLayout.addView(actionBar, 0);
    }

	/**
	 * Create the filter item for the header
	 * 
	 * @return The view for the filter item
	 */
    private View createFilterActionBarItem() {
    	mFilterActionBarItemView.setImageResource(R.drawable.filter_32);
    	mFilterActionBarItemView.setAdjustViewBounds(true);
    	mFilterActionBarItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
    	mFilterActionBarItemView.setMaxHeight(actionbar_icon_height);
        
    	mFilterActionBarItemView.setClickable(true);
    	
    	mFilterActionBarItemView.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    	        // The popup layout is inflated again on every click, so each click builds a fresh
    	        // popup and list.
    	        View popUpView = getLayoutInflater().inflate(R.layout.drop_down_menu, null); // inflating popup layout
    	        List<String> titles = new ArrayList<String>();
    	        
    	        // Row order must match the switch cases below: 0 is all, 1 is enterprise, 2 is the
    	        // Play Store.
    	        titles.add(getString(R.string.all_categories));
    	        titles.add(getString(R.string.enterprise_filter));
    	        titles.add(getString(R.string.play_store_filter));
    	        
    	        actionBar.setPopupWidth( popUpView, titles );
    	        
                /* create a popUpWindow and set the animation style back */
    	        mFilterPopup = new PopupWindow(popUpView);
    	        // Focusable lets the popup's list receive touches and key events while shown.
    	        mFilterPopup.setFocusable(true);
    	        mFilterPopup.setAnimationStyle(android.R.style.Animation_Dialog);
    	        mFilterPopup.setBackgroundDrawable(new BitmapDrawable());  

    	        final Rect r = new Rect();

    	        // Screen bounds of the filter icon, used only for the width behind the horizontal
    	        // offset below.
    	        mFilterActionBarItemView.getGlobalVisibleRect(r);

    	        mFilterPopup.setWidth(LayoutParams.WRAP_CONTENT);
    	        mFilterPopup.setHeight(LayoutParams.WRAP_CONTENT);

    	        ListView listView = (ListView) popUpView.findViewById(R.id.options_list);

    	        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	                    /*Show/hide the popupWindow*/
	                    if (mFilterPopup.isShowing()) {
	                        mFilterPopup.dismiss();
	                    }
	                    // The icon image reflects the active filter, and the adapter reloads its
	                    // list with the matching filter code; any other position changes nothing.
	                    switch (position) {				
	                    case 0:
	                		mFilterActionBarItemView.setImageResource(R.drawable.filter_32);
	                    	mAppListGridAdapter.updateList(FILTER_ALL);
	                    	break;
	                    case 1:
	                		mFilterActionBarItemView.setImageResource(R.drawable.filter_32_e);
	                    	mAppListGridAdapter.updateList(FILTER_ENTERPRISE);
	                		break;
	                    case 2:
	                		mFilterActionBarItemView.setImageResource(R.drawable.filter_32_p);
	                    	mAppListGridAdapter.updateList(FILTER_PLAY_STORE);
	                    	break;
	                    default:
	                    	break;
	                    }
					}
	    		});
	    	
	            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AppListPageActivity.this,R.layout.drop_down_menu_item,titles);
	            listView.setAdapter(adapter);

                // A third of the icon's visible width; e.g. 60 px wide gives 20.
                int iOffset =  (r.right - r.left)/3;
        		// Measuring with zero specs, which are unspecified, gives the content width before
        		// the popup is shown.
        		popUpView.measure(0, 0);
	            // The x offset makes the popup's right edge sit iOffset left of the icon's right
	            // edge: with an icon 60 wide, a popup 200 wide and iOffset 20, the offset is 60 -
	            // 200 - 20 = -160, so the popup spans from 160 left of the icon's left edge to 20
	            // short of its right edge.
	            mFilterPopup.showAsDropDown(mFilterActionBarItemView, mFilterActionBarItemView.getWidth() - popUpView.getMeasuredWidth() - iOffset, 0);
    		}
    	});
        return mFilterActionBarItemView;
	}
    
    /**
     * Create the progress bar for the header
     * 
     * @return The ProgressBar
     */
    private View createProgressBarItem() {
        mPBar = (ProgressBar)getLayoutInflater().inflate(R.layout.progress_bar, null);
        // Hidden until a refresh starts; the handler hides it again when the request completes.
        mPBar.setVisibility(View.GONE);
        mPBar.setClickable(false);
        return mPBar;
    }

    /**
     * Create the refresh item for the header
     * 
     * @return The view for the refresh item
     */
    private View createRefreshActionBarItem() {
        ImageView refreshActionBarItemView = new ImageView(this);
        refreshButton = refreshActionBarItemView;
        refreshActionBarItemView.setImageResource(R.drawable.refresh_grey_32);
        refreshActionBarItemView.setAdjustViewBounds(true);
        refreshActionBarItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        refreshActionBarItemView.setMaxHeight(actionbar_icon_height);
        
        refreshActionBarItemView.setClickable(true);
        
        refreshActionBarItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Update the ui elements to show that refresh is pending
                refreshButton.setVisibility(View.GONE);
                if (!actionBar.hasOverflowMenu()) {
                    ((RelativeLayout.LayoutParams) (mPBar.getLayoutParams())).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                }
                mPBar.setVisibility(View.VISIBLE);
                // Completion arrives later as a REQUESTCOMPLETED event, which restores the refresh
                // icon through the handler.
                onRefresh();
            }
        });
        return refreshActionBarItemView;
    }

    /**
     * Create the dropdown tree for categories in the header
     * 
     * @return The categories dropdown tree
     */
    private View createSpinnerItem() {
        mSpinner = new SpinnerControl(this);
    	initialiseSpinner();
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	// Counts selection callbacks: the first one, raised by the initial selection, is
        	// skipped so the adapter is not reloaded; every later one switches category.
        	int i = 0;
			
        	@Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selected text is recoloured; the view can be null, so it is checked first.
				if(view != null) {
	                ((TextView) view).setTextColor(Color.rgb(253, 185, 19));
				}
                if(i > 0) {
                    // The position indexes mSpinnerGuidList directly, which works because
                    // getCategoryList builds the spinner's strings in the same order.
                    mCategory = mSpinnerGuidList.get(position).mId;
                    TextView tickerBar;
                    mAppListGridAdapter.updateList(mCategory);
                    tickerBar = (TextView) findViewById(R.id.appslist_tickerbar);
                    tickerBar.setText(mSpinnerGuidList.get(position).mDescription);
	                // The sort icon and flag return to their initial ascending state for the newly
	                // loaded category.
	                sortActionBarItemView.setImageResource(R.drawable.alphabet_grey_32);
	                incOrder = true;
                } else {
                	i++;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return mSpinner;
    }

    /**
     * Setup the categories dropdown tree
     */
    private void initialiseSpinner() {
    	boolean found = false;
        // Also rebuilds mSpinnerGuidList, so spinner positions and list indexes stay aligned.
        List<String> categoryList = getCategoryList();
        SpinnerControlArrayAdapter<String> adapter = new SpinnerControlArrayAdapter<String>(this, categoryList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        int spinnerIndex = 0;
        // Case-insensitive match of the current category against the listed ids; spinnerIndex ends
        // at the match position.
        if (mCategory != null) {
	        for (CategoryMap category : mSpinnerGuidList) {
	            if (category.mId.equalsIgnoreCase(mCategory)) {
	            	found = true;
	                break;
	            }
	            spinnerIndex++;
	        }
        }

        // With categories [A, B, C], "b" selects index 1; "x" or a null category leaves found
        // false, so the first entry is selected and mCategory becomes null.
        if (!found) {
        	mCategory = null;
            spinnerIndex = 0;
        }
        // Called again after each completed request, so the dropdown is rebuilt from the refreshed
        // list and reselects the current category.
        mSpinner.setSelection(spinnerIndex);
        mSpinner.setSelected(true);
    }
    
    /**
     * Create the sort item for the header
     * 
     * @return The view for the sort item
     */
    private View createSortActionBarItem() {
        sortActionBarItemView.setImageResource(R.drawable.alphabet_grey_32);
        sortActionBarItemView.setAdjustViewBounds(true);
        sortActionBarItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        sortActionBarItemView.setMaxHeight(actionbar_icon_height);
        
        sortActionBarItemView.setClickable(true);
        
        sortActionBarItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Each click flips between reversed and normal order, swapping the icon to match
            	// the new order.
            	if(incOrder) {
	                sortActionBarItemView.setImageResource(R.drawable.alphabetr_grey_32);
	                mAppListGridAdapter.reverseSortList();
            	} else {
	                sortActionBarItemView.setImageResource(R.drawable.alphabet_grey_32);
	                mAppListGridAdapter.sortList();
            	}
            	incOrder = !incOrder;
            }
        });
        return sortActionBarItemView;
    }

    /**
     * Create the search item for the header
     * 
     * @return The view for the search item
     */
    private View createSearchActionBarItem() {
        ImageView search_icon = new ImageView(this);
        search_icon.setImageResource(R.drawable.search_grey_32);
        search_icon.setAdjustViewBounds(true);
        search_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        search_icon.setMaxHeight(actionbar_icon_height);
        
        search_icon.setClickable(true);
        
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Search opens its own activity; this page stays on the back stack.
            	Intent intent = new Intent(AppListPageActivity.this, SearchListUI.class);
                startActivity(intent);
            }
        });
        return search_icon;
    }

    /**
     * Create the back item at the top of the page
     * 
     * @return The view for the back item
     */
    private View createBackActionBarItem() {
        ImageView back_icon = new ImageView(this);
        ImageView app_icon = new ImageView(this);
        back_icon.setImageResource(R.drawable.back);
        app_icon.setImageResource(R.drawable.icon);
        LinearLayout resultView = new LinearLayout(this);
        LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, actionbar_icon_height);
        
        back_icon.setAdjustViewBounds(true);
        back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        back_icon.setMaxHeight(actionbar_icon_height);
        
        app_icon.setAdjustViewBounds(true);
        app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        app_icon.setMaxHeight(actionbar_icon_height);
        resultView.setLayoutParams(lprm);
    	resultView.addView(back_icon);
    	resultView.addView(app_icon);
    	
    	resultView.setClickable(true);

        resultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity returns to whatever started it.
                thisActivity.finish();
            }
        });
        return resultView;
    }

    /**
	 * Create the title item for the Updates page
	 * 
	 * @return The view for the title item
	 */
    private View createTitleActionBarItem() {
    	TextView titleActionBarItemView = new TextView(this);
    	titleActionBarItemView.setText(getString(R.string.updates_tab));
    	titleActionBarItemView.setTextColor(Color.rgb(253, 185, 19));
    	titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
    	return titleActionBarItemView;
    }
    
    /**
     * Collects category entries from the shared list into mSpinnerGuidList and returns their
     * display names in the same order; other item types are skipped, and an empty list yields an
     * empty dropdown.
     */
    private List<String> getCategoryList() {
        List<AppListItem> list = AppList.getList();
        mSpinnerGuidList.clear();
        for (AppListItem item : list) {
            // item type 1 marks a category entry
            if (item.mItemType == AppListItem.CATEGORY_VIEW) {
                CategoryMap categoryMap = new CategoryMap();
                categoryMap.mId = item.mApplicationId;
                categoryMap.mDisplayName = item.mDispName;
                categoryMap.mDescription = item.mDesc;
                mSpinnerGuidList.add(categoryMap);
            }
        }
        // Names are copied in list order, so spinner position n maps to mSpinnerGuidList entry n.
        ArrayList<String> categoryList = new ArrayList<String>();
        for (CategoryMap categoryMap : mSpinnerGuidList) {
            categoryList.add(categoryMap.mDisplayName);
        }
        return categoryList;
    }

    /**
     * Ties a category's id to its display name and description, so a spinner position yields the
     * id for the adapter and the text for the ticker.
     */
    private static class CategoryMap {
        public String mId;
        public String mDisplayName;
        public String mDescription;
    }

    /**
     * Chooses between the grid and the no-data text. Upgrade-only mode checks the adapter's item
     * count, while category mode checks noAppsConfigured and also shows or hides the ticker and
     * line. The grid is made INVISIBLE rather than GONE, so it keeps its layout space.
     */
    private void handleNoData() {
        if (mUpgrade_only) {
            if (mAppListGridAdapter.getCount() == 0) {
                TextView noData = (TextView) findViewById(R.id.no_data);
                noData.setText(R.string.no_app_updates);
                noData.setVisibility(View.VISIBLE);
                GridView appslistGrid = (GridView) findViewById(R.id.appslist_grid);
                appslistGrid.setVisibility(View.INVISIBLE);
            } else {
                TextView noUpdates = (TextView) findViewById(R.id.no_data);
                noUpdates.setVisibility(View.GONE);
                GridView appslistGrid = (GridView) findViewById(R.id.appslist_grid);
                appslistGrid.setVisibility(View.VISIBLE);
            }
        } else {
            if (mAppListGridAdapter.noAppsConfigured()) {
                TextView noData = (TextView) findViewById(R.id.no_data);
                noData.setText(R.string.no_apps_available);
                noData.setVisibility(View.VISIBLE);
                GridView appslistGrid = (GridView) findViewById(R.id.appslist_grid);
                appslistGrid.setVisibility(View.INVISIBLE);
                TextView tickerBar = (TextView) findViewById(R.id.appslist_tickerbar);
                LinearLayout horizontalLine = (LinearLayout) findViewById(R.id.appslist_horizontal_line);
                tickerBar.setVisibility(View.GONE);
                horizontalLine.setVisibility(View.GONE);
            } else {
                TextView noUpdates = (TextView) findViewById(R.id.no_data);
                noUpdates.setVisibility(View.GONE);
                GridView appslistGrid = (GridView) findViewById(R.id.appslist_grid);
                appslistGrid.setVisibility(View.VISIBLE);
                TextView tickerBar = (TextView) findViewById(R.id.appslist_tickerbar);
                LinearLayout horizontalLine = (LinearLayout) findViewById(R.id.appslist_horizontal_line);
                tickerBar.setVisibility(View.VISIBLE);
                horizontalLine.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the main thread for every event posted by onAppListChanged, but only
     * REQUESTCOMPLETED does anything; every message is reported as handled.
     */
    private Handler.Callback getMessageHandler() {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == AppList.REQUESTCOMPLETED) {
                    if (mUpgrade_only) {
                        // Ends the pending-refresh display started by the refresh button.
                        mPBar.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);
                    }
                    // On failure a dialog is shown and the dropdown, grid and empty-state views
                    // are left as they were.
                    if (AppList.RequestFailed()) {
                        Jalmelio.displayAppListFailureDialog(AppListPageActivity.this);
                    } else {
                    	if(!mUpgrade_only) {
    		                // Categories can change with a new list, so the dropdown is rebuilt
    		                // first; this may also reset mCategory to null before the adapter
    		                // reloads.
    		                initialiseSpinner();
                    	}
                        mAppListGridAdapter.updateList(mCategory);
                        handleNoData();
                    }
                }
                return true;
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        mMenuCommon.createOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The common menu helper decides whether the menu is shown.
        return mMenuCommon.prepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Item handling is delegated entirely to the common menu helper.
    	boolean ret = mMenuCommon.optionsItemSelected(item);
        return ret;
    }

    /**
     * Reports whether the page runs in upgrade-only mode.
     */
    public boolean isUpgradeOnly() {
        return mUpgrade_only;
    }
    
    /**
     * May return null when no listed category matched.
     */
    public String getCurrentCategory() {
        return mCategory;
    }
    
    @Override
    public void onAppListChanged(int type, String appName, AppListItem newItem) {
        // Only these AppList event types are forwarded; any other type is dropped.
        if (!(type == AppList.LISTCHANGED || type == AppList.PACKAGEADDED || type == AppList.PACKAGEREMOVED ||
                type == AppList.PACKAGEUPDATED || type == AppList.REQUESTSTARTED ||
                type == AppList.REQUESTCOMPLETED || type == AppList.LISTCLEARED || type == AppList.RETRY)) {
            return;
        }

        // Send a message to the main thread to complete the processing.
        Message.obtain(mHandler, type, appName).sendToTarget();
    }

    private void onRefresh() {
        // Starts a list request; the result comes back later through onAppListChanged as
        // REQUESTCOMPLETED.
        AppList.RequestList();
    }
}
