/*
 * Holds the ad setup as static state shared by the whole process: the provider list, each action's
 * ad type in configuration order, and each action's providers. startCMS reads the configuration on
 * a background thread. setUp then runs on the main thread: it tears down the old providers,
 * rebuilds the three collections, calls cmsStarted and loads every action's providers. Providers
 * report back through providerStatusChanged, which announces the affected actions to
 * currentActivity, and the show and lookup methods use an action's first ready provider.
 * currentActivity must be set, by a CMSActivity's onCreate, before startCMS, since both the
 * preferences and setUp use it.
 */
package com.cms;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdWebelinxAd;
import com.cms.models.ads.CMSCreative;
import com.cms.models.providers.CMSAdColonyProvider;
import com.cms.models.providers.CMSChartBoostProvider;
import com.cms.models.providers.CMSProvider;
import com.cms.models.providers.CMSWBAdsProvider;
import com.cms.models.providers.CMSWCrossPromotionForceProvider;
import com.cms.models.providers.CMSWCrossPromotionProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the ad configuration, creates one provider per ad network in it, loads them for the app's
 * actions (named ad places) and tells the current CMSActivity when an action's ad is ready.
 * Ad types: 1 banner, 2 interstitial, 3 rewarded video, 4 native, 6 start interstitial, 7 exit
 * interstitial.
 */
public class CMSMain {
	/** True when startCMS has completed before in this process. */
	public static boolean cmsRestarted = false;
	/** Address of the configuration. */
	public static String cmsURL = "http://127.0.0.1:8080/cms.json";

	/**
	 * Assigned by CMSActivity.onCreate and by resumeProviders; announcements and setUp go to
	 * whatever activity it holds at that moment.
	 */
	static CMSActivity currentActivity;
	/**
	 * Every provider built by the last setUp, in configuration order; pause, resume and the next
	 * setUp walk it.
	 */
	static ArrayList<CMSProvider> providers = new ArrayList<CMSProvider>();
	/**
	 * Linked so that loading and announcing follow the configuration's action order; a repeated
	 * action id keeps its first position but takes the last adType.
	 */
	private static LinkedHashMap<String, Integer> actionTypes = new LinkedHashMap<String, Integer>();
	/**
	 * Each list keeps the order of the action's "providers" array, which sets priority in
	 * readyProvider.
	 */
	private static HashMap<String, ArrayList<CMSProvider>> actionProviders = new HashMap<String, ArrayList<CMSProvider>>();

	/**
	 * Reads the configuration off the main thread, downloaded from cmsURL and stored when fromServer,
	 * else, or when the download fails, the stored copy; then sets the providers up on the main
	 * thread. Cross-promotion providers are created only when cross.
	 */
	public static void startCMS(final boolean fromServer, final boolean cross) {
		// The preferences come from the activity current at this call, while onPostExecute later
		// passes setUp whatever activity is current when the read finishes.
		final SharedPreferences sharedPref = currentActivity.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				if (fromServer) {
					try {
						String configuration = download(cmsURL);
						// commit writes synchronously, which is fine on this background thread;
						// the stored copy is replaced only after a whole download succeeded.
						sharedPref.edit().putString("com.cms.kovacnica.configuration", configuration).commit();
						return configuration;
					} catch (IOException e) {
						// fall back to the stored copy
					}
				}
				// Null when nothing was ever stored; setUp then builds no providers or actions but
				// still calls cmsStarted.
				return sharedPref.getString("com.cms.kovacnica.configuration", null);
			}

