/*
 * Shows the splash layout and closes itself after SPLASH_TIME_MS or on the first touch, whichever
 * comes first. onCreate schedules mClose on mHandler, and onDestroy removes it so no delayed
 * finish runs after the activity is gone.
 */
package com.jalmelio.client.samsung2client;

import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Jalmelio component showing the splash screen over the main activity for a moment, or until
 * the user touches it.
 */
public class SplashScreenActivity extends JalmelioBaseActivity {

	private static final long SPLASH_TIME_MS = 3000;

	private Handler mHandler = new Handler();

	private Runnable mClose = new Runnable() {
		public void run() {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		mHandler.postDelayed(mClose, SPLASH_TIME_MS);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the press ends the splash; later move and up events are still consumed by returning
		// true.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			finish();
		return true;
	}

	@Override
	protected void onDestroy() {
		mHandler.removeCallbacks(mClose);
		super.onDestroy();
	}
}
