/*
 * Gives a host activity a shared options menu. The host calls createOptionsMenu or
 * createAppListMenu, prepareOptionsMenu and optionsItemSelected from its own menu callbacks, as
 * the comments above them mark. optionsItemSelected maps each item ID to a private method that
 * starts another activity or shows the About dialog, always through the activity held in
 * mActivity. Several of those methods first call alreadyShowing, which looks at the top activity
 * of the most recent task, so choosing the screen already on top does not stack a second copy.
 */
package com.jalmelio.client.samsung2client;

import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.LG.LGTestActivity;
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListPageActivity;
import com.jalmelio.client.samsung2client.applist.AppListUI;
import com.jalmelio.client.samsung2client.applist.CategoriesPageActivity;
import com.jalmelio.client.samsung2client.core.BuildNum;
import com.jalmelio.client.samsung2client.core.ClientProperties;
import com.jalmelio.client.samsung2client.core.Core;
import com.jalmelio.client.samsung2client.security.DeviceAdminController;
import com.jalmelio.client.samsung2client.tools.ALog;
import com.jalmelio.client.samsung2client.tools.InventoryViewer;

public class MenuCommon {

	// Menu Items IDs
	public static final int HOME_MENU_ITEM		= Menu.FIRST;
	/**
	 * IDs are consecutive offsets from Menu.FIRST, and optionsItemSelected switches on these
	 * values, so each handled ID has to stay distinct from the others in that switch.
	 */
	public static final int CATEGORIES_MENU_ITEM= Menu.FIRST + 1;
	public static final int UPDATES_MENU_ITEM	= Menu.FIRST + 2;
	public static final int CONNECT_MENU_ITEM	= Menu.FIRST + 3;
	public static final int CONFIG_MENU_ITEM	= Menu.FIRST + 4;
	public static final int LOG_MENU_ITEM 		= Menu.FIRST + 5;
	public static final int ABOUT_MENU_ITEM		= Menu.FIRST + 6;
	public static final int APPS_MENU_ITEM		= Menu.FIRST + 7;
	public static final int APPS_CONFIG_MENU_ITEM		= Menu.FIRST + 8;
	public static final int LG_TEST_APP_MENU_ITEM		= Menu.FIRST + 9;
	public static final int REFRESH_MENU_ITEM	= Menu.FIRST + 9;
	public static final int VIEW_INV_MENU_ITEM	= Menu.FIRST + 10;

    /**
     * Log tag passed to ALog when reading the makekit GUID fails.
     */
    static final String TAG = "Jalmelio";
    
    /** the hosting activity
     */
    private Activity mActivity = null;

                
	/**
	 * Every other method goes through this activity for strings, system services and starting
	 * activities, so it must not be null when the menu methods run.
	 */
	public MenuCommon(Activity context)
	{
		// remember the hosting activity
		mActivity = context;
	}
	// override(onCreateOptionsMenu(Menu menu))
	public boolean createOptionsMenu(Menu menu)
	{
	    // Items are added with order Menu.NONE, so they show in the order of these calls.
	    AddItem(menu, HOME_MENU_ITEM, R.string.home, R.drawable.home_grey_32);
	    AddItem(menu, CATEGORIES_MENU_ITEM, R.string.categories, R.drawable.grid_grey_32);
	    AddItem(menu, UPDATES_MENU_ITEM, R.string.updates_tab, R.drawable.download_grey_32);
        AddItem(menu, CONNECT_MENU_ITEM, R.string.ID_CAP_CONNECT, R.drawable.synchronise_grey_32);
	    AddItem(menu, CONFIG_MENU_ITEM, R.string.ID_CFG_CONFIGURATION, R.drawable.settings_grey_32);
        AddItem(menu, LOG_MENU_ITEM, R.string.ID_CFG_LOG, R.drawable.past_grey_32);
        
        // The two debug entries are added only when ALog.On returns true for "LG" or "Inventory".
        if (ALog.On("LG"))
        	AddItem(menu, LG_TEST_APP_MENU_ITEM, R.string.ID_CFG_LG_TEST_APP, R.drawable.debug_16);        
        
        if (ALog.On("Inventory"))
        	AddItem(menu, VIEW_INV_MENU_ITEM, R.string.ID_CFG_VIEW_INV, R.drawable.debug_16);        

        return true;
	}
	/**
	 * Smaller menu for the app list screens; its configuration item has its own ID, which opens
	 * ConfigUI without the top-activity check that CONFIG_MENU_ITEM gets.
	 */
	public boolean createAppListMenu(Menu menu)
	{
        AddItem(menu, ABOUT_MENU_ITEM, R.string.ID_CFG_ABOUT, R.drawable.ic_menu_info_details);
        AddItem(menu, APPS_CONFIG_MENU_ITEM, R.string.ID_CFG_CONFIGURATION, R.drawable.ic_menu_preferences);
        return true;
	}
	/**
	 * Uses no group and no explicit order, resolves the title from a string resource through the
	 * host activity, and returns the item so callers can change it further.
	 */
	public MenuItem AddItem(Menu menu, int nID, int nStringID, int nIconID)
	{
	    MenuItem  mi = menu.add(Menu.NONE, nID, Menu.NONE, mActivity.getString(nStringID));
	    mi.setIcon(nIconID);
	    return  mi;
	}
	
