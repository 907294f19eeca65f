package com.jalmelio.client.samsung2client.applist;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.MenuCommon;
import com.jalmelio.client.samsung2client.R;

/** Main activity displaying the app list.
 *  Can also be started to display the apps of a single category. */
public class AppListUI extends TabActivity     implements TabHost.OnTabChangeListener, TextWatcher, TextView.OnEditorActionListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener, View.OnTouchListener, AppList.AppListListener{

	static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
	
	/** Prefix of market links for app store items */
	static final String MARKET_PLACE_PREFIX = "market://details?id=";
	
	/** Intent flags for category selection mode */
	public static final String IS_CATEGORY_VIEW = "com.jalmelio.client.samsung2client.applist.CATTYPE";
	public static final String CATEGORY_VALUE = "com.jalmelio.client.samsung2client.applist.CATEGORY";

	/** Tags for tabs */
	private static final String appTag = "apps";
	private static final String updatesTag = "updates";
	private static final String searchTag = "search";

	/** Various controls */
	private SearchField mSearchEdit;
	private ListView mListView;
	private ProgressBar mProgress;
    private ImageButton mRefresh;
    private Button mSessionCancelButton;
    
    private MenuCommon mMenuCommon;
	
	/** Adapter for app update list */
	private AppListAdapter mAppList;
	/** Any searching currently in effect */
	private boolean mSearching;
	private String mSearchText;

	/** Handler moving list events onto the UI thread */
	private Handler mHandler;
	/** Category mode */
	private boolean mCategoryDisplay;
	private String mCategory;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// Standard create tasks
        super.onCreate(savedInstanceState);
        // Has to run before getTabHost and findViewById below, since both look up views in this
        // layout.
        this.setContentView(R.layout.applist);
        
    	AppList.Start(this);
    	
    	// Set up the message handler
    	mHandler = new Handler( getMessageHandler());
		mMenuCommon = new MenuCommon(this);
	    
    	// Create the tabs
		TabHost tabHost = getTabHost();

		// Tab for the full app list
		AddTab( appTag, R.id.applist_view, R.string.apps_tab, R.drawable.ic_tab_apps_selected, 
				R.drawable.ic_tab_apps_unselected);
		
		// Search tab
		AddTab( searchTag, R.id.applist_view, R.string.search_tab, R.drawable.ic_tab_search_selected, 
				R.drawable.ic_tab_search_unselected);
		
		// Tab for the updates list
		AddTab( updatesTag, R.id.applist_view, R.string.updates_tab, R.drawable.ic_tab_updates_selected, 
				R.drawable.ic_tab_updates_unselected);

        // Get the app list intent.  If flag is set, we're being asked to display apps from only one category.
        Intent incomingIntent = getIntent();
		// Without the extra this is the normal tabbed list.
		mCategoryDisplay = incomingIntent.getBooleanExtra(IS_CATEGORY_VIEW, false);
		if (mCategoryDisplay){
			// May be null when the caller put no category extra; ShowCategoryFieldsOnly titles
			// null as all categories and an empty name as uncategorised.
			mCategory = incomingIntent.getStringExtra(CATEGORY_VALUE);
			mAppList = new AppListAdapter(this, mCategory);
			
			// Switch off some of the visuals
			ShowCategoryFieldsOnly();
		} 
		else
			mAppList = new AppListAdapter(this);
		
        // Remember the app list for intent callbacks
        mListView = (ListView) findViewById(R.id.applist);
		mListView.setOnItemClickListener(this);
		mListView.setOnTouchListener(this);
		mListView.setOnFocusChangeListener(this);
		
		// Set up the search field
		mSearchEdit = (SearchField) findViewById(R.id.search_input);
		mSearchEdit.addTextChangedListener(this);
		mSearchEdit.setOnEditorActionListener(this);

		// Listen for tab changes (must do this before 
		// setting the current tab, to ensure tab change fires)
		tabHost.setOnTabChangedListener(this);
		
