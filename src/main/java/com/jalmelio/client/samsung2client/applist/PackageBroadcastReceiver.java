/*
 * Turns package added, replaced and removed broadcasts into action codes 2, 3 and 4, and passes
 * each code with the package name to AppList.onPackageAction. Other actions, and data that is
 * empty or not a "package" URI, are ignored.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PackageBroadcastReceiver
    extends BroadcastReceiver
{
    final static String PACKAGE_SCHEME = "package";

    @Override
    public void onReceive(Context context, Intent intent) {
        int action;
        String strAction = intent.getAction();
        
        if (strAction.equals(Intent.ACTION_PACKAGE_ADDED)) {
            action = 2;
        } else if (strAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            action = 3;
        } else if (strAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            action = 4;
        } else {
            return;
        }
            
        String data = intent.getDataString();
        if (data != null && data.length() > 0) {
            Uri uri = Uri.parse(data);
            if (PACKAGE_SCHEME.equals(uri.getScheme())) {
                // The scheme-specific part is the bare package name: "package:com.example.app"
                // gives "com.example.app".
                AppList.onPackageAction(action, uri.getSchemeSpecificPart());
            }
            
        }        
    }
}
