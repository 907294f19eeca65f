/*
 * Hosts the client's main screen. On creation it initializes the shared core subsystems and builds
 * one of two layouts: a tabbed grid on short screens, or a featured-app pager on taller ones. It
 * then adds a featured-category pager and a custom action bar, starts background services and the
 * alarm schedule, and runs the enrollment or splash flow. App-list events arrive through the
 * AppList listener callback and are re-posted as messages to a Handler on the UI thread, which
 * refreshes the adapters and toggles the refresh button and progress bar. The context saved by
 * Initialize is shared with static helpers such as InForeground, getAppContext and
 * displayAppListFailureDialog, so Initialize must run before those give useful results.
 */
package com.jalmelio.client.samsung2client;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelio.client.samsung2client.actionbar.ActionBar;
import com.jalmelio.client.samsung2client.applist.APP_DetailsActivity;
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListItem;
import com.jalmelio.client.samsung2client.applist.AppListPageActivity;
import com.jalmelio.client.samsung2client.applist.AppListUI;
import com.jalmelio.client.samsung2client.applist.FeaturedAppGridAdapter;
import com.jalmelio.client.samsung2client.applist.FeaturedAppPagerAdapter;
import com.jalmelio.client.samsung2client.applist.FeaturedCategoryPagerAdapter;
import com.jalmelio.client.samsung2client.applist.SearchListUI;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.core.request.TemSettings;
import com.jalmelio.client.samsung2client.mmep.Mmep;
import com.jalmelio.client.samsung2client.samsung.SamsungAccountManager;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.security.EncryptStorageActivity;
import com.jalmelio.client.samsung2client.tem.EnrollmentManager;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.ANotify;
import com.jalmelio.client.samsung2client.tools.ServerParser;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/** Main activity showing the featured apps and categories. */
public class Jalmelio extends JalmelioBaseActivity implements
        AdapterView.OnItemClickListener, AppList.AppListListener
{
    /**
     * Handles option-menu creation, preparation and selection. It is created in onCreate after the
     * pagers, so the menu callbacks rely on onCreate having run.
     */
    private MenuCommon mMenuCommon = null;

    /**
     * Set in initialiseFeaturedCategoryPager and cleared in onDestroy after the adapter is told
     * its activity is gone; the category click handlers dereference it.
     */
    private FeaturedCategoryPagerAdapter mFeaturedCategoryAdapter = null;

    /**
     * Only set when the screen is tall enough for the pager layout and stays null in the tabbed
     * layout; updateAppViews checks for null before using it.
     */
    private FeaturedAppPagerAdapter mFeaturedAppAdapter = null;

    /**
     * Only set by createTabs, so onCreate sets either this adapter or mFeaturedAppAdapter, never
     * both.
     */
    private FeaturedAppGridAdapter mFeaturedAppGridAdapter = null;

    /** Flag to indicate if splash screen should be displayed. */
    private boolean bDisplaySplash = true;

    /**
     * True when the activity was recreated with a different orientation than the saved one. It
     * suppresses the app-list file load and the network request in onCreate and onResume, so a
     * rotation only repaints views from the list already loaded.
     */
    private boolean mOrientationChange = false;

    /** Standard log tag for this class */
    private static final String TAG = "Jalmelio";

    /** Request code for the connect/status settings screen. */
    static final int CONNECT_ACTIVITY_ID = 2;

    /** Request code for the TEM enrollment activity. */
    static final int TEM_ENROLLMENT_ACTIVITY_ID = 3;

    static final String MARKET_PLACE_PREFIX = "market://details?id=";
    /* Current reference of the context for doing some internal work in routines
     * without a context parameter. */
    private static Context mContext = null;

    /** Ask the device admin controller to enable device admin and to check the
     * password. */
    private void enableAdmin()
    {
        // Two explicit broadcasts go through the application context to the same receiver class
        // with the same DEVICE_ADMIN action, differing only in the integer function extra.
        Intent adminIntent = new Intent(this, DeviceAdminController.Controller.class);
        adminIntent.setAction("DEVICE_ADMIN");
        adminIntent.putExtra("function", 3);
        getApplicationContext().sendBroadcast(adminIntent);
        Intent checkPasswordIntent = new Intent(this, DeviceAdminController.Controller.class);
        checkPasswordIntent.setAction("DEVICE_ADMIN");
        checkPasswordIntent.putExtra("function", 8);
        getApplicationContext().sendBroadcast(checkPasswordIntent);
    }

    /**
     * Stores the context in the static field, then initializes the subsystems in a fixed order,
     * starting with Core and ending with Mmep.
     */
    public static void Initialize(Context con)
    {
        mContext = con;
        Core.initialize(con);
        ClientProperties.Initialize(con);
        SeedDataProcessor.initialize(con);
        CommandProcessor.initialize(con);
        Mmep.Initialize(con);
    }

    /**
     * Reports whether the base activity of the top task belongs to this package, comparing package
     * names case-insensitively. Returns false when Initialize has not run, and also when anything
     * throws, for example when the task list is empty and get(0) fails; the exception is only
     * logged.
     */
    public static boolean InForeground()
    {
        ActivityManager mActMngr = null;
        boolean bRet = false;
        try {
            if (mContext != null) {
                mActMngr = (ActivityManager) mContext
                        .getSystemService(Activity.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfo = mActMngr
                        .getRunningTasks(1);
                ActivityManager.RunningTaskInfo myTask = runningTaskInfo.get(0);
                String foregroundActivity = "";
                foregroundActivity = myTask.baseActivity.getPackageName();
                bRet = foregroundActivity.equalsIgnoreCase(mContext
                        .getPackageName());
            }
        } catch (Exception ex) {
            ALog.e(TAG, "Exception: " + ex.getMessage());
        }
        return bRet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The flags are reset so a fresh launch shows the splash and counts as a normal load;
        // restoreScreenState then overrides them from the saved bundle on recreation.
        bDisplaySplash = true;
        mOrientationChange = false;
        // The current orientation is kept so onSaveInstanceState can store it and the next
        // instance can detect a rotation.
        mOrientation = getResources().getConfiguration().orientation;
        restoreScreenState(savedInstanceState);
        // The static context and shared subsystems are set up here, before enrollmentRequired and
        // packageServerConfigured read ClientProperties later in this method.
        Initialize(this);
        ALog.UpdateLogSettings(this);
        ALog.i(TAG, "onCreate()");
        // Leftover AfTmp_ files are removed before the layout is set and the app-list cache
        // starts.
        removeTemporaryFiles();
        setContentView(R.layout.main_view_pager);
        // Ensure application caching is initialized
        AppList.Start(this);
        // Built with the Handler(Callback) constructor, so it binds to this thread's looper;
        // messages posted from the AppList listener are therefore handled on the UI thread by
        // getMessageHandler's callback.
        mHandler = new Handler(getMessageHandler());

        boolean bLandscapeSmallScreen = false;

        /* Check if this is a small screen */
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();

        // A display height under 400 pixels selects the tabbed layout. For example, a
        // 320-pixel-high display takes the tab branch, while a 480-pixel-high one builds the
        // featured-app pager.
        if (outMetrics.heightPixels < 400) {
            bLandscapeSmallScreen = true;
        }
        /* Compute 2 pixels offset for Featured Category Bottom padding */
        int iScreenBorderPx = (int) ((2 * outMetrics.density) + 0.5);
        /* Compute 5 pixels offset for Featured Category text padding */
        int iFeaturedTxtOffsetPx = (int) ((5 * outMetrics.density) + 0.5);

        // The default paddings are density-scaled with rounding: at density 1.5, 2 dp gives
        // (int)(3.0+0.5)=3 px and 5 dp gives (int)(7.5+0.5)=8 px. In the pager branch both are
        // replaced by the sizes the featured-app adapter reports, so both pagers use the same
        // border and text offset.
        if (bLandscapeSmallScreen) {
            createTabs();
        }
        else {
            initialiseFeaturedAppPager();
            iScreenBorderPx = mFeaturedAppAdapter.GetPageBorderPx();
            iFeaturedTxtOffsetPx = mFeaturedAppAdapter.GetTextOffsetPx();
        }
        // The category pager is built in both layouts, after the branch, so it receives the final
        // padding values.
        initialiseFeaturedCategoryPager(iScreenBorderPx, iFeaturedTxtOffsetPx);
        mMenuCommon = new MenuCommon(this);
        // The action bar is inserted at the top of root_layout, so it needs the content view set
        // above. It also creates refreshButton and mPBar, which updateRefreshUI and the message
        // handler use.
        createActionBar();
        initializeCronService();

        enableAdmin();
        // A launch intent that carries a data URI is forwarded to EnrollmentCodeActivity.
        eusspEnrollment(getIntent());

        // Seed data is looked for before deciding on enrollment; when none is found,
        // startEnrollmentActivity either starts enrollment or shows the splash screen once.
        boolean readSeed = readSeedDataXml();
        EncryptStorageActivity.checkStorageEncryption(getApplicationContext());
        Intent remediationServiceIntent = new Intent(this,
                RemediationService.class);
        remediationServiceIntent
                .setAction("com.jalmelio.client.samsung2client.action.REMEDIATION_SERVICE");
        startService(remediationServiceIntent);
        //Setup service to listen for Samsung Account Login
        SamsungAccountManager.requestServiceStart(mContext);
        boolean isEnrolling = false;
        if (!readSeed)
            isEnrolling = startEnrollmentActivity();
        // Registering here, before the file load below, lets any notification that load raises
        // reach onAppListChanged.
        AppList.addListener(this);
        /* Setup app data */
        if (mOrientationChange) {
            /* Avoid AppList_UI registering twice so don't even attempt to load
             * applist or to start background request */
            updateAppViews();
        }
        else {
            // Handle normal load of data
            AppList.LoadAppListFromFile();
            // only do the network request if we are ready, otherwise resume
            // will perform this
            if (!isEnrolling && packageServerConfigured()) {
                AppList.EnsureListRequested(true);
            }
        }
    }

    /**
     * Restores the splash flag and sets mOrientationChange by comparing the saved orientation with
     * the current one. With a null bundle, as on a first launch, the defaults set in onCreate
     * stay.
     */
    private void restoreScreenState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            bDisplaySplash = savedInstanceState.getBoolean("bDisplaySplash");
            mOrientationChange = savedInstanceState
                    .getInt(PREVIOUS_ORIENTATION) != getResources()
                    .getConfiguration().orientation;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outSave)
    {
        // The stored orientation is the one captured in onCreate; restoreScreenState compares
        // against it when the activity is recreated.
        outSave.putBoolean("bDisplaySplash", bDisplaySplash);
        outSave.putInt(PREVIOUS_ORIENTATION, mOrientation);
        /* onSaveInstanceState stores current state of views in the activity but
         * not the adapter */
        super.onSaveInstanceState(outSave);
    }

    /** Called when the activity is already running and new intent is received. */
    @Override
    protected void onNewIntent(Intent intent)
    {
        ALog.i(TAG, "onNewIntent()");
        // A running instance that receives a new intent never shows the splash screen again, so
        // startEnrollmentActivity below can only start enrollment or do nothing.
        bDisplaySplash = false;
        enableAdmin();
        /* Check enrollment via scanner */
        eusspEnrollment(intent);
        boolean readSeed = readSeedDataXml();
        if (!readSeed)
            startEnrollmentActivity();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ALog.UpdateLogSettings(this);
        ALog.i(TAG, "onResume()");
        EncryptStorageActivity.checkStorageEncryption(this);
        // A new Timer is created on every resume and cancelled in onPause, so the pager advances
        // only while the activity is resumed.
        startAutoScroll();
        ALog.v("Apps", "onResume: enrolling: " + enrollmentRequired()
                + " orientationChange: " + mOrientationChange);
        /* Trigger a new list request only if required. */
        if (!enrollmentRequired() && packageServerConfigured()
                && !mOrientationChange && AppList.RequestRequired()) {
            // All four conditions must hold: enrollment done, a package server stored, no
            // rotation, and AppList reporting that a request is needed. A rotation alone never
            // triggers a request.
            AppList.EnsureListRequested(true);
        }
        // While a request is pending, the progress bar replaces the refresh button; the handler
        // swaps them back on any message other than REQUESTSTARTED.
        if (AppList.RequestPending()) {
            updateRefreshUI();
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Null when startAutoScroll found no apppager view. A cancelled Timer cannot be
        // rescheduled, which is why onResume always builds a fresh one.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
        }
        ALog.i(TAG, "onPause()");
        System.gc();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The pager's adapter is detached before the category adapter is told its activity is
        // destroyed and dropped, so the pager no longer calls into it.
        ViewPager categoryPager = (ViewPager) findViewById(R.id.categorypager);
        if (categoryPager != null) {
            categoryPager.setAdapter(null);
        }

        if (mFeaturedCategoryAdapter != null) {
            mFeaturedCategoryAdapter.parentActivityDestroyed();
            mFeaturedCategoryAdapter = null;
        }
        // Unregistering stops AppList from notifying this instance, and so from posting to its
        // handler, after destruction.
        AppList.removeListener(this);
        ALog.i(TAG, "onDestroy()");
    }

    /** callback for transitioning back to this activity. Finishes this
     * activity when TEM enrollment still has to be prompted for. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent activityIntent)
    {
        super.onActivityResult(requestCode, resultCode, activityIntent);
        if (requestCode == CONNECT_ACTIVITY_ID) {
            ALog.i(TAG, "Status UI Returned: " + resultCode);
        }
        // For CONNECT_ACTIVITY_ID the activity finishes only when TEM prompting is enabled and no
        // enrollment response exists. For TEM_ENROLLMENT_ACTIVITY_ID it finishes on result code 2
        // or under that same condition; because || short-circuits, promptForTemEnrollment is not
        // called when the result is 2. Other request codes are ignored.
        if (requestCode == CONNECT_ACTIVITY_ID) {
            if (promptForTemEnrollment(this)) {
                finish();
            }
        }
        else if (requestCode == TEM_ENROLLMENT_ACTIVITY_ID
                && (resultCode == 2 || promptForTemEnrollment(this))) {
            finish();
        }
    }

    // Overide Menu creation callback
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning true always shows the menu, whose items come from MenuCommon.
        super.onCreateOptionsMenu(menu);
        mMenuCommon.createOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        boolean ret = mMenuCommon.prepareOptionsMenu(menu);
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean ret = mMenuCommon.optionsItemSelected(item);
        return ret;
    }

    @Override
    public void onAppListChanged(int msgType, String extra, AppListItem item)
    {
        // Forward the relevant app list notifications to the UI thread
        if (msgType == AppList.LISTCHANGED
                || msgType == AppList.PACKAGEADDED
                || msgType == AppList.PACKAGEREMOVED
                || msgType == AppList.PACKAGEUPDATED
                || msgType == AppList.REQUESTSTARTED
                || msgType == AppList.REQUESTCOMPLETED
                || msgType == AppList.LISTCLEARED
                || msgType == AppList.RETRY) {
            // Message.obtain puts msgType in what and extra in obj, and queues the message to
            // mHandler, so the callback runs on the UI thread whichever thread AppList notifies
            // from. The item argument is not forwarded, and types outside this list are dropped.
            Message.obtain(mHandler, msgType, extra).sendToTarget();
        }
    }

    /**
     * Resolves the category id and description from the clicked view through the adapter, and
     * opens that category's app list page with both passed as extras.
     */
    public void clickFeaturedCategory(View view)
    {
        String category = mFeaturedCategoryAdapter
                .getCurrentCategoryIdFromView(view);
        Intent intent = new Intent(this, AppListPageActivity.class);
        intent.putExtra("com.jalmelio.client.samsung2client.applist.CATEGORY", category);
        intent.putExtra("com.jalmelio.client.samsung2client.applist.CATEGORY_DESCRIPTION",
                mFeaturedCategoryAdapter.getCurrentCategoryDescriptionFromView(view));
        startActivity(intent);
    }

    public void clickFeaturedAppCategoryPager(View view)
    {
        // A return of -1 from the adapter means the view maps to no app, so nothing is launched.
        int appIndex = mFeaturedCategoryAdapter
                .getAppListItemIndexFromView(view);
        if (appIndex != -1) {
            launchAppDetailsActivity(appIndex);
        }
    }

    public void clickFeaturedAppCategoryPager1(View view)
    {
        // The three fixed-slot handlers pass slot indexes 0, 1 and 2 within the category page
        // currently shown.
        startAppDetailsActivityFromCategoryPager(0);
    }

    public void clickFeaturedAppCategoryPager2(View view)
    {
        startAppDetailsActivityFromCategoryPager(1);
    }

    public void clickFeaturedAppCategoryPager3(View view)
    {
        startAppDetailsActivityFromCategoryPager(2);
    }

    private void startAppDetailsActivityFromCategoryPager(int layoutIndex)
    {
        // The app index is looked up from the pager's current page number together with the slot
        // within that page.
        ViewPager categoryPager = (ViewPager) findViewById(R.id.categorypager);
        int appIndex = mFeaturedCategoryAdapter.getAppListItemIndex(
                categoryPager.getCurrentItem(), layoutIndex);
        launchAppDetailsActivity(appIndex);
    }

    /** Launch the details activity for the featured app that was clicked in the
     * featured app pager. */
    public void clickFeaturedAppAppPager(View view)
    {
        int appIndex = mFeaturedAppAdapter.getAppListItemIndexFromView(view);
        if (appIndex != -1) {
            launchAppDetailsActivity(appIndex);
        }
    }

    // Start the details activity for the given app list index
    private void launchAppDetailsActivity(int appIndex)
    {
        // The details activity receives only the integer index, under the appListIndex key.
        Intent intent = new Intent(this, APP_DetailsActivity.class);
        intent.putExtra("appListIndex", appIndex);
        startActivity(intent);
    }

    private ActionBar mActionBar;

    /**
     * Base icon size in unscaled units. The action bar scales it and adds vertical padding above
     * and below to produce actionbar_icon_height.
     */
    private static final int ACTIONBAR_ICON_HEIGHT = 32;

    /**
     * Max height applied to each action bar icon. It starts at 32 and is recomputed in
     * createActionBar; for example, a scaled value of 48 plus two paddings of 8 gives 64.
     */
    private static int actionbar_icon_height = 32;

    private void createActionBar()
    {
        LinearLayout root = (LinearLayout) findViewById(R.id.root_layout);

        // Create an instance of the custom ActionBar
        mActionBar = new ActionBar(this);

        // Computed before the items below are created, because each icon factory reads it for
        // setMaxHeight.
        actionbar_icon_height = mActionBar.scale(ACTIONBAR_ICON_HEIGHT)
                + mActionBar.vpadding_size + mActionBar.vpadding_size;

        // Add items to ActionBar
        mActionBar.addActionBarItemToLeft(createAppIconActionBarItem());

        mActionBar.addActionBarItemToLeft(createTitleActionBarItem());

        // The refresh button and the progress bar sit side by side, but only one of them is
        // visible at a time; updateRefreshUI and the message handler switch between them.
        mActionBar.addActionBarItemToRight(createRefreshActionBarItem());

        mActionBar.addActionBarItemToRight(createProgressBarItem());

        // add the search button after the progress button to keep it to the far
        // right
        mActionBar.addActionBarItemToRight(createSearchActionBarItem());

        // Add the ActionBar to the root layout
        root.addView(mActionBar, 0);
    }

    private ProgressBar mPBar;

    private View createProgressBarItem()
    {

        // Inflated with no parent. updateRefreshUI later casts its layout params to
        // RelativeLayout.LayoutParams, so it relies on the action bar hosting it in a
        // RelativeLayout.
        mPBar = (ProgressBar) getLayoutInflater().inflate(R.layout.progress_bar,
                null);
        // Stays hidden and unclickable until a request is running.
        mPBar.setVisibility(View.GONE);
        mPBar.setClickable(false);
        return mPBar;
    }

    private View createAppIconActionBarItem()
    {

        ImageView appIconActionBarItemView = new ImageView(this);
        appIconActionBarItemView.setImageResource(R.drawable.icon);
        appIconActionBarItemView.setAdjustViewBounds(true);
        appIconActionBarItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The height is capped at actionbar_icon_height; adjustViewBounds keeps the aspect ratio
        // when the cap applies.
        appIconActionBarItemView.setMaxHeight(actionbar_icon_height);

        return appIconActionBarItemView;
    }

    private ImageView refreshButton;

    private View createRefreshActionBarItem()
    {
        ImageView refreshActionBarItemView = new ImageView(this);
        // Kept in a field so updateRefreshUI and the message handler can hide and show it.
        refreshButton = refreshActionBarItemView;
        refreshActionBarItemView.setImageResource(R.drawable.refresh_grey_32);
        refreshActionBarItemView.setAdjustViewBounds(true);
        refreshActionBarItemView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        refreshActionBarItemView.setMaxHeight(actionbar_icon_height);
        refreshActionBarItemView.setClickable(true);
        refreshActionBarItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A tap first checks enrollment. When enrollment is needed, the enrollment screen
                // opens and no request is made. Otherwise the splash may be shown once if it has
                // not been, the progress bar replaces this button, and a fresh list request is
                // forced.
                if (!startEnrollmentActivity()) {
                    updateRefreshUI();
                    // if currently enrolled, request the list again to force
                    // a refresh
                    AppList.RequestList();
                }
            }
        });
        return refreshActionBarItemView;
    }

    private void updateRefreshUI()
    {
        // The refresh button is hidden and the progress bar takes its place.
        refreshButton.setVisibility(View.GONE);
        // align the progress bar to the right if there is no overflow menu
        if (!mActionBar.hasOverflowMenu()) {
            // Without an overflow menu, the progress bar is pinned to the right edge of its
            // RelativeLayout parent.
            RelativeLayout.LayoutParams layoutParams =
                    (RelativeLayout.LayoutParams) mPBar.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        mPBar.setVisibility(View.VISIBLE);
    }

    private View createSearchActionBarItem()
    {
        ImageView search_icon = new ImageView(this);
        search_icon.setImageResource(R.drawable.search_grey_32);
        search_icon.setAdjustViewBounds(true);
        search_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        search_icon.setMaxHeight(actionbar_icon_height);
        search_icon.setClickable(true);
        search_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Opens the search screen with no extras.
                Intent intent = new Intent(Jalmelio.this, SearchListUI.class);
                startActivity(intent);
            }
        });
        return search_icon;
    }

    private View createTitleActionBarItem()
    {

        TextView titleActionBarItemView = new TextView(this);
        titleActionBarItemView.setText(getString(R.string.app_name));
        /* Set the color of the title text to #FDB913 */
        titleActionBarItemView.setTextColor(Color.rgb(0xFD, 0xB9, 0x13));
        // Using dip units makes the 18-unit size scale with screen density.
        titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        return titleActionBarItemView;
    }

    private void createTabs()
    {
        TabHost tabs = (TabHost) findViewById(R.id.tab_host);
        // setup() is required before adding tabs when the TabHost is taken from a layout instead
        // of being hosted by a TabActivity.
        tabs.setup();

        // Both tabs reuse views already in the layout: the featured page and the featured-app
        // grid.
        TabHost.TabSpec spec = tabs.newTabSpec("featured").setContent(R.id.featured_page)
                .setIndicator(getString(R.string.featured));
        tabs.addTab(spec);

        spec = tabs.newTabSpec("featuredapps").setContent(R.id.featured_apps_grid)
                .setIndicator(getString(R.string.featured_apps));
        tabs.addTab(spec);

        GridView gridview = (GridView) findViewById(R.id.featured_apps_grid);
        mFeaturedAppGridAdapter = new FeaturedAppGridAdapter(this);
        gridview.setAdapter(mFeaturedAppGridAdapter);

        // Grid positions are mapped to app list indexes by the adapter before the details screen
        // opens.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                    long id)
            {
                int appIndex = mFeaturedAppGridAdapter
                        .getAppListItemIndex(position);
                launchAppDetailsActivity(appIndex);
            }
        });

        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each tab's height becomes 0.09375 of the display height; for a 320-pixel-high display
        // that is (int) 30.0 = 30 pixels.
        final int newHeight = (int) (metrics.heightPixels * 0.09375);

        TabWidget tw = tabs.getTabWidget();
        // Children 0 and 1 are the two indicators added above. Editing their params in place is
        // enough because this runs in onCreate, before the first layout pass.
        View tab1 = tw.getChildAt(0);
        ViewGroup.LayoutParams lp1 = tab1.getLayoutParams();
        lp1.height = newHeight;
        View tab2 = tw.getChildAt(1);
        ViewGroup.LayoutParams lp2 = tab2.getLayoutParams();
        lp2.height = newHeight;
    }

    private void initialiseFeaturedAppPager()
    {
        Display display = getWindowManager().getDefaultDisplay();

        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        // smalledSize is the shorter display side, so the computed size is the same in either
        // orientation.
        int smalledSize = (outMetrics.heightPixels > outMetrics.widthPixels)
                ? outMetrics.widthPixels : outMetrics.heightPixels;

        // Minimum title text size in pixels, derived from the smaller screen
        // dimension.
        double dpPXValue = smalledSize / 38.4;

        // The title can only grow. On a display whose shorter side is 480 px, 480 / 38.4 = 12.5 px
        // replaces the current size only when the current size is smaller than 12.5 px; otherwise
        // the layout's size is kept.
        TextView tvFeaturedTitle = (TextView) findViewById(R.id.appPagerTitle);
        float textSize = tvFeaturedTitle.getTextSize();

        if (dpPXValue > textSize) {
            tvFeaturedTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    (float) dpPXValue);
        }
        ViewPager appViewPager = (ViewPager) findViewById(R.id.apppager);
        RelativeLayout appViewPageHost = (RelativeLayout) findViewById(R.id.appPagerLayout);

        // The adapter receives the pager, its host layout and the title view; onCreate reads the
        // adapter's border and text-offset sizes right after this returns.
        mFeaturedAppAdapter = new FeaturedAppPagerAdapter(this, appViewPager,
                appViewPageHost, tvFeaturedTitle);
        appViewPager.setAdapter(mFeaturedAppAdapter);
        appViewPager.setCurrentItem(0);
        appViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Any touch on the pager cancels auto-scroll until the next onResume creates a new
                // timer. Returning false leaves the touch event to the pager, so manual swiping
                // still works.
                autoScrollTimer.cancel();
                return false;
            }
        });
    }

    private void initialiseFeaturedCategoryPager(int scrPxBand, int scrPxOffset)
    {
        ViewPager categoryViewPager = (ViewPager) findViewById(R.id.categorypager);
        // scrPxBand and scrPxOffset are the border and text offset settled in onCreate.
        mFeaturedCategoryAdapter = new FeaturedCategoryPagerAdapter(this, scrPxBand, scrPxOffset);
        categoryViewPager.setAdapter(mFeaturedCategoryAdapter);
        categoryViewPager.setCurrentItem(0);
    }

    /** Start the enrollment activity when the intent carries a URI, e.g. an
     * enrollment code from a QR code scanner. */
    private void eusspEnrollment(Intent intent)
    {
        /* the URI is checked by EnrollmentCodeActivity */
        if (intent != null && intent.getData() != null) {
            // The incoming intent object itself is retargeted, so its data URI and any extras
            // reach EnrollmentCodeActivity unchanged.
            intent.setClass(this, EnrollmentCodeActivity.class);
            startActivity(intent);
        }
    }

    /** Centralized place notification events after handling the seed data. */
    private void showToastAndSave()
    {
        String notification_prompt = getString(R.string.xml_seed_data_processed);
        // Called by each seed source in readSeedDataXml after a successful read.
        ANotify.toastNotification(notification_prompt, Toast.LENGTH_SHORT);
    }

    /** Check for seed data received via SMS inbox, sdcard folder or the sdcard
     * download folder.
     * 
     * @return true if seed data was read, otherwise false */
    private boolean readSeedDataXml()
    {
        // Sources are tried in order: SMS inbox, sdcard, sdcard download. The first success ends
        // the search, so later sources are not read in that call. An exception from any reader is
        // logged and the method returns false, which callers treat the same as finding no seed
        // data.
        try {
            // First try to read from the inbox.
            if (SeedDataProcessor.readFromSMSInbox()) {
                showToastAndSave();
                return true;
            }
            // Then, try to read from the sdcard folder.
            else if (SeedDataProcessor.readFromSDCARD()) {
                showToastAndSave();
                return true;
            }
            else if (SeedDataProcessor.readFromSDCARD_DOWNLOAD()) {
                showToastAndSave();
                return true;
            }
        } catch (Exception ex) {
            ALog.e(TAG, "Exception: ", ex);
        }
        return false;
    }

    /** Check if we are enrolled and if not start our enrollment activity,
     * otherwise show the splash screen once.
     * @return true if enrolling, false if not enrolling */
    private boolean startEnrollmentActivity()
    {
        // Both paths clear bDisplaySplash, so once enrollment has been started the splash is not
        // shown by later calls. Only the enrollment path returns true; showing the splash, doing
        // nothing, or an exception (which is logged) all return false.
        try {
            if (enrollmentRequired()) {
                bDisplaySplash = false;
                Intent myIntent = new Intent(this, EnrollmentCodeActivity.class);
                startActivity(myIntent);
                return true;
            }
            else if (bDisplaySplash) {
                bDisplaySplash = false;
                Intent myIntent = new Intent(this, SplashScreenActivity.class);
                startActivity(myIntent);
            }
        } catch (Exception ex) {
            ALog.e(TAG, "Exception: ", ex);
        }
        return false;
    }

    private boolean enrollmentRequired()
    {
        // Enrollment is required only when the seed_data_flag property is false and ServerParser
        // does not report the stored server IP as modified from the default; when nothing is
        // stored, the default IP is the value tested.
        String test = ClientProperties
                .get(getString(R.string.server_ip_pref),
                        getString(R.string.default_server_ip));
        boolean brequired = ServerParser.isServerIpPrefModified(test,
                getString(R.string.default_server_ip));
        return !ClientProperties.get("seed_data_flag", false)
                && !brequired;
    }

    private boolean packageServerConfigured()
    {
        // A package server counts as configured when its stored address differs from the
        // R.string.empty resource. That resource is also the default when no address is stored, so
        // an unset preference reads as not configured.
        String appserverip = ClientProperties.get(
                getString(R.string.app_server_ip_pref),
                getString(R.string.empty));
        return !appserverip.equals(getString(R.string.empty));
    }

    /** Setup the repeating cron alarm if it is not scheduled yet */
    private void initializeCronService()
    {
        Context context = this.getApplicationContext();
        if (context != null) {
            JalmelioCronService.setCronStartup(context, JALMELIO_CREATE);
            Intent myIntent = new Intent(context, OnAlarmReceiver.class);
            int nPeriod = JalmelioCronService.getInterval();
            // With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent
            // when no matching one exists. The repeating alarm is therefore registered only when
            // none is scheduled, and a rerun of onCreate, for example after a rotation, does not
            // add a second alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    0, myIntent, PendingIntent.FLAG_NO_CREATE);

            if (pendingIntent == null) {
                pendingIntent = PendingIntent.getBroadcast(context, 0,
                        myIntent, 0);
                AlarmManager mgr = (AlarmManager) context
                        .getSystemService(Context.ALARM_SERVICE);
                // The first alarm is due at the current elapsed time, and later ones follow every
                // getInterval() milliseconds; ELAPSED_REALTIME_WAKEUP wakes the device for each.
                mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime(), nPeriod, pendingIntent);
            }
        }
    }

    /**
     * Passed to JalmelioCronService.setCronStartup from initializeCronService.
     */
    static final String JALMELIO_CREATE = "Jalmelio.onCreate";

    /** Returns true if prompting for TEM enrollment is enabled and the
     * enrollment response is -1. */
    public static boolean promptForTemEnrollment(Context con)
    {
        // The enrollment response is read only when prompting is enabled, because &&
        // short-circuits.
        if (TemSettings.promptForEnrollmentEnabled(con) && EnrollmentManager.getEnrollmentResponse(con) == EnrollmentManager.NONE) { return true; }
        return false;
    }

    /** Show the applications list */
    private void showApps()
    {
        Intent ii = new Intent(this, AppListUI.class);
        this.startActivity(ii);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // Any item click routed to this listener opens the full application list; the position and
        // id are ignored.
        showApps();
    }

    /**
     * Method to clean temporary files from previous storage encryption state
     * of the phone. Only files prefaced with AfTmp_ in the application
     * directory are deleted.
     */
    private final void removeTemporaryFiles()
    {
        File dir = getFilesDir();
        if (dir != null) {
            // listFiles returns null on an I/O error, and that case is treated like an empty
            // directory.
            File[] files = dir.listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    // Names shorter than six characters are skipped so substring cannot throw. The
                    // prefix match is case-sensitive, and the result of delete is ignored.
                    if (name.length() >= 6) {
                        if (name.substring(0, 6).compareTo("AfTmp_") == 0) {
                            f.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Created in onCreate with getMessageHandler's callback, before this activity registers as an
     * AppList listener, so onAppListChanged always has a target.
     */
    private Handler mHandler;

    /**
     * Refreshes whichever adapters exist for the current layout. In the pager layout, the title
     * shows no_featured_apps when the adapter holds zero items after updating, and featured_apps
     * otherwise.
     */
    private void updateAppViews()
    {
        if (mFeaturedCategoryAdapter != null) {
            mFeaturedCategoryAdapter.updateList();
        }
        if (mFeaturedAppAdapter != null) {
            mFeaturedAppAdapter.updateList(mContext);
            TextView tvFeaturedTitle = (TextView) findViewById(R.id.appPagerTitle);
            if (mFeaturedAppAdapter.getCount() == 0) {
                tvFeaturedTitle.setText(R.string.no_featured_apps);
            }
            else {
                tvFeaturedTitle.setText(R.string.featured_apps);
            }
        }
        if (mFeaturedAppGridAdapter != null) {
            mFeaturedAppGridAdapter.updateList(mContext);
        }
    }

    private Handler.Callback getMessageHandler()
    {
        return new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg)
            {
                // Two switches run in sequence on the same message. The first decides the request:
                // LISTCLEARED does nothing, RETRY retries, and every other type calls
                // EnsureListRequested, including REQUESTCOMPLETED and REQUESTSTARTED. The second
                // updates the UI: REQUESTCOMPLETED restores the refresh button, REQUESTSTARTED
                // does nothing, and all other types, LISTCLEARED and RETRY included, repaint the
                // adapters and restore the button.
                switch (msg.what) {
                    case AppList.LISTCLEARED:
                        break;
                    case AppList.RETRY:
                        AppList.RetryRequestList();
                        break;
                    default:
                        AppList.EnsureListRequested();
                        break;
                }
                switch (msg.what) {
                    case AppList.REQUESTCOMPLETED:
                        mPBar.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);
                        // This activity is passed as the context, so the dialog appears only while
                        // this activity is at the top of the running task.
                        if (AppList.RequestFailed()) {
                            // display error only if failure and app in
                            // foreground
                            displayAppListFailureDialog(Jalmelio.this);
                        }
                        break;
                    case AppList.REQUESTSTARTED:
                        break;
                    default:
                        updateAppViews();
                        mPBar.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.VISIBLE);
                        break;
                }

                // Returning true marks the message handled, so the Handler's own handleMessage is
                // not called.
                return true;
            }
        };
    }

    /**
     * Returns the context from the last Initialize call, or null if Initialize has not been
     * called.
     */
    public static Context getAppContext()
    {
        return mContext;
    }

    private Timer autoScrollTimer;

    private int mOrientation;

    static final String PREVIOUS_ORIENTATION = "previousOrientation";

    /** Automatically advances the featured apps pager every 8 seconds, wrapping
     * around to the first page after the last one. */
    private void startAutoScroll()
    {
        // This Handler is created on the calling UI thread, so Update runs there even though the
        // TimerTask fires on the Timer's own thread; ViewPager changes must be made on the UI
        // thread.
        Handler handler = new Handler();
        final ViewPager appager = (ViewPager) findViewById(R.id.apppager);
        if (appager != null) {
            autoScrollTimer = new Timer();
            final Runnable Update = new Runnable() {
                public void run()
                {
                    // Wraps to page 0 after the last page: with 5 pages, from index 4 the next
                    // index is 5, which equals the count and becomes 0.
                    int nextIndex = appager.getCurrentItem() + 1;
                    if (nextIndex == appager.getAdapter().getCount()) {
                        nextIndex = 0;
                    }
                    appager.setCurrentItem(nextIndex, true);
                }
            };

            TimerTask myTimerTask = new TimerTask() {
                public void run()
                {
                    handler.post(Update);
                }
            };
            // Timer.schedule with a period uses fixed-delay execution, so a late run pushes later
            // runs back instead of bunching them together.
            long delay = 8000;
            long period = 8000;
            autoScrollTimer.schedule(myTimerTask, delay, period);
        }

    }

    /**
     * Shows the failure dialog only when the top activity of the top running task has the same
     * class name as the given context; for example, it is skipped while a details screen is open
     * over the main screen. A null context does nothing, and errors, including an empty task list,
     * are logged and swallowed.
     */
    public static void displayAppListFailureDialog(Context context)
    {
        try {
            // display error only if failure and app in
            // foreground
            if (context != null) {
                ActivityManager m = (ActivityManager) mContext
                        .getSystemService(Context.ACTIVITY_SERVICE);
                String activity = m.getRunningTasks(1).get(0).topActivity.getClassName();
                if (activity.equals(context.getClass().getName())) {
                    AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.app_list_failed_title));
                    // check if file exists
                    File path = context.getFilesDir();
                    // The message depends on whether a cached applist.xml exists in the files
                    // directory. If it does, the message appends that file's last-modified time in
                    // locale format; if not, a generic load-failure text is used.
                    File mFile = new File(path + "/" + "applist.xml");
                    if (mFile.exists()) {
                        // get last modified date
                        Long lastmodified = mFile.lastModified();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(lastmodified);
                        Date dt = cal.getTime();
                        alertDialog.setMessage(context.getString(R.string.app_list_failed_message)
                                + dt.toLocaleString());
                    }
                    else {
                        alertDialog.setMessage(context.getString(R.string.failed_load));
                    }
                    // The close listener does nothing itself; clicking a dialog button dismisses
                    // an AlertDialog by default.
                    alertDialog.setButton(context.getString(R.string.close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    return;
                                }
                            });
                    alertDialog.setIcon(R.drawable.jalmelio64x64);
                    // Being cancelable lets the back key also dismiss the dialog.
                    alertDialog.setCancelable(true);
                    alertDialog.show();
                }
            }
        } catch (Exception ex) {
            ALog.e(TAG, "Exception: " + ex.getMessage());
        }
    }

}
