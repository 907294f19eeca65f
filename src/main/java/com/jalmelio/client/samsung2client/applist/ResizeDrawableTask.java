/*
 * Renders a drawable to a bitmap of a given pixel size through FeaturedAppUtils.resizeDrawable on
 * AsyncTask's background thread. It then hands the bitmap and the application id to a listener on
 * the UI thread.
 */
package com.jalmelio.client.samsung2client.applist;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class ResizeDrawableTask extends AsyncTask<Void, Integer, Bitmap> {

    /**
     * A weak reference lets the listener be collected while the task runs; if it is gone, the
     * result is dropped.
     */
    private WeakReference<ResizeDrawableResponseHandler> mResponseHandler;
    private Drawable mIcon;
    private int mImageSizePx;
    private String mApplicationId;
    
    public ResizeDrawableTask(String applicationId, Drawable icon, int imageSizePx, ResizeDrawableResponseHandler handler) {
        super();
        mResponseHandler = new WeakReference<ResizeDrawableResponseHandler>(handler);
        mIcon = icon;
        mImageSizePx = imageSizePx;
        mApplicationId = applicationId;
    }
    
    @Override
    protected Bitmap doInBackground(Void... params) {
        // Passes the task itself along with the drawable and target size.
        return FeaturedAppUtils.resizeDrawable(mIcon, mImageSizePx, this);
    }
    
    @Override
    protected void onProgressUpdate(Integer... progress) {
    }
    
    @Override
    protected void onPostExecute(Bitmap icon) {
        if (mResponseHandler != null) {
            ResizeDrawableResponseHandler reponseHandler = mResponseHandler.get();
            // A null bitmap is never delivered, so the listener hears only of successful resizes.
            if ((reponseHandler != null) && (icon != null)) {
                reponseHandler.resizeDrawableComplete(mApplicationId, icon);
            }
        }
    }
    
    @Override
    protected void onCancelled() {
        
    }
    
    public interface ResizeDrawableResponseHandler {
        void resizeDrawableComplete(String applicationId, Bitmap icon);
    }
}
