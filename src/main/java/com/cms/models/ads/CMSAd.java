/*
 * Base ad model holding the text fields and six kinds of creatives. Each kind is a list plus a
 * current-position pointer, both indexed by the kind constants. The per-kind getters return the
 * lists themselves so a parser can fill them. The creative and link methods read the entry at the
 * pointer, or null when the pointer is past the list's end. Subclasses define how a view is
 * registered for interaction.
 */
package com.cms.models.ads;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad with its creatives. Each creative kind (icon, splashH, splashV, custom1, custom2, gif) is
 * a list of creatives with a pointer to the current one, which starts at 0.
 */
public abstract class CMSAd {
	/**
	 * These index both creatives and pointers, so a new kind needs a constant here and one more
	 * slot in each.
	 */
	private static final int ICON = 0, SPLASH_H = 1, SPLASH_V = 2, CUSTOM1 = 3, CUSTOM2 = 4, GIF = 5;

	private String adID;
	private String name;
	private String link;
	private String callToAction;
	private final List<ArrayList<CMSCreative>> creatives = new ArrayList<ArrayList<CMSCreative>>();
	/**
	 * Each pointer starts at 0 and no method here moves one, so the current creative of a kind is
	 * its first.
	 */
	private final int[] pointers = new int[6];

	public CMSAd() {
		// Looping over pointers.length makes one list per pointer, keeping the two structures the
		// same size.
		for (int i = 0; i < pointers.length; i++) {
			creatives.add(new ArrayList<CMSCreative>());
		}
	}

	public abstract void registerViewForInteraction(Activity context, View view);

	public abstract void registerViewForInteraction(Activity context, View view, List<View> assetViews);

	public String getAdID() {
		return adID;
	}
	public void setAdID(String adID) {
		this.adID = adID;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		this.link = link;
	}
	public String getCallToAction() {
		return callToAction;
	}
	public void setCallToAction(String callToAction) {
		this.callToAction = callToAction;
	}

	/** The current creative of the kind, or null when the kind has none. */
	private CMSCreative creative(int kind) {
		ArrayList<CMSCreative> list = creatives.get(kind);
		// Example: an empty icon list with pointer 0 gives 0 < 0, false, so null; with two icon
		// creatives it gives the first.
		return pointers[kind] < list.size() ? list.get(pointers[kind]) : null;
	}

	private String link(int kind) {
		CMSCreative creative = creative(kind);
		// Null both when the kind has no creative and when its creative has a null link.
		return creative == null ? null : creative.getLink();
	}

	/** The id of the current icon creative, which native ads show; null without one. */
	public String getCurrentCreativeIdForNative() {
		// Goes through the public creativeForIcon, so a subclass overriding that changes this
		// result too.
		CMSCreative creative = creativeForIcon();
		return creative == null ? null : creative.getCreativeID();
	}

	/**
	 * The list itself, not a copy, which CMSMain.parseAds fills from the configuration.
	 */
	public ArrayList<CMSCreative> getCreativesForIcon() {
		return creatives.get(ICON);
	}
	public CMSCreative creativeForIcon() {
		return creative(ICON);
	}
	public int getPointerForIcon() {
		return pointers[ICON];
	}
	public String iconLink() {
		return link(ICON);
	}

	public ArrayList<CMSCreative> getCreativesForSplashH() {
		return creatives.get(SPLASH_H);
	}
	public CMSCreative creativeForSplashHorizontal() {
		return creative(SPLASH_H);
	}
	public int getPointerForSplashH() {
		return pointers[SPLASH_H];
	}
	public String splashHorizontalLink() {
		return link(SPLASH_H);
	}

	public ArrayList<CMSCreative> getCreativesForSplashV() {
		return creatives.get(SPLASH_V);
	}
	public CMSCreative creativeForSplashVertical() {
		return creative(SPLASH_V);
	}
	public int getPointerForSplashV() {
		return pointers[SPLASH_V];
	}
	public String splashVericalLink() {
		return link(SPLASH_V);
	}

	public ArrayList<CMSCreative> getCreativesForCustom1() {
		return creatives.get(CUSTOM1);
	}
	public CMSCreative creativeForCustomCreative1() {
		return creative(CUSTOM1);
	}
	public int getPointerForCustom1() {
		return pointers[CUSTOM1];
	}
	public String customCreative1link() {
		return link(CUSTOM1);
	}

	public ArrayList<CMSCreative> getCreativesForCustom2() {
		return creatives.get(CUSTOM2);
	}
	public CMSCreative creativeForCustomCreative2() {
		return creative(CUSTOM2);
	}
	public int getPointerForCustom2() {
		return pointers[CUSTOM2];
	}
	public String customCreative2link() {
		return link(CUSTOM2);
	}

	public ArrayList<CMSCreative> getCreativesForGif() {
		return creatives.get(GIF);
	}
	public CMSCreative creativeForGif() {
		return creative(GIF);
	}
	public int getPointerForGif() {
		return pointers[GIF];
	}
	public String gifLink() {
		return link(GIF);
	}
}
