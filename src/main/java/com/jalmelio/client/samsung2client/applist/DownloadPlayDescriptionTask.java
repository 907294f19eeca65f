/*
 * Gets an item's description text in the background. doInBackground first tries a text cache file.
 * If that read throws, it asks the PlayStoreParser, navigating only when the parser hasn't parsed
 * yet, and caches any text found. onPostExecute runs on the UI thread and passes a non-null result
 * to the listener along with the item's application id. Items without mAppStore and failed lookups
 * give no callback.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;

public class DownloadPlayDescriptionTask extends AsyncTask<String, Integer, String>
{
    public interface PlayDescriptionResponseHandler
    {
        void gotPlayDescription(final String sbApplicationId, String descriptionText);
    }
    
    private AppListItem mItem;
    private Context     mContext;
    private PlayDescriptionResponseHandler mResponseHandler;
    private PlayStoreParser mParser;
    
    
    public DownloadPlayDescriptionTask(Context context, AppListItem item, PlayStoreParser parser, PlayDescriptionResponseHandler responseHandler)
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
        String descriptionText = null;
        
        if (mItem.mAppStore)
        {
            filename = AppDescriptionCacheUtils.getPlayFilename(mItem);
            
            try
            {
                // See if we've cached this before and don't need to hit the network again for it...
                descriptionText = AppTextCacheUtils.readTextFromFile(mContext, filename);               
            }
            catch (IOException e)
            {
                descriptionText = null;
                
                // A parser that has already parsed is read directly; if navigation fails,
                // descriptionText stays null.
                if (mParser.Parsed())
                    descriptionText = mParser.GetDescriptionText();
                else if (mParser.Navigate())
                    descriptionText = mParser.GetDescriptionText();
                
                if (descriptionText != null)
                {
                    try
                    {
                        // Once cached, later runs read the description from the file without using
                        // the parser.
                        AppTextCacheUtils.cacheTextToFile(mContext, filename, descriptionText);
                    }
                    catch (IOException e2)
                    {
                        // Unable to cache but we can still pass back the description
                    }
                }
            }
        }
        
        return descriptionText;
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
    }

    @Override
    protected void onPostExecute(String descriptionText) 
    {
        // A null result, from a failed lookup or a non-store item, produces no callback.
        if (descriptionText != null)
        {
            mResponseHandler.gotPlayDescription(mItem.mApplicationId, descriptionText);
        }
    }

}
