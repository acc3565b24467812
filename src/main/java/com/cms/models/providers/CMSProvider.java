package com.cms.models.providers;

import android.app.Activity;
import android.view.ViewGroup;

import com.cms.CMSMain;
import com.cms.helpers.messages.CMSMainMessageHandler;
import com.cms.models.ads.CMSAd;
import com.cms.models.message.CMSMainMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Base of the providers, one per ad network in the configuration. It keeps the provider's options
 * and, per ad type, whether the provider was loaded for it and whether an ad is ready.
 */
public abstract class CMSProvider {
	private final HashMap<String, String> options = new HashMap<String, String>();
	private final HashSet<Integer> loadedAdTypes = new HashSet<Integer>();
	/**
	 * Guarded by its own lock, as a status may be stored on any thread while CMSMain reads it on
	 * the main thread.
	 */
	private final HashMap<Integer, Boolean> readyForAdType = new HashMap<Integer, Boolean>();
	private boolean alreadySubmitStatusForStartAction;
	private String actionID;

	/** The option's value, or "" when the configuration does not give it. */
	public String getOptionValue(String id) {
		String value = options.get(id);
		// Gives "" instead of null, so callers such as the AdColony zone list never get null.
		return value == null ? "" : value;
	}

	public void setOptionValue(String id, String value) {
		options.put(id, value);
	}

	public void setLoadedForAdType(int adType, boolean loaded) {
		if (loaded) {
			loadedAdTypes.add(adType);
		} else {
			loadedAdTypes.remove(adType);
		}
	}

	/** Stores the provider's status for the type and tells CMSMain, which tells the actions. */
	public void setIsReadyForAdType(int adType, boolean ready) {
		synchronized (readyForAdType) {
			readyForAdType.put(adType, ready);
		}
		// Called outside the lock; CMSMain posts the work to the main thread.
		CMSMain.providerStatusChanged(this, adType);
	}

	/**
	 * Whether an ad of the type is ready: null while the provider is loaded for the type and has
	 * not reported yet, false when it is not loaded for it.
	 */
	public Boolean isReadyForAdType(int adType) {
		// A type the provider was not loaded for counts as reported and not ready, so it never
		// holds back the unavailable callback.
		if (!loadedAdTypes.contains(adType)) {
			return false;
		}
		synchronized (readyForAdType) {
			// Null until a status is stored for the type.
			return readyForAdType.get(adType);
		}
	}

	public boolean isAlreadySubmitStatusForStartAction() {
		return alreadySubmitStatusForStartAction;
	}

	public void setAlreadySubmitStatusForStartAction(boolean alreadySubmitStatusForStartAction) {
		this.alreadySubmitStatusForStartAction = alreadySubmitStatusForStartAction;
	}

	/**
	 * The defaults do nothing: a provider that does not support a type never reports for it.
	 */
	public void load(Activity context, int adType) {
	}

	public void pause() {
	}

	public void resume(Activity context) {
	}

	public ViewGroup addBanner(Activity context, String actionID) {
		return null;
	}

	public void showInterstitial(Activity context, String actionID) {
		// Kept so that the displayed and closed messages name the action. One field serves every
		// kind of show, so the latest call wins.
		this.actionID = actionID;
	}

	public void showExitInterstitial(Activity context, String actionID) {
		this.actionID = actionID;
	}

	public void showStartInterstitial(Activity context, String actionID) {
		this.actionID = actionID;
	}

	public void showVideoReward(Activity context, String actionID) {
		this.actionID = actionID;
	}

	public ArrayList<CMSAd> nativeAd(Activity context, String actionID) {
		return null;
	}

	public CMSAd getNativeAd(Activity context, String actionID) {
		return null;
	}

	public void nativeAdUsed(Activity context, String adUsedID) {
	}

	protected void fullScreenADdisplayedForActionID() {
		postForAction("fullScreenADdisplayed");
	}

	protected void fullScreenADclosedForActionID() {
		postForAction("fullScreenADclosed");
	}

	private void postForAction(String text) {
		CMSMainMessage message = new CMSMainMessage();
		message.setMessage(text);
		// Null before any show call.
		message.setForActionId(actionID);
		CMSMainMessageHandler.getInstance().postNotification(message);
	}
}