	// override(onPrepareOptionsMenu(Menu menu))
	public boolean prepareOptionsMenu(Menu menu)
	{
		// findItem returns null when the host built the menu with createAppListMenu, which has no
		// log item, so the check keeps this safe for both menus.
		MenuItem menuItem = menu.findItem(LOG_MENU_ITEM);
		if (menuItem != null)
			menuItem.setEnabled(haveSessionLogFile());
		return true;
	}
	
	// override(onOptionsItemSelected(MenuItem item))
	public boolean optionsItemSelected(MenuItem item)
	{
	    boolean  ret = false;
		// Known IDs return their handler's result, which is always true; an unknown ID leaves ret
		// false so the host can pass the event on.
		switch (item.getItemId())
		{
		    case HOME_MENU_ITEM: 
		        ret = showHome();
		        break;

		    case CATEGORIES_MENU_ITEM: 
		        ret = showCategories();
		        break;

		    case UPDATES_MENU_ITEM: 
		    	ret = showUpdates();
		        break;

		    case CONNECT_MENU_ITEM: 
                ret = startConnection();
		        break;

		    case CONFIG_MENU_ITEM:
		        ret = startConfig();
                break;

		    case LOG_MENU_ITEM:
                ret = showLogFile();
                break;

		    case ABOUT_MENU_ITEM:
		    	ret = showAboutInfo();
		    	break;
		    case APPS_MENU_ITEM:
		    	ret = showApps();
		    	break;
		    case APPS_CONFIG_MENU_ITEM:
		    	ret = startAppsConfig();
                break;
		    case LG_TEST_APP_MENU_ITEM:
		    	ret = startLGTestApp();
		    	break;
		    case VIEW_INV_MENU_ITEM:
		    	ret = viewInventory();
		    	break;
		}
		return  ret;
	}
	
	/**
	 * Returns true only after it has started MakekitActivationUIActivity, which tells
	 * startConnection not to open StatusUI. If reading the property throws, the error is logged,
	 * GUID stays null and the result is false.
	 */
	private boolean checkMakekitActivationStatus()
	{
		StringBuilder sbTmp= new StringBuilder();
		boolean makekit = false;
		
        if (mActivity == null)
        	return makekit;
        
        String GUID = null;
        try {
    		ClientProperties.Initialize(mActivity);
        	ClientProperties.get("makekitGUID", sbTmp, "");
			GUID = sbTmp.toString();
        }catch (Exception ex){
        	ALog.e(TAG, ex.getMessage());
        	
        }
        
		// The activation screen starts only for a non-empty GUID that differs from the one
		// constant excluded here.
		if (GUID != null && GUID.length() != 0 && (!GUID.equals("{00000000-0000-0000-0000-000000000000}")))
		{
            Intent intent = new Intent(mActivity, MakekitActivationUIActivity.class);
            mActivity.startActivity(intent);
            makekit = true;
		}

        return makekit;
	}
	