		// Switch to another tab and back so that the tab change
		// listener fires for the first tab.
		tabHost.setCurrentTab(2);
		// Index 2 is the updates tab, the third one added. The first tab is already current after
		// AddTab, so only a real change makes onTabChanged run; it runs for updates first, then
		// settles on the apps tab.
		tabHost.setCurrentTab(0);

        // Run the tab styling routine
        tabStyling();
        
        // Set up controls in the view
        View.OnClickListener listener = new View.OnClickListener(){
			public void onClick(View view) {
				if (view == mRefresh)
					onRefresh();
				else if (view == mSessionCancelButton)
					onCancel();
			}
		}; 
      
        // mRefresh and mProgress are looked up only after the tab switch above. That works because
        // the switch lands on non-search tabs, where afterTextChanged does not reach ShowProgress;
        // a search tab as the first tab would hit them while still null.
        mRefresh = (ImageButton) findViewById(R.id.applist_refreshbutton);
        mRefresh.setOnClickListener(listener);

        mProgress = (ProgressBar) findViewById(R.id.applist_progress);
        // Clicks on the progress bar reach the listener but match neither branch, so they do
        // nothing.
        mProgress.setOnClickListener(listener);

        mSessionCancelButton = (Button) findViewById(R.id.sessionCancelButton);
        mSessionCancelButton.setOnClickListener(listener);
        
        // Other view elements
        mListView.setEmptyView(findViewById(R.id.empty_list));
        
        // Registered only after mHandler, mAppList and the views exist, because events are
        // forwarded through mHandler and handled against them.
        AppList.addListener(this);

