/*
 * Builds the adapter of apps that come from the app store, are not installed and have an odd
 * mAttributes value, taken from AppList's shared list and sorted by display name ignoring case.
 * UpdateList refills it, and getView hands each row to getMainView, which reuses or inflates the
 * row and fills in name, description, icon and status markers. The adapter is also AppList's icon
 * callback, so an icon that arrives later causes a redraw through gotIcon.
 */
package com.jalmelio.client.samsung2client.core;

import android.content.Context;
import android.graphics.Color;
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
import com.jalmelio.client.samsung2client.applist.AppList;
import com.jalmelio.client.samsung2client.applist.AppListItem;

import java.util.Comparator;
import java.util.List;

class RequiredMarketAppList extends ArrayAdapter<AppListItem> implements
        AppList.IconResponseHandler {
    private Context mContext;

    public RequiredMarketAppList(Context context) {
        // ArrayAdapter gets the row layout and the id of its name TextView, but rows are still
        // built by the overridden getView.
        super(context, R.layout.applist_item, R.id.applistitem_name);
        mContext = context;

        // Fills the adapter at once, so it has content before the first onResume refresh.
        UpdateList();
    }

    public void UpdateList() {
        // Clearing first keeps repeated calls from duplicating entries; if AppList.getList returns
        // null the adapter stays empty but still notifies.
        this.clear();
        List<AppListItem> currentList = AppList.getList();
        if (null != currentList) {
            for (AppListItem item : currentList) {
                if (IncludeItem(item)) {
                    this.add(item);
                }
            }
            SortList();
        }
        notifyDataSetChanged();
    }

    private boolean IncludeItem(AppListItem item) {
        // Any odd value passes the first test, including negative ones, whose remainder is -1; for
        // example 3 passes and 4 fails, and the other two flags must also hold.
        return (0 != (item.mAttributes % 2) && item.mAppStore && !item.mInstalled);
    }

    private void SortList() {
        Comparator<AppListItem> comp = new Comparator<AppListItem>() {

            @Override
            public int compare(AppListItem arg0,
                               AppListItem arg1) {
                return arg0.mDispName.compareToIgnoreCase(arg1.mDispName);
            }

        };
        this.sort(comp);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppListItem item = getItem(position);

        View result = null;

        result = getMainView(position, item, convertView, parent);

        return result;
    }

    private void SetText(LinearLayout layout, int resId, String text) {
        TextView tv = (TextView) layout.findViewById(resId);
        tv.setText(text);
        tv.setTextColor(Color.BLACK);
    }

    /**
     * A recycled row is cast to LinearLayout, so every row must come from this method; otherwise a
     * new LinearLayout wrapper gets the layout inflated into it as a child.
     */
    private LinearLayout getView(View convertView, int resourceId) {
        LinearLayout view;
        if (convertView != null) {
            view = (LinearLayout) convertView;
        }
        else {
            view = new LinearLayout(getContext());
            String inflater = Context.LAYOUT_INFLATER_SERVICE;
            (
                    (LayoutInflater) getContext().getSystemService(inflater))
                    .inflate(resourceId, view, true);
        }
        return view;
    }

    private View getMainView(int position, AppListItem item, View convertView,
                             ViewGroup parent) {
        LinearLayout appView = getView(convertView, R.layout.applist_item);
        SetText(appView, R.id.applistitem_name, item.mDispName);
        SetText(appView, R.id.applistitem_desc, item.mDesc);

        ImageView view = (ImageView) appView
                .findViewById(R.id.applistitem_icon);
        // Passing this as handler lets AppList call gotIcon later; a null result means there is no
        // icon yet, so the default drawable stands in.
        Drawable d = AppList.GetIcon(item, view.getResources(), this);
        if (d == null) {
            d = view.getResources().getDrawable(R.drawable.default_icon);
        }
        if (d != null) {
            view.setImageDrawable(d);
        }

        RelativeLayout rv = (RelativeLayout) appView
                .findViewById(R.id.applistitem_statuscontainer);

        // By default only the install marker shows; an installed item hides it and shows update if
        // mHasUpdate is set, else installed, so exactly one marker is visible.
        int showInstall = View.VISIBLE;
        int showUpdate = View.INVISIBLE;
        int showInstalled = View.INVISIBLE;

        if (item.mInstalled) {
            showInstall = View.INVISIBLE;
            if (item.mHasUpdate) {
                showUpdate = View.VISIBLE;
            }
            else {
                showInstalled = View.VISIBLE;
            }
        }
        rv.findViewById(R.id.applistitem_install).setVisibility(showInstall);
        rv.findViewById(R.id.applistitem_installed)
                .setVisibility(showInstalled);
        rv.findViewById(R.id.applistitem_update).setVisibility(showUpdate);

        return appView;
    }

    @Override
    public void requestMade(int request, AppListItem item) {
        // Nothing to do.
    }

    @Override
    public void gotIcon(int requestNo, Drawable d) {
        // Redraws every row so getMainView asks AppList for the icon again.
        notifyDataSetChanged();
    }

    @Override
    public void getFailed(int requestNo, Exception e) {
        // Not much we can.
    }
}
