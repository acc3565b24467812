package com.cms;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the app's activities: while created or resumed it is CMSMain's current activity, which
 * hears when an action's ad is ready. Pausing it pauses every provider; resuming it resumes them
 * and offers the banner actions again.
 */
public class CMSActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here as well as in onResume, so startCMS can be called from onCreate before the
		// first resume.
		CMSMain.currentActivity = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This also makes the activity current and announces every banner action again.
		CMSMain.resumeProviders(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		CMSMain.pauseProviders();
	}

	/** Called once the configuration is read, before the providers are loaded. */
	public void cmsStarted() {
	}

	/**
	 * The callbacks are empty for subclasses to override; CMSMain calls them on the main thread.
	 */
	public void bannerAvaiableForActionID(String actionID) {
	}

	public void bannerUnavaibleForActionID(String actionID) {
	}

	public void startInterstitialAvaiableForActionID(String actionID) {
	}

	public void startInterstitialUnavaiableForActionID(String actionID) {
	}
}