	private boolean startConnection()
	{
		if (!alreadyShowing("com.jalmelio.client.samsung2client.StatusUI"))
		{
			// This broadcast to DeviceAdminController.Controller, with action DEVICE_ADMIN and
			// function 8, is sent before the makekit check, so it goes out whichever screen
			// follows.
			Intent checkPasswordIntent = new Intent(mActivity, DeviceAdminController.Controller.class);
			checkPasswordIntent.setAction("DEVICE_ADMIN");
			checkPasswordIntent.putExtra("function", 8);
			mActivity.getApplicationContext().sendBroadcast(checkPasswordIntent);
			
			if(!checkMakekitActivationStatus())
			{
	            Intent data = new Intent(mActivity, StatusUI.class);
	            // Started for a result so the host's onActivityResult gets CONNECT_ACTIVITY_ID
	            // back when StatusUI finishes.
	            mActivity.startActivityForResult(data, Jalmelio.CONNECT_ACTIVITY_ID);// Off to contact the Server
			}
		}
		
        return true;
	}

	private boolean startConfig()
	{
		if (!alreadyShowing("com.jalmelio.client.samsung2client.ConfigUI"))
        {
            // Off to modify configuration properties
            Intent data = new Intent(mActivity, ConfigUI.class);
            mActivity.startActivity(data);
        }
        
        return  true;
	}
	/**
	 * Checks the app's private files for an exact, case-sensitive match with the session log name.
	 * An empty or null file list gives false.
	 */
	private boolean haveSessionLogFile()
	{
	    boolean ret = false;
	    
        String[] saFiles = mActivity.fileList();
        if (saFiles != null)
        {
            int  nCount = saFiles.length;
            if (nCount > 0)
            {
                String sName = mActivity.getString(R.string.session_log_filename);
                for (int ii = 0; ii < nCount; ii++)
                {
                    String sTmp = saFiles[ii];
                    if (sTmp.compareTo(sName) == 0)
                    {
                        // NB. this directly returns
                        return  true;
                    }
                }
            }
        }
        
        return  ret;
	}
	
	private boolean showLogFile()
	{
		if (!alreadyShowing("com.jalmelio.client.samsung2client.FileViewer"))
        {
			// FileViewer gets two extras, both keyed by string resources: the session log file
			// name and a one-line status of the last package server request.
			Intent ii = new Intent(mActivity, FileViewer.class);
			ii.putExtra(mActivity.getString(R.string.fileviewer_cla_intent), mActivity.getString(R.string.session_log_filename));
			ii.putExtra(mActivity.getString(R.string.fileviewer_package_server_info), getPackageServerLastConnectionInfo());
	        mActivity.startActivity(ii);
        }
		
        return  true;
	}
	
	private String getPackageServerLastConnectionInfo()
	{
		
		// Builds the success or failure text followed by a space and AppList.LastRequestTime(),
		// chosen by AppList.RequestFailed().
		return AppList.RequestFailed() ? mActivity.getString(R.string.IDS_PACKAGE_SERVER_FAILED_REQUEST) + " " +  AppList.LastRequestTime() : mActivity.getString(R.string.IDS_PACKAGE_SERVER_SUCCESSFUL_REQUEST) + " " + AppList.LastRequestTime();
	}