        // A category view without a loaded list has nothing to show
        if (mCategoryDisplay && AppList.getList() == null){
        	// Go back to main list
        	onBackPressed();
        }
        else {
	        // Ensure list request has been made and start the ball rolling with a progress display
	        AppList.EnsureListRequested(true);
	        // Needs mProgress, mRefresh and mAppList, all set by now.
	        ShowProgress();
	        ShowProgressView();
        }
    }

	/** Add a tab to the UI */
	private void AddTab( String tag, int contentViewId, int tabTextId, int iconIdDefault, int iconIdSelected) {
        Resources res = getResources();

		TabHost tabHost = getTabHost();

		// Icon for the selected state first, then for the enabled state
		DummyView dummyview = new DummyView(this);
		// A state list uses the first state that matches, and a selected tab is also enabled, so
		// the selected icon must be added first. Callers pass the selected drawable as
		// iconIdDefault.
		Drawable imageTabSelector = new StateListDrawable();
		((StateListDrawable)imageTabSelector).addState(dummyview.getSelectedStateSet(), res.getDrawable(iconIdDefault));
		((StateListDrawable)imageTabSelector).addState(dummyview.getEnabledStateSet(), res.getDrawable(iconIdSelected));
		
		TabHost.TabSpec spec = tabHost.newTabSpec(tag) ;
		spec.setContent(contentViewId);
		spec.setIndicator(res.getString(tabTextId), imageTabSelector);
	    tabHost.addTab(spec);
	}
	
	/** Activate one of our tabs */
    public void onTabChanged(String tabId) {
    	// Ensure differently-styled active tab is obvious
    	tabStyling();
 
 	    // All tabs share applist_view as content, so this finds the same list each time; the
 	    // adapter is set again on every switch.
 	    ListView lv = (ListView)getTabHost().getCurrentView().findViewById(R.id.applist);
 	    lv.setAdapter(mAppList);

 	    // Show/hide search fields as appropriate
	    SetSearchMode(tabId == searchTag);
	    
	    // Refresh the search or otherwise
	    afterTextChanged(mSearchEdit.getEditableText());
    }
    
	/** Tab configuration when we are in "category-only" mode */ 
    private void ShowCategoryFieldsOnly(){
		getTabWidget().setVisibility(View.GONE);
		findViewById(R.id.search).setVisibility(View.GONE);

		TextView title = (TextView)findViewById(R.id.applist_titletext);
		String newTitle;
		// Null means all categories and empty means uncategorised; any other value is shown as the
		// title.
		if (mCategory == null || mCategory.length() == 0)
			newTitle = getString( mCategory == null ? R.string.all_categories: R.string.uncategorised);
		else
			newTitle = mCategory;
		   
		title.setText(newTitle);
    }

	/** Show/hide search fields as required */
    private void SetSearchMode( boolean searching) {
		// In category mode the search mode and adapter mode are left alone.
		if (mCategoryDisplay == false){
			// Show the search fields as required. This looks like a "change in mode" from the 
			// user perspective when really we're switching between different lists of apps.
			if (mSearching != searching){
				mSearching = searching;
	
				int flags = searching ? View.VISIBLE : View.GONE;
	
				View view = findViewById(R.id.search);
				view.setVisibility(flags);
				
				if (searching){
					mSearchEdit.requestFocus();
					InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					mgr.showSoftInput(mSearchEdit, InputMethodManager.SHOW_IMPLICIT);
				}
			}

			// Select the list accordingly
			AppListAdapter.SearchMode searchStyle;
			if (searching)
				searchStyle = AppListAdapter.SearchMode.SearchList;
			else if (getTabHost().getCurrentTabTag() == appTag)
				searchStyle = AppListAdapter.SearchMode.AllApps;
			else
				searchStyle = AppListAdapter.SearchMode.UpdatesOnly;
	
			// mSearchText is null until something has been typed in search mode.
			mAppList.SetSearchMode( searchStyle, mSearchText);
		}
    }
    
	/** Search key pressed: switch to search mode unless showing a category */
	public boolean onSearchRequested() {
		boolean swallow;

		// False leaves the search key unconsumed in category mode.
		if (mCategoryDisplay)
			swallow = false;
		else {
			SetSearchMode( true);
			swallow = true;
		}
		return swallow;
	}
	
	/** Pick up when the return key is pressed -- not used -- our search works "as you type" */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
	}

	/** Something in the search edit box changed. Update our list to match. */
	public void afterTextChanged(Editable s) {
		// Typing outside search mode is ignored, and mSearchText keeps the last search text.
		if (mSearching) {
			mSearchText = s.toString();
			mAppList.SetSearchMode(AppListAdapter.SearchMode.SearchList, mSearchText);
			ShowProgress();
		}
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	/** User has selected something */
	public void onItemClick(AdapterView<?> listview, View view, int itemIndex, long id) {
		
		if (listview == mListView) {
			 AppListItem item = mAppList.getItem(itemIndex);
			if (item != null) {
				// Type 0 is an app and 1 a category; any other type is ignored.
				switch (item.mItemType) {
					case AppListAdapter.NORMAL_VIEW:
						// User has clicked on an app -- fire off details display
						GetApp(item, itemIndex);
						break;
				
					case AppListAdapter.CATEGORY_VIEW:
					{
						// User has clicked on a category. Start another instance of this 
						// activity focused on just the current category
						Intent intent = new Intent( this, getClass());
						intent.putExtra( IS_CATEGORY_VIEW, true);
						// Without the extra the new instance gets a null category and shows all
						// categories.
						if (item.mCategory != null)
							intent.putExtra( CATEGORY_VALUE, item.mName);
						
						startActivity(intent);
						break;
					}
				}
			}
		}
	}

	/** User has selected an app. Open it in the market or show its details. */
	private void GetApp(AppListItem item, int appIndex) {
		// Throwable also covers a device with no activity for market links, where startActivity
		// throws.
		try {
			if (item.mAppStore) {
				// If a market store item, open it by its package name directly
				Uri uri = Uri.parse( MARKET_PLACE_PREFIX + item.mPackageName);
				Intent mpIntent = new Intent( Intent.ACTION_VIEW, uri);
				startActivity(mpIntent);
			} else {
				// Show the details activity;
				// applist index must map back to that of real list, not what user has clicked
				int globalIndex = mAppList.ConvertPositionToGlobalId( appIndex);
				if (globalIndex != -1) {
					Intent intent = new Intent(this, APP_DetailsActivity.class);
					intent.putExtra("appListIndex", globalIndex);
					startActivity(intent);
				}
			}
		} catch (Throwable t) {
			// Failures to start the activity are ignored
		}
	}

    /** Back key while searching with an empty search field leaves the screen */
    public boolean ReflectedKeyPreIme( int keyCode, KeyEvent event) {
    	boolean swallow = false;
    	
    	if (mSearching && keyCode == KeyEvent.KEYCODE_BACK) {
    		// Covers both null and an empty search; with text present, back is left to the field.
    		if (TextUtils.isEmpty(mSearchText)) {
    			HideSoftKeyboard();
    			onBackPressed();
    	        swallow = true;
    		}
    	}
    	return swallow;
    }

    private void HideSoftKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }
    
    /** Manual hiding of soft kb as we're using a textbox/listview combo
     *  that doesn't naturally hide it when scrolling */ 
    public boolean onTouch(View view, MotionEvent ev) {
        if (view == mListView)
        	HideSoftKeyboard();
        
    	// False lets the list still scroll and take clicks after the keyboard is hidden.
    	return false;
    }

	public void onFocusChange(View view, boolean gainingFocus) {
		if (gainingFocus)
			if (view == mListView)
				HideSoftKeyboard();
	}

	/** Called first time options menu wants to appear */
	@Override
	public boolean onCreateOptionsMenu( Menu menu) {
        super.onCreateOptionsMenu(menu);

        return mMenuCommon.createAppListMenu( menu);
	}

	/** Called everytime options menu has to be displayed */
	@Override
	public boolean onPrepareOptionsMenu( Menu menu) {
		boolean ret = super.onPrepareOptionsMenu( menu);
		
        return ret;
	}

	/** A options menu item was selected */
	@Override
	public boolean onOptionsItemSelected( MenuItem item) {
		boolean ret = true;
		switch( item.getItemId()) {
			case MenuCommon.REFRESH_MENU_ITEM:
				// Refresh
	            onRefresh();
				break;

			default:
				// Every id other than 10 is handled by MenuCommon, whose result is returned.
				ret = mMenuCommon.optionsItemSelected( item);
				break;
		}
		return ret;
	}

	/** Refresh the content */
	private void onRefresh() {
        AppList.ServerChanged();
        AppList.RequestList();
		ShowProgress();
    }

    /** Cancel current download */
    private void onCancel() {
    	AppList.CancelRequest();
    	ShowProgress();
    }
    
    private void ShowProgress() {
    	boolean downloading = AppList.RequestPending();
        // The spinner and refresh button swap places; INVISIBLE keeps their layout space so the
        // title bar does not shift.
        mProgress.setVisibility( downloading ? View.VISIBLE : View.INVISIBLE);
        mRefresh.setVisibility( downloading ? View.INVISIBLE : View.VISIBLE);
    	ShowProgressView();
    }
    
    /** Display only applicable panels when application is showing no list */
    private void ShowProgressView() {
    	int showDownloading = View.GONE;
    	int showNoApps = View.GONE;
    	int showNoMatches = View.GONE;
    	int showFailed = View.GONE;
    	int showNotLoaded = View.GONE;
    	// Panels show only for an empty list, in priority order: pending, failed, canceled,
    	// searching, then no apps. Searching with an empty field shows none.
    	if (mAppList.getCount() == 0){
	    	if (AppList.RequestPending())
	    		showDownloading = View.VISIBLE;
	    	else if (AppList.RequestFailed())
	    		showFailed = View.VISIBLE;
	    	else if (AppList.RequestCanceled())
	    		showNotLoaded = View.VISIBLE;
	    	else if (mSearching) {
	    		if (mSearchEdit.getText().length() > 0)
	    			showNoMatches = View.VISIBLE;
	    	}
	    	else
	    		showNoApps = View.VISIBLE;
    	}
    	findViewById(R.id.downloading_view).setVisibility(showDownloading);
        findViewById(R.id.failed_view).setVisibility(showFailed);
    	findViewById(R.id.not_loaded_view).setVisibility(showNotLoaded);
    	findViewById(R.id.no_apps_view).setVisibility(showNoApps);
    	findViewById(R.id.no_matches_view).setVisibility(showNoMatches);
    }

	/** Handles list events on the UI thread */
	private Handler.Callback getMessageHandler()
	{
		return new Handler.Callback(){
			public boolean handleMessage(Message msg) {
				int inMsg = msg.what;
				
				// Message 7 closes a category view. In normal mode it skips both request calls
				// below; 14 retries, and every other message re-ensures a request.
				if (inMsg  == AppList.LISTCLEARED){
					// A category view leaves the screen
					if (mCategoryDisplay){
					    onBackPressed();
						return true;
					}
				}
    			else if (inMsg == AppList.RETRY) {
    				AppList.RetryRequestList();
    			} else
    				AppList.EnsureListRequested();
				
    			// Messages 5 and 6 only refresh the progress controls; all others go to the
    			// adapter with the package name.
    			if (inMsg == AppList.REQUESTSTARTED || inMsg == AppList.REQUESTCOMPLETED) 
    				ShowProgress();
    			else 
					mAppList.onAppListUpdated( msg.what, (String)msg.obj);
												
				ShowProgressView();
       	        return true;
			}
		};
	}

	protected void onDestroy() {
		super.onDestroy();
		// Stops the list calling back into a destroyed activity.
		AppList.removeListener(this);
	}

	protected void finalize() throws Throwable {
		AppList.removeListener(this);
		super.finalize();
	}

    /** Proxy all changes to list back onto UI thread.
    * Events may arrive on a background thread. */
   public void onAppListChanged( int event, String packageName, AppListItem item) {
    
   	// Filter incoming to things relevant to UI
   	if (event == AppList.LISTCHANGED || event == AppList.PACKAGEADDED 
   			|| event == AppList.PACKAGEREMOVED || event == AppList.PACKAGEUPDATED 
   			|| event == AppList.REQUESTSTARTED || event == AppList.REQUESTCOMPLETED
   			|| event == AppList.LISTCLEARED || event == AppList.RETRY)
   	 
   		//Send message to application list.
   		Message.obtain(mHandler, event, packageName).sendToTarget();
   }

   /** Style the tabs: the current tab selected, the others unselected */ 
   	private void tabStyling(){
   	
   		TabHost tabHost = getTabHost();
   		
   		TabWidget tw = tabHost.getTabWidget();
   		// Drives both the background and the text colour below.
   		int index = tabHost.getCurrentTab();
       	
        // Set styling for each tab
   		for (int i = tabHost.getTabWidget().getChildCount(); --i >= 0;) {
   			
   			ViewGroup tabView = (ViewGroup)tw.getChildTabViewAt(i);
   			
   			// Set styling on the tabs
            tabView.setBackgroundResource( i == index ? 
            		R.drawable.tab_selected
            	:   R.drawable.tab_unselected);
   
            // Text color for the tab
            TextView tv = (TextView)(tabView.getChildAt(1));
            // The cast assumes the indicator's child at index 1 is its title. The current tab gets
            // opaque dark grey text, the others white.
            tv.setTextColor(i == index ? 0xff444444: Color.WHITE);
   		}  	
   	}

   	/** Dummy view to pass into StateList (simple way to get access to needed flags) */
   	class DummyView extends View {
   		
   		int[] getSelectedStateSet(){
   			return SELECTED_STATE_SET;
   		}
   		
   		int[] getEnabledStateSet(){
   			return ENABLED_STATE_SET;
   		}
   		
   	        /**
   	         * Never attached or drawn; built only to reach View's protected state arrays.
   	         */
   	        DummyView(Context context) {
   	            super(context);
   	        }
   		}
}
