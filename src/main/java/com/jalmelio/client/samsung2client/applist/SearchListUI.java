/*
 * Runs the app search screen: a text field in a custom action bar filters SearchListAdapter, and
 * tapping a result opens APP_DetailsActivity. Typing goes afterTextChanged →
 * SearchListAdapter.SetSearchText → the list is rebuilt, then ShowProgressView shows the "no
 * matches" view if nothing matched. AppList change callbacks are turned into Messages on mHandler,
 * so refreshing the adapter and the empty view happens on the thread that created the handler.
 * onCreate must build the action bar and the search field before SetSearchMode and
 * ShowProgressView, since both use mSearchEdit and mSearchList.
 */
package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.MenuCommon;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.actionbar.ActionBar;

 // Search presses are overrun by onSearchRequested() and led into
 // Search mode

public class SearchListUI extends JalmelioBaseActivity
                          implements TextWatcher, AdapterView.OnItemClickListener, View.OnFocusChangeListener, 
                                     View.OnTouchListener, AppList.AppListListener
{
    static final String MARKET_PLACE_PREFIX = "market://details?id=";

    private ListView mListView;
	private SearchField2 mSearchEdit;
    private SearchListAdapter mSearchList;
    private String mSearchText;
    /**
     * Starts false, so the first SetSearchMode(true) in onCreate runs the focus and keyboard
     * setup.
     */
    private boolean mSearching;
    private MenuCommon mMenuCommon;
	private Handler mHandler;
	private Activity thisActivity;    
	
	//
	// Actionbar items
	//
	private static final int ACTIONBAR_ICON_HEIGHT = 32;
	/**
	 * Static and overwritten by createActionBar with the scaled height, before
	 * createBackActionBarItem sizes its icons from it.
	 */
	private static int actionbar_icon_height = ACTIONBAR_ICON_HEIGHT;
	private ActionBar actionBar;


	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
	    super.onCreate(savedInstanceState);
	    // The layout must be set first, because createActionBar looks up searchlist_outer in it.
	    setContentView(R.layout.searchlist);

	    AppList.Start(this);
	    
		// Created on the thread that runs onCreate. Messages sent from onAppListChanged, on
		// whichever thread calls it, are handled on that thread.
		mHandler = new Handler(getMessageHandler());
		thisActivity = this;

        mMenuCommon = new MenuCommon(this);
        
        createActionBar();	    
        
        // The adapter must exist before SetSearchMode and ShowProgressView, because both call into
        // it.
        mSearchList = new SearchListAdapter(this);
        mListView = (ListView) findViewById(R.id.searchlist);
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        mListView.setOnFocusChangeListener(this);
        
        mListView.setAdapter(mSearchList);
        AppList.addListener(this);
        SetSearchMode(true);
        
        ShowProgressView();
    }
	
    /** 
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppList.removeListener(this);
    }

    /** 
     *  Also removes the listener here, so that the activity is not kept
     *  registered with the app list.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void finalize() throws Throwable {
        AppList.removeListener(this);
        super.finalize();
    }
	
	private void createActionBar()
	{
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.searchlist_outer);		
		actionBar = new ActionBar(this);
		// The item height is the scaled base height of 32 plus top and bottom padding.
		actionbar_icon_height = actionBar.scale(ACTIONBAR_ICON_HEIGHT) + actionBar.vpadding_size * 2;		
		
		// Add common actionbar items
		actionBar.addActionBarItemToLeft(createBackActionBarItem());

		// Create and insert appbar specific items in the middle
		createSearchFieldActionBarItem();

		// add searchfield of widget type EditText
		actionBar.addEditTextActionBarItem(mSearchEdit);
		
		// Add specific items to actionbar and add to the view
		rootLayout.addView(actionBar, 0);
	}
	
	private void createSearchFieldActionBarItem()
	{
		final float pixel_density = this.getResources().getDisplayMetrics().density;
		
		mSearchEdit = new SearchField2(this, null);
		mSearchEdit.setSingleLine(true);
		mSearchEdit.setEllipsize(TextUtils.TruncateAt.END);
		mSearchEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		mSearchEdit.setHint(R.string.search_hint2);
		mSearchEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.magnifying_glass, 0);
		// Gap of 6 dp between the text and the magnifying glass, converted to pixels: at density
		// 2.0 this is 12 px.
		mSearchEdit.setCompoundDrawablePadding((int)(6*pixel_density));
		mSearchEdit.setFreezesText(true);
		
		
		// Wire events
		mSearchEdit.addTextChangedListener(this);
	}

	private View createBackActionBarItem(){

		ImageView back_icon = new ImageView(this);
		ImageView app_icon = new ImageView(this);
		
		// Buttons and icons
		back_icon.setImageResource(R.drawable.back);
		app_icon.setImageResource(R.drawable.icon);

		// layouts and images to add to actionbaritem
		LinearLayout rv = new LinearLayout(this);
		LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, actionbar_icon_height);

		// image settings
		back_icon.setAdjustViewBounds(true);
		back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		back_icon.setMaxHeight(actionbar_icon_height); 
		app_icon.setAdjustViewBounds(true);
		app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		app_icon.setMaxHeight(actionbar_icon_height);

		// add items to LinearLayout returned as view
		rv.setLayoutParams(lprm);
		rv.addView(back_icon);
		rv.addView(app_icon);

		// onclick
		rv.setClickable(true);
		// The whole back-arrow-plus-icon group acts as one button that closes this screen.
		rv.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{
				thisActivity.finish();
			}
		});

		return rv;
	}
	    
    private void SetSearchMode(boolean searching) 
    {
        if (mSearching != searching) 
        {
         	mSearching = searching;
         	if (searching) 
	        {
           	 	mSearchEdit.requestFocus();
           	 	this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	        }
        }
        // Pushes the current text to the adapter even when the mode did not change. On the first
        // call the text is null, so the list is empty.
        mSearchList.SetSearchText(mSearchText);
    }

    @Override
    public boolean onSearchRequested() 
    {
        SetSearchMode(true);
        return true;
    }
    
    @Override
    public void afterTextChanged(Editable s) 
    {
        if (mSearching) 
        {
	        // Text changes are ignored unless in search mode. In search mode each change refilters
	        // the list and refreshes the empty view.
	        mSearchText = s.toString();
	        mSearchList.SetSearchText(mSearchText);
	        ShowProgressView();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) 
    {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    {
	    if (parent == mListView) 
	    {
	        // Click over list item
	        AppListItem item = mSearchList.getItem(position);
	        if (item != null) 
	        {
	            try 
	            {
                	// The position is in the filtered list, but the detail screen needs the index
                	// in the full AppList list. If the item is not found (-1), nothing opens.
                	int iIndex = mSearchList.ConvertPositionToGlobalId(position);
                	if (iIndex != -1)
                	{
                		Intent intent = new Intent(this, APP_DetailsActivity.class);
                		intent.putExtra("appListIndex", iIndex);
                		startActivity(intent);               	
                	}
                } 
	            catch (Throwable e) 
	            {
	            }
	        }
	    }
    }

   /**
     * Leaves the screen on back when searching with an empty search text.
     * @return true if the key event was handled.
     */
    public boolean ReflectedKeyPreIme(int keyCode, KeyEvent event) {
        // With text in the field, back returns false, so the event goes on to its normal handling.
        if (mSearching && keyCode == KeyEvent.KEYCODE_BACK && TextUtils.isEmpty(mSearchText)) 
        {
           HideSoftKeyboard();
           onBackPressed();
            return true;
        }
        return false;
    }
    
    private void HideSoftKeyboard() 
    {
    	InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent motionevent) 
    {
    	// If a touch occurs in the list view, hide the keyboard.
    	if (view == mListView) 
    	{
    		HideSoftKeyboard();
    	}
    	// Return false, so that this message will go on to its normal recipient.
    	return false;
    }

    @Override
    public void onFocusChange(View view, boolean gainingFocus) 
    {
        if (gainingFocus) 
        {
            if (view == mListView) 
            {
                HideSoftKeyboard();
            }
        }
    }
    
    //== Options menu =======================================

    /** @return true if options menu should be shown. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
        super.onCreateOptionsMenu(menu);
        mMenuCommon.createOptionsMenu(menu);

        return true;
    }
        
    /** @return true if the menu items should change. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
        super.onPrepareOptionsMenu(menu);
        return mMenuCommon.prepareOptionsMenu(menu);
    }

    /** @return true when selected menu item was handled. */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
       	boolean ret = mMenuCommon.optionsItemSelected(item);
   		return ret;
    }

	//=================================================      
    

    private void ShowProgressView()
    {
        boolean showProgressView = false;
        
        // Shown only when the search is active, the field is not empty and nothing matched. For
        // example, "xyz" with no hits shows it, while an empty field hides it.
        if (mSearchList.getCount() == 0 && mSearching && mSearchEdit.getText().length() > 0)
            showProgressView = true;
        
        findViewById(R.id.no_matches_view).setVisibility(showProgressView ? View.VISIBLE : View.GONE);
    }

	private Handler.Callback getMessageHandler() 
	{ 
        return new Handler.Callback () 
        {

            @Override
            public boolean handleMessage(Message msg) 
            {
                // Refresh the list on action 6 unless the app list request failed
                if (msg.what == AppList.REQUESTCOMPLETED && !AppList.RequestFailed()) 
                {
                    // The list is rebuilt only after a request that did not fail. Every other
                    // message just refreshes the empty view.
                    mSearchList.onAppListUpdated(msg.what, (String) msg.obj);
                }
        
                ShowProgressView();
                return true;
            }
        };    
	}

    @Override
    public void onAppListChanged(int action, String packageName, AppListItem item) 
    {
        // Only these actions are forwarded. The package name travels as msg.obj, and the action
        // becomes msg.what.
        if (action == AppList.LISTCHANGED ||
            action == AppList.PACKAGEADDED ||
            action == AppList.PACKAGEREMOVED ||
            action == AppList.PACKAGEUPDATED ||
            action == AppList.REQUESTSTARTED ||
            action == AppList.REQUESTCOMPLETED ||
            action == AppList.LISTCLEARED ||
            action == AppList.RETRY)
        {
            Message.obtain(mHandler, action, packageName).sendToTarget();
        }
    }	
}
