/*
 * Builds a full-screen ad view in code from the launching intent's extras. The image decoded from
 * the given file path fills a black frame, with a Close button at the top end corner. Tapping the
 * image and tapping Close both end in finish. Finish posts "fullScreenADclosed" with the intent's
 * action id before the activity closes, so the app hears of each closing.
 */
package com.cms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cms.helpers.CMSTrackingPixelExecutor;
import com.cms.helpers.messages.CMSMainMessageHandler;
import com.cms.models.message.CMSMainMessage;
import com.cms.parsers.CMSEventsParser;

/**
 * Shows an own interstitial: the image file of the extra "cmsFileName" full screen, with a Close
 * button. A tap on the image fires the tracking pixel, records the click, opens the ad's link and
 * closes the ad.
 */
public class CMSInterstitialActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent ad = getIntent();

		FrameLayout root = new FrameLayout(this);
		root.setBackgroundColor(Color.BLACK);
		ImageView image = new ImageView(this);
		// decodeFile returns null when the file is missing or can't be decoded, which leaves the
		// image view empty over the black background.
		image.setImageBitmap(BitmapFactory.decodeFile(ad.getStringExtra("cmsFileName")));
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The pixel request runs on a pool thread, so the tap does not wait for it; a null
				// or empty pixel extra sends nothing.
				new CMSTrackingPixelExecutor(ad.getStringExtra("cmsTrackingPixel"));
				new CMSEventsParser(CMSInterstitialActivity.this).sendEvents(ad.getStringExtra("cmsCampainId"), "interstitial", "", "");
				try {
					// When no app can open the link, the exception is swallowed and the ad still
					// closes below, after the pixel and the event were already sent.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getStringExtra("cmsLink"))));
				} catch (ActivityNotFoundException ex) {
				}
				finish();
			}
		});
		root.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
		setContentView(root);
	}

	/** Closing the ad tells the app through CMSMainMessageHandler. */
	@Override
	public void finish() {
		// Overriding finish, rather than posting from the two listeners, also covers the back key,
		// whose default handling calls finish.
		CMSMainMessage message = new CMSMainMessage();
		message.setMessage("fullScreenADclosed");
		message.setForActionId(getIntent().getStringExtra("cmsActionId"));
		CMSMainMessageHandler.getInstance().postNotification(message);
		super.finish();
	}
}
