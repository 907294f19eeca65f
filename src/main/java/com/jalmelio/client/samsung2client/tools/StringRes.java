package com.jalmelio.client.samsung2client.tools;

import android.content.Context;

import com.jalmelio.client.samsung2client.Jalmelio;

/**
* Helper class to load string resources 
*/

public class StringRes 
{
    private StringRes(){}

    /**
     * Needs the application context from Jalmelio. An id with no string resource throws
     * Resources.NotFoundException.
     */
    public static String load(int Id)
    {
        Context mContext = Jalmelio.getAppContext();
        String msg;

        msg = mContext.getResources().getString(Id);

        return msg;
    }

    /**
     * Loading by name
     */
    public static String load(String stringId)
    {
        String packageName = "com.jalmelio.client.samsung2client";
        // getIdentifier returns 0 for an unknown name, and load(0) then throws.
        int resID = Jalmelio.getAppContext().getResources().getIdentifier(stringId, "string", packageName);
        return load(resID);
    }
}
