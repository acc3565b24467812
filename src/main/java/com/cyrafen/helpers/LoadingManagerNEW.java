package com.cyrafen.helpers;

import android.app.Activity;

import com.cms.CMSMain;

/**
 * Decides whether the app-start ad is shown: it is waited for after the CMS started for the first
 * time, or after every start when loading after a restart is on, and shown once, only while the
 * wait lasts. Its being unavailable, or the activity pausing, ends the wait.
 */
public class LoadingManagerNEW {
	private static LoadingManagerNEW sInstance;

	private boolean waitingForStartAction;
	private String startActionID;

	public static synchronized LoadingManagerNEW getInstance() {
		if (sInstance == null) {
			sInstance = new LoadingManagerNEW();
		}

		return sInstance;
	}

	public void cmsStarted(Activity activity, boolean loadingAfterRestart, String startActionID) {
		this.startActionID = startActionID;
		// The wait starts on a first start (cmsRestarted false), or on a restart only when loading
		// after a restart is on.
		waitingForStartAction = !CMSMain.cmsRestarted || loadingAfterRestart;
	}

	public void startInterstitialAvaiableForActionID(Activity activity) {
		if (waitingForStartAction) {
			// This is cleared before showing, so a second availability report shows nothing.
			waitingForStartAction = false;
			CMSMain.showInterstitialForActionID(activity, startActionID);
		}
	}

	public void startInterstitialUnavaiableForActionID(Activity activity) {
		waitingForStartAction = false;
	}

	public void onPause(Activity activity) {
		waitingForStartAction = false;
	}
}
