package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.tools.ALog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the four response-handler interfaces, so icon downloads, category image downloads and
 * resize tasks all report back to this adapter, which routes each reply to a view by scanning
 * mAppViews or mCatViews.
 */
public class FeaturedCategoryPagerAdapter extends PagerAdapter
implements  AppList.IconResponseHandler, DownloadPlayIconTask.PlayIconResponseHandler, DownloadCategoryImage.CategoryImageResponseHandler, ResizeDrawableTask.ResizeDrawableResponseHandler
{
    private static final String TAG = "UserInterface";

    // List holding list of categories that should be paged.
    private ArrayList<AppListItem> mFeaturedCategoryList = new ArrayList<AppListItem>();
    /**
     * Category tile views keyed by category index, which is the page position times iNumCatTiles
     * plus the tile's column; entries are added in instantiateItem and removed in
     * removeSingleCategoryImagesAndHandles.
     */
    private SparseArray<View> mCatViews = new SparseArray<View>();
    /**
     * App views keyed by category index times iMaxNumApps plus the app's slot, e.g. slot 2 of
     * category 3 with four apps per tile is 14; the same key is the holder's resize index.
     */
    private SparseArray<View> mAppViews = new SparseArray<View>();
    /**
     * Category image downloaders keyed by category index; an entry is removed when its image
     * arrives, when the download fails, or when the stored image is returned at once.
     */
    private SparseArray<DownloadCategoryImage> mCatImgDownloads = new SparseArray<DownloadCategoryImage>();
    /**
     * Pending icon resize tasks, keyed like mAppViews so a tile's cleanup can cancel the tasks of
     * its own slots.
     */
    private SparseArray<ResizeDrawableTask> mResizeImgTasks = new SparseArray<ResizeDrawableTask>();
    /**
     * How many more getItemPosition calls must still answer POSITION_NONE.
     */
    private int mUpdateList = 0;
    private int iMaxNumApps = 4;
    private int iImageSizePx = 50;
    private int iLRSpacerPx = 2;
    private int iTBSpacerPx = 4;
    private int iMarginPx = 5;
    private int iCategoryTextMarginPx = 5;
    private int iNumCatTiles = 1;
    private float fNameFieldSize = 15;
    private int iOuterBorder = 4;
    /**
     * Tile width in pixels including the tile margins; only used as the fixed width of a tile on a
     * partly filled last page.
     */
    private int iFinalTileWidthPx = 600;
    /**
     * Largest category image size in dp, given to each DownloadCategoryImage the adapter creates.
     */
    private int iImgMaxX = 600;
    private int iImgMaxY = 600;
    private Context mContext = null;
    /**
     * Pixels left over after whole spacers and icons, halved; only the first icon's left margin
     * gets it.
     */
    private int mLRSpacerRoundingPx = 0;
    /**
     * Half the pixels taken off each icon when it is shrunk to 75%, given back as margin on both
     * sides of the icon.
     */
    private int mLRSpacerOffset = 0;
    
    /**
     * Per-view state stored as a view tag under R.id.category_image for a category tile or
     * R.id.app_image for an app view; callbacks use mId or mRequestNo to find the view a reply
     * belongs to.
     */
    public static class ViewHolder
    {
        public String   		mId;
        public String   		mDisplayName;
        public int				mTextViewId;
        public String   		mDescription;
        /**
         * Number of the outstanding request; set to -1 once the reply is handled, so the same
         * holder is not matched again.
         */
        public int      		mRequestNo;
        public int				mAppIndex;
        /**
         * Key into mCatImgDownloads; for a category tile this is the category index.
         */
        public int      		mDownloadHandleIdx;
        /**
         * Key into mResizeImgTasks; for an app view this is the same slot key as in mAppViews.
         */
        public int				mResizerHandlerIdx;
    }

    /**
     * Derives all layout sizes from the current display. aParent must already show the
     * featured_page and catPagerLayout views, since their padding is set here. iPageBorder is used
     * in pixels as the page padding and as the gap between tiles; iTextOffset sets the tile and
     * text margins.
     */
    public FeaturedCategoryPagerAdapter(Activity aParent, int iPageBorder, int iTextOffset)
    {
        Display display = aParent.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        mContext = aParent;
        
        double density = (double)aParent.getResources().getDisplayMetrics().density;
        int iWidth = outMetrics.widthPixels;
        int iHeight = outMetrics.heightPixels;
        // Screen size in dp; width above height counts as landscape, which gets two tiles per
        // page.
        double dpScreenWidth = iWidth / density;
        double dpScreenHeight = iHeight / density;
        double dScreenMargins = ((double)iPageBorder * 2);
        // Each tile loses iTextOffset on both sides.
        double dTileMargins = (double)iTextOffset * 2;
        boolean bLandscape;
        
        if (dpScreenWidth > dpScreenHeight)
        {
        	bLandscape = true;
        }
        else
        {
        	bLandscape = false;
        }
    
        iOuterBorder = iPageBorder;
        
        if(bLandscape) 
        {
        	 iNumCatTiles = 2;
        }	
        	else
        {
        	 iNumCatTiles = 1;
        }	 
        

        
        // Calculate the width of each tile, after removing the page borders,
        // the borders between tiles and the tile margins.
        double dTileWidth = (iWidth - dScreenMargins - (iPageBorder *(iNumCatTiles-1)) - (iNumCatTiles*dTileMargins) ) / (double)iNumCatTiles;
        
        // Recalculate final number after rounding.
        iFinalTileWidthPx = (int)(dTileWidth + dTileMargins + 0.5);
       
        // Calculate max image sizes in DIP...
        double dpTileWidth = dTileWidth / density;
        // Example, portrait 1080 x 1920 px at density 3 with border 10 and offset 8: one tile,
        // tile width (1080 - 20 - 0 - 16) = 1044 px, final width 1044 + 16 = 1060 px, and image
        // bounds of 348 x 640 dp.
        iImgMaxX = (int)(0.5 + dpTileWidth);
        iImgMaxY = (int)(0.5+dpScreenHeight);
        
        // Use 4 apps per tile if there is enough width, otherwise drop down to 3.
        if (((iNumCatTiles * dpTileWidth) / 66.0) > 9.0)        	
        {
        	iMaxNumApps = 4;
        }
        else
        {
        	// Four apps need more than 594 dp of total tile width (9 x 66); the 348 dp example
        	// gives 348 / 66 = 5.27, so it gets three.
        	iMaxNumApps = 3;
        }    
        
        // Calculate the size of each icon.
        double dNumber = dTileWidth / (iMaxNumApps * 66.0F);
        // Scales a 50 px base icon by how many 66-unit slots fit in the tile's pixel width: 1044 /
        // (3 x 66) = 5.27, giving 264 px.
        iImageSizePx = (int)(50.0 * dNumber + 0.5);
        
        // Calculate the spacer from the width left over after the icons.
        int tableWidth = (iWidth - (iPageBorder*2)) / iNumCatTiles;
        // Width left for spacers after the icons: (1080 - 20) = 1060, then 1060 - 3 x 264 = 268
        // px.
        int iPixels = (int)((tableWidth - (iImageSizePx*iMaxNumApps)) + 0.5);

        // Invert the math first, to get the width of the spacer...        
        iLRSpacerPx = (iMaxNumApps > 1) ? (iPixels / (iMaxNumApps+3)) : 0;
        // A row has iMaxNumApps + 3 spacer units: one for each gap between icons, and two each for
        // the first icon's left and the last icon's right (see setMargins). 268 / 6 = 44 px fills
        // 1056 px, leaving (1060 - 1056) / 2 = 2 px of rounding.
        int filledSpaceCalculated = (iLRSpacerPx*(iMaxNumApps+3)) + (iImageSizePx*iMaxNumApps);
        mLRSpacerRoundingPx = (tableWidth - filledSpaceCalculated) / 2;
        
        // Reallocate space for the top/bottom spacer...
        iTBSpacerPx = (int)(4.0 * dNumber + 0.5);
  
        // Calculate the font size of the category heading.
        double dpPXValue;
        // Uses the short side of the screen in both orientations: the height in landscape and the
        // width in portrait.
        if (bLandscape)
        {
        	dpPXValue = (double)outMetrics.heightPixels / 15.0;
        }
        else
        {
        	dpPXValue = (double)iWidth / 15.0;
        }
        // Never below 15 px; the example gets 1080 / 15 = 72 px.
        if (dpPXValue < 15.0)
        {
        	dpPXValue = 15.0;
        }
        fNameFieldSize = (float)dpPXValue;
            
        // Set the outer padding of the featured page...
        RelativeLayout relLayout = (RelativeLayout)aParent.findViewById(R.id.featured_page);
        relLayout.setPadding( iPageBorder, iPageBorder, iPageBorder, iPageBorder);
        
        // Set the outer padding of the pager
        RelativeLayout relLayout1 = (RelativeLayout)aParent.findViewById(R.id.catPagerLayout);
        relLayout1.setPadding( 0, 0, 0, iPageBorder);
        
        // Get the margins, both for the category image and text.
        iMarginPx = (int)(((double)iTextOffset/2) + 0.5);
        // With an offset of 8, image margins are (int)(4 + 0.5) = 4 px and the heading text margin
        // is 16 px.
        iCategoryTextMarginPx = iTextOffset * 2;
        
        // We now have to allow for some overrun of image.
        int iRevisedImageSize = (int)((double)iImageSizePx * 0.75);
        mLRSpacerOffset = (iImageSizePx - iRevisedImageSize) / 2;
        iImageSizePx = iImageSizePx - (mLRSpacerOffset*2);
    
    }
    
    
    /**
     * Reuses the downloader stored for this category index, or makes one bounded by iImgMaxX and
     * iImgMaxY. A new downloader is not put into mCatImgDownloads here; storeRequestNumber stores
     * it when requestCategoryImageMade reports a request. Returns whatever getImage returns, and
     * callers only draw a non-null result.
     */
    private Drawable InitialiseCategoryImageDownloader(int iCategoryHandleIndex, AppListItem categoryItem)
    {
   	        DownloadCategoryImage categoryImageDowloader = mCatImgDownloads.get(iCategoryHandleIndex);
   	        boolean bCreateNewDownloader = (categoryImageDowloader == null)? true : false;
            
            if (bCreateNewDownloader)
            {
                categoryImageDowloader = new  DownloadCategoryImage(iImgMaxX,iImgMaxY);
                categoryImageDowloader.setContext(mContext);
            }
            
            
            // Try to get image, based on mImageURI field.
            Drawable image = categoryImageDowloader.getImage(categoryItem, this, iCategoryHandleIndex);

            // Image available, so remove the existing download handler from collection.
            if ((image != null) && (!bCreateNewDownloader))
            {
            	 mCatImgDownloads.remove(iCategoryHandleIndex);
            }
   	     	return image;
    }
    

    /**
     * Clears and refills the featured list from AppList, then notifies the pager, which asks
     * getItemPosition about each page it holds so those pages are rebuilt with the new contents.
     */
    public void updateList()
    {
        mUpdateList = getCount(); // force the pager to recreate its pages.
        addFeaturedCategories(AppList.getList());
        notifyDataSetChanged();
    }

    /**
     * pageIndex is used as an index into the featured category list, so an index at or past its
     * size throws IndexOutOfBoundsException.
     */
    public String getCurrentCategoryId(int pageIndex)
    {
        AppListItem categoryItem = mFeaturedCategoryList.get(pageIndex);
        return categoryItem.mApplicationId;
    }

    /**
     * Reads the holder that instantiateItem tags onto a category tile view; returns an empty
     * string for a view without that tag.
     */
    public String getCurrentCategoryIdFromView(View v)
    {
        ViewHolder holder = (ViewHolder)v.getTag(R.id.category_image);

        if (holder == null)
        {
            return "";
        }

        return holder.mId;
    }

    public String getCurrentCategoryDescription(int pageIndex)
    {
        AppListItem categoryItem = mFeaturedCategoryList.get(pageIndex);
        return categoryItem.mDesc;
    }

    public String getCurrentCategoryDescriptionFromView(View v)
    {
        ViewHolder holder = (ViewHolder)v.getTag(R.id.category_image);

        if (holder == null)
        {
            return "";
        }

        return holder.mDescription;

    }

    /**
     * Returns the AppList index stored at position appIndex of the category's mAppRecords.
     */
    public int getAppListItemIndex(int pageIndex, int appIndex)
    {
        AppListItem categoryItem = mFeaturedCategoryList.get(pageIndex);
        return categoryItem.mAppRecords.get(appIndex).intValue();
    }

    /**
     * The holder's mAppIndex is the AppList index set in setAppIcon; -1 means the view carries no
     * app holder.
     */
    public int getAppListItemIndexFromView(View v)
    {
        ViewHolder holder = (ViewHolder)v.getTag(R.id.app_image);

        if (holder == null)
        {
            return -1;
        }

        return holder.mAppIndex;
    }
    

    /**
     * Pages are the category count divided by tiles per page, rounded up: 5 categories with 2
     * tiles per page give 2 remainder 1, so 3 pages; an empty list gives 0.
     */
    @Override
    public int getCount()
    {
    	// Return number of pages of featured categories.
    	return ((mFeaturedCategoryList.size() == 0) ? 0        	                                        :
                ((mFeaturedCategoryList.size() % iNumCatTiles) > 0) ? (mFeaturedCategoryList.size() / iNumCatTiles + 1) :
                        (mFeaturedCategoryList.size() / iNumCatTiles)
    	);
    }

    /**
     * Builds one page: a table with a single row holding up to iNumCatTiles category tiles, each
     * with its image, name and a row of up to iMaxNumApps app views. Every view is registered by
     * key before its images are requested, so the asynchronous replies and destroyItem can find
     * it.
     */
    @Override
    public Object instantiateItem(View collection, int position)
    {
    	// Create and populate new view
        LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        TableLayout outerTl = (TableLayout)inflater.inflate(R.layout.app_tile_host, null);
        TableRow outerTr = new TableRow(collection.getContext());
        
        // First category on this page; page 2 with two tiles per page starts at category 4.
        int catIndex = position * iNumCatTiles;
        // False only on a last page with fewer categories than tiles: with 5 categories and 2
        // tiles, page 2 would need 6 and holds only category 4.
        boolean bFullRange = ((position+1) * iNumCatTiles) <= mFeaturedCategoryList.size();
        
        for (int j=0; (j<iNumCatTiles) && (catIndex < mFeaturedCategoryList.size()); ++j,++catIndex)
        {
        	AppListItem categoryItem = mFeaturedCategoryList.get(catIndex);
        	
        	// Get number of apps that belong to this category.
        	int iNumApps = (categoryItem.mAppRecords == null) ? 0 : categoryItem.mAppRecords.size(); 
        	
        	// A category with more apps than fit shows only its first iMaxNumApps.
        	if (iNumApps > iMaxNumApps)
        	{
        		iNumApps = iMaxNumApps;
        	}
        	
            View view = inflater.inflate (R.layout.category_tile_host, null);
            // Registered before the image is requested, because a download reply looks the tile up
            // here.
            mCatViews.put(catIndex,view);
            
            // Set up the category spacers, the right hand border separates this tile from the next one.
            LinearLayout outerTile = (LinearLayout)view.findViewById(R.id.cat_outer_node);
            // Only the last tile in the row gets no right border, so tiles are separated by
            // iOuterBorder without extra space at the page edge.
            int iRHSBorder = ((j == (iNumCatTiles - 1)) ? 0 : iOuterBorder);
            outerTile.setPadding(0, 0, iRHSBorder, 0);
            int iTileWidth = (iFinalTileWidthPx + iRHSBorder);
            
            // drawTextViewImage later reads the text view id, display name and download index
            // stored in this holder.
            ViewHolder catHolder = createViewTag(view, R.id.category_image);
            catHolder.mId = categoryItem.mApplicationId;
            catHolder.mDisplayName = categoryItem.mDispName;
            catHolder.mTextViewId = R.id.category_txt;
            catHolder.mDescription = categoryItem.mDesc;
            catHolder.mDownloadHandleIdx = catIndex;
            
            // Check if is a predefined image
            if (categoryItem.mImageURI.contains("drawable/"))
            {
            	// Get static image, from the APK assets.
            	ImageView image = (ImageView)view.findViewById(R.id.category_image);
            	
            	// A URI containing drawable/ is opened as a path in the APK assets and shown at
            	// once with the gradient overlay; no downloader is involved.
            	Drawable rect = getDefaultCategoryImage(collection, categoryItem.mImageURI);
            	Drawable gradient = view.getResources().getDrawable(R.drawable.category_image_gradient);
            	setLayeredCategoryImage(rect, gradient, image);

            	
                // Assign the image, and set the fields...
            	ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(image.getLayoutParams());
            	marginParams.setMargins(iMarginPx, iMarginPx, iMarginPx, iMarginPx);
            	RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(marginParams);
            	image.setLayoutParams(rlayoutParams);
            	
            	TextView txtView = (TextView)view.findViewById(R.id.category_txt);
            	RelativeLayout.LayoutParams tvLayoutParams = (RelativeLayout.LayoutParams)txtView.getLayoutParams(); 
            	tvLayoutParams.setMargins(iCategoryTextMarginPx, iCategoryTextMarginPx, 0, 0);
            	txtView.setLayoutParams(tvLayoutParams);
            	
            	txtView.setText(categoryItem.mDispName);
            	txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fNameFieldSize);
            }
            else
            {
            	// Any other URI goes through the category downloader; the tile is drawn now if the
            	// image is at hand, otherwise by drawTextViewImage when the reply arrives.
            	setCategoryImage(view,R.id.category_image,R.id.category_txt, categoryItem, collection.getHeight(), 	  collection.getWidth(),catIndex);
            }	
        
        	// Get the table defined in the resource file, for this tile.
            TableLayout tl = (TableLayout)view.findViewById(R.id.category_app_tbl);
        	
        	// Set the row of apps allocated to this category...
        	TableRow tr = new TableRow(collection.getContext());
        	// Must follow the same catIndex * iMaxNumApps + slot scheme that
        	// removeSingleCategoryImagesAndHandles uses to clear this category's apps.
        	int appIndex = catIndex * iMaxNumApps;
        
        	for (int i=0; i<iNumApps; i++, appIndex++)
        	{
        		// Get app index, from catIndex...
        		int iAppItemIdx = categoryItem.mAppRecords.get(i).intValue();
        		View rect = inflater.inflate (R.layout.category_tile_var, null);
        		// Registered before setAppIcon, because the icon lookup and the resize it starts
        		// report back by scanning mAppViews.
        		mAppViews.put(appIndex,rect);
        		ImageView myImage = (ImageView)rect.findViewById(R.id.app_image);
        	
        		setAppIcon(rect, R.id.app_image, iAppItemIdx,appIndex);
         
         	
        		// Add the application name
        		TextView appNameView = (TextView)rect.findViewById(R.id.category_tile_app_name);
         	
        		// An app index with no AppList item leaves the name text empty.
        		AppListItem item = AppList.getItem(iAppItemIdx);
         	
        		if (item != null)
        		{
        			appNameView.setText(item.mDispName);
        		}
         	
        		// Icon margins add mLRSpacerOffset on both sides to make up for the 75% shrink;
        		// the name below uses the same horizontal spacers with no offset and twice the
        		// bottom spacer.
        		LinearLayout.LayoutParams layoutParams = setMargins(i,iNumApps, iTBSpacerPx, iRHSBorder, mLRSpacerOffset,  myImage.getLayoutParams());
        		// Fixed to the shrunken icon size, 198 px in the constructor's example.
        		layoutParams.height = iImageSizePx;
        		layoutParams.width = iImageSizePx;
        		myImage.setLayoutParams(layoutParams);
         	
        		// Also set the margins of text fields...
        		appNameView.setLayoutParams(setMargins(i,iNumApps, (iTBSpacerPx*2), iRHSBorder, 0,  appNameView.getLayoutParams()));
         	
        		// Add the app view to the table row.
        		TableRow.LayoutParams trLayout = new TableRow.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        		tr.addView(rect, trLayout);
        	}
        
        	// Add the new row to the table.
        	tl.addView(tr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        	// Change the parameters back to match parent / wrap content for the table
        	RelativeLayout.LayoutParams tlayoutParams = (RelativeLayout.LayoutParams)tl.getLayoutParams(); 
        	tlayoutParams.width = LayoutParams.MATCH_PARENT;
        	tlayoutParams.height = LayoutParams.WRAP_CONTENT;
        	tl.setLayoutParams(tlayoutParams);
        	
        	// Add the table to the pager...
        	TableRow.LayoutParams trLayout;
        	if (bFullRange)
        	{
        		// Share the row equally between the tiles.
        		trLayout = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        	}	
        	else
        	{
        		// Catering for end of list, use a fixed tile width.
        		trLayout = new TableRow.LayoutParams(iTileWidth, LayoutParams.MATCH_PARENT);
        	}	
        	
        	outerTr.addView(view, trLayout);
        	
        }
        
        // Add TR-row to TL layout.
        outerTl.addView(outerTr, new TableLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f));
        // An alpha of 0x00 makes this background fully transparent.
        outerTl.setBackgroundColor(0x00333333);
        ((ViewPager) collection).addView(outerTl, 0);
        // This layout is the page object that isViewFromObject compares and destroyItem removes.
        return outerTl;
    }
    
        	
	/**
	 * Builds margins for the app in slot i of iNumApps: the first gets two spacers plus the
	 * rounding pixels on the left, the last two spacers on the right, the others one spacer on the
	 * left; iLROffset is added on both sides. With spacer 44, rounding 2 and offset 33, left
	 * margins are 123, 77, 77 and right margins 33, 33, 121. With a single app the first branch
	 * wins, so its right side gets only the offset.
	 */
	private LinearLayout.LayoutParams setMargins(int i, int iNumApps, int bottomSpacer, int iRHS, int iLROffset, ViewGroup.LayoutParams src)
	{
    	ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(src);
    	if (i == 0)
    	{
    		marginParams.setMargins(iLRSpacerPx*2+mLRSpacerRoundingPx + iLROffset, 0, iLROffset, bottomSpacer);
    	}
    	else if (i == iNumApps-1) 
    	{
    		marginParams.setMargins(iLRSpacerPx+iLROffset, 0, iLRSpacerPx*2 + iLROffset, bottomSpacer);
    	}
    	else
    	{
    		marginParams.setMargins(iLRSpacerPx+iLROffset, 0, iLROffset, bottomSpacer);
    	}	 
    	return new LinearLayout.LayoutParams(marginParams);
	}

	
    /**
     * Opens filename as an asset path exactly as given and decodes it; if opening fails the error
     * is logged and a BitmapDrawable is still built around a null bitmap, so the caller always
     * receives a drawable.
     */
    private Drawable getDefaultCategoryImage(View collection, String filename)
    {
    	AssetManager am = collection.getResources().getAssets();
    	Bitmap bp = null;
    	InputStream is = null;
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inPurgeable = true;
    	options.inDither = false;
    	options.inInputShareable = true;
    	
    	try 
    	{ 
    		is = am.open(filename);
        	bp = BitmapFactory.decodeStream(is, null,options); 
    	} 
    	catch (IOException e) 
    	{
    		ALog.e(TAG, "Exception: ", e);
    	}
    			    	
    	Drawable rect = new BitmapDrawable(bp);
    	return rect;
    }
    
      
    /**
     * Undoes what instantiateItem did for one category: cancels its pending image download,
     * recycles the category bitmap, then cancels resize tasks and clears icons for its app slots,
     * removing them from mCatViews, mAppViews and mResizeImgTasks. Does nothing when no view is
     * registered for iCatIndex, such as the empty second tile on a partly filled last page.
     */
    public void removeSingleCategoryImagesAndHandles(int iCatIndex, boolean bAllowCallbacks)
    {
    	  View currentView = mCatViews.get(iCatIndex);
        
    	  if (currentView != null)
    	  {
    		  
	      	ViewHolder holder = (ViewHolder)currentView.getTag(R.id.category_image);
	      	
	      	if (holder != null)
	      	{
	      		DownloadCategoryImage catDownloader = mCatImgDownloads.get(holder.mDownloadHandleIdx);
	      		if (catDownloader != null)
	      		{
	      			// bAllowCallbacks is true when called from destroyItem and false from
	      			// parentActivityDestroyed.
	      			catDownloader.cancelReturn(bAllowCallbacks);
	      		}
	      	}
	      	
	      	// Kill category image.
	      	ImageView iv = (ImageView)currentView.findViewById(R.id.category_image);
	      	if (iv != null)
	      	{
        		Drawable dp = iv.getDrawable();
                if (dp != null)
                {
                    // The view's image is cleared before recycle is called on the bitmap taken
                    // from its drawable.
                    Bitmap bp = FeaturedAppUtils.drawableToBitmap(dp);

                    if ((bp != null) && (!bp.isRecycled()))
                    {
                        iv.setImageBitmap(null);
                        iv.setImageDrawable(null);
                        bp.recycle();
                    }
                }
                // Cleared again for the cases where the drawable was null or the bitmap was
                // already recycled.
                iv.setImageBitmap(null);
                iv.setImageDrawable(null);
	      	}
	      	
	        // Remove the layout from the list...
	        mCatViews.remove(iCatIndex);
	        
	        // Remove app bitmaps.
	        int iAppIndex = iCatIndex * iMaxNumApps;
	        // Walks all iMaxNumApps slots of the category; slots that had no app have no
	        // registered view and are skipped.
	        for (int j=0; j<iMaxNumApps; ++j)
			{ 
				ResizeDrawableTask resizer = mResizeImgTasks.get(iAppIndex);
				View appView = mAppViews.get(iAppIndex);
				if (appView != null)
				{
					ImageView iv1 = (ImageView)appView.findViewById(R.id.app_image);
					if (resizer == null)
					{
						if (iv1 != null)
						{
							iv1.setImageBitmap(null);
							iv1.setImageDrawable(null);
						}	
					}	
					else
					{
						// Cancels the pending resize and drops it from mResizeImgTasks before the
						// icon is cleared.
						resizer.cancel(true);
                        mResizeImgTasks.remove(iAppIndex);
						if (iv1 != null)
						{
							iv1.setImageBitmap(null);
							iv1.setImageDrawable(null);
						}	
					}
                    mAppViews.remove(iAppIndex);
				}
				++iAppIndex; 
			}	
    	  }
    	  
    }

    /**
     * Releases every registered tile with callbacks disallowed, then sets the collections and the
     * context to null; the callbacks test these fields, so later replies are ignored or only
     * trigger a garbage collection.
     */
    public void parentActivityDestroyed()
    {
        // Walk backwards, as each call removes its entry from mCatViews.
        for (int i = mCatViews.size() - 1; i >= 0; i--)
        {
            int iCatIndex = mCatViews.keyAt(i);

            removeSingleCategoryImagesAndHandles(iCatIndex, false);
        }
        mFeaturedCategoryList = null;
        mCatViews = null;
        mAppViews = null;
        mCatImgDownloads = null;
        mResizeImgTasks = null;
        mContext = null;
    }

      
    // Destroy the views of the category tiles on this page.
    @Override
    public void destroyItem(View container, int position, Object object)
    {
		// Maps the page back to the category indices instantiateItem used: page 1 with two tiles
		// frees categories 2 and 3; an index with no registered view is ignored.
		for (int i=0; i<iNumCatTiles; ++i)
    	{
			int iCatIndex = iNumCatTiles*position + i; 
			ALog.v("Apps", "destroyItem " + iCatIndex);
			removeSingleCategoryImagesAndHandles( iCatIndex, true);
    	}
    	((ViewPager) container).removeView((View) object);

        // Free up memory.
        System.gc();
    }
    
    

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page object returned by instantiateItem is the page view itself.
        return view == ((View) object);
    }


    @Override
    public Parcelable saveState()
    {
        // No adapter state is saved for the pager to restore.
        return null;
    }

    @Override
    public int getItemPosition(Object object) 
    {
        int pos = super.getItemPosition(object);
        // After updateList, only the next mUpdateList calls return POSITION_NONE, which makes the
        // pager rebuild those pages. Later calls get the default position. The count is the number
        // of pages of the old list, and it is set before the list is refilled.
        if( mUpdateList > 0) {
            mUpdateList--;
            pos = POSITION_NONE;
        }
        return pos;
    }

    /**
     * Clears first, so a null list leaves the adapter empty with a count of 0; keeps, in list
     * order, items that are category views and have every bit of FEATURED_FLAG set.
     */
    private void addFeaturedCategories(List<AppListItem> list)
    {
        mFeaturedCategoryList.clear();
        if (list == null)
        {
            return;
        }
        for( AppListItem item : list) {
            // Featured categories only.
            if( item.mItemType == AppListItem.CATEGORY_VIEW 
                && (item.mAttributes &  AppListItem.FEATURED_FLAG) == AppListItem.FEATURED_FLAG)
            {
                mFeaturedCategoryList.add(item);
            }
        }
    }

    
    /**
     * Records the request number on the first app view whose holder id equals the item's id, so
     * gotIcon can match the reply to that view.
     */
    @Override
    public void requestMade( int request, AppListItem item) {
        if (mAppViews != null)
        {
            for (int i = 0; i < mAppViews.size(); i++)
            {
                int key = mAppViews.keyAt(i);
                // get the object by the key.
                View view = mAppViews.get(key);
                if (storeRequestNumber( view, R.id.app_image, request, item.mApplicationId, null))
                {
                    break;
                }
            }
        }
        else
        {
            System.gc();
        }
    }
    
    /**
     * Matches on the holder's id; on a match stores the request number and puts handler into
     * mCatImgDownloads under the holder's mDownloadHandleIdx, which is where a category downloader
     * is stored. Returns false once the collections have been set to null.
     */
    private boolean storeRequestNumber( View view, int resourceId, int request, String applicationId, DownloadCategoryImage handler) {
        
        boolean found = false;
        ViewHolder holder = (ViewHolder)view.getTag(resourceId);
        if( holder != null && holder.mId != null && holder.mId.equals( applicationId) && (mCatImgDownloads != null)) {
            holder.mRequestNo = request;
            mCatImgDownloads.put(holder.mDownloadHandleIdx, handler);
            found = true;
        }
        return found;
    }
    

    /**
     * Routes an icon reply to the first app view whose holder still waits on requestNo.
     */
    @Override
    public void gotIcon(int requestNo, Drawable icon) {
        if (mAppViews != null)
        {
            for (int i = 0; i < mAppViews.size(); i++)
            {
                int key = mAppViews.keyAt(i);
                View view = mAppViews.get(key);

                if (drawIcon( requestNo, icon, view, R.id.app_image))
                {
                    break;
                }
            }
        }
    }
    
    /**
     * Instead of showing the icon directly, starts a resize to iImageSizePx and records the task
     * under the holder's resize index; resizeDrawableComplete sets the result. The request number
     * is reset to -1 so a second reply does not match.
     */
    private boolean drawIcon( int requestNo, Drawable icon, View view, int resourceId)
    {
        ViewHolder holder = (ViewHolder)view.getTag(resourceId);
        boolean found = false;
        if( holder != null && requestNo == holder.mRequestNo && (mResizeImgTasks != null)) {
            ResizeDrawableTask task = new ResizeDrawableTask( holder.mId, icon, iImageSizePx, this);
            mResizeImgTasks.put(holder.mResizerHandlerIdx, task);
            task.execute();
            holder.mRequestNo = -1;
            found = true;
        }
        return found;
    }

    /**
     * Nothing is done on a failed icon request; the view keeps the icon setAppIcon showed.
     */
    @Override
    public void getFailed( int requestNo, Exception e) {
    }
    
    /**
     * Replaces any holder already tagged under resourceId with a new one.
     */
    private ViewHolder createViewTag(View view, int resourceId)
    {
        ViewHolder holder = new ViewHolder();
        view.setTag(resourceId, holder);
        return holder;
    }
    
    /**
     * Tags the app view and shows an icon at once: the one from getIcon, or the bundled
     * default_icon when that is null. Only a non-default icon is sent for resizing. If AppList has
     * no item, the holder keeps its default fields, so with mId null no callback ever matches it.
     */
    private void setAppIcon(View view, int iconResourceId, int appIndex, int resizeIndex) 
    {
        ViewHolder holder = createViewTag(view, iconResourceId);

        AppListItem item = AppList.getItem(appIndex);
        if( item != null) 
        {
            holder.mId = item.mApplicationId;
            holder.mAppIndex = appIndex;
            holder.mResizerHandlerIdx = resizeIndex;
            Drawable icon = getIcon(view, item);
            boolean defaultIcon = false;
            if( icon == null) 
            {
                icon = view.getResources().getDrawable(R.drawable.default_icon);
                defaultIcon = true;
            }
            if( icon != null) 
            {
                ImageView appImage = (ImageView)view.findViewById(iconResourceId);
                ALog.v("Apps", "setAppIcon " + resizeIndex);
                appImage.setImageDrawable( icon);
                if( !defaultIcon) 
                {
                    ResizeDrawableTask task = new ResizeDrawableTask( holder.mId, icon, iImageSizePx, this);
                    mResizeImgTasks.put(holder.mResizerHandlerIdx, task);
                    task.execute();
                }
            }
        }
    }
    
    /**
     * App store items go through GetLargePlayIcon, others through GetLargeIcon; both get this
     * adapter as the handler for replies that arrive later.
     */
    private Drawable getIcon(View view, AppListItem item) 
    {
        return (item.mAppStore) ? AppList.GetLargePlayIcon( item, view.getResources(), this) :
            			  	    AppList.GetLargeIcon( item, view.getResources(), this);
    }
    
    /**
     * Asks the category downloader for the image and, if one comes back now, applies the margins,
     * the gradient overlay and the heading text; otherwise the tile stays as inflated until
     * drawTextViewImage fills it.
     */
    private void setCategoryImage(View view, int imageResourceId, int txtResourceId, AppListItem categoryItem, int iHeight, int iWidth, int categoryHandleIndex)
    {
    	try
    	{	
    		String szFileName = DownloadCategoryImage.getFilename(categoryItem);
    		if (szFileName != null)
    		{	
    	    	BitmapFactory.Options options = AppImageCacheUtils.getImageSizeFromFile(mContext,szFileName,false);
    			double dYScaleFactor = (double)options.outHeight / (double)iImgMaxY;
    			double dXScaleFactor = (double)options.outWidth / (double)iImgMaxX;
    			int iSampleSize = (int)(0.7 + ((dYScaleFactor > dXScaleFactor) ? dXScaleFactor : dYScaleFactor));
    		}
    	} 
    	catch (IOException e) 
    	{
    	 	ALog.e(TAG, "Exception: ", e);
    	}    
    	
    		Drawable image = InitialiseCategoryImageDownloader(categoryHandleIndex,categoryItem);
    		if (image != null)
    		{
    			ImageView imageView = (ImageView)view.findViewById(imageResourceId);
    		
    			// Set the margin.
    			ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(imageView.getLayoutParams());
    			marginParams.setMargins(iMarginPx, iMarginPx, iMarginPx, iMarginPx);
    			RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(marginParams);
    			imageView.setLayoutParams(rlayoutParams);
    		
    			// Set layered image. 
    			setLayeredCategoryImage(image,view.getResources().getDrawable(R.drawable.category_image_gradient),imageView);
         
    			// Set text!
    			TextView txtView = (TextView)view.findViewById(txtResourceId);
    			RelativeLayout.LayoutParams tvLayoutParams = (RelativeLayout.LayoutParams)txtView.getLayoutParams(); 
    			tvLayoutParams.setMargins(iCategoryTextMarginPx, iCategoryTextMarginPx, 0, 0);
    			txtView.setLayoutParams(tvLayoutParams);
         
    			txtView.setText(categoryItem.mDispName);
    			txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fNameFieldSize);
    		}	
    }
        	
    /**
     * Layer 1 is drawn over layer 0, so the gradient sits on top of the category picture.
     */
    private void setLayeredCategoryImage(Drawable image, Drawable overlay, ImageView imageView)
    {
    	Drawable[] layers = new Drawable[2];
    	layers[0] = image;
    	layers[1] = overlay;
    	LayerDrawable layerDrawable = new LayerDrawable(layers);
    	imageView.setImageDrawable(layerDrawable);
    }

    
    /**
     * Play icon replies are matched by application id, not request number; the first app view with
     * that id gets a resize task and its request number is cleared.
     */
    @Override
    public void gotPlayIcon( String applicationId, Drawable icon) 
    {
    	if (mAppViews != null)
        {
            for (int i = 0; i < mAppViews.size(); i++)
            {
            	int key = mAppViews.keyAt(i);
                ViewHolder holder = (ViewHolder)mAppViews.get(key).getTag(R.id.app_image);
                if(( holder != null) && (holder.mId != null) && holder.mId.equals( applicationId) && (mResizeImgTasks != null)) 
                {
                	ResizeDrawableTask task = new ResizeDrawableTask(applicationId, icon, iImageSizePx, this);
                	task.execute();
                	mResizeImgTasks.put(holder.mResizerHandlerIdx, task);
                	holder.mRequestNo = -1;
                	return;
                }
            }
        }
        else
        {
            System.gc();
        }
    }    
    
    /**
     * Draws a downloaded category image on the tile whose holder waits on requestNo, with the same
     * margins, overlay and heading text as setCategoryImage, taking the name and text view id from
     * the holder, then drops the downloader entry.
     */
    private boolean drawTextViewImage( int requestNo, Drawable image, View view, int resourceId) {
        ViewHolder holder = (ViewHolder)view.getTag(resourceId);
        boolean found = false;
        if( holder != null && requestNo == holder.mRequestNo && (mCatImgDownloads != null)) {
            
            ImageView viewImage = (ImageView)view.findViewById(resourceId);    
            
            ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(viewImage.getLayoutParams());
            marginParams.setMargins(iMarginPx, iMarginPx, iMarginPx, iMarginPx);
            RelativeLayout.LayoutParams rlayoutParams = new RelativeLayout.LayoutParams(marginParams);
            viewImage.setLayoutParams(rlayoutParams);
            
            setLayeredCategoryImage(image, view.getResources().getDrawable(R.drawable.category_image_gradient), viewImage);
            
            // Set text!
            TextView textView = (TextView)view.findViewById(holder.mTextViewId);
            RelativeLayout.LayoutParams tvLayoutParams = (RelativeLayout.LayoutParams)textView.getLayoutParams(); 
            tvLayoutParams.setMargins(iCategoryTextMarginPx, iCategoryTextMarginPx, 0, 0);
            textView.setLayoutParams(tvLayoutParams);

            // Also set the rest.
            textView.setText(holder.mDisplayName);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,fNameFieldSize);

            holder.mRequestNo = -1;
            // Image is done, remove the download handler from collection.
            mCatImgDownloads.remove(holder.mDownloadHandleIdx);
            
            found = true;
        }
        return found;
    }


	/**
	 * Stores the request number and its downloader on the first tile whose holder id matches the
	 * category, so gotCategoryImage can find the tile and a destroyed tile can cancel the
	 * download.
	 */
	@Override
	public void requestCategoryImageMade(int request, AppListItem item, DownloadCategoryImage handler) 
	{
		if (mCatViews != null)
        {
			for (int i = 0; i < mCatViews.size(); i++)
            {
                int key = mCatViews.keyAt(i);
                // get the object by the key.
                View view = mCatViews.get(key);
                if (storeRequestNumber( view, R.id.category_image, request, item.mApplicationId, handler))
                {
                    break;
                }
            }
		}	
        
	}


	/**
	 * A null image, or an adapter whose views were released, only drops the downloader for
	 * categoryHandleIndex; otherwise the first tile waiting on requestNo is drawn, and
	 * drawTextViewImage removes the entry by the holder's own index.
	 */
	@Override
	public void gotCategoryImage( int requestNo, Drawable image, int categoryHandleIndex) 
	{
		if (image == null)
		{
			if (mCatImgDownloads != null)
	        {
	        	// Remove broken download handler from collection.
	        	mCatImgDownloads.remove(categoryHandleIndex);
	        }
			// Free up memory.
			System.gc();
		}	
		else
		{	
			if (mCatViews != null)
			{
	        	for (int i = 0; i < mCatViews.size(); i++)
	        	{
	        		int key = mCatViews.keyAt(i);                         
	        		View view = mCatViews.get(key);

	        		if (drawTextViewImage( requestNo, image, view,R.id.category_image))
	        		{
	        			break;
	        		}
	        	}
			}	
			else
			{
				if (mCatImgDownloads != null)
		        {
		        	// Remove download handler from collection.
		        	mCatImgDownloads.remove(categoryHandleIndex);
		        }
				// Free up memory.
				System.gc();
			}	
		}	
	}


	/**
	 * Dropping the downloader means a later instantiateItem for this category creates a new one.
	 */
	@Override
	public void getCategoryImageFailed(int requestNo, Exception e, int categoryHandleIndex) 
	{
		if (mCatImgDownloads != null)
        {
			// Remove broken download handler from collection.
			mCatImgDownloads.remove(categoryHandleIndex);
        }
		// Free up memory.
		System.gc();
	}

	
	
	/**
	 * Only the first app view with this id, in ascending key order, gets the bitmap, and its
	 * resize entry is removed.
	 */
	@Override
	public void resizeDrawableComplete(String applicationId, Bitmap bmp)
    {
        if (mAppViews != null)
        {
            for (int i = 0; i < mAppViews.size(); i++)
            {
                int key = mAppViews.keyAt(i);
                View view = mAppViews.get(key);

                ViewHolder holder = (ViewHolder) view.getTag(R.id.app_image);
                if ((holder != null) && (holder.mId != null) && holder.mId.equals(applicationId) && (mResizeImgTasks != null))
                {
                    ImageView appImage = (ImageView) view.findViewById(R.id.app_image);
                    appImage.setImageBitmap(bmp);
                    mResizeImgTasks.remove(holder.mResizerHandlerIdx);

                    // Free up memory.
                    System.gc();
                    break;
                }
            }
        }
        else
        {
            System.gc();
        }
    }
}
