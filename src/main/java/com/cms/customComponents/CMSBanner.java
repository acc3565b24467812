/*
 * Builds an ad banner in code: a dark gray row with an icon decoded from a local file, the name
 * taking the remaining width, and a green call-to-action label. Its height is 50 times the scale
 * passed in. The constructor only draws it; taps do nothing until setClick is called. setClick
 * uses the link and campaign id that drawBanner saved.
 */
package com.cms.customComponents;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cms.helpers.CMSTrackingPixelExecutor;
import com.cms.parsers.CMSEventsParser;

/**
 * The own-ads banner: the ad's icon, name and call to action in one row 50 dp high, times the
 * provider's scale.
 */
public class CMSBanner extends RelativeLayout {
	private String link;
	private String campaignId;
	private String actionId;

	public CMSBanner(Activity activity, float scale, String name, String fileName, String link, String campaignId, String callToAction) {
		super(activity);
		drawBanner(activity, scale, name, fileName, link, campaignId, callToAction);
	}

	public void drawBanner(Activity activity, float scale, String name, String fileName, String link, String campaignId, String callToAction) {
		this.link = link;
		this.campaignId = campaignId;
		// Example: scale 2.0 gives height 100, so a 100×100 icon, side paddings of 25 and a
		// vertical label padding of 12, from 100 / 8 in integer division.
		int height = (int) (50 * scale);

		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setBackgroundColor(Color.DKGRAY);
		ImageView icon = new ImageView(activity);
		icon.setImageBitmap(BitmapFactory.decodeFile(fileName));
		row.addView(icon, new LinearLayout.LayoutParams(height, height));
		TextView title = new TextView(activity);
		title.setText(name);
		title.setTextColor(Color.WHITE);
		title.setPadding(height / 4, 0, height / 4, 0);
		// Width 0 with weight 1 gives the title whatever width the icon and label leave, so a long
		// name doesn't push the label off the row.
		row.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		TextView action = new TextView(activity);
		action.setText(callToAction);
		action.setTextColor(Color.WHITE);
		action.setBackgroundColor(Color.rgb(0, 128, 64));
		action.setPadding(height / 4, height / 8, height / 4, height / 8);
		row.addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(row, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
	}

	/** A tap fires the tracking pixel, records the click and opens the ad's link. */
	public void setClick(final Activity activity, final String trackingPixel) {
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new CMSTrackingPixelExecutor(trackingPixel);
				// The click is recorded as a "banner" event for the saved campaign id, before the
				// link is tried.
				new CMSEventsParser(activity).sendEvents(campaignId, "banner", "", "");
				try {
					// When no app can open the link, the exception is swallowed; the pixel and the
					// event have already gone out.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
				} catch (ActivityNotFoundException ex) {
				}
			}
		});
	}

	/** The action the banner is shown for. */
	public void setActionId(String actionId) {
		this.actionId = actionId;
	}
}