			@Override
			protected void onPostExecute(String configuration) {
				setUp(currentActivity, configuration, cross, sharedPref);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Reads the whole body into memory and decodes it as UTF-8. Connecting over 6 s, a read
	 * stalled over 10 s, or an HTTP error status (getInputStream throws on those) raises
	 * IOException, which startCMS turns into the stored-copy fallback.
	 */
	private static String download(String address) throws IOException {
		HttpURLConnection urlc = (HttpURLConnection) new URL(address).openConnection();
		urlc.setConnectTimeout(6 * 1000);
		urlc.setReadTimeout(10 * 1000);
		InputStream inputStream = urlc.getInputStream();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		int bufferLength;
		byte[] buffer = new byte[1024];
		while ((bufferLength = inputStream.read(buffer)) > 0) {
			outputStream.write(buffer, 0, bufferLength);
		}
		inputStream.close();
		return outputStream.toString("UTF-8");
	}

	private static void setUp(CMSActivity activity, String configuration, boolean cross, SharedPreferences sharedPref) {
		// The old providers are paused and, for the two types that register receivers,
		// unregistered before the lists are cleared, so a second setUp does not leave them
		// running.
		for (CMSProvider provider : providers) {
			provider.pause();
			if (provider instanceof CMSAdColonyProvider) {
				((CMSAdColonyProvider) provider).unregisterReceiver();
			} else if (provider instanceof CMSChartBoostProvider) {
				((CMSChartBoostProvider) provider).unregisterReceiver();
			}
		}
		providers.clear();
		actionTypes.clear();
		actionProviders.clear();

		ArrayList<CMSAdColonyProvider> adColonyProviders = new ArrayList<CMSAdColonyProvider>();
		// A JSONException partway keeps whatever was built before it: earlier providers stay
		// listed and earlier actions stay mapped, and the loading below still runs for them.
		if (configuration != null) {
			try {
				JSONObject config = new JSONObject(configuration);
				// the own-ads providers filter their ads by this country
				sharedPref.edit().putString("com.cms.kovacnica.country", config.optString("country", null)).commit();

				HashMap<String, CMSProvider> providersById = new HashMap<String, CMSProvider>();
				JSONArray providersConfig = config.getJSONArray("providers");
				for (int i = 0; i < providersConfig.length(); i++) {
					JSONObject providerConfig = providersConfig.getJSONObject(i);
					CMSProvider provider = createProvider(activity, providerConfig, cross);
					// Unknown types, and the cross-promotion types when cross is false, give null
					// and are skipped, so actions naming their ids lose them.
					if (provider == null) {
						continue;
					}
					JSONObject options = providerConfig.optJSONObject("options");
					if (options != null) {
						for (Iterator<String> ids = options.keys(); ids.hasNext(); ) {
							String id = ids.next();
							// Options are set before the provider is listed or loaded; getString
							// turns numeric values into text.
							provider.setOptionValue(id, options.getString(id));
						}
					}
					if (provider instanceof CMSAdColonyProvider) {
						adColonyProviders.add((CMSAdColonyProvider) provider);
					}
					providers.add(provider);
					// A repeated provider id maps to the later provider, yet both stay in
					// providers and are paused and resumed.
					providersById.put(providerConfig.getString("id"), provider);
				}

				JSONArray actionsConfig = config.getJSONArray("actions");
				for (int i = 0; i < actionsConfig.length(); i++) {
					JSONObject actionConfig = actionsConfig.getJSONObject(i);
					ArrayList<CMSProvider> actionProvidersList = new ArrayList<CMSProvider>();
					JSONArray ids = actionConfig.getJSONArray("providers");
					for (int j = 0; j < ids.length(); j++) {
						// Example: an action listing ["a", "x", "b"] where no provider "x" was
						// created gets [a, b].
						if (providersById.containsKey(ids.getString(j))) {
							actionProvidersList.add(providersById.get(ids.getString(j)));
						}
					}
					// A missing "adType" makes getInt throw, ending the parse here with this
					// action left out.
					actionTypes.put(actionConfig.getString("id"), actionConfig.getInt("adType"));
					actionProviders.put(actionConfig.getString("id"), actionProvidersList);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Called even when the configuration was null or failed to parse, and before any provider
		// is loaded.
		activity.cmsStarted();
		for (String actionID : actionTypes.keySet()) {
			for (CMSProvider provider : actionProviders.get(actionID)) {
				// A provider listed by several actions is loaded once per action, so load may run
				// several times for the same type.
				provider.load(activity, actionTypes.get(actionID));
			}
		}
		// AdColony is configured once, through its first provider, with the zones of all of them.
		if (adColonyProviders.size() > 0) {
			// getOptionValue gives "" when a provider lacks option "33", so the array holds
			// exactly one entry per AdColony provider, in configuration order.
			String[] zones = new String[adColonyProviders.size()];
			for (int i = 0; i < zones.length; i++) {
				zones[i] = adColonyProviders.get(i).getOptionValue("33");
			}
			adColonyProviders.get(0).configureAllAdColony(activity, zones);
		}
		// Set after every setUp, including one that had no configuration.
		cmsRestarted = true;
	}

	/**
	 * Type names match exactly and case-sensitively; a missing "type" makes getString throw, which
	 * stops the parse in setUp.
	 */
	private static CMSProvider createProvider(Activity activity, JSONObject providerConfig, boolean cross) throws JSONException {
		String type = providerConfig.getString("type");
		if (type.equals("wbads")) {
			CMSWBAdsProvider provider = new CMSWBAdsProvider(activity);
			provider.setAds(parseAds(providerConfig));
			return provider;
		} else if (cross && type.equals("crosspromotion")) {
			CMSWCrossPromotionProvider provider = new CMSWCrossPromotionProvider(activity);
			provider.setAds(parseAds(providerConfig));
			return provider;
		} else if (cross && type.equals("crosspromotionforce")) {
			CMSWCrossPromotionForceProvider provider = new CMSWCrossPromotionForceProvider(activity);
			provider.setAds(parseAds(providerConfig));
			return provider;
		} else if (type.equals("adcolony")) {
			return new CMSAdColonyProvider();
		} else if (type.equals("chartboost")) {
			return new CMSChartBoostProvider();
		}
		return null;
	}

	private static ArrayList<CMSAdWebelinxAd> parseAds(JSONObject providerConfig) throws JSONException {
		ArrayList<CMSAdWebelinxAd> ads = new ArrayList<CMSAdWebelinxAd>();
		JSONArray adsConfig = providerConfig.optJSONArray("ads");
		// A provider without "ads" gets an empty list, and each missing field of an ad is stored
		// as null.
		for (int i = 0; adsConfig != null && i < adsConfig.length(); i++) {
			JSONObject a = adsConfig.getJSONObject(i);
			CMSAdWebelinxAd ad = new CMSAdWebelinxAd();
			ad.setAdID(a.optString("adID", null));
			ad.setName(a.optString("name", null));
			ad.setLink(a.optString("link", null));
			ad.setCallToAction(a.optString("callToAction", null));
			ad.setLocation(a.optString("location", null));
			ad.setTrackingPixel(a.optString("trackingPixel", null));
			// the names of the link's parameters
			ad.setAdvertisingID(a.optString("advertisingID", null));
			ad.setUuid(a.optString("uuid", null));
			ad.setIdentity(a.optString("identity", null));
			ad.setPlacement(a.optString("placement", null));
			ad.setSHA1advertisingID(a.optString("SHA1advertisingID", null));
			ad.setSHA1uuid(a.optString("SHA1uuid", null));
			ad.setMD5advertisingID(a.optString("MD5advertisingID", null));
			ad.setMD5uuid(a.optString("MD5uuid", null));
			ad.setCreative(a.optString("Creative", null));
			ad.setAd(a.optString("ad", null));
			ad.setIdentityAndAdAndCreative(a.optString("identityAndAdAndCreative", null));
			ad.setIdentityAndAd(a.optString("identityAndAd", null));
			ad.setAdAndCreative(a.optString("adAndCreative", null));

			JSONArray forAdTypes = a.optJSONArray("forAdTypes");
			for (int j = 0; forAdTypes != null && j < forAdTypes.length(); j++) {
				ad.addForAdType(forAdTypes.getInt(j));
			}
			// The kinds must keep the same order as the getter list, since index k pairs a JSON
			// key with the list it fills; this relies on the getters returning the ad's own lists.
			String[] kinds = {"icon", "splashH", "splashV", "custom1", "custom2", "gif"};
			List<ArrayList<CMSCreative>> creatives = Arrays.asList(ad.getCreativesForIcon(), ad.getCreativesForSplashH(),
					ad.getCreativesForSplashV(), ad.getCreativesForCustom1(), ad.getCreativesForCustom2(), ad.getCreativesForGif());
			for (int k = 0; k < kinds.length; k++) {
				JSONArray creativesConfig = a.optJSONArray(kinds[k]);
				for (int j = 0; creativesConfig != null && j < creativesConfig.length(); j++) {
					JSONObject c = creativesConfig.getJSONObject(j);
					creatives.get(k).add(new CMSCreative(c.optString("creativeID", null), c.optString("link", null)));
				}
			}
			ads.add(ad);
		}
		return ads;
	}

	/**
	 * Called whenever a provider reports a status for an ad type: each action of that type that
	 * lists the provider is announced again, on the main thread.
	 */
	public static void providerStatusChanged(final CMSProvider provider, final int adType) {
		// Posting to the main looper keeps the map reads on the main thread, where setUp writes
		// the maps, whatever thread the provider reports on.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (String actionID : actionTypes.keySet()) {
					// An action is announced only when its own type matches the reported one, so a
					// provider serving both banners and interstitials doesn't trigger the other
					// type's actions.
					if (actionTypes.get(actionID) == adType && actionProviders.get(actionID).contains(provider)) {
						announce(actionID);
					}
				}
			}
		});
	}

