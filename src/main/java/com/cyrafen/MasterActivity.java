/*
 * Base activity that starts the CMS in onCreate and computes a screen-size scale. It runs a
 * one-time onFirstInit hook on the first focus change and shows or hides the CMS banner inside the
 * adView layout. Interstitial, CMS-start and pause events go to the LoadingManagerNEW singleton.
 */
package com.cyrafen;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cms.CMSActivity;
import com.cms.CMSMain;
import com.cyrafen.helpers.LoadingManagerNEW;

public class MasterActivity extends CMSActivity {

	/**
	 * Static, so every caller sees the value from the most recent setScale call.
	 */
	public static float scale;
	RelativeLayout adView;
	boolean firstInit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CMSMain.startCMS(getResources().getBoolean(R.bool.fromServer), getResources().getBoolean(R.bool.cross));
		setScale();

		firstInit = true;

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// firstInit is set in onCreate and cleared here, so onFirstInit runs once per creation,
		// even when hasFocus is false.
		if (firstInit) {
			onFirstInit();
			firstInit = false;
		}
	}

	protected void onFirstInit() {
	}

	@Override
	public void bannerAvaiableForActionID(String actionID) {
		ViewGroup bannerView = CMSMain.bannerViewForActionID(this, getString(R.string.cms_banner));

		// The field keeps this lookup, so bannerUnavaibleForActionID hides nothing until a banner
		// callback has run.
		adView = findViewById(R.id.adView);
		if (bannerView != null && adView != null) {
			adView.removeAllViews();
			adView.addView(bannerView);
			adView.setVisibility(View.VISIBLE);
			adView.requestFocus();
		}
		super.bannerAvaiableForActionID(actionID);
	}

	@Override
	public void bannerUnavaibleForActionID(String actionId) {

		if(adView != null) {
			adView.setVisibility(View.GONE);
		}
	}

	public void setScale() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Pixel diagonal divided by dpi gives inches: 1600x2560 at 320 dpi is about 3019/320, or
		// 9.4 inches, so a density of 2.0 becomes a scale of 4.0.
		double diagonalInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels)
				/ dm.densityDpi;

		scale = dm.density;
        if (diagonalInches > 9.0) {
            scale *= 2;
        } else if (diagonalInches > 6.0) {
            scale *= 1.5;
        }
	}

	@Override
	public void startInterstitialAvaiableForActionID(String actionID) {
		super.startInterstitialAvaiableForActionID(actionID);
		LoadingManagerNEW.getInstance().startInterstitialAvaiableForActionID(this);
	}

	@Override
	public void startInterstitialUnavaiableForActionID(String actionID) {
		super.startInterstitialUnavaiableForActionID(actionID);
		LoadingManagerNEW.getInstance().startInterstitialUnavaiableForActionID(this);
	}

	@Override
	public void cmsStarted() {
		super.cmsStarted();
		LoadingManagerNEW.getInstance().cmsStarted(this,
				getResources().getBoolean(R.bool.loadingAfterRestart), getString(R.string.cms_app_start));
	}

	@Override
	public void onPause() {
		super.onPause();
		LoadingManagerNEW.getInstance().onPause(this);
	}


}
