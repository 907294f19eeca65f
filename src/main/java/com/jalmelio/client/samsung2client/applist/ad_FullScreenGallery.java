package com.jalmelio.client.samsung2client.applist;

import android.os.Bundle;
import android.widget.Gallery;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;

public class ad_FullScreenGallery extends JalmelioBaseActivity {
	
	/**
	 * the adapter used by the gallery to put images into the UI
	 */
	private ad_GalleryAdapter m_fsgAdapter = null;
	
	/**
	 *  gallery object used to display images in the full-screen UI
	 */
	private Gallery m_fsgGallery = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_app_fullscreen_gallery);
		
		// Reads "appListIndex" and "currentImage"; both default to 0 when absent.
		Bundle b = getIntent().getExtras();
		
		int iIndex = b.getInt("appListIndex", 0);
		
		AppListItem item = AppList.getItem(iIndex);
		// An unknown index closes the screen before any view is bound.
		if (item == null) {
			onBackPressed();
			return;
		}
		int iCurrentImage = b.getInt("currentImage");
		m_fsgAdapter = new ad_GalleryAdapter(item, this, true, new PlayStoreParser(item.mPackageName));
		m_fsgGallery = (Gallery)findViewById(R.id.ad_gallery2);
		
		m_fsgGallery.setAdapter(m_fsgAdapter);
		m_fsgGallery.setSelection(iCurrentImage);
	}
}
