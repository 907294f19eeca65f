/*
 * Gets an item's company text in the background. doInBackground reads it from a text cache file,
 * and if that read throws, takes it from the PlayStoreParser, navigating first when the parser
 * hasn't parsed yet, then caches it. onPostExecute passes a non-null result to the listener on the
 * UI thread. Items without mAppStore, and lookups that find nothing, produce no callback.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

public class DownloadPlayCompanyTask extends AsyncTask<String, Integer, String>
{
    public interface PlayCompanyResponseHandler
    {
        void gotPlayCompany(final String sbApplicationId, String companyText);
    }
    
    private AppListItem mItem;
    private Context     mContext;
    private PlayCompanyResponseHandler mResponseHandler;
    private PlayStoreParser mParser;
    
    
    public DownloadPlayCompanyTask(Context context, AppListItem item, PlayStoreParser parser, PlayCompanyResponseHandler responseHandler)
    {
        super();
        
        mResponseHandler = responseHandler;
        mContext = context;
        mItem = item;
        mParser = parser;
    }

    @Override
    protected String doInBackground(String... params)
    {
        String filename;
        String companyText = null;
        
        if (mItem.mAppStore)
        {
            filename = AppCompanyCacheUtils.getPlayFilename(mItem);
            
            try
            {
                // See if we've cached this before and don't need to hit the network again for it...
                companyText = AppTextCacheUtils.readTextFromFile(mContext, filename);               
            }
            catch (IOException e)
            {
                companyText = null;
                
                // A parser that has already parsed is reused without navigating; if navigation
                // fails, companyText stays null.
                if (mParser.Parsed())
                    companyText = mParser.GetCompanyText();
                else if (mParser.Navigate())
                    companyText = mParser.GetCompanyText();
                
                if (companyText != null)
                {
                    try
                    {
                        // Once cached, later runs read the text from the file and skip the parser.
                        AppTextCacheUtils.cacheTextToFile(mContext, filename, companyText);
                    }
                    catch (IOException e2)
                    {
                        // Unable to cache but we can still pass back the company text
                    }
                }
            }
        }
        
        return companyText;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    }

    @Override
    protected void onPostExecute(String companyText) 
    {
        // A null result, from a failed lookup or a non-store item, produces no callback.
        if (companyText != null)
        {
            mResponseHandler.gotPlayCompany(mItem.mApplicationId, companyText);
        }
    }

}
