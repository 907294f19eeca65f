/*
 * Shows the filtered store-app list in a ListView and opens an app's store page when its row is
 * tapped. onCreate builds the adapter and wires it as both data source and click target, and
 * onResume refreshes it each time the screen returns.
 */
package com.jalmelio.client.samsung2client.core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.applist.AppListItem;

public class RequiredMarketAppUI extends JalmelioBaseActivity
        implements AdapterView.OnItemClickListener {

    private RequiredMarketAppList mAppList;
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.requiredmarketapp);

        mAppList = new RequiredMarketAppList(this);

        mListView = (ListView) findViewById(R.id.requiredmarketapp_applist);
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAppList);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshing here drops apps installed while the screen was away, since the adapter leaves
        // out installed items.
        mAppList.UpdateList();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        AppListItem item = mAppList.getItem(position);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The market details URI carries the tapped item's package name, and the NEW_TASK flag
        // lets the store open in its own task.
        intent.setData(Uri.parse("market://details?id=" + item.mPackageName));
        startActivity(intent);
    }
}
