/*
 * Shows the search results as a filtered, sorted copy of the shared AppList list, one row per
 * item. SetSearchText and onAppListUpdated both call UpdateList, which clears the adapter, keeps
 * only the items that match the lowercased search text, sorts them and notifies the list view.
 * Each row is built in getMainView from the row layout, and the adapter registers itself with
 * AppList to hear about icon results. ConvertPositionToGlobalId maps a filtered row back to its
 * index in the full AppList list, so callers can open the detail screen.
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

import java.util.Comparator;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<AppListItem> implements AppList.IconResponseHandler,
        DownloadPlayIconTask.PlayIconResponseHandler
{
    
    public static final int NUM_VIEW_TYPES = 1;
    /**
     * Stored already lowercased by SetSearchText, so IncludeItem only has to lowercase the item
     * text before comparing.
     */
    private String mSearchText;
    
    public SearchListAdapter(Context context) 
    {
        super(context, R.layout.applist_item, R.id.applistitem_name);
        // Fills the list right away from whatever AppList holds. The search text is still null, so
        // the list starts empty.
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
        return true;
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
            return getMainView(position, item, convertView, parent);
    }

    private LinearLayout getView(View convertView, int resourceId) 
    {
        LinearLayout view;
        
        if (convertView != null) 
        {
            // A recycled row is assumed to be a wrapper that this method built earlier, so the
            // layout is not inflated again.
            view = (LinearLayout) convertView;
        } 
        else 
        {
            view = new LinearLayout(getContext());
            
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(inflater);
            // Inflates the row layout as a child of a new LinearLayout wrapper, so the method
            // always returns a LinearLayout.
            li.inflate(resourceId, view, true);
        }
        
        return view;
    }
    
    private View getMainView(int position, AppListItem item, 
        View convertView, ViewGroup parent) 
    {
        
        LinearLayout appView = getView(convertView, R.layout.applist_item);
        
        SetText(appView, R.id.applistitem_name, item.mDispName);
        SetText(appView, R.id.applistitem_desc, item.mDesc);

        ImageView view = (ImageView) appView.findViewById(R.id.applistitem_icon);
        // This adapter is passed as the icon handler. gotIcon or gotPlayIcon then redraws the rows
        // once the icon arrives.
        Drawable d;
        if (item.mAppStore)
            d = AppList.GetSmallPlayIcon(item, view.getResources(), this);
        else
            d = AppList.GetIcon(item, view.getResources(), this);
        
        if (d == null) 
                d = view.getResources().getDrawable(R.drawable.default_icon);
    
        if (d != null) 
            view.setImageDrawable(d);
        
        RelativeLayout rv = (RelativeLayout) appView.findViewById(R.id.applistitem_statuscontainer);

        // 0 is View.VISIBLE. A not-installed item shows only the install marker. An installed item
        // shows the update marker if it has an update, and the installed marker if it does not.
        int showInstall = 0;
        int showUpdate = View.INVISIBLE;
        int showInstalled = View.INVISIBLE;
        
        if (item.mInstalled) 
        {
            showInstall = View.INVISIBLE;
        
            if (item.mHasUpdate) 
                showUpdate = 0;
            else
                showInstalled = 0;
        }
        
        rv.findViewById(R.id.applistitem_install).setVisibility(showInstall);
        rv.findViewById(R.id.applistitem_installed).setVisibility(showInstalled);
        rv.findViewById(R.id.applistitem_update).setVisibility(showUpdate);
        
        return appView;
    }
    
    public void SetSearchText(String searchText) {
        // A null search text stays null, which IncludeItem treats as empty, so every item is
        // hidden.
        mSearchText = searchText == null ? null : searchText.toLowerCase();
        UpdateList();
    }
    
    private static void SetText(LinearLayout layout, int resId, String text) 
    {
        TextView tv = (TextView) layout.findViewById(resId);
        tv.setText(text);
    }

    public void onAppListUpdated(int action, String packageName) 
    {
        UpdateList();
    }
    
    private boolean IncludeItem(AppListItem item)
    {
        // Category rows are never shown in search results. An empty or null search also shows
        // nothing, rather than the whole list.
        if (item.mItemType == AppListItem.CATEGORY_VIEW)
            return false;
        
        if (mSearchText == null || mSearchText.length() == 0)
            return false;
        
        // Search in name
        if (item.mDispName !=  null)
            if (item.mDispName.toLowerCase().contains(mSearchText))
                return true;

        // Search in desc
        if (item.mDesc != null)
            if (item.mDesc.toLowerCase().contains(mSearchText))
                return true;
        
        return false;
    }
    
    private void UpdateList() 
    {
        // The list is rebuilt from scratch on every call, so items that were removed from AppList
        // disappear here too.
        clear();
        
        List<AppListItem> currentList = AppList.getList();
        if (currentList != null) 
        {
            //
            //  Add only matching item
            //
            for (AppListItem item : currentList) {
                if (IncludeItem(item))
                    add(item);
            }
            SortList();
        }
        
        notifyDataSetChanged();
    }

    @Override
    public void gotIcon(int requestNo, Drawable d) 
    {
        notifyDataSetChanged();
    }

    @Override
    public void gotPlayIcon(String applicationId, Drawable d) 
    {
        notifyDataSetChanged();
    }

    @Override
    public void getFailed(int requestNo, Exception e) 
    {
    }
    
    @Override
    public void requestMade(int request, AppListItem item) 
    {
    }
    
    private void SortList() 
    {
        //
        // Sort according to mAppStore and then to their alphabet
        //
        Comparator<AppListItem> comp = new Comparator<AppListItem>() 
        {
            @Override
            public int compare(AppListItem arg0, AppListItem arg1) 
            {
                // Items from the app store sort after the other items. Within each group, items
                // are ordered by display name, ignoring case: with "beta" and "Alpha" both
                // installed, "Alpha" comes first.
                if (arg0.mAppStore != arg1.mAppStore) 
                    return (arg0.mAppStore ? 1 : -1);
                return(arg0.mDispName.compareToIgnoreCase(arg1.mDispName));
            }
        };
        
        sort(comp);
    }
    
    @Override
    public int getCount() 
    {
        int resl = super.getCount();
        return resl;
    }
    
    /**
     * Looks up the row's application id in the full AppList list and returns the first index that
     * matches, or -1 if there is none. For example, if row 0 is the app whose id sits at index 5
     * of the full list, it returns 5.
     */
    public synchronized int ConvertPositionToGlobalId(int position)
    {
        List<AppListItem> currentList = AppList.getList();
        AppListItem myItem = getItem(position);
        String myAppId = myItem.mApplicationId;
        int iIndex = -1;

        for (int i=0; i<currentList.size(); i++) 
        {
            AppListItem currentItem = currentList.get(i);
            if (currentItem.mApplicationId.equals(myAppId)) 
            {
                iIndex = i;
                break;
            }
        }
        return iIndex;
    }
}