	/**
	 * Tells the current activity that the action is available, as soon as one of its providers is
	 * ready, or unavailable, once all of them have reported and none is ready. Banner (1) and start
	 * interstitial (6) actions have callbacks.
	 */
	private static void announce(String actionID) {
		// Only called with ids taken from actionTypes, so the unboxing and the provider list
		// lookup find an entry.
		int adType = actionTypes.get(actionID);
		boolean available = readyProvider(actionID) != null;
		boolean allReported = true;
		for (CMSProvider provider : actionProviders.get(actionID)) {
			// Example: providers A not yet reported (null) and B false give neither available nor
			// allReported, so nothing is sent. If A then reports false, "unavailable" goes out; if
			// it reports true, "available" goes out at once.
			if (provider.isReadyForAdType(adType) == null) {
				allReported = false;
			}
		}
		if (currentActivity == null || !(available || allReported)) {
			return;
		}
		// Types other than 1 and 6 match no branch, so their status changes reach no callback.
		if (adType == 1 && available) {
			currentActivity.bannerAvaiableForActionID(actionID);
		} else if (adType == 1) {
			currentActivity.bannerUnavaibleForActionID(actionID);
		} else if (adType == 6 && available) {
			currentActivity.startInterstitialAvaiableForActionID(actionID);
		} else if (adType == 6) {
			currentActivity.startInterstitialUnavaiableForActionID(actionID);
		}
	}

