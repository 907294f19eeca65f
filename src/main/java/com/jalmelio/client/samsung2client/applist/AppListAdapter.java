/*
 * Feeds a list view with rows built from the global AppList: app rows, category rows and disabled
 * header rows, each drawn from its own layout. UpdateList rebuilds every row when the adapter is
 * constructed, when the search mode changes and when AppList reports an update. It takes only the
 * app items from the global list. It then either groups them into category rows when they span
 * more than one category, or filters, sorts and splits them under headers. Icons load through
 * AppList.GetIcon with this adapter as the callback, and gotIcon triggers a redraw;
 * ConvertPositionToGlobalId maps a row back into the unfiltered global list.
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
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class  AppListAdapter extends ArrayAdapter<AppListItem>
	implements AppList.IconResponseHandler
{
    /**
     * The three row kinds. getItemViewType returns mItemType directly, so every item's type must
     * be 0, 1 or 2, below NUM_VIEW_TYPES, or view recycling breaks and getView throws.
     */
    public static final int NUM_VIEW_TYPES = 3;
    public static final int NORMAL_VIEW = 0;
    public static final int CATEGORY_VIEW = 1;
    public static final int APPSTORETYPE_VIEW = 2;

    public enum SearchMode
    {
    	AllApps,
    	UpdatesOnly,
    	SearchList
    }

    private SearchMode mSearchMode = SearchMode.AllApps;
    /**
     * Category filter, set only by the second constructor.
     */
    private String mCategory;
    /**
     * Held lowercased by SetSearchMode so IncludeItem's substring tests ignore case.
     */
    private String mSearchText;
    /**
     * When true, every row must pass FailsCategoryCheck, category grouping is skipped and
     * SetSearchMode does nothing.
     */
    private boolean mCategorySearch;

    public AppListAdapter(Context context) 
    {
        super( context, R.layout.applist_item, R.id.applistitem_name  );
        UpdateList();
    }

    public AppListAdapter(Context context, String category) 
    {
        super( context, R.layout.applist_item, R.id.applistitem_name  );
        mCategory = category;
        mCategorySearch = true;
        UpdateList();
    }

    @Override
    public boolean areAllItemsEnabled() 
    {
        return false;
    }

    @Override
    public boolean isEnabled(int position) 
    {
    	AppListItem item = getItem(position);
        // Header rows cannot be clicked; app and category rows can.
        return item.mItemType != APPSTORETYPE_VIEW;
    }

    @Override
    public int getViewTypeCount() 
    {
        return NUM_VIEW_TYPES;
    }

    @Override
    public int getItemViewType(int position) 
    {
        return getItem(position).mItemType;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	AppListItem item = getItem(position);

    	View retView;
    	switch (item.mItemType)
    	{
    	case NORMAL_VIEW:
    		retView = getMainView(position, item, convertView, parent);
    		break;
    	case CATEGORY_VIEW:
    		retView = getCategoryView(position, item, convertView, parent);
    		break;
    	case APPSTORETYPE_VIEW:
    		retView = getTypeView(position, item, convertView, parent);
    		break;
    	default:
    		// Reached only if an item carries a type outside the three constants.
    		throw new IllegalStateException();
    	}

    	return retView;
    }
    
    /**
     * Reuses a recycled row as is, since the list view hands back only views of the same item
     * type; otherwise wraps a freshly inflated layout in a new LinearLayout, so every row can be
     * cast back to LinearLayout.
     */
    private LinearLayout getView(View convertView, int resourceId)
    {
    	LinearLayout view;
        if (convertView != null) 
            view = (LinearLayout)convertView;
        else 
        {
            view = new LinearLayout( getContext() );           
            String serviceName = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( serviceName );
            inflater.inflate( resourceId, view, true );
        }
        return view;
    }
    
    private View getCategoryView(int position, AppListItem item, View convertView, ViewGroup parent)
    {
        LinearLayout catView = getView( convertView, R.layout.applist_category );

        SetText( catView, R.id.applistitem_name, item.mDispName );
        SetText( catView, R.id.applistitem_desc, item.mDesc );

        ImageView view = (ImageView)catView.findViewById( R.id.applistitem_icon );
        // When GetIcon returns null the default icon is shown; gotIcon redraws the list so later
        // getView calls ask again.
        Drawable d = AppList.GetIcon( item, view.getResources(), this );
        if ( d == null )
            d = view.getResources().getDrawable(R.drawable.default_icon);
        if ( d != null )
            view.setImageDrawable( d );

    	return catView;
    }

    private View getTypeView(int position, AppListItem item, View convertView, ViewGroup parent)
    {
        LinearLayout typeView = getView( convertView, R.layout.applist_type );
        SetText( typeView, R.id.app_type, item.mDispName );
    	return typeView;
    }

    private View getMainView(int position, AppListItem item, View convertView, ViewGroup parent)
    {
        LinearLayout appView = getView( convertView, R.layout.applist_item );

        SetText( appView, R.id.applistitem_name, item.mDispName );
        SetText( appView, R.id.applistitem_desc, item.mDesc );

        ImageView view = (ImageView)appView.findViewById( R.id.applistitem_icon );
        Drawable d = AppList.GetIcon( item, view.getResources(), this );
        if ( d == null )
            d = view.getResources().getDrawable(R.drawable.default_icon);
        if ( d != null )
            view.setImageDrawable( d );

        RelativeLayout rv = (RelativeLayout)appView.findViewById( R.id.applistitem_statuscontainer );
        // Exactly one status marker shows: not installed gives Install, installed with an update
        // gives Update, installed without one gives Installed. INVISIBLE keeps the hidden markers'
        // space in the layout.
        int showInstall = View.VISIBLE;
        int showUpdate = View.INVISIBLE;
        int showInstalled = View.INVISIBLE;

        if ( item.mInstalled )
        {
            showInstall = View.INVISIBLE;
        	if ( item.mHasUpdate )
        		showUpdate = View.VISIBLE;
        	else
        		showInstalled = View.VISIBLE;
        }
        rv.findViewById( R.id.applistitem_install   ).setVisibility( showInstall );
        rv.findViewById( R.id.applistitem_installed ).setVisibility( showInstalled );
        rv.findViewById( R.id.applistitem_update    ).setVisibility( showUpdate );

        return appView;
    }
    
    public void SetSearchMode( SearchMode searchMode, String searchText )
    {
        // Ignored for a category-filtered adapter; otherwise the list is rebuilt at once in the
        // new mode.
        if ( !mCategorySearch )
        {
            mSearchMode = searchMode;
            mSearchText = (searchText == null) ? null : searchText.toLowerCase();
            UpdateList();
        }
    }

    private static void SetText( LinearLayout layout, int resId, String text )
    {
        TextView tv = (TextView)layout.findViewById( resId );
        tv.setText( text );
    }

    public void onAppListUpdated(int action, String packageName) 
    {
        UpdateList();
    }

    /**
     * Returns true when the item should be hidden. Null or empty entries count as the uncategorised label.
     * An empty category list is always hidden when mCategory is set. Example: for mCategory
     * "Games", the list ["Tools", "games"] passes on its second entry.
     */
    private boolean FailsCategoryCheck( List<String> category )
    {
        if ( mCategory != null )
        {
	    	for ( int i = 0; i < category.size(); i++ )
	    	{
	        	String itemCat;        	        	
	        	if ( category.get(i) == null || category.get(i).length() == 0 )
	        		itemCat = getContext().getString(R.string.uncategorised);
	        	else
	        		itemCat = category.get(i);

        		// With an empty mCategory only the first entry decides: the item passes only when
        		// that entry is an empty string.
        		if ( mCategory.length() == 0 )
        			return category.get(i) == null || category.get(i).length() > 0;
        		
        		if ( itemCat.compareToIgnoreCase(mCategory) == 0 )
        			return false;
	    	}
	    	
	    	return true;
        }

        return false;
    }

    private boolean IncludeItem( AppListItem item )
    {
        // The category filter applies before the search mode.
        if ( mCategorySearch && FailsCategoryCheck(item.mCategory) )
            return false;

        switch ( mSearchMode )
        {
        case AllApps:
        	return true;
        	
        case UpdatesOnly:
            // Example: installed with an update is shown; not installed with an update is hidden.
            return item.mInstalled && item.mHasUpdate;

        default:
        	break;
        }

        // In SearchList mode a null or empty search text hides every item; otherwise the text must
        // appear in the display name, name or description.
        if ( (mSearchText == null) || (mSearchText.length() == 0) )
        	return false;

        if ( (item.mDispName != null) && item.mDispName.toLowerCase().contains(mSearchText) )
    		return true;

        if ( (item.mName != null) && item.mName.toLowerCase().contains(mSearchText) )
    		return true;
        
        if ( (item.mDesc != null) && item.mDesc.toLowerCase().contains(mSearchText) )
    		return true;

        return false;
    }
    
    private boolean IsCategoryList( List<AppListItem> list )
    {
    	// Grouping happens only in the unfiltered AllApps view. Returns true as soon as two
    	// different category strings appear across all items, compared case-sensitively: apps in
    	// ["Games"] and ["Tools"] give true, apps all in ["Games"] give false and stay a flat
    	// list.
    	if ( (mSearchMode != SearchMode.AllApps) || mCategorySearch )
    		return false;
    	
    	String firstCategory = null;
    	for ( AppListItem item : list )
    	{
    		List<String> strtemp = item.mCategory;
    		for(int i = 0; i < strtemp.size(); i++)
    		{
	    		if ( firstCategory == null )
	    			firstCategory = strtemp.get(i);
	    		else if ( !firstCategory.equals(strtemp.get(i)) )
	    			return true;
    		}
    	}
    	
    	return false;
    }

    /**
     * Builds a sorted, comma-separated list of display names of the global list's apps in the
     * given category, matched ignoring case; null matches null entries, and the "allcat" argument
     * collects apps across categories, skipping ids already added. Example: "Mail" and "Chat" in
     * "Tools" give "Chat, Mail".
     */
    private String CategoryDesc(String category)
    {
    	ArrayList<String> nameSet = new ArrayList<String>();
    	ArrayList<String> idlist = new ArrayList<String>();
    	for (  AppListItem item : AppsOnly( AppList.getList() ) )
    	{
    		List<String> strtemp = item.mCategory;
    		String id = item.mApplicationId;
    		
    		for(int i = 0; i < strtemp.size(); i++)
    		{
    			if(category == null && strtemp.get(i) == null)
    				nameSet.add(item.mDispName);
    			else if(category != null && category.equalsIgnoreCase(strtemp.get(i)))
    				nameSet.add(item.mDispName);
    			else if(category == "allcat" && !idlist.contains(id))
    			{
    				idlist.add(id);
    				nameSet.add(item.mDispName);
    			}
    		}
    	}
    	
    	Collections.sort(nameSet);
    	String desc = "";
    	for(String name : nameSet)
    	{
    		if(desc != "")
    			desc += ", ";
    		desc += name;
    	}
    	
    	return desc;
    }
    
    /**
     * Builds category rows in a fixed order: a Categories header, the All categories row, the
     * named categories sorted by SortList, then the uncategorised row, held back until after
     * sorting so it lands last. Each category row copies its icon and id fields from the first app
     * found in it.
     */
    private void AddCategories( List<AppListItem> list )
    {
    	String strUncategorised = this.getContext().getString(R.string.uncategorised);
    	AppListItem others = null, all = null;
    	ArrayList<String> cataddlist = new ArrayList<String>();
    	
    	for ( AppListItem item : list )
    	{
    		List<String> strtemp = item.mCategory;
    		for(int i = 0; i < strtemp.size(); i++)
    		{
    			String category = strtemp.get(i);
    			// Null and empty categories fold into one uncategorised row; cataddlist limits
    			// each category to a single row.
    			if(category == null || category.length() == 0)
    			   category = strUncategorised;

    			if(!cataddlist.contains(category))
    			{
    				cataddlist.add(category);
    				AppListItem cat = new AppListItem();
	    			cat.mName = category;
	    			cat.mDispName = cat.mName;  			
	    			cat.mCategory = item.mCategory;
	    			cat.mIconContentType = item.mIconContentType;
	    			cat.mIconURI = item.mIconURI;
	    			cat.mApplicationId = item.mApplicationId;
	    			cat.mItemType = CATEGORY_VIEW;
	    			// The raw entry is passed rather than the substituted label, so null entries
	    			// get their description from CategoryDesc's null match.
	    			cat.mDesc = CategoryDesc(strtemp.get(i));
	
	    			if ( category.compareTo(strUncategorised) == 0 )
	    				others = cat;
	    			else
	    				add( cat );
	
	    			// Rebuilt for each new category, so the All row kept takes its icon and id
	    			// from the app that introduced the last new category.
	    			all = new AppListItem();
	    			all.mName = this.getContext().getString(R.string.all_categories);
	    			all.mDispName = all.mName;
	    			all.mCategory = null;
	    			all.mIconContentType = item.mIconContentType;
	    			all.mIconURI = item.mIconURI;
	    			all.mApplicationId = item.mApplicationId;
	    			all.mItemType = CATEGORY_VIEW;
	    			all.mDesc = CategoryDesc("allcat");
    			}
    		}
    	}
    	SortList();
    	
    	if ( others != null )
    		add( others );

    	// Inserted at 0, then the header is inserted at 0 above it, giving header, All,
    	// categories.
    	if ( all != null )
    		insert( all, 0 );

    	InsertOneSeparator( 0, R.string.categories );

    }
    
    private void UpdateList()
    {
        // Rebuilt from scratch on each call; a null global list leaves the adapter empty but still
        // notifies.
        clear();

        List<AppListItem> currentList = AppsOnly( AppList.getList() );
        if ( currentList != null )
        {
        	if ( IsCategoryList( currentList ) )
        		AddCategories( currentList );
        	else
        	{
		        for ( AppListItem item : currentList )
		        {
		        	if ( IncludeItem(item) )
		        		add( item );
		        }
		
		        SortList();
		        // Headers appear only in AllApps mode; filtered searches show a plain sorted list.
		        if ( mSearchMode == SearchMode.AllApps )
		        	InsertSeparators();
        	}
        }

        notifyDataSetChanged();
    }
    
    // The global list ends with the catalogue's category items; this list shows only its apps
    private static List<AppListItem> AppsOnly( List<AppListItem> list )
    {
        if ( list == null )
            return null;
        List<AppListItem> apps = new ArrayList<AppListItem>();
        for ( AppListItem item : list )
        {
            if ( item.mItemType == NORMAL_VIEW )
                apps.add( item );
        }
        return apps;
    }

    @Override
    public void gotIcon( int requestNo, Drawable d )
    {
    	// Redraws all rows so getView asks GetIcon again; the request number and drawable are not
    	// used.
    	notifyDataSetChanged();
    }
    

    @Override
    public void getFailed( int requestNo, Exception ex )
    {
    }

    @Override
    public void requestMade( int requestNo, AppListItem item )
    {
    }

    private void SortList()
    {
    	// Non-app-store items sort before app-store ones, then by display name ignoring case; e.g.
    	// enterprise "Zed" comes before store "Alpha". InsertSeparators relies on this grouping.
    	Comparator<AppListItem> comp = new Comparator<AppListItem>() 
    	{
			@Override
			public int compare( AppListItem arg0, AppListItem arg1 )
			{
				if ( arg0.mAppStore != arg1.mAppStore )
					return arg0.mAppStore ? 1 : -1;
				return arg0.mDispName.compareToIgnoreCase( arg1.mDispName );
			}
		};
		sort( comp );
    }

    private void InsertSeparators()
    {
    	if ( getCount() <= 0 )
    		return;

    	int firstEnterprise = -1;
    	if ( !getItem(0).mAppStore )
    		firstEnterprise = 0;
    	
    	int firstAppStore = -1;
    	for ( int ctr = firstEnterprise+1; ctr < getCount(); ctr++ )
    	{
    		if ( getItem(ctr).mAppStore )
    		{
    			firstAppStore = ctr;
    			break;
    		}
    	}

    	// The market header goes in first, because inserting at 0 first would shift firstAppStore
    	// by one. Example: [E1, E2, S1] gives firstAppStore 2, then [Enterprise, E1, E2, Market,
    	// S1]. If all items are store items, firstEnterprise stays -1, Market goes at 0 and no
    	// enterprise header is added.
    	InsertOneSeparator( firstAppStore, R.string.market );
    	InsertOneSeparator( firstEnterprise, R.string.enterprise );
    }
    
    @Override
    public int getCount()
    {
    	int resl = super.getCount();
    	
   		return resl;
    }

    private void InsertOneSeparator( int position, int resId )
    {
    	//Check if position is valid
    	if (position < 0)
    		return;
    	
    	// Header rows carry only their type and label text.
    	AppListItem item = new AppListItem();
    	item.mItemType = APPSTORETYPE_VIEW;
    	item.mName = getContext().getString( resId );
    	item.mDispName = item.mName;

    	insert( item, position );
    }

    /**
     * Maps an adapter row to the index of the first item in the unfiltered global list with the
     * same application id, or -1 if none matches. Category rows carry a copied id, so they map to
     * the app they were built from.
     */
    public synchronized int ConvertPositionToGlobalId( int position )
    {
    	int iIndex = -1;

        //Get the selected application id
    	List<AppListItem> currentList = AppList.getList();
        AppListItem myItem = getItem( position );
        String myAppId = myItem.mApplicationId;

        //Look up the application id in the global list
        for(int i = 0; i < currentList.size(); i++)
        {
        	AppListItem currentItem = currentList.get(i);

        	if(currentItem.mApplicationId.equals(myAppId))
        	{
        		iIndex = i;
        		break;
        	}
        }
        return iIndex;
    }
    
}
