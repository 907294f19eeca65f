/*
 * Shows one entry of the shared AppList (chosen by the "appListIndex" intent extra) and lets the
 * user install, update, cancel, open or uninstall it. onCreate fills the header, icon, size text,
 * two expandable description panels and a screenshot gallery. Play Store entries get their
 * company, icon and description from background tasks, which call back into the got* handlers.
 * Download progress arrives through onAppListChanged, which reruns setButtonStates and
 * SetProgress; both read m_appListItem.mDownload and mDownloadMsg. onClick works out what the
 * install button means from the text that setButtonStates last gave it.
 */
package com.jalmelio.client.samsung2client.applist;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.util.TypedValue;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.MenuCommon;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.actionbar.ActionBar;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;

public class APP_DetailsActivity extends JalmelioBaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, AppList.AppListListener,
		AppList.IconResponseHandler, DownloadDescription.DescriptionResponseHandler,
		DownloadPlayIconTask.PlayIconResponseHandler, DownloadPlayDescriptionTask.PlayDescriptionResponseHandler,
		DownloadPlayCompanyTask.PlayCompanyResponseHandler {

	/**
	 * Unscaled action bar icon height, passed through ActionBar.scale to get the real height used
	 * by the bar items.
	 */
	private static final int ACTIONBAR_ICON_HEIGHT = 32;
	/**
	 * Joined with a package name and opened with ACTION_VIEW in onClick, so the store app shows
	 * that package's listing.
	 */
	static final String MARKET_PLACE_PREFIX = "market://details?id=";
	
	private ad_GalleryAdapter m_gAdapter = null;
	private Gallery m_gGallery = null;
	private int m_appListIndex = 0;
	private AppListItem m_appListItem = null;
	private MenuCommon mMenuCommon;
	private Activity mThisActivity;

	private ProgressBar m_progressBar = null;
	private TextView m_tvDownloadPct = null;
	private TextView m_tvDownloadHdr = null;
	private TextView m_tvDownloadStatus = null;
	private Button m_btInstall = null;
	private Button m_btRemove = null;
	private Button m_btOpen = null;
	/**
	 * Last Download state seen by SetProgress, starting at -1. The bar is reconfigured fully only
	 * when the state differs from this value; otherwise only the progress value moves.
	 */
	private int m_iProgressState = -1;
	/**
	 * Status text such as "not enough space" or "failed". While it is non-null, SetProgress shows
	 * the progress area even with no active download. Each user action in onClick clears it.
	 */
	private String mDownloadMsg = null;
	/**
	 * Holds the administrator description. getDescription may return it at once, or later through
	 * gotDescription.
	 */
	private DownloadDescription mDescriptionCache = new DownloadDescription();
	private PlayStoreParser mPlayStoreParser = null;
	/**
	 * Restored from the saved bundle. Consumed (set back to false) by whichever path first fills
	 * the admin panel with a description.
	 */
	private boolean requestAdminExpansion = false;
	private boolean requestMarketExpansion = false;

	private ActionBar mActionBar;
	/**
	 * Static and shared by all instances. createActionBar recomputes it before building the bar
	 * items, which size themselves from it.
	 */
	private static int actionbar_icon_height = ACTIONBAR_ICON_HEIGHT;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_main);
		mMenuCommon = new MenuCommon(this);
		mThisActivity = this;

		// Runs before anything else, so screenshot files no longer needed are removed on every
		// entry to this screen.
		AppScreenshotCacheUtils.cleanupUnusedScreenshotFiles(this);

		// Create Action Bar
		createActionBar();

		// start the app list request
		AppListRequest.Start(this);

		// Sets m_appListIndex and m_appListItem. If the index no longer maps to an item, the item
		// stays null, the screen backs out, and the whole setup block below is skipped.
		HandleIntent(getIntent());
		
		if( m_appListItem != null ) {

			// if we have a valid item....
			
			mDescriptionCache.setContext(this);
			mPlayStoreParser = new PlayStoreParser(m_appListItem.mPackageName);
			

			// set name in title
			TextView tv = (TextView) findViewById(R.id.ad_textView1);
			if (tv != null && m_appListItem.mDispName != null
					&& m_appListItem.mDispName.length() != 0) {
				tv.setText(m_appListItem.mDispName);
			}

			//have a play store item?
			if (m_appListItem.mAppStore) {
				// Result arrives in gotPlayCompany, which puts the company name in ad_textView2.
				new DownloadPlayCompanyTask(this, m_appListItem,
						mPlayStoreParser, this).execute(new String[] { "" });
			}

			m_btInstall = (Button) findViewById(R.id.ad_buttonInstall);
			m_btRemove = (Button) findViewById(R.id.ad_buttonRemove);
			m_btOpen = (Button) findViewById(R.id.ad_buttonOpen);
			m_tvDownloadHdr = (TextView) findViewById(R.id.ad_tvDownloadHdr);
			m_tvDownloadPct = (TextView) findViewById(R.id.ad_pct_done);
			m_progressBar = (ProgressBar) findViewById(R.id.ad_download_progress);
			m_tvDownloadStatus = (TextView) findViewById(R.id.ad_download_status);
			
			// Runs once the button fields are assigned; setButtonStates does nothing while any of
			// them is null.
			setButtonStates();

			// set the app icon
			Drawable d = null;
			if (m_appListItem.mAppStore) {
				d = AppList.GetLargePlayIcon(m_appListItem, getResources(),
						this);
			} else {
				d = AppList.GetLargeIcon(m_appListItem, getResources(), this);

			}
			
			// A large icon available right now is scaled through the same path a later icon
			// callback would use. Otherwise the layout's default drawable is scaled, which must be
			// a BitmapDrawable for displaySmallIcon to handle it.
			if( d != null ) {
				gotIcon(0, d);
			} else {
				ImageView iv = (ImageView) findViewById(R.id.ad_imageView1);
				displaySmallIcon(iv.getDrawable());
			} 

			// TextView textViewVersion
			tv = (TextView) findViewById(R.id.ad_textViewVersion);
			if (tv != null) {
				String szVersion;
				if ( m_appListItem.mRemoteVersion != null && m_appListItem.mRemoteVersion.length() != 0) {
					szVersion = getString(R.string.ad_version_txt) + " " + m_appListItem.mRemoteVersion;
				} else {
					szVersion = getString(R.string.ad_version_txt) + " "
							+ getString(R.string.ad_unavailable);
				}
				tv.setText(szVersion);
			}

			// TextView textViewDate
			tv = (TextView) findViewById(R.id.ad_textViewDate);
			if (tv != null) {
				String szUpdated;
				if ( m_appListItem.mSiteUpdated != null && m_appListItem.mSiteUpdated.length() != 0) {
					szUpdated = getString(R.string.ad_last_modified) + " " + m_appListItem.mSiteUpdated;
				} else {
					szUpdated = getString(R.string.ad_last_modified) + " "
							+ getString(R.string.ad_none);
				}
				tv.setText(szUpdated);
			}

			// TextView textViewSize
			tv = (TextView) findViewById(R.id.ad_textViewSize);
			if (tv != null) {
				
				// if this is a play store app...
				if (m_appListItem.mAppStore) {
					// ...hide field
					tv.setText("");
					tv.setVisibility(View.GONE);
					tv.setEnabled(false);
				} else {
					// process for Jalmelio portal listed app...					
					String szSize;
					// Sizes of zero or less show the "none" text. Above 1 MiB the size is shown in
					// MB, above 1 KiB in KB, and otherwise in bytes.
					if (m_appListItem.mPackageSize > 0) {
						int iPackageSize = m_appListItem.mPackageSize;
						// Example: 2,621,440 bytes gives iMb = 2 and a remainder of 524,288. Then
						// 524,288 × 1000 / 1,048,576 = 500, and (500 + 5) / 10 = 50, so dRem =
						// 0.5. "0.5".substring(1) is ".5", so the text reads 2.5 MB. The remainder
						// is below 1 MiB, so multiplying it by 1000 stays within int range.
						if (iPackageSize > (1024 * 1024)) {
							int iMb = (iPackageSize / (1024 * 1024));
							int iRem = ((iPackageSize % (1024 * 1024)) * 1000
									/ (1024 * 1024) + 5) / 10;
							double dRem = iRem / 100.0;
							szSize = getString(R.string.ad_size_txt)
									+ " "
									+ Integer.toString(iMb)
									+ Double.toString(dRem).substring(1)
									+ getString(R.string.ad_Mb_size);
						} else if (iPackageSize > 1024) {
							// The result is rounded to two decimals in hundredths. Example: 1536
							// bytes gives 1536 × 1000 / 1024 = 1500, then (1500 + 5) / 10 = 150,
							// so 150 / 100.0 = 1.5 KB.
							iPackageSize = (iPackageSize * 1000 / (1024) + 5);
							iPackageSize /= 10;
							double dPackageSize = iPackageSize / 100.0;
							szSize = getString(R.string.ad_size_txt)
									+ " "
									+ Double.toString(dPackageSize)
									+ getString(R.string.ad_Kb_size);
						} else {
							szSize = getString(R.string.ad_size_txt) + " "
									+ Integer.toString(iPackageSize)
									+ getString(R.string.ad_Byte_size);
						}
					} else {
						szSize = getString(R.string.ad_size_txt) + " "
								+ getString(R.string.ad_none);
					}
					tv.setText(szSize);
					
				} // if (m_appListItem.mAppStore) {

			}


			// shared listener for handling panel expansion animation
			ad_ExpandablePanel.OnExpandListener myExpandListener = new ad_ExpandablePanel.OnExpandListener() {

				//when expandable panel collapsed...
				@Override
				public void onCollapse(View handle, View content) {
					LinearLayout ll_handle = (LinearLayout) handle;
					ImageButton ibt_expandDown = (ImageButton) ll_handle
							.findViewById(R.id.ad_bt_expand);
					ibt_expandDown
							.setImageResource(android.R.drawable.arrow_down_float);
					TextView t_expand = (TextView) ll_handle
							.findViewById(R.id.ad_text_expand);
					t_expand
							.setText(APP_DetailsActivity.this.getString(R.string.more_text));
				}

				//when expandable panel Expanded...
				@Override
				public void onExpand(View handle, View content) {
					LinearLayout ll_handle = (LinearLayout) handle;
					ImageButton ibt_expandDown = (ImageButton) ll_handle
							.findViewById(R.id.ad_bt_expand);
					ibt_expandDown
							.setImageResource(android.R.drawable.arrow_up_float);
					TextView t_expand = (TextView) ll_handle
							.findViewById(R.id.ad_text_expand);
					t_expand
							.setText(APP_DetailsActivity.this.getString(R.string.less_text));
				}
			};

			// handle expandable admin description panel
			ad_ExpandablePanel panel = (ad_ExpandablePanel) findViewById(R.id.ad_ep_adminDcr);
			// The one listener is shared by both panels. It swaps the arrow icon and the more/less
			// text inside whichever panel's handle is passed in.
			panel.setOnExpandListener(myExpandListener);
			panel.SetHeaderText(null); // no header text

			//expand admin description panel if panel was previously expanded
			if (savedInstanceState != null) {
				// The default false applies when the panel was hidden at save time, because
				// onSaveInstanceState stores the flag only for visible panels.
				requestAdminExpansion = savedInstanceState.getBoolean(
						"adminPanelExpanded", false);
			}

			//get admin description
			String adminDescription = mDescriptionCache.getDescription(
					m_appListItem, this);

			// If admin description available then show it
			if (adminDescription != null && adminDescription.length() != 0) {
				
				panel.SetBodyText(adminDescription);

				//make panel expanded again?
				if (requestAdminExpansion) {
					panel.requestExpansion();
					requestAdminExpansion = false;
				}
				
			} else if ( m_appListItem.mDesc != null &&  m_appListItem.mDesc.length() != 0 ) {
				
				// no admin description, show the item description instead
				panel.SetBodyText(m_appListItem.mDesc);

				//make panel expanded again?
				if (requestAdminExpansion) {
					// The flag is not cleared on this path, so if gotDescription later delivers an
					// admin description, that panel is still expanded.
					panel.requestExpansion();
				}				
				
			} else {

				// make panel only just big enough to accommodate expanded mode
				// headers area
				Resources res = getResources();
				// With no text at all, the panel shrinks to the no-text collapsed height and
				// becomes INVISIBLE (4), so it keeps its space. gotDescription can show it again.
				panel.setCollapsedHeight((int) res
						.getDimension(R.dimen.exp_panel_collapsed_height_no_text));
				panel.setVisibility(4);
			}

			// handle expandable play store description panel
			panel = (ad_ExpandablePanel) findViewById(R.id.ad_ep_marketDcr);

			// Only Play Store entries use the market panel; for portal apps it is made invisible.
			if (m_appListItem.mAppStore) {

				// listener for Market panel
				panel.setOnExpandListener(myExpandListener);
				panel.SetHeaderText(getString(R.string.ad_market_description_shdr));

				// expand marketplace description panel if panel was previously
				// expanded
				if (savedInstanceState != null) {
					requestMarketExpansion = savedInstanceState.getBoolean(
							"marketPanelExpanded", false);
				}
				
				// Text arrives in gotPlayDescription, which also applies requestMarketExpansion.
				// That is why the flag is read from the bundle before this task starts.
				new DownloadPlayDescriptionTask(this, m_appListItem,
						mPlayStoreParser, this).execute(new String[] { "" });
			} else {
				panel.setVisibility(4);
			}

			// set up and handle the image gallery
			m_gAdapter = new ad_GalleryAdapter(m_appListItem, this,
					mPlayStoreParser);
			// A tap on a screenshot reaches onItemClick, which opens the full-screen gallery at
			// that image.
			m_gGallery = (Gallery) findViewById(R.id.ad_gallery1);
			m_gGallery.setAdapter(m_gAdapter);
			m_gGallery.setOnItemClickListener(APP_DetailsActivity.this);

			// hook up buttons
			m_btInstall.setOnClickListener(this);
			m_btRemove.setOnClickListener(this);
			m_btOpen.setOnClickListener(this);

			// Registers for AppList change events handled in onAppListChanged; onDestroy removes
			// the registration.
			AppList.addListener(this);

		}
	}

	//save screen state for now
	@Override
	protected void onSaveInstanceState(Bundle outState) {

		//save admin expandable panel state
		ad_ExpandablePanel panel = (ad_ExpandablePanel) findViewById(R.id.ad_ep_adminDcr);
		if (panel != null) {
			// 0 is View.VISIBLE. The expanded state is saved only for a panel that is showing.
			if (panel.getVisibility() == 0) {
				outState.putBoolean("adminPanelExpanded", panel.isExpanded());
			}
		}
		
		//save marketplace expandable panel state
		panel = (ad_ExpandablePanel) findViewById(R.id.ad_ep_marketDcr);
		if (panel != null) {
			if (panel.getVisibility() == 0) {
				outState.putBoolean("marketPanelExpanded", panel.isExpanded());
			}
		}

		super.onSaveInstanceState(outState);

	}
	
	private void createActionBar() {

		// get main layout
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.app_details_root_layout);

		// The icon height below is computed right after the bar exists and before any item is
		// created. The items read actionbar_icon_height, so creating them earlier would size them
		// from the previous value.
		mActionBar = new ActionBar(this);

		// calculate actionbar height
		actionbar_icon_height = mActionBar.scale(ACTIONBAR_ICON_HEIGHT)
				+ (mActionBar.vpadding_size * 2);

		// add back item and title to left of view
		mActionBar.addActionBarItemToLeft(createBackActionBarItem());
		mActionBar.addActionBarItemToLeft(createTitleActionBarItem());

		// add search icon to right of view
		mActionBar.addActionBarItemToRight(createSearchActionBarItem());

		// add actionbar to top of layout
		rootLayout.addView((View) mActionBar, 0);

	}

	// Search Icon
	private View createSearchActionBarItem() {

		// icon

		ImageView search_icon = new ImageView(this);
		search_icon.setImageResource(R.drawable.search_grey_32);

		search_icon.setAdjustViewBounds(true);
		search_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Capped at the bar height, keeping the aspect ratio because of adjustViewBounds and
		// FIT_CENTER.
		search_icon.setMaxHeight(actionbar_icon_height);

		search_icon.setClickable(true);
		search_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(APP_DetailsActivity.this,
						SearchListUI.class);
				startActivity(intent);
			}
		});

		return search_icon;

	}

	private View createTitleActionBarItem() {

		TextView titleActionBarItemView = new TextView(this);

		titleActionBarItemView.setText(getString(R.string.app_info));
		titleActionBarItemView.setTextColor(Color.rgb(253, 185, 19));
		titleActionBarItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

		return titleActionBarItemView;

	}

	private View createBackActionBarItem() {

		ImageView back_icon = new ImageView(this);
		ImageView app_icon = new ImageView(this);
		back_icon.setImageResource(R.drawable.back);
		app_icon.setImageResource(R.drawable.icon);

		LinearLayout resultView = new LinearLayout(this);

		// Both icons share the group's fixed height, which equals the computed action bar height.
		LinearLayout.LayoutParams lprm = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, actionbar_icon_height);
		back_icon.setAdjustViewBounds(true);
		back_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		back_icon.setMaxHeight(actionbar_icon_height);

		app_icon.setAdjustViewBounds(true);
		app_icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
		app_icon.setMaxHeight(actionbar_icon_height);

		resultView.setLayoutParams(lprm);

		// Add <- icon and app icon to actionbar
		resultView.addView(back_icon);
		resultView.addView(app_icon);

		// hook back click
		resultView.setClickable(true);
		resultView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back just finishes this activity, returning to whatever started it.
				mThisActivity.finish();
			}
		});

		return (View) resultView;

	}

	// options menu *********************************************************
	// **********************************************************************
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		mMenuCommon.createOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		return mMenuCommon.prepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All menu handling is delegated to the shared MenuCommon helper.
		boolean ret = mMenuCommon.optionsItemSelected(item);
		return ret;
	}

	private void HandleIntent(Intent intent) {
		// Get list item index and set selected AppListItem
		m_appListIndex = intent.getIntExtra("appListIndex", 0);
		// Index 0 is used when the extra is missing. A null result means the list changed under
		// us, and the screen backs out.
		m_appListItem = AppList.getItem(m_appListIndex);
		if (m_appListItem == null) {
			// something bad happened
			// e.g. app list updated when handling details view
			onBackPressed();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// set this initially
		setIntent(intent);

		// now we can handle the intent!
		HandleIntent(intent);
		// Only the buttons and progress area are refreshed for the new item; title, icon, panels
		// and gallery keep what onCreate set.
		setButtonStates();
		SetProgress();

	}

	// respond to image gallery item clicks, e.g. full screen view
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent_fsg = new Intent(this, ad_FullScreenGallery.class);
		intent_fsg.putExtra("appListIndex", m_appListIndex);
		// The adapter item id is passed as the image index, so the full-screen gallery opens on
		// the tapped screenshot.
		intent_fsg.putExtra("currentImage", (int) id);
		startActivity(intent_fsg);

	}

	// AppList callback
	@Override
	public void requestMade(int request, AppListItem item) {
	}

	// AppList callback
	@Override
	public void gotIcon(int requestNo, Drawable d) {

		// Icons from AppList and from the Play icon task both end in displaySmallIcon.
		displaySmallIcon(d);

	}

	// AppList callback
	@Override
	public void getFailed(int requestNo, Exception e) {
	}

	private void displaySmallIcon(Drawable d) {

		ImageView iv = (ImageView) findViewById(R.id.ad_imageView1);
		if (iv != null) {

			if (d != null) {

				// Assumes d is a BitmapDrawable; null drawables or null bitmaps leave the
				// ImageView unchanged.
				Bitmap bp = ((BitmapDrawable) d).getBitmap();

				if (bp != null) {

					Display display = getWindowManager().getDefaultDisplay();
					double dMaxPicWidth = display.getWidth() * 0.22;
					double dMaxPicHeight = display.getHeight() / 7.33;

					int iBpWidth = bp.getWidth();
					int iBpHeight = bp.getHeight();

					double dWidthScaleFactor = dMaxPicWidth / iBpWidth;
					double dHeightScaleFactor = dMaxPicHeight / iBpHeight;
					// The smaller factor is used so the image fits both bounds and keeps its
					// aspect ratio. Example on a 480×800 display: the limits are 105.6 and about
					// 109.1. A 96×96 bitmap gets factors 1.1 and about 1.137, so it uses 1.1, and
					// (int)(96 × 1.1 + 0.5) = 106 pixels per side.
					double dScaleFactor = dWidthScaleFactor > dHeightScaleFactor ? dHeightScaleFactor
							: dWidthScaleFactor;
					double dWidthPixels = iBpWidth * dScaleFactor + 0.5;
					double dHeightPixels = iBpHeight * dScaleFactor + 0.5;
					// The +0.5 added above rounds to the nearest pixel when truncated to int.
					bp = Bitmap.createScaledBitmap(bp, (int) dWidthPixels,
							(int) dHeightPixels, false);
					iv.setImageBitmap(bp);
				}

			}

		}
	}

	private void setButtonStates() {

		// Returns early when the buttons are not bound yet, which is the case when onCreate
		// skipped setup for a missing item.
		if (m_btInstall == null || m_btRemove == null || m_btOpen == null) {
			return;
		}

		// Install is made visible first because the installed-without-update branch hides it.
		// Without this reset, a later refresh could leave it hidden.
		m_btInstall.setVisibility(View.VISIBLE);

		// Button States
		// States are cancel only for install. Else all enabled
		if (m_appListItem.mDownload != null) {
			// Cancel download

			m_btRemove.setVisibility(View.GONE);
			m_btOpen.setVisibility(View.GONE);
			m_btInstall.setText(R.string.ad_cancel_cmd);
			m_btInstall.setEnabled(true);

		} else if (m_appListItem.mInstalled == true) {
			// Update (if available)/Install/
			m_btInstall.setEnabled(true);
			// The remove button is hidden for mandatory apps only when the Samsung policy manager
			// reports support; otherwise it is always offered for installed apps.
			if (checkAESSupport()) {
				if ((m_appListItem.mAttributes & AppListItem.MANDATORY_FLAG) == 0)
				{
					m_btRemove.setVisibility(View.VISIBLE);
				} else {
					m_btRemove.setVisibility(View.GONE);
				}
			} else {
				m_btRemove.setVisibility(View.VISIBLE);
			}
			m_btOpen.setVisibility(View.VISIBLE);

			if (m_appListItem.mHasUpdate) {
				// Update
				m_btInstall.setText(R.string.update_app);
			} else {
				// An installed app with no update has nothing to install, so only Remove and Open
				// remain.
				m_btInstall.setVisibility(View.GONE);
			}

		} else {
			// Install

			m_btRemove.setVisibility(View.GONE);
			m_btOpen.setVisibility(View.GONE);
			m_btInstall.setText(R.string.ad_install_cmd);
		}
	}

	private boolean checkAESSupport() {
		boolean isSupported = false;
		SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
		if (mDPM != null)
			isSupported = mDPM.isSupported();
		return isSupported;
	}

	private void SetProgress() {
		Download download = m_appListItem.mDownload;

		// anything to show?
		m_tvDownloadStatus.setVisibility(View.GONE);
		// The progress area shows for an active download or for a pending status message.
		boolean download_in_progress = download != null || mDownloadMsg != null;
		boolean old_download_in_progress = m_progressBar.getVisibility() == View.VISIBLE;
		// The current bar visibility stands in for the previous state, so the three views are
		// toggled only when the in-progress state flips.
		if (download_in_progress != old_download_in_progress) {
			// get state change
			m_progressBar
					.setVisibility(download_in_progress ? View.VISIBLE
							: View.GONE);
			m_tvDownloadHdr
					.setVisibility(download_in_progress ? View.VISIBLE
							: View.GONE);
			m_tvDownloadPct
					.setVisibility(download_in_progress ? View.VISIBLE
							: View.GONE);
		}

		if (download_in_progress) {
			// A message with no download, such as "failed" or "no space", shows an empty
			// determinate bar and the status text instead of a percentage.
			if (download == null) {
				m_progressBar.setIndeterminate(false);
				m_progressBar.setMax(1);
				m_progressBar.setProgress(0);
				m_tvDownloadPct.setVisibility(View.GONE);
				if (mDownloadMsg != null) {
					m_tvDownloadStatus.setText(mDownloadMsg);
					m_tvDownloadStatus.setVisibility(View.VISIBLE);
				}

				// Is it a state change
			} else {
				int state = download.getState();
				// On a state change, the bar is determinate with the percentage shown only while
				// DOWNLOADING, with max set to the package size in bytes. Other states show an
				// indeterminate bar. The buttons are refreshed because a download in progress
				// turns Install into Cancel.
				if (state != m_iProgressState) {
					m_iProgressState = state;
					boolean indeterminate = true;
					int tvVisibility = View.GONE;
					if (state == Download.DOWNLOADING) {
						indeterminate = false;
						tvVisibility = View.VISIBLE;
						m_progressBar.setMax(m_appListItem.mPackageSize);
						m_progressBar.setProgress(download.getDownloaded());
					}
					setButtonStates();
					m_tvDownloadPct.setVisibility(tvVisibility);
					m_progressBar.setIndeterminate(indeterminate);

					// or just progress change
				} else if (state == Download.DOWNLOADING) {
					m_progressBar.setProgress(download.getDownloaded());
				}
				// set text (we do this always since the percentage will always change)
				m_tvDownloadPct.setText(download.getPercentString());
			}
		}
	}

	private void StartDownload() {
		StatFs statFs = new StatFs(getFilesDir().getAbsolutePath());
		int block_size = statFs.getBlockSize();
		int blocks_away = statFs.getAvailableBlocks();
		// Ceiling division of the package size into filesystem blocks. Example: 10,000 bytes with
		// 4096-byte blocks gives (10,000 + 4095) / 4096 = 3 blocks. With 6 blocks free, 3 >= 6 /
		// 2, so the download is refused.
		int blocks_needed = (m_appListItem.mPackageSize + block_size - 1)
				/ block_size;
		// Make sure there is room to install (half space) to prevent install
		// problems
		if (blocks_needed >= (blocks_away / 2)) {
			// Not enough space for installer
			mDownloadMsg = getString(R.string.not_enough_space);
			setButtonStates();
			SetProgress();
		} else {
			// change progress bar to indeterminate
			m_progressBar.setMax(0);
			m_progressBar.setProgress(0);
			m_progressBar.setIndeterminate(true);
			m_btInstall.setEnabled(false);

			// Progress and completion come back as AppList events in onAppListChanged.
			DownloadService.StartDownload(this, m_appListItem);
		}
	}

	private void OpenApp() {
		// get package manager and start app using package name
		PackageManager pm = getPackageManager();
		// Returns null when the package has no launchable activity; the tap then does nothing.
		Intent i = pm.getLaunchIntentForPackage(m_appListItem.mPackageName);
		if (i != null) {
			startActivity(i);
		}

	}

	private void Uninstall() {
		Uri packageURI = Uri.parse("package:" + m_appListItem.mPackageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
		// Leaves the details screen right after handing off to the system uninstall prompt.
		onBackPressed();

	}

	@Override
	protected void onResume() {
		// Download state may have changed while the screen was paused, so buttons and progress are
		// refreshed before resuming.
		setButtonStates();
		SetProgress();
		super.onResume();

	}

	// respond to install, delete or open
	@Override
	public void onClick(View v) {
		Intent intent;

		// Install Button
		if (v == m_btInstall) {

			// 3rd Party App-Store
			if (m_appListItem.mAppStore) {

				// Play Store entries are never downloaded here; Install hands off to the store
				// listing instead.
				Uri uri = Uri.parse(MARKET_PLACE_PREFIX
						+ m_appListItem.mPackageName);
				intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);

				// Cancel app download
			} else if (m_appListItem.mDownload != null
					&& m_btInstall.getText().equals(
							getString(R.string.ad_cancel_cmd))) {

				// reset progress bar
				m_progressBar.setProgress(0);

				mDownloadMsg = null;
				m_appListItem.mDownload.Cancel();

				// Update App
			} else if (m_appListItem.mInstalled
					&& m_btInstall.getText().equals(
							getString(R.string.update_app))
					&& m_appListItem.mHasUpdate) {

				mDownloadMsg = null;
				StartDownload();

				// Install App
			} else if (m_btInstall.getText().equals(
					getString(R.string.ad_install_cmd))) {

				// The branches above tell Cancel, Update and Install apart by comparing the button
				// text with the strings setButtonStates assigns. A button text matching none of
				// them does nothing.
				mDownloadMsg = null;
				StartDownload();

			}

			// Uninstall App
		} else if (v == m_btRemove) {

			// Remove and Open act only while the item is marked installed.
			if (m_appListItem.mInstalled) {

				Uninstall();

			}

			// Open App
		} else if (v == m_btOpen) {

			if (m_appListItem.mInstalled) {

				mDownloadMsg = null;
				OpenApp();

			}
		}

	}

	//Call this function on action call backs
	@Override
	public void onAppListChanged(int action, String packageName,
			AppListItem item) {
		// are we in trouble?
		if (action == AppList.LISTCLEARED) {
			// That's all she wrote
			onBackPressed();
		} else if (!m_appListItem.mPackageName.equals(packageName)
				&& item != m_appListItem) {
			// This is some other app
			if (action == AppList.RETRY) {
				// do we need to go ask once we're done?
				DownloadService.StartDownload(this, m_appListItem);

			}
			// An event counts as another app's only when both the package name and the item
			// reference differ. For those, RETRY starts a download of the item shown here, and any
			// other action is ignored.
			return;
		} else if (action == AppList.DOWNLOADCOMPLETED) {
			// launch install intent if we're successful
			try {

				// Builds a file URI to the finished APK with the package-archive MIME type, so the
				// system installer opens it. Any exception, such as a missing download or file, is
				// swallowed and the screen stays open.
				String path = m_appListItem.mDownload.getFile()
						.getCanonicalPath();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + path),
						"application/vnd.android.package-archive");
				// NEW_TASK lets the installer run outside this activity's task, since the screen
				// backs out right after.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				onBackPressed();

			} catch (Exception e) {
			}
		} else if (action == AppList.DOWNLOADSTARTED
				|| action == AppList.DOWNLOADPROGRESS
				|| action == AppList.DOWNLOADCANCELLED
				|| action == AppList.DOWNLOADFAILED
				|| action == AppList.DOWNLOADFAILEDSEC) {
			// Update buttons for downloaded app
			if (action == AppList.DOWNLOADFAILED
					|| action == AppList.DOWNLOADFAILEDSEC) {

				mDownloadMsg = getString(R.string.failed);
				// Both failure kinds set the "failed" message and reset AppList's shared success
				// timestamp to 0 before the UI refresh below.
				AppList.mSuccessfulRequestTimestamp = 0L;

			}
			setButtonStates();
			SetProgress();

			// invoke authentication activity after AuthenticationFailure
			if (action == AppList.DOWNLOADFAILEDSEC) {
				// Security failures also open the authentication screen, on top of the failure
				// message.
				Intent intent = new Intent(this, AppListAuthUI.class);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the addListener at the end of onCreate, so AppList stops delivering events to
		// a destroyed activity.
		AppList.removeListener(this);
		super.onDestroy();
	}

	// DescriptionResponseHandler handler
	@Override
	public void gotDescription(int requestNo, String description) {

		// get admin description panel
		ad_ExpandablePanel panel = (ad_ExpandablePanel) findViewById(R.id.ad_ep_adminDcr);

		//make it visible! to appear on screen
		panel.setVisibility(View.VISIBLE);

		// An arriving admin description makes the panel visible again, even if onCreate hid it,
		// and gives it the text collapsed height.
		Resources res = getResources();

		// make panel bit bigger
		panel.setCollapsedHeight((int) res
				.getDimension(R.dimen.exp_panel_collapsed_height_a));

		// put description in panel
		panel.SetBodyText(description);

		//make panel expanded again?
		if (requestAdminExpansion) {
			// Applies and clears an expansion restored from the bundle, covering the case where
			// the description was not cached at creation time.
			panel.requestExpansion();
			requestAdminExpansion = false;
		}
	}

	// DescriptionResponseHandler handler
	@Override
	public void requestDescriptionMade(int request, AppListItem item) {
	}

	// DescriptionResponseHandler handler
	@Override
	public void getDescriptionFailed(int requestNo, Exception e) {
	}

	// Play App icon handler *****************************************
	// ***************************************************************
	@Override
	public void gotPlayIcon(String applicationId, Drawable d) {

		displaySmallIcon(d);

	}

	// Play App description handler **********************************
	// ***************************************************************
	@Override
	public void gotPlayDescription(String applicationId, String description) {

		// Expansion restored for the market panel is applied only once its description has
		// arrived.
		ad_ExpandablePanel panel = (ad_ExpandablePanel) findViewById(R.id.ad_ep_marketDcr);

		// put description in panel
		panel.SetBodyText(description);

		//make panel expanded again?
		if (requestMarketExpansion) {
			panel.requestExpansion();
			requestMarketExpansion = false;
		} 

	}

	// Play App company handler **************************************
	// ***************************************************************
	@Override
	public void gotPlayCompany(String applicationId, String company) {

		TextView tv = (TextView) findViewById(R.id.ad_textView2);
		// A null company leaves the existing layout text in place.
		if (company != null)
			tv.setText(company);

	}

}