    public boolean  showAboutInfo()
    {
        String  sTitle;
        String  sVersion;
        String  sCopyright;
        String  sButton;

        LayoutInflater li = (LayoutInflater) mActivity.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        View aboutDlgView = li.inflate( R.layout.about_dlg, null );

        sTitle = mActivity.getString(R.string.app_name);
        // The version_format resource is a format string that takes Core.getJalmelioVersion() as
        // its argument.
        sVersion = String.format(mActivity.getString(R.string.version_format), Core.getJalmelioVersion());
        sCopyright = BuildNum.CMS_PRODUCT_COPYRIGHT;
        sButton = mActivity.getString(R.string.ID_CAP_OK);

        TextView tv = (TextView) aboutDlgView.findViewById( R.id.about_title );
        tv.setText(sTitle);

        tv = (TextView) aboutDlgView.findViewById( R.id.about_copyright );
        tv.setText(sCopyright);

        tv = (TextView) aboutDlgView.findViewById( R.id.about_version );
        tv.setText(sVersion);

        AlertDialog.Builder ad  = new AlertDialog.Builder(mActivity);
        ad.setView(aboutDlgView);
        ad.setPositiveButton(sButton, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dlg, int nArg1) {
            }
        });
        ad.setCancelable(true);
        ad.show();
        return  true;
    }
	
	/**
	 * Starts AppListUI with no top-activity check, so repeated picks can stack copies.
	 */
	private boolean showApps()
	{
		Intent ii = new Intent(mActivity, AppListUI.class);
		mActivity.startActivity(ii);
		return true;
	}
	
	private boolean startAppsConfig()
	{
		Intent data = new Intent(mActivity, ConfigUI.class);
        mActivity.startActivity(data);
		return true;
	}
	
	private boolean startLGTestApp(){
		Intent data = new Intent(mActivity, LGTestActivity.class);
        mActivity.startActivity(data);
        return true;
	}
	
	private boolean viewInventory(){
		Intent invViewer = new Intent(mActivity, InventoryViewer.class);
        mActivity.startActivity(invViewer);
        return true;
	}

	/**
	 * When the app list page is on top, this casts mActivity to AppListPageActivity, on the basis
	 * that the host is that page, and returns early if it already shows only upgrades.
	 */
	private boolean showUpdates()
	{
		if (alreadyShowing("com.jalmelio.client.samsung2client.applist.AppListPageActivity"))
		{
			AppListPageActivity applistPage = (AppListPageActivity)mActivity;
			if (applistPage.isUpgradeOnly())  //we are already in the upgrades page
				return true;
		}
		
    	Intent intent = new Intent(mActivity, AppListPageActivity.class);
    	
    	// when we came from AppListPageActive just get the current category and open page with upgrade filter
    	// otherwise open upgrades from AllCategories
    	if (mActivity instanceof AppListPageActivity)
    		intent.putExtra("com.jalmelio.client.samsung2client.applist.CATEGORY", ((AppListPageActivity)mActivity).getCurrentCategory());
    	
    	else
    		intent.putExtra("com.jalmelio.client.samsung2client.applist.CATEGORY", mActivity.getString(R.string.all_categories));
    	
    	intent.putExtra("com.jalmelio.client.samsung2client.applist.UPGRADE_FILTER", true);
    	mActivity.startActivity(intent);
    	
    	return true;
	}
	
	private boolean showCategories()
	{
		if (!alreadyShowing("com.jalmelio.client.samsung2client.applist.CategoriesPageActivity"))
		{
            Intent ii = new Intent(mActivity, CategoriesPageActivity.class);
            mActivity.startActivity(ii);
		}

		return true;
	}
	
    private boolean showHome()
    {
        if (!alreadyShowing("com.jalmelio.client.samsung2client.Jalmelio")) {
            Intent ii = new Intent(mActivity, Jalmelio.class);
            mActivity.startActivity(ii);
        }

        return true;  //indicated that we processed click
    }
        
    /**
     * getRunningTasks(1) returns only the most recent task, and its top activity's full class name
     * must equal className exactly. Callers pass class names as string literals, so renaming or
     * moving a class stops its check from matching.
     */
    private boolean alreadyShowing(String className)
    {
    	boolean show = false;
    	
        ActivityManager am = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rtiList = am.getRunningTasks(1);
        ActivityManager.RunningTaskInfo rti = null;
        if (rtiList != null)
            rti = rtiList.get(0);

        ComponentName theTopActivity = rti.topActivity;
        String           topClassName = theTopActivity.getClassName();
        if (topClassName.equals(className))
            show = true;
        
        return  show;
    }
}
