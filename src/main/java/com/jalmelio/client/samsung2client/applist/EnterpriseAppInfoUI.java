/*
 * Shows one app-list entry with its icon, description and a download progress area, and offers
 * install, update, open, cancel and uninstall through two buttons. The item is resolved from the
 * launching intent, and SetButtons and SetProgress redraw the screen on resume, on a new intent
 * and when the app list reports a change for this item. Downloads are started through
 * DownloadService, and their state is read back from the item's mDownload field. The activity
 * registers as an AppList listener in onCreate and removes itself in onDestroy.
 */
package com.jalmelio.client.samsung2client.applist;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StatFs;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmelio.client.samsung2client.JalmelioBaseActivity;
import com.jalmelio.client.samsung2client.R;
import com.jalmelio.client.samsung2client.samsung.SamsungDevicePolicyManager;

public class EnterpriseAppInfoUI extends JalmelioBaseActivity implements AppList.IconResponseHandler,
		View.OnClickListener, AppList.AppListListener {

	/**
	 * True while only the left button shows; SetButtons changes visibility and spacer weights only
	 * when this flips, and onCreate starts it at true.
	 */
	boolean mSingleButtonMode;
	TextView mTitle;
	TextView mDescription;
	Button mLeftButton;
	Button mRightButton;
	TextView mLeftSpacer;
	TextView mRightSpacer;
	TextView mPercentage;
	TextView mTotal;
	ProgressBar mProgressBar;
	View mProgressView;

	AppListItem mItem;

	/**
	 * Last Download state applied to the bar; onCreate sets it to -1 so the first SetProgress with
	 * a download always configures the bar.
	 */
	int mProgressState;
	/**
	 * Message shown in the progress area when there is no download, such as not-enough-space or
	 * failure; each left-button click clears it.
	 */
	String mDownloadMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.enterpriseappinfo);
		AppListRequest.Start(this);

		mTitle = (TextView) findViewById(R.id.appinfo_titletext);
		mProgressView = findViewById(R.id.download_group);
		mProgressBar = (ProgressBar) findViewById(R.id.download_progress);
		mDescription = (TextView) findViewById(R.id.description);
		mPercentage = (TextView) findViewById(R.id.percentage_done);
		mTotal = (TextView) findViewById(R.id.total_done);
		mLeftSpacer = (TextView) findViewById(R.id.left_spacer);
		mLeftButton = (Button) findViewById(R.id.left_button);
		mRightButton = (Button) findViewById(R.id.right_button);
		mRightSpacer = (TextView) findViewById(R.id.right_spacer);

		mLeftButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);

		mSingleButtonMode = true;
		mProgressState = -1;
		
		// The listener receives changes for every item, so onAppListChanged filters by package
		// name or identity.
		AppList.addListener(this);

		HandleIntent(getIntent());
	}

	private void HandleIntent(Intent intent) {
		// The item arrives as a string extra keyed by the AppListItem class name; if nothing
		// matches, the activity backs out instead of showing an empty page.
		AppListItem item = AppList.FindByString(intent.getStringExtra(AppListItem.class.getName()));
		if (item == null) {
			// This shouldn't happen :-/
			onBackPressed();
		} else {
			mItem = item;

			mTitle.setText(mItem.mName);

			// When GetIcon returns a drawable, it is applied at once through gotIcon, which
			// ignores the request number.
			Drawable d = AppList.GetIcon(mItem, getResources(), this);
			if (d != null) {
				gotIcon(0, d); // I don't really care about request
			}

			if (mItem.mDesc != null) {
				mDescription.setText(mItem.mDesc);
				Linkify.addLinks(mDescription, Linkify.WEB_URLS);
			}

		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the item now shown; the
		// buttons and progress are then redrawn for that item.
		setIntent(intent);
		HandleIntent(intent);
		SetButtons();
		SetProgress();
	}

	@Override
	public void requestMade(int request, AppListItem item) {
		// Ignore - we don't care
	}

	@Override
	public void gotIcon(int requestNo, Drawable d) {
		ImageView iv = (ImageView) findViewById(R.id.appinfo_titleimage);
		iv.setImageDrawable(d);
	}

	@Override
	public void getFailed(int requestNo, Exception e) {
		// Ignore
	}

	/**
	 * Resource id 0 means no right button. For example, an installed app with an update, AES
	 * support and MANDATORY_FLAG set gets "update" and 0, so the right button is hidden and both
	 * spacers get weight 1.
	 */
	private void SetButtons() {
		int lefti, righti;

		if (mItem.mDownload != null) {
			lefti = R.string.cancel_download_button;
			righti = 0;
		} else {
			// Re-enables the left button, which StartDownload and non-downloading states in
			// SetProgress disable.
			mLeftButton.setEnabled(true);
			lefti = righti = 0;
			if (mItem.mInstalled) {
				lefti = (mItem.mHasUpdate) ? R.string.update_button : R.string.open_button;

				// Where the Samsung policy manager reports support, mandatory apps get no
				// uninstall button; otherwise every installed app gets one.
				if (checkAESSupport()) {

					if ((mItem.mAttributes & AppListItem.MANDATORY_FLAG) == 0)
						righti = R.string.uninstall_button;

				} else {
					righti = R.string.uninstall_button;
				}
			} else {
				lefti = R.string.install_button;
			}
		}

		boolean single = (righti == 0);
		if (single != mSingleButtonMode) {
			mSingleButtonMode = single;
			int vis;
			float weight;
			if (mSingleButtonMode) {
				vis = View.GONE;
				weight = 1;
			} else {
				vis = View.VISIBLE;
				weight = 0;
			}

			mRightButton.setVisibility(vis);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLeftSpacer.getLayoutParams();
			lp.weight = weight;
			mLeftSpacer.setLayoutParams(lp);

			lp = (LinearLayout.LayoutParams) mRightSpacer.getLayoutParams();
			lp.weight = weight;
			mRightSpacer.setLayoutParams(lp);
		}

		// lefti is always set by here: cancel during a download, otherwise update, open or
		// install.
		mLeftButton.setText(lefti);
		if (!single)
			mRightButton.setText(righti);
	}
	
	private boolean checkAESSupport(){
		SamsungDevicePolicyManager mDPM = new SamsungDevicePolicyManager();
		return mDPM.isSupported();
	}

	private void SetProgress() {
		Download download = mItem.mDownload;
		// The area shows while a download exists or a message is pending, and its visibility is
		// changed only when it differs.
		boolean prgVisible = (download != null || mDownloadMsg != null);
		boolean visible = (mProgressView.getVisibility() == View.VISIBLE);
		if (prgVisible != visible)
			mProgressView.setVisibility((prgVisible) ? View.VISIBLE : View.GONE);

		if (prgVisible) {
			// With only a message, the bar is left empty and determinate (max 1, progress 0), the
			// percentage is hidden and the message replaces the total.
			if (download == null) {
				mProgressBar.setIndeterminate(false);
				mProgressBar.setMax(1);
				mProgressBar.setProgress(0);
				mPercentage.setVisibility(View.GONE);
				mTotal.setText(mDownloadMsg);
			} else {
				int state = download.getState();
				// The bar is reconfigured only on a state change: DOWNLOADING makes it determinate
				// with the package size as max and enables cancel, while other states make it
				// indeterminate and disable cancel. The same DOWNLOADING state only advances
				// progress.
				if (state != mProgressState) {
					mProgressState = state;
					boolean determinate;
					int visibility;
					if (mProgressState == Download.DOWNLOADING) {
						determinate = true;
						mProgressBar.setMax(mItem.mPackageSize);
						mProgressBar.setProgress(download.getDownloaded());
						visibility = View.VISIBLE;
						mLeftButton.setEnabled(true);
					} else {
						determinate = false;
						visibility = View.GONE;
						mLeftButton.setEnabled(false);
					}
					mPercentage.setVisibility(visibility);
					mProgressBar.setIndeterminate(!determinate);
				} else if (mProgressState == Download.DOWNLOADING) {
					mProgressBar.setProgress(download.getDownloaded());
				}
				mTotal.setText(download.getTotalString());
				mPercentage.setText(download.getPercentString());
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The left button cancels a running download, downloads when the app is missing or has an
		// update, and otherwise opens it.
		if (v == mLeftButton) {
			mDownloadMsg = null;
			if (mItem.mDownload != null) {
				mProgressBar.setProgress(0);
				mItem.mDownload.Cancel();
			} else if (mItem.mInstalled) {
				if (mItem.mHasUpdate) {
					StartDownload();
				} else {
					OpenApp();
				}
			} else {
				StartDownload();
			}
		} else if (v == mRightButton) {
			if (mItem.mInstalled) {
				Uninstall();
			}
		}
	}

	private void StartDownload() {
		// Test for enough space
		StatFs stats = new StatFs(getFilesDir().getAbsolutePath());
		int blockSize = stats.getBlockSize();
		int availBlocks = stats.getAvailableBlocks();
		// This is ceiling division: a 10,000-byte package with 4096-byte blocks needs
		// (10000+4095)/4096 = 3 blocks.
		int neededBlocks = (mItem.mPackageSize + blockSize - 1) / blockSize;

		// The needed blocks must stay below half of the free blocks; 3 needed against 6 free gives
		// 3 >= 3, so the download is refused.
		if (neededBlocks >= availBlocks / 2) {
			mDownloadMsg = getString(R.string.not_enough_space);
			SetButtons();
			SetProgress();
		} else {

			// The bar stays indeterminate and cancel stays disabled until SetProgress sees a
			// download state.
			mProgressBar.setMax(0);
			mProgressBar.setProgress(0);
			mProgressBar.setIndeterminate(true);
			mLeftButton.setEnabled(false);
			DownloadService.StartDownload(this, mItem);
		}
	}

	private void OpenApp() {
		PackageManager pm = getPackageManager();
		// getLaunchIntentForPackage returns null for a package with no launch activity, and then
		// nothing happens.
		Intent i = pm.getLaunchIntentForPackage(mItem.mPackageName);
		if (i != null)
			startActivity(i);
	}

	private void Uninstall() {
		// ACTION_DELETE with a package: URI asks the system to uninstall, and the screen closes
		// behind that request.
		Uri packageURI = Uri.parse("package:" + mItem.mPackageName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		startActivity(uninstallIntent);
		onBackPressed();
	}

	@Override
	protected void onResume() {
		SetButtons(); // the item may have changed while paused
		SetProgress();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		AppList.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onAppListChanged(int requestType, String packageName, AppListItem item) {

		if (requestType == AppList.LISTCLEARED) {
            onBackPressed(); // things may have changed my list is no longer
                             // valid.
		} else if (mItem.mPackageName.equals(packageName) || item == mItem) {
			if(requestType == AppList.DOWNLOADCOMPLETED)
			{
				try {
					// The finished file goes to the package installer as an APK view intent, and
					// the screen closes. Any exception, such as a null download or a
					// getCanonicalPath failure, is swallowed and the screen stays.
					String path = mItem.mDownload.getFile().getCanonicalPath();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
					startActivity(intent);
					onBackPressed();
				} catch (Exception e) {
				}
			}
			else if (requestType == AppList.DOWNLOADSTARTED || requestType == AppList.DOWNLOADPROGRESS
					|| requestType == AppList.DOWNLOADCANCELLED || requestType == AppList.DOWNLOADFAILED
					|| requestType == AppList.DOWNLOADFAILEDSEC) {

				// Stored in mDownloadMsg so the progress area can show the failure even without a
				// download.
				if (requestType == AppList.DOWNLOADFAILED || requestType == AppList.DOWNLOADFAILEDSEC)
					mDownloadMsg = getString(R.string.failed);

				SetButtons();
				SetProgress();

                // A DOWNLOADFAILEDSEC failure also opens AppListAuthUI on top.
                if (requestType == AppList.DOWNLOADFAILEDSEC) {
                    Intent i = new Intent(this, AppListAuthUI.class);
                    startActivity(i);
                }
			}

		} else if (requestType == AppList.RETRY) {
			// If we are downloading something else - start this one's download
			// as well.
			DownloadService.StartDownload(this, mItem);
		}
	}

}
