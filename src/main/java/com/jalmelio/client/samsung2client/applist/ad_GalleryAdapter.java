package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.jalmelio.client.samsung2client.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * an adapter used to display screen-shot images in a Gallery
 */
public class ad_GalleryAdapter extends BaseAdapter implements AppList.ScreenshotResponseHandler, 
DownloadPlayScreenshotPathsTask.PlayScreenshotPathsResponseHandler,
DownloadPlayScreenshotTask.PlayScreenshotResponseHandler,
ResizeDrawableTask.ResizeDrawableResponseHandler {
	
	/**
	 * The values are already rounded by adding 0.5, so callers only need to truncate.
	 */
	public static class ScreenshotDimensions {
		public double mHeightPixels;
		public double mWidthPixels;
	}	
	
	/**
	 * details of the app to be displayed in the gallery
	 */
	private AppListItem mItem = null;

	/**
	 * indicates whether we are in full-screen, else modest size mode
	 */
	private boolean m_bFullScreen = false;

	/**
	 * a list of download requests which have been submitted
	 */
	private List<Integer> m_requests = null;

	/**
	 * a list of the screen-shot images that have been downloaded
	 */
	private List<Bitmap> m_screenshots = null;

	/**
	 * the context used by this adapter
	 */
	private Context m_cxContext = null;

	/**
	 * the gallery object containing the screen-shot images
	 */
	private Gallery m_gGallery = null;

	/**
	 * the default background for a screenshot
	 */
	private int defaultItemBackground = 0;

	/**
	 * used to download screen-shot files
	 */
	private DownloadScreenshot mScreenshotDownloader = new DownloadScreenshot();

	/**
	 * used to access the google play store
	 */
	private PlayStoreParser mPlayStoreParser = null;

	/**
	 * a list of the paths to google play screen-shots that we are interested in
	 */
	private List<String> m_playPaths;

	/**
	 * the minimum height of the screen shots shown in this gallery
	 */
	private int mMinimumHeight = 0;

	/**
	 * the unscaled bitmaps awaiting a background resize, by resize key
	 */
	private Map<String, Bitmap> mPendingResizes = new HashMap<String, Bitmap>();

	/**
	 * the key given to the next background resize
	 */
	private int mNextResizeKey = 0;
	
	private int dDisplayWidth,dDisplayHeight;
	private double dMaxPicWidth;
	private double dMaxPicHeight;
	
	public ad_GalleryAdapter(AppListItem item, Activity cx, boolean bFullScreen, PlayStoreParser playStoreParser) {
		super();

		mItem = item;
		m_bFullScreen = bFullScreen;
		m_cxContext = cx;
		mPlayStoreParser = playStoreParser;

		
		Display display = cx.getWindowManager().getDefaultDisplay();
		 dDisplayWidth = display.getWidth();
		 dDisplayHeight = display.getHeight();
		
		 
		 // Portrait: 80% of the width by half the height. Landscape: half the width by 80% of the
		 // height. For example, 1080x1920 gives 864 x 960.
		 dMaxPicWidth = (dDisplayHeight > dDisplayWidth) ? dDisplayWidth * 0.8 : dDisplayWidth / 2.0; // in pixels
		 dMaxPicHeight = (dDisplayHeight > dDisplayWidth) ? dDisplayHeight / 2.0: dDisplayHeight * 0.8;		

		mScreenshotDownloader.setContext(m_cxContext);

		double reqWidth = m_bFullScreen ? dDisplayWidth : dMaxPicWidth; // in pixels
		double reqHeight = m_bFullScreen ? dDisplayHeight : dMaxPicHeight;

		List<Drawable> screenshots = null;

		// Only the in-page mode looks up the gallery, so in full screen m_gGallery stays null and
		// shiftGalleryMargins does nothing.
		if (!bFullScreen)
			m_gGallery = (Gallery) cx.findViewById(R.id.ad_gallery1);

		// Store apps read the cache first, and an IOException counts as a miss. On a miss, paths
		// are fetched asynchronously and the images arrive through gotPlayScreenshotPaths and
		// gotPlayScreenshot. Other apps register this adapter as the handler only outside full
		// screen.
		if (mItem.mAppStore) {
			try {
				screenshots = AppScreenshotCacheUtils.readPlayScreenshotsFromFile(cx, AppScreenshotCacheUtils.getPlayFilename(mItem),
						!m_bFullScreen, reqWidth, reqHeight);
			} catch (IOException e) 
			{
			}
			// we didn't find the screen-shots in the cache - let's go and get them
			if (screenshots == null || screenshots.size() == 0)
				new DownloadPlayScreenshotPathsTask(mItem, mPlayStoreParser, this).execute();
		} else
			screenshots = mScreenshotDownloader.getScreenshots(mItem, m_bFullScreen ? null : this, reqWidth, reqHeight);
		
		// we have ALREADY got screen shots to display (so let's not wait for more!!)
		if (screenshots != null && screenshots.size() > 0)
		{
			for (Drawable d : screenshots)
			{
				addScreenshot(d);
			}
			shiftGalleryMargins();
		}

		TypedArray attr = m_cxContext.obtainStyledAttributes(R.styleable.ad_PicGallery);
		defaultItemBackground = attr.getResourceId(0, 0);
		attr.recycle();
	}

	public ad_GalleryAdapter(AppListItem item, Activity cx, PlayStoreParser playStoreParser) {
		this(item, cx, false, playStoreParser);
	}

	/**
	 * get the maximum image width
	 * @return the width of the widest image in the current list
	 */
	public int getMaxImageWidth()
	{
		int iMaxWidth = 0;
		
		
		if(m_screenshots != null && m_screenshots.size() > 0)
		{
			for(Bitmap bp : m_screenshots)
			{
				if(bp.getWidth() > iMaxWidth)
				{
					iMaxWidth = bp.getWidth();
				}				
			}
		}
		
		return iMaxWidth;
	}	
	
	public void shiftGalleryMargins()
	{
		// Landscape only. The left margin becomes left_margin minus the space the widest image
		// leaves: 20 - (1920 - 960) = -940. Any exception leaves the margins unchanged.
		if(dDisplayWidth > dDisplayHeight) // we are landscape
		{
			if(getCount() >= 1 && m_gGallery != null) 
			{
				// adjust just the left margin
				try
				{
					int iMaxWidth = getMaxImageWidth();					
					if(iMaxWidth > 0)
					{
						ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) m_gGallery.getLayoutParams();
						int iLeftMargin = (int)m_gGallery.getResources().getDimension(R.dimen.left_margin);

						int iLeftMarginRequired = 0;
						iLeftMarginRequired = dDisplayWidth - iMaxWidth;

						
						mlp.setMargins(iLeftMargin-iLeftMarginRequired, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
					}
				}
				catch(Exception error)
				{							
				}
			}				
		}		
	}

	public int getCount() {
		return m_screenshots == null ? 0 : m_screenshots.size();
	}

	/**
	 * Returns the position itself, not the bitmap.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		// -3 means no list yet, -2 a negative position, -1 a position past the end.
		return m_screenshots == null ? -3 : position < 0 ? -2 : position >= getCount() ? -1 : position;
	}

	/**
	 * Returns null for a position with no bitmap. A convertView is reused only when it is an
	 * ImageView. In-page mode grows the parent's minimum height to the tallest bitmap seen, and
	 * never shrinks it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		Object obj = null;
		if (m_screenshots != null && position >= 0 && position < getCount()) {
			obj = m_screenshots.get(position);
		}

		ImageView view;
		if (obj == null) {
			view = null;
		} else {
			view = (ImageView)(convertView instanceof ImageView ? convertView : LayoutInflater.from(m_cxContext).inflate(R.layout.ad_gallery_thn, null));
			
			Bitmap bp = (Bitmap)obj;
			view.setImageBitmap(bp);

			if (m_bFullScreen) {
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				view.setBackgroundColor(Color.BLACK);
			} else {
				int height = bp.getHeight();
				view.setLayoutParams(new Gallery.LayoutParams(bp.getWidth(), height));
				if (height > mMinimumHeight) {
					parent.setMinimumHeight(height);
					parent.requestLayout();
					mMinimumHeight = height;
				}
				view.setBackgroundResource(defaultItemBackground);
			}
		}
		return view;
	}

	private void addScreenshot(Drawable d) {
		if (d != null) {
			if (m_screenshots == null)
				m_screenshots = new ArrayList<Bitmap>();
			int iPosition = m_screenshots.size();

			Bitmap bp = scaleBitmap(d, iPosition);

			m_screenshots.add(bp);
		}
	}

	private void addScreenshot(Drawable d, int position) {
		if (d != null) {
			// Positions past the end are clamped so that out-of-order arrivals append.
			// m_screenshots must already exist.
			if (position > m_screenshots.size())
				position = m_screenshots.size();
				
			Bitmap bp = scaleBitmap(d, position);

			m_screenshots.add(position, bp);

			shiftGalleryMargins();
		}
	}

	/**
	 * Returns the unscaled bitmap at once. A background resize, keyed to that bitmap,
	 * later replaces it in resizeDrawableComplete. The target is the larger max side: 960 for 864
	 * x 960. bp must be a BitmapDrawable.
	 */
	private Bitmap scaleBitmap(Drawable bp, int position)
	{
		if (bp == null)
			return null;
		int iImgSizePx = (int)(0.5 + (dMaxPicWidth > dMaxPicHeight ? dMaxPicWidth : dMaxPicHeight)); // pixels
		Bitmap original = ((BitmapDrawable)bp).getBitmap();
		String szKey = Integer.toString(mNextResizeKey++);
		mPendingResizes.put(szKey, original);
		ResizeDrawableTask resizeTask = new ResizeDrawableTask(szKey, bp, iImgSizePx, this);
		resizeTask.execute();			
		return original;
	}
	
	/**
	 * calculate the display dimensions for a drawable in pixels
	 * 
	 * @param bitmapWidth the measured width of the bitmap in screen pixels
	 * @param bitmapHeight  the measured height of the bitmap in screen pixels
	 * @param maxWidth the maximum width that the bitmap can have in pixels
	 * @param maxHeight the maximum height that the bitmap can have in pixels
	 * @return the scaled width and height in pixels
	 */
	public static ScreenshotDimensions getScreenshotDimensions(int bitmapWidth, int bitmapHeight, double maxWidth, double maxHeight) {
		// The smaller factor keeps the aspect ratio inside both bounds. 1080x1920 into 864 x 960
		// gives factors 0.8 and 0.5, hence 540.5 x 960.5.
		double dWidthScaleFactor = maxWidth / (double) bitmapWidth;
		double dHeightScaleFactor = maxHeight / (double) bitmapHeight;

		double dScaleFactor = (dWidthScaleFactor > dHeightScaleFactor) ? dHeightScaleFactor : dWidthScaleFactor;

		ScreenshotDimensions dimensions = new ScreenshotDimensions();
		dimensions.mWidthPixels = (double) bitmapWidth * dScaleFactor + 0.5;
		dimensions.mHeightPixels = (double) bitmapHeight * dScaleFactor + 0.5;
		
		return dimensions;
	}

	public void requestScreenshotMade(int request, AppListItem item) {
	
	}

	public void gotScreenshot(int requestNo, Drawable d) {
		if (m_requests == null)
			m_requests = new ArrayList<Integer>();

		m_requests.add(requestNo);
		// Keeping request numbers sorted turns each arrival's rank into its list position, so
		// images appear in request order whatever order they arrive in. lastIndexOf places a
		// duplicate number after earlier ones.
		Collections.sort(m_requests);
		int position = m_requests.lastIndexOf(requestNo);

		if (m_screenshots == null)
			m_screenshots = new ArrayList<Bitmap>(mItem.mScreenshotDetails.size());

		addScreenshot(d, position);

		notifyDataSetChanged();
	}

	public void getScreenshotFailed(int requestNo, Exception e) {
		
	}

	public void gotPlayScreenshotPaths(String applicationId, ArrayList<String> paths) {
		// A null or empty list is ignored. Otherwise the stored paths are replaced, and each path
		// is downloaded into a cache file named with the path count and the path's index.
		if (paths != null && paths.size() > 0) {
			int count = 0;
			if (m_playPaths == null)
				m_playPaths = new ArrayList<String>(paths.size());
			else
				m_playPaths.clear();
			
			if(m_screenshots == null)
				m_screenshots = new ArrayList<Bitmap>(paths.size());					
				
			for (String path : paths) {
				m_playPaths.add(path);
				double reqWidth = m_bFullScreen ? dDisplayWidth : dMaxPicWidth; // in pixels
				double reqHeight = m_bFullScreen ? dDisplayHeight : dMaxPicHeight;
				DownloadPlayScreenshotTask playTask = new DownloadPlayScreenshotTask(m_cxContext, this, reqWidth, reqHeight);
				playTask.execute(path, AppScreenshotCacheUtils.getPlayFilename(mItem) + paths.size() + "." + count++);
			}
		}
	}

	public void resizeDrawableComplete(String szKey, Bitmap bmp)
	{
		// The key is the one built in scaleBitmap; an unknown key or a bitmap no longer in the
		// list is dropped. System.gc is only a request to the VM.
		Bitmap original = mPendingResizes.remove(szKey);
		if(szKey == null || bmp == null || m_screenshots == null)
		{
			
			System.gc(); // clean up!!
			return;
		}
		
		try
		{
			int iPosition = original == null ? -1 : m_screenshots.indexOf(original);
			if(iPosition < 0 || iPosition >= m_screenshots.size())
			{				
				System.gc(); // clean up!!
				return;
			}
			
			Bitmap oldbp = m_screenshots.set(iPosition, bmp);
			notifyDataSetChanged();

			// cleanup
			if(oldbp != bmp)
				System.gc();
		}
		catch(NumberFormatException nfex)
		{
			System.gc(); // clean up!!
		}
	}
	
	public void gotPlayScreenshot(String path, Drawable d) {
		// The rank is the path's index in m_playPaths, so that list must be filled first. The
		// requests are cleared once every path has reported, so the next round starts empty.
		int lastIdx = m_playPaths.lastIndexOf(path);
		if (m_requests == null)
			m_requests = new ArrayList<Integer>();

		m_requests.add(lastIdx);
		Collections.sort(m_requests);
		int position = m_requests.lastIndexOf(lastIdx);

		addScreenshot(d, position);

		notifyDataSetChanged();

		if (m_requests.size() == m_playPaths.size())
			m_requests.clear();
	}
	
}
