/*
 * Feeds a grid of featured apps taken from AppList's list and fills each cell through
 * FeaturedAppUtils. updateList rebuilds the shown items and notifies the grid, while the AppList
 * and DownloadPlayIconTask icon callbacks only trigger a redraw. Each kept item stores its index
 * in AppList's full list in mAppRecords, so a grid position can be mapped back. If no item is
 * flagged featured, every non-category item is shown instead.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalmelio.client.samsung2client.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedAppGridAdapter extends BaseAdapter implements AppList.IconResponseHandler,
        DownloadPlayIconTask.PlayIconResponseHandler {

    /**
     * Items shown in the grid, kept in AppList order.
     */
    private ArrayList<AppListItem> mAppList = new ArrayList<AppListItem>();

    public FeaturedAppGridAdapter(Context c) {
    }

    public void updateList(Context c) {
        addFeaturedApps();
        notifyDataSetChanged();
    }

    /*
     * Index of the item in AppList's list
     */
    public int getAppListItemIndex(int id) {
        // mAppRecords is set by addFeaturedApps. For example, grid position 0 may map to index 5
        // in AppList when five entries precede the first featured one.
        AppListItem appItem = mAppList.get(id);
        return appItem.mAppRecords.get(0);
    }

    @Override
    public int getCount() {
        return mAppList.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int id, View rv, ViewGroup arg2) {
        LayoutInflater inflater = (LayoutInflater) arg2.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View retv;
        // A recycled cell is reused, and only a missing one is inflated.
        if (rv == null)
            retv = inflater.inflate(R.layout.featured_app_cell, null);
        else {
            retv = rv;
        }

        AppListItem appItem = mAppList.get(id);

        // no icon yet; the icon callbacks refresh the grid once it is loaded
        FeaturedAppUtils.setAppIcon(retv, R.id.featured_app_cell_image, appItem, this, this, (Drawable) null, -1);
        FeaturedAppUtils.setAppNameText(retv, R.id.featured_app_cell_app_name, appItem);
        FeaturedAppUtils.setCategoriesText(retv, R.id.featured_app_cell_categories, appItem);
        FeaturedAppUtils.setTypeText(retv, R.id.featured_app_cell_type, appItem);

        return retv;
    }

    @Override
    public void requestMade(int requestNo, AppListItem item) {
    }

    @Override
    public void gotIcon(int requestNo, Drawable d) {

        // The whole grid is redrawn so that cells pick up the loaded icon.
        notifyDataSetChanged();
    }

    @Override
    public void getFailed(int requestNo, Exception e) {
    }

    /**
     * spaceSize counts every entry, including skipped ones, so it equals the AppList index: for a
     * list [category, featured A, B], A records 1. Each rebuild replaces the mAppRecords of the
     * items it keeps.
     */
    private void addFeaturedApps() {
        mAppList.clear();

        List<AppListItem> list = AppList.getList();
        if (list != null) {
            int spaceSize = 0;
            for (AppListItem I : list) {
                // An item needs all FEATURED_FLAG bits and must not be a category row.
                if (I.mItemType != AppListItem.CATEGORY_VIEW && (I.mAttributes & AppListItem.FEATURED_FLAG) == AppListItem.FEATURED_FLAG) {
                    I.mAppRecords = new ArrayList<Integer>();
                    I.mAppRecords.add(spaceSize);
                    mAppList.add(I);
                }
                spaceSize++;
            }

            // If there are no featured apps, add all of them
            if (mAppList.size() == 0) {
                // In the fallback, the index count restarts so that recorded positions still match
                // AppList.
                spaceSize = 0;
                for (AppListItem I : list) {
                    if (I.mItemType != AppListItem.CATEGORY_VIEW) {
                        I.mAppRecords = new ArrayList<Integer>();
                        I.mAppRecords.add(spaceSize);
                        mAppList.add(I);
                    }
                    spaceSize++;
                }
            }
        }
    }

    @Override
    public void gotPlayIcon(String applicationId, Drawable d) {
        // The play-icon callback also just redraws the grid.
        notifyDataSetChanged();
    }

    }
