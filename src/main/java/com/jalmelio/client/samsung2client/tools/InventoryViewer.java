/*
 * Shows the output of an inventory scan in an activity with two tabs, built in code rather than
 * from a layout resource. BuildUI assembles a TabHost. Each of its two content factories calls
 * getInventoryData with a different scan type. That method has InventoryScan write to a temporary
 * file in the app's files directory, reads the file back as text, and the factory puts the text in
 * a scrolling TextView. Exceptions while building or scanning are logged under TAG, so the user
 * sees an empty screen or tab rather than a crash.
 */
package com.jalmelio.client.samsung2client.tools;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.core.request.InventoryScan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class InventoryViewer extends JalmelioBaseActivity
{
    private static final String TAG = "Inventory";

    private Context mContext;
    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private FrameLayout mFrameLayout;
    /**
     * Overwritten by whichever tab factory ran last; each factory builds and returns its own
     * ScrollView.
     */
    private ScrollView  mView;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // mContext must be set before BuildUI, because the tab factories and getInventoryData use
        // it.
        mContext = this;

        BuildUI();
    }

    private void BuildUI()
    {
        try
        {
            // create the layout
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.VERTICAL);

            // create the TabWidget
            mTabWidget = new TabWidget(this);
            // TabHost.setup() finds its children by android.R.id.tabs and android.R.id.tabcontent,
            // so both ids must be set, and both views added, before setup() is called.
            mTabWidget.setId(android.R.id.tabs);

            // create the FrameLayout
            mFrameLayout = new FrameLayout(this);
            mFrameLayout.setId(android.R.id.tabcontent);
            // TabHost lays out its children like a FrameLayout, so the tab strip and the content
            // overlap; the 100 px top padding moves the content below the tabs.
            mFrameLayout.setPadding(0, 100, 0, 0);

            // create the TabHost
            mTabHost = new TabHost(this);
            mTabHost.addView(mTabWidget);
            mTabHost.addView(mFrameLayout);

            // setup the TabHost
            mTabHost.setup();

            {
                TabHost.TabSpec tab = mTabHost.newTabSpec("TAB_HW");
                tab.setIndicator("Hardware Only");
                // TabHost calls the factory when it first needs this tab's view, so the blocking
                // scan runs on the UI thread at that moment.
                tab.setContent(new TabHost.TabContentFactory(){
                    @Override
                    public View createTabContent(String tag) {
                        mView = new ScrollView(mContext);

                        LinearLayout ll = new LinearLayout(mContext);
                        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setLayoutParams(lpView);

                        TextView tv = new TextView(mContext);
                        tv.setGravity(android.view.Gravity.LEFT);
                        // The tab labelled Hardware Only uses scan type 0. An empty string here
                        // means the scan failed or could not start.
                        String data = getInventoryData(0);
                        tv.setText(data);
                        ll.addView(tv);
                        mView.addView(ll);
                        return mView;
                    }
                });

                mTabHost.addTab(tab);
            }
            {
                TabHost.TabSpec tab = mTabHost.newTabSpec("TAB_HW_SW");
                tab.setIndicator("Hardware & Software");
                tab.setContent(new TabHost.TabContentFactory(){
                    @Override
                    public View createTabContent(String tag) {
                        mView = new ScrollView(mContext);

                        LinearLayout ll = new LinearLayout(mContext);
                        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
                        ll.setOrientation(LinearLayout.VERTICAL);
                        ll.setLayoutParams(lpView);

                        TextView tv = new TextView(mContext);
                        tv.setGravity(android.view.Gravity.LEFT);
                        // Same layout as the first tab, but scan type 2 feeds the Hardware &
                        // Software tab.
                        String data = getInventoryData(2);
                        tv.setText(data);
                        ll.addView(tv);
                        mView.addView(ll);
                        return mView;
                    }
                });

                mTabHost.addTab(tab);
            }

            ll.addView(mTabHost);

            //content
            setContentView(ll);
        }
        catch (Exception e)
        {
            ALog.e(TAG, "Exception: ", e);
        }
    }

    /**
     * Returns the scan file's text with a newline after each line. Returns an empty string if the
     * temp file can't be created, performScan reports false, or an exception escapes.
     */
    private String getInventoryData(int scanType)
    {
        String inventoryData = "";
        try
        {
            // temporary scan output in the app's private files directory
            File dir = mContext.getFilesDir();
            // The suffix has no dot, so the name ends in xml right after the random part; each
            // call gets a distinct file, so the two tabs never share one.
            File f = File.createTempFile("tempInventory", "xml", dir);

            boolean bScan = InventoryScan.performScan(scanType, f.getAbsolutePath());
            if ( bScan )
            {
                StringBuilder text = new StringBuilder();
                try
                {
                    // If reading fails partway, the lines read so far are still returned, and the
                    // file is still deleted.
                    BufferedReader br = new BufferedReader(new FileReader(f), 2048);
                    String line;

                    while ((line = br.readLine()) != null)
                    {
                        text.append(line);
                        text.append('\n');
                    }

                    br.close();
                }
                catch (Exception e)
                {
                    ALog.e(TAG, "IOException: ", e);
                }

                inventoryData = text.toString();
                f.delete();
            }
        }
        catch (Exception e)
        {
            ALog.e(TAG, "Exception: ", e);
        }

        return inventoryData;
    }

}