	/** The action's first provider with an ad ready, or null. */
	private static CMSProvider readyProvider(String actionID) {
		// Guards the public entry points against ids absent from the configuration.
		if (!actionTypes.containsKey(actionID)) {
			return null;
		}
		for (CMSProvider provider : actionProviders.get(actionID)) {
			// Boolean.TRUE.equals treats the unreported null as not ready without unboxing it.
			if (Boolean.TRUE.equals(provider.isReadyForAdType(actionTypes.get(actionID)))) {
				return provider;
			}
		}
		return null;
	}

	static void pauseProviders() {
		for (CMSProvider provider : providers) {
			provider.pause();
		}
	}

	static void resumeProviders(CMSActivity activity) {
		// Announcements from now on go to the most recently resumed CMSActivity.
		currentActivity = activity;
		for (CMSProvider provider : providers) {
			provider.resume(activity);
		}
		// pausing took the banners out of their parents
		for (String actionID : actionTypes.keySet()) {
			// Only banner actions are offered again here, not start interstitial ones.
			if (actionTypes.get(actionID) == 1) {
				announce(actionID);
			}
		}
	}

	public static ViewGroup bannerViewForActionID(Activity activity, String actionID) {
		CMSProvider provider = readyProvider(actionID);
		// Null for an unknown action or when none of its providers is ready.
		return provider == null ? null : provider.addBanner(activity, actionID);
	}

	/** Shows the action's ad by its type: 2 interstitial, 3 rewarded video, 6 start and 7 exit interstitial. */
	public static void showInterstitialForActionID(Activity activity, String actionID) {
		CMSProvider provider = readyProvider(actionID);
		if (provider == null) {
			return;
		}
		// readyProvider returned non-null, so the action exists; banner (1) and native (4) actions
		// reach default and show nothing.
		switch (actionTypes.get(actionID)) {
			case 2:
				provider.showInterstitial(activity, actionID);
				break;
			case 3:
				provider.showVideoReward(activity, actionID);
				break;
			case 6:
				provider.showStartInterstitial(activity, actionID);
				break;
			case 7:
				provider.showExitInterstitial(activity, actionID);
				break;
			default:
				break;
		}
	}

	public static ArrayList<CMSAd> nativeAdsForActionID(Activity activity, String actionID) {
		CMSProvider provider = readyProvider(actionID);
		// Null for an unknown action or with no ready provider, as the two methods below also do.
		return provider == null ? null : provider.nativeAd(activity, actionID);
	}

	public static CMSAd nativeAdForActionID(Activity activity, String actionID) {
		CMSProvider provider = readyProvider(actionID);
		return provider == null ? null : provider.getNativeAd(activity, actionID);
	}

	public static void nativeAdUsedForActionID(Activity activity, String actionID, String adID) {
		CMSProvider provider = readyProvider(actionID);
		if (provider != null) {
			// The first ready provider gets the report, which need not be the provider that
			// supplied that native ad.
			provider.nativeAdUsed(activity, adID);
		}
	}
}
