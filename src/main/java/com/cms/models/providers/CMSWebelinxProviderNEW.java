/*
 * Chooses ads from a server-supplied list, downloads each chosen ad's image into app-private
 * storage, and fills the per-type fields that the banner view and the interstitial activity read.
 * setAds stores and country-filters the list; load reads banner and native settings, then calls
 * setUpNextAd. setUpNextAd drops clicked ads, moves the cursor for that ad type to the next
 * suitable entry, and starts WorkTaskLoadCreativeFromNet. That task downloads or reuses the cached
 * image off the main thread, then sets readiness, redraws the banner or retries on the main
 * thread. A Handler runnable repeats this for banners every bannerSwitchTime, and a 7-second Timer
 * marks the banner not ready if no image arrives first.
 */
package com.cms.models.providers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.cms.CMSInterstitialActivity;
import com.cms.customComponents.CMSBanner;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdWebelinxAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

// Ad type ids: 1 banner, 2 interstitial, 4 native, 6 start interstitial, 7 exit interstitial
class CMSWebelinxProviderNEW extends CMSProvider {
    /**
     * One banner view is reused for the provider's lifetime: createWebBanner builds it once and
     * redraws it in place afterwards.
     */
    private CMSBanner webBanner;

    /**
     * Ad ids already picked for banner or interstitial; setPointerIdForAdType skips these. Entries
     * are only added in this class, never removed.
     */
    private ArrayList<String> showedAdForBannerInThisSession = new ArrayList<String>();
    private ArrayList<String> showedAdForInterstitialInThisSession = new ArrayList<String>();
    /**
     * Working ad list after the country filter; it shrinks as clicked ads are removed, and every
     * cursor below indexes into it.
     */
    private ArrayList<CMSAdWebelinxAd> mCMSAdWebelinxAd = new ArrayList<CMSAdWebelinxAd>();

    /**
     * Banner data written by the download step and read by createWebBanner.
     */
    private String cmsLinkBanner;
    private String cmsFileNameBanner;
    private String cmsCampainIdBanner;
    private String cmsTrackingPixelBanner;
    private String cmsCampainNameBanner;
    private String cmsCallToActionBanner;

    /**
     * Interstitial data read by showInterstitial; it launches only when both link and file name
     * are non-null.
     */
    private String cmsLinkInter;
    private String cmsFileNameInter;
    private String cmsCampainIdInter;
    private String cmsTrackingPixelInter;

    /**
     * Exit-interstitial data read by showExitInterstitial.
     */
    private String cmsLinkExitInter;
    private String cmsFileNameExitInter;
    private String cmsCampainIdExitInter;
    private String cmsTrackingPixelExitInter;

    /**
     * Start-interstitial data read by showStartInterstitial.
     */
    private String cmsLinkSTARTInter;
    private String cmsFileNameSTARTInter;
    private String cmsCampainIdSTARTInter;
    private String cmsTrackingPixelSTARTInter;

    /**
     * Per-type cursors are advanced as (cursor + 1) % size, so -1 starts the next search at index
     * 0. The start cursor begins at 0, so its first candidate is index 1 when the list has more
     * than one ad.
     */
    private int adPointerForBanner = -1;
    /**
     * Created in load for banners; the runnable reposts itself while setUpNextAd keeps succeeding.
     */
    private Handler mHandler = null;
    private Runnable mRunnable;
    /**
     * Milliseconds between banner rotations; load may replace this from an option given in
     * seconds.
     */
    private int bannerSwitchTime = 10000;
    private int adPointerForInterstitial = -1;
    private int adPointerForExitInterstitial = -1;
    private int adPointerForSTARTInterstitial = 0;
    /**
     * Caps how many leading list entries nativeAd inspects, not how many ads it returns.
     */
    private int nativeAdsCount = 10;
    /**
     * Position used by getNativeAd; only getNativeAd's skip loop and nativeAdUsed move it.
     */
    private int nativeIndex = 0;
    /** Creative downloads that failed in a row for each ad type, so a pass over the list ends. */
    private int[] failedDownloadsForAdType = new int[8];

    /**
     * Banner scale: screen density, multiplied for large screens in the constructor.
     */
    private float scale;

    /**
     * Holds the country, the clicked-ad ids and, per cached image, its size marker, extension and
     * suffix.
     */
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor sharedEditor;
    /**
     * Absolute path of the app's files directory, the same folder openFileOutput writes to, so
     * built paths point at downloaded images.
     */
    private String cmsCacheFolderPath;
    /**
     * Banner load timeout; it is cancelled once a banner download succeeds, finally fails, or the
     * list is empty.
     */
    private Timer bannerLoad;
    /**
     * Replaced by resume and addBanner; used for orientation, file output and banner drawing.
     */
    Activity mActivity;

    /**
     * Works out the banner scale from the physical screen diagonal and opens the preferences and
     * cache folder used by every later step.
     */
    CMSWebelinxProviderNEW(Activity activity) {
        super();
        mActivity = activity;

        // display param
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Diagonal in inches from the pixel size and dpi; for example, 1080x1920 at 480 dpi gives
        // sqrt(4852800) ≈ 2203 px, divided by 480 ≈ 4.6 inches, so the density is left unscaled.
        double diagonalInches = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        this.scale = mActivity.getResources().getDisplayMetrics().density;
        // Above 9 inches the density is doubled; from 6 to 9 inches it is multiplied by 1.5.
        if (diagonalInches > 9.0) {
            this.scale *= 2;
        } else if (diagonalInches >= 6.0) {
            this.scale *= 1.5;
        }
        // The same preferences file is read later for the country and for the clicked-ad ids.
        sharedPref = activity.getSharedPreferences("com.cms.kovacnica", Activity.MODE_PRIVATE);
        sharedEditor = sharedPref.edit();
        this.cmsCacheFolderPath = getFolderPath(activity);
    }

    /**
     * Returns the absolute path of the internal files directory.
     */
    private String getFolderPath(Context context) {
        File path = new File(context.getFilesDir().toString());
        return path.getAbsolutePath();
    }

    /**
     * Accepts a list only while the working list is empty, so later calls are ignored unless
     * clicks have removed every ad. The given list is kept by reference and filtered in place, so
     * the caller's list loses the same entries.
     */
    public void setAds(ArrayList<CMSAdWebelinxAd> ads) {
        //prevent multiple entrance
        if (mCMSAdWebelinxAd.size() == 0) {
            if (ads != null && ads.size() > 0) {
                //set ads
                this.mCMSAdWebelinxAd = ads;
                //filter by conutry
                String currentCountry = sharedPref.getString("com.cms.kovacnica.country", null);
                // Removes through the iterator; calling remove on the list during the loop would
                // throw ConcurrentModificationException.
                Iterator<CMSAdWebelinxAd> itor = mCMSAdWebelinxAd.iterator();
                while (itor.hasNext()) {
                    if (!checkCountry(currentCountry, itor.next().getLocation())) {
                        itor.remove(); // use iterator's remove
                    }
                }
            }
        }
    }

    /**
     * An ad with a null location is always rejected. Any location containing "WW" is accepted, and
     * so is any location when the stored country is null or "WW". Otherwise the location is split
     * on commas and compared case-insensitively: "RS,DE" matches "de", but "RS, DE" does not,
     * because the item is " DE".
     */
    private boolean checkCountry(String country, String location) {
        if (location != null) {
            if (location.contains("WW")) {
                //its WW
                return true;
            } else {
                if (country == null) {
                    return true;
                } else if (country.equalsIgnoreCase("WW")) {
                    return true;
                } else {
                    String[] items;
                    try {
                        items = location.split(",");
                    } catch (NullPointerException npe) {
                        return false;
                    }

                    //supported countries
                    for (String item : items) {
                        if (item.equalsIgnoreCase(country)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Before the first ad is chosen, reads the banner rotation period or the native count,
     * depending on the type. It then marks the type loaded and calls setUpNextAd. For any type
     * other than 4, that starts a background download.
     */
    @Override
    public void load(Activity activity, int adType) {
        super.load(activity, adType);

        // set banner reload time
        if (adType == 1) {
            try {
                // An option that is empty or "0" keeps the current period; otherwise its value is
                // seconds, so "15" gives 15000 ms. A non-numeric value falls back to 10000 in the
                // catch.
                if (this instanceof CMSWBAdsProvider && !getOptionValue("186").equalsIgnoreCase("") && !getOptionValue("186").equalsIgnoreCase("0")) {
                    bannerSwitchTime = Integer.parseInt(getOptionValue("186")) * 1000;
                } else if (this instanceof CMSWCrossPromotionProvider && !getOptionValue("189").equalsIgnoreCase("") && !getOptionValue("189").equalsIgnoreCase("0")) {
                    bannerSwitchTime = Integer.parseInt(getOptionValue("189")) * 1000;
                } else if (this instanceof CMSWCrossPromotionForceProvider && !getOptionValue("191").equalsIgnoreCase("") && !getOptionValue("191").equalsIgnoreCase("0")) {
                    bannerSwitchTime = Integer.parseInt(getOptionValue("191")) * 1000;
                }
            } catch (NumberFormatException e) {
                bannerSwitchTime = 10000;
            }

            // Handler() binds to the calling thread's Looper, so load must run on a thread that
            // has one, normally the main thread.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The null checks make a runnable posted before these fields were cleared do
                    // nothing. Rotation stops by itself once setUpNextAd returns false.
                    if (mRunnable != null && mHandler != null) {
                        if (setUpNextAd(1)) {
                            mHandler.postDelayed(mRunnable, bannerSwitchTime);
                        }
                    }
                }
            };

            // Cancels any earlier timeout so a repeated load leaves only one 7-second timer
            // running.
            if (bannerLoad != null) {
                bannerLoad.cancel();
                bannerLoad = null;
            }
            bannerLoad = new Timer();
            TimerTask bannerTimeout = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread, so this readiness update happens
                    // off the main thread.
                    setIsReadyForAdType(1, false);
                }
            };
            if (bannerLoad != null && bannerTimeout != null) {
                bannerLoad.schedule(bannerTimeout, 7000);
            }
        } else if (adType == 4) {
            // The native count is only read for cross-promotion providers. An empty or "0" option
            // keeps the default of 10.
            boolean isCPProvider = this instanceof CMSWCrossPromotionProvider;

            if (isCPProvider) {
                if (this instanceof CMSWBAdsProvider && !getOptionValue("183").equalsIgnoreCase("") && !getOptionValue("183").equalsIgnoreCase("0")) {
                    nativeAdsCount = Integer.parseInt(getOptionValue("183"));
                } else if (isCPProvider && !getOptionValue("182").equalsIgnoreCase("") && !getOptionValue("182").equalsIgnoreCase("0")) {
                    nativeAdsCount = Integer.parseInt(getOptionValue("182"));
                } else if (this instanceof CMSWCrossPromotionForceProvider && !getOptionValue("184").equalsIgnoreCase("") && !getOptionValue("184").equalsIgnoreCase("0")) {
                    nativeAdsCount = Integer.parseInt(getOptionValue("184"));
                }
            }
        }
        // Marks the type loaded before selection; for native ads, setUpNextAd just reports
        // readiness when the list is non-empty.
        setLoadedForAdType(adType, true);
        setUpNextAd(adType);
    }

    /**
     * Stops banner rotation and detaches the banner from its parent so that addBanner can attach
     * it again later. Resume does not restart rotation; addBanner does.
     */
    @Override
    public void pause() {
        super.pause();

        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
        if (webBanner != null) {
            if (webBanner.getParent() != null) {
                ((ViewGroup) webBanner.getParent()).removeView(webBanner);
            }
        }
    }

    @Override
    public void resume(Activity activity) {
        super.resume(activity);
        mActivity = activity;
    }

    /**
     * Draws the banner from the current cms*Banner fields, building the view on first use and
     * clearing and redrawing it otherwise. Click tracking is reattached each time because the
     * tracking pixel may change with the ad.
     */
    private void createWebBanner() {
        if (webBanner == null) {
            webBanner = new CMSBanner(mActivity, scale, cmsCampainNameBanner, cmsFileNameBanner, cmsLinkBanner, cmsCampainIdBanner, cmsCallToActionBanner);
        } else {
            webBanner.removeAllViews();
            webBanner.drawBanner(mActivity, scale, cmsCampainNameBanner, cmsFileNameBanner, cmsLinkBanner, cmsCampainIdBanner, cmsCallToActionBanner);
        }
        webBanner.setClick(mActivity, cmsTrackingPixelBanner);
    }

    /**
     * Returns true when a download has started, or for native ads when any ad exists. Returns
     * false when nothing fits, after marking the type not ready. For the start interstitial,
     * readiness is only reported while no status has been submitted yet.
     */
    private boolean setUpNextAd(int adType) {
        // Clicked ads are pruned first, so the cursor search below never lands on them.
        removeClickedAdds();

        int pointerID;
        if (mCMSAdWebelinxAd.size() == 0) {

            //no ads left, stop the banner timer
            if (adType == 1) {
                // With no ads left, the banner timeout is cancelled here, since no download will
                // end it.
                if (bannerLoad != null) {
                    bannerLoad.cancel();
                    bannerLoad = null;
                }
            }
            // The start interstitial reports its result once; the submit flag blocks later
            // reports.
            if (adType == 6) {
                if (!isAlreadySubmitStatusForStartAction()) {
                    setAlreadySubmitStatusForStartAction(true);
                    setIsReadyForAdType(6, false);
                }
            } else {
                setIsReadyForAdType(adType, false);
            }

            return false;
        }

        // Native ads need no download here; getNativeAd and nativeAd read the list directly.
        if (adType != 4) {
            pointerID = setPointerIdForAdType(adType);
            if (pointerID != -1) {

                //set showed
                if (pointerID > -1 && pointerID < mCMSAdWebelinxAd.size()) {
                    if (adType == 1) {
                        if (!showedAdForBannerInThisSession.contains(mCMSAdWebelinxAd.get(pointerID).getAdID())) {
                            showedAdForBannerInThisSession.add(mCMSAdWebelinxAd.get(pointerID).getAdID());
                        }
                    } else if (adType == 2) {
                        if (!showedAdForInterstitialInThisSession.contains(mCMSAdWebelinxAd.get(pointerID).getAdID())) {
                            showedAdForInterstitialInThisSession.add(mCMSAdWebelinxAd.get(pointerID).getAdID());
                        }
                    }
                }

                // The download runs on the shared thread pool; its result comes back to
                // onPostExecute on the main thread.
                WorkTaskLoadCreativeFromNet loadTask = new WorkTaskLoadCreativeFromNet(pointerID, adType);
                loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                return true;
            } else {
                if (adType == 6) {
                    if (!isAlreadySubmitStatusForStartAction()) {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(6, false);
                    }
                } else {
                    setIsReadyForAdType(adType, false);
                }
                return false;
            }
        } else {
            setIsReadyForAdType(adType, true);
            return true;
        }
    }

    /**
     * Advances the type's cursor at most size times. It stops at the first ad that lists adType
     * and, for banner or interstitial, has not been shown yet. Example: size 3, banner cursor -1,
     * ad 0 has no banner type and ad 1 does and is unshown; try 1 moves the cursor to 0 and
     * rejects it, try 2 moves it to 1 and accepts it, so 1 is returned.
     */
    private int setPointerIdForAdType(int adType) {
        int pointerID = -1, i = 0;

        boolean lookForNewAd = true;
        while (i < mCMSAdWebelinxAd.size() && mCMSAdWebelinxAd.size() > 0) {
            i++;
            switch (adType) {
                case 1:
                    adPointerForBanner = (adPointerForBanner + 1) % mCMSAdWebelinxAd.size();
                    pointerID = adPointerForBanner;
                    break;
                case 2:
                    adPointerForInterstitial = (adPointerForInterstitial + 1) % mCMSAdWebelinxAd.size();
                    pointerID = adPointerForInterstitial;
                    break;
                case 7:
                    adPointerForExitInterstitial = (adPointerForExitInterstitial + 1) % mCMSAdWebelinxAd.size();
                    pointerID = adPointerForExitInterstitial;
                    break;
                case 6:
                    adPointerForSTARTInterstitial = (adPointerForSTARTInterstitial + 1) % mCMSAdWebelinxAd.size();
                    pointerID = adPointerForSTARTInterstitial;
                    break;
                // Other types, native included, get no cursor; the loop runs through without a
                // match and the method returns -1.
                default:
                    pointerID = -1;
                    break;
            }

            // Guards the get calls below against a cursor outside the list.
            if (pointerID < mCMSAdWebelinxAd.size() && pointerID > -1) {

                if (mCMSAdWebelinxAd.get(pointerID).getForAdTypes().contains(adType)) {

                    if (adType == 1 && showedAdForBannerInThisSession.contains(mCMSAdWebelinxAd.get(pointerID).getAdID())) {
                        //dont set anything
                    } else if (adType == 2 && showedAdForInterstitialInThisSession.contains(mCMSAdWebelinxAd.get(pointerID).getAdID())) {
                        //dont set anything
                    } else {
                        lookForNewAd = false;
                        // The loop stops at the first ad supporting the type that is not skipped
                        // as already shown.
                        break;
                    }
                }
            }
        }

        //reset if not found one
        if (lookForNewAd) {
            // After a full pass without a match, the cursor goes back to -1 so the next search
            // starts at index 0, and -1 is returned as "none".
            switch (adType) {
                case 1:
                    adPointerForBanner = -1;
                    break;
                case 2:
                    adPointerForInterstitial = -1;
                    break;
                case 7:
                    adPointerForExitInterstitial = -1;
                    break;
                case 6:
                    adPointerForSTARTInterstitial = -1;
                    break;
                default:
                    break;
            }
        }

        // Returns the cursor itself, which is -1 after the reset above.
        switch (adType) {
            case 1:
                return adPointerForBanner;
            case 2:
                return adPointerForInterstitial;
            case 7:
                return adPointerForExitInterstitial;
            case 6:
                return adPointerForSTARTInterstitial;
            default:
                return -1;
        }
    }

    /**
     * Clicked ids are stored as one ";"-separated string, for example "a1;b2". Each id removes at
     * most its first case-insensitive match from the working list.
     */
    private void removeClickedAdds() {
        //remove ads that were already clicked

        String clickedIDs = sharedPref.getString("com.cms.kovacnica.alladdclick", "");
        if (clickedIDs.length() > 0 && mCMSAdWebelinxAd.size() > 0) {
            String[] clickedADs = clickedIDs.split(";");

            for (String clickedAdID : clickedADs) {
                for (int b = 0; b < mCMSAdWebelinxAd.size(); b++) {
                    if (clickedAdID.equalsIgnoreCase(mCMSAdWebelinxAd.get(b).getAdID())) {
                        mCMSAdWebelinxAd.remove(b);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on the background thread. It returns 1 once the image file exists in the cache and the
     * type's fields point at it. It returns 0 when the offset is past the list's end, the ad lacks
     * the type, no image or link exists, or the network or file work fails. Banners use the icon
     * image; the interstitial types use the splash image that matches the orientation.
     */
    private int downloadCreativeFromNetAndSetData(int adType, int currentAdIdOffset) {
        if (mCMSAdWebelinxAd.size() <= currentAdIdOffset) {
            return 0;
        }

        if (!mCMSAdWebelinxAd.get(currentAdIdOffset).getForAdTypes().contains(adType)) {
            return 0;
        }

        String key = "icon";

        //set key
        if (adType == 2 || adType == 6 || adType == 7) {
            if (mActivity == null) {
                return 0;
            }

            // Portrait selects the vertical splash and landscape the horizontal one; each case
            // below falls back to the other orientation when its own list is empty.
            if (mActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                key = "splashV"; //vertical
            } else {
                key = "splashH"; //horizontal
            }
        }

        try {
            String storedEtag;

            String etag, downloadLink = null, creativeID = "", suffix = "";
            // nameKey becomes ad id + key + suffix, for example "a1" + "splashV" + "2" =
            // "a1splashV2". It is both the preference key and the file name stem.
            String nameKey = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID() + key;
            switch (key) {
                case "icon":
                    if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForIcon().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForIcon().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForIcon());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).iconLink();
                    } else {
                        return 0;
                    }
                    break;
                case "splashH":
                    if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForSplashH().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForSplashHorizontal().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForSplashH());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).splashHorizontalLink();
                    } else if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForSplashV().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForSplashVertical().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForSplashV());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).splashVericalLink();
                    } else {
                        return 0;
                    }
                    break;
                case "splashV":
                    if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForSplashV().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForSplashVertical().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForSplashV());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).splashVericalLink();
                    } else if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForSplashH().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForSplashHorizontal().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForSplashH());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).splashHorizontalLink();
                    } else {
                        return 0;
                    }
                    break;
                case "custom1":
                    if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForCustom1().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForCustomCreative1().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForCustom1());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).customCreative1link();
                    } else {
                        return 0;
                    }
                    break;
                case "custom2":
                    if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForCustom2().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForCustomCreative2().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForCustom2());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).customCreative2link();
                    } else {
                        return 0;
                    }
                    break;
                case "gif":
                    if (mCMSAdWebelinxAd.get(currentAdIdOffset).getCreativesForGif().size() > 0) {
                        creativeID = mCMSAdWebelinxAd.get(currentAdIdOffset).creativeForGif().getCreativeID();
                        suffix = String.valueOf(mCMSAdWebelinxAd.get(currentAdIdOffset).getPointerForGif());
                        downloadLink = mCMSAdWebelinxAd.get(currentAdIdOffset).gifLink();
                    } else {
                        return 0;
                    }
                    break;
            }

            // A null or empty link gives 0, so onPostExecute moves on to another candidate.
            if (downloadLink == null) {
                return 0;
            } else if (downloadLink.length() == 0) {
                return 0;
            }


            nameKey += suffix;
            URL url = new URL(downloadLink);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
            urlc.setRequestMethod("GET");
            // Waits up to 6 s to connect and 10 s between reads; a timeout is an IOException and
            // gives 0.
            urlc.setConnectTimeout(6 * 1000);
            urlc.setReadTimeout(10 * 1000);
            urlc.connect();

            if (urlc.getHeaderFields() == null) {
                return 0;
            }
            // The Content-Length value, or "0" when absent, serves as the stored version marker
            // for this image.
            List<String> etagList = urlc.getHeaderFields().get("content-Length");
            if (etagList != null && !etagList.isEmpty()) {
                etag = etagList.get(0);
                if (etag == null) {
                    etag = "0";
                }
            } else {
                etag = "0";
            }

            //check is in preference
            storedEtag = sharedPref.getString(nameKey, "");
            // A differing marker means a fresh download; an equal one reuses the file without
            // reading the body. Example: stored "5120" and served "5120" takes the cached branch.
            if (!storedEtag.equals(etag)) {
                //not equals store it
                if (urlc != null && urlc.getContentType() != null) {
                    // The extension comes from the content-type subtype: "image/jpeg" gives
                    // ".jpeg", while "image/webp" is not in the list and is saved as ".png".
                    String extension = "." + urlc.getContentType().substring(urlc.getContentType().lastIndexOf('/') + 1, urlc.getContentType().length());
                    List<String> supportedExtensions = Arrays.asList(new String[]{".png", ".jpg", ".jpeg", ".gif"});
                    if (!supportedExtensions.contains(extension.toLowerCase())) {
                        extension = ".png";
                    }

                    String cmsFileName = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID() + key + suffix + extension;
                    if (adType == 1) {
                        cmsFileNameBanner = this.cmsCacheFolderPath + File.separator + cmsFileName;
                    } else if (adType == 2) {
                        cmsFileNameInter = this.cmsCacheFolderPath + File.separator + cmsFileName;
                    } else if (adType == 7) {
                        cmsFileNameExitInter = this.cmsCacheFolderPath + File.separator + cmsFileName;
                    } else if (adType == 6) {
                        cmsFileNameSTARTInter = this.cmsCacheFolderPath + File.separator + cmsFileName;
                    }
                    // openFileOutput writes into the same files directory that cmsCacheFolderPath
                    // names, under this bare file name.
                    FileOutputStream outputStream = mActivity.openFileOutput(cmsFileName, Context.MODE_PRIVATE);
                    InputStream inputStream = urlc.getInputStream();
                    int bufferLength;
                    byte[] buffer = new byte[1024];

                    // read returns -1 at end of stream, which ends the copy loop.
                    while ((bufferLength = inputStream.read(buffer)) > 0) {
                        outputStream.write(buffer, 0, bufferLength);
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    // The extension and suffix are saved so the cached branch can rebuild this
                    // exact file name. The marker is written last, together with them, in one
                    // commit.
                    sharedEditor.putString("e." + nameKey, extension);
                    sharedEditor.putString("suf." + nameKey, suffix);
                    sharedEditor.putString(nameKey, etag);
                    sharedEditor.commit();
                }

            } else {
                //the same file is already cached
                String cmsFileName = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID() + key + sharedPref.getString("suf." + nameKey, "0") + sharedPref.getString("e." + nameKey, ".png");
                // Rebuilds the file name from the stored suffix and extension, defaulting to "0"
                // and ".png" when an entry is missing.
                if (adType == 1) {
                    cmsFileNameBanner = this.cmsCacheFolderPath + File.separator + cmsFileName;
                } else if (adType == 2) {
                    cmsFileNameInter = this.cmsCacheFolderPath + File.separator + cmsFileName;
                } else if (adType == 7) {
                    cmsFileNameExitInter = this.cmsCacheFolderPath + File.separator + cmsFileName;
                } else if (adType == 6) {
                    cmsFileNameSTARTInter = this.cmsCacheFolderPath + File.separator + cmsFileName;
                }
            }

            // Whether downloaded or cached, the click link, id and tracking pixel are copied for
            // the type. Each type passes its own placement name to getLinkWithParams.
            if (adType == 1) {
                this.cmsLinkBanner = mCMSAdWebelinxAd.get(currentAdIdOffset).getLinkWithParams(mActivity, "banner", creativeID);
                this.cmsCampainNameBanner = mCMSAdWebelinxAd.get(currentAdIdOffset).getName();
                this.cmsCampainIdBanner = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID();
                this.cmsTrackingPixelBanner = mCMSAdWebelinxAd.get(currentAdIdOffset).getTrackingPixel();
                this.cmsCallToActionBanner = mCMSAdWebelinxAd.get(currentAdIdOffset).getCallToAction();
            } else if (adType == 2) {
                this.cmsLinkInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getLinkWithParams(mActivity, "interstitial", creativeID);
                this.cmsCampainIdInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID();
                this.cmsTrackingPixelInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getTrackingPixel();
            } else if (adType == 7) {
                this.cmsLinkExitInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getLinkWithParams(mActivity, "exitInterstitial", creativeID);
                this.cmsCampainIdExitInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID();
                this.cmsTrackingPixelExitInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getTrackingPixel();
            } else if (adType == 6) {
                this.cmsLinkSTARTInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getLinkWithParams(mActivity, "startInterstitial", creativeID);
                this.cmsCampainIdSTARTInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getAdID();
                this.cmsTrackingPixelSTARTInter = mCMSAdWebelinxAd.get(currentAdIdOffset).getTrackingPixel();
            }
            return 1;
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            return 0;
        } catch (IOException e1) {
            e1.printStackTrace();
            return 0;
        } catch (IndexOutOfBoundsException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Redraws the banner with the latest data, tags it with the action id, and detaches it from
     * any old parent so the caller can attach it. Rotation is rescheduled from this moment, one
     * full bannerSwitchTime ahead.
     */
    @Override
    public ViewGroup addBanner(Activity activity, String actionID) {
        mActivity = activity;
        createWebBanner();
        if (webBanner != null) {
            webBanner.setActionId(actionID);
            webBanner.setClick(mActivity, cmsTrackingPixelBanner);
        }

        if (webBanner != null) {
            if (webBanner.getParent() != null) {
                ((ViewGroup) webBanner.getParent()).removeView(webBanner);
            }
        }
        if (mHandler != null) {
            //remove callbacks and post delay
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, bannerSwitchTime);
        }
        return webBanner;
    }

    @Override
    public void showInterstitial(Activity currentActivity, String actionID) {
        super.showInterstitial(currentActivity, actionID);

        if (cmsLinkInter != null && cmsFileNameInter != null) {
            Intent intent = new Intent(currentActivity, CMSInterstitialActivity.class);
            intent.putExtra("cmsFileName", cmsFileNameInter);
            intent.putExtra("cmsCampainId", cmsCampainIdInter);
            intent.putExtra("cmsLink", cmsLinkInter);
            intent.putExtra("cmsActionId", actionID);
            intent.putExtra("cmsTrackingPixel", cmsTrackingPixelInter);
            currentActivity.startActivity(intent);
            fullScreenADdisplayedForActionID();
        }
        setIsReadyForAdType(2, false);
        setUpNextAd(2);
    }

    @Override
    public void showExitInterstitial(Activity currentActivity, String actionID) {
        super.showExitInterstitial(currentActivity, actionID);

        if (cmsLinkExitInter != null && cmsFileNameExitInter != null) {
            Intent intent = new Intent(currentActivity, CMSInterstitialActivity.class);
            intent.putExtra("cmsFileName", cmsFileNameExitInter);
            intent.putExtra("cmsCampainId", cmsCampainIdExitInter);
            intent.putExtra("cmsLink", cmsLinkExitInter);
            intent.putExtra("cmsActionId", actionID);
            intent.putExtra("cmsTrackingPixel", cmsTrackingPixelExitInter);
            currentActivity.startActivity(intent);
            fullScreenADdisplayedForActionID();
        }
    }

    @Override
    public void showStartInterstitial(Activity currentActivity, String actionID) {
        super.showStartInterstitial(currentActivity, actionID);

        if (cmsLinkSTARTInter != null && cmsFileNameSTARTInter != null) {
            Intent intent = new Intent(currentActivity, CMSInterstitialActivity.class);
            intent.putExtra("cmsFileName", cmsFileNameSTARTInter);
            intent.putExtra("cmsCampainId", cmsCampainIdSTARTInter);
            intent.putExtra("cmsLink", cmsLinkSTARTInter);
            intent.putExtra("cmsActionId", actionID);
            intent.putExtra("cmsTrackingPixel", cmsTrackingPixelSTARTInter);
            currentActivity.startActivity(intent);
            fullScreenADdisplayedForActionID();
        }
    }

    @Override
    public ArrayList<CMSAd> nativeAd(final Activity activity, String actionID) {

        removeClickedAdds();
        ArrayList<CMSAd> webelinxAds = new ArrayList<CMSAd>();

        try {
            for (int i = 0; i < nativeAdsCount && i < mCMSAdWebelinxAd.size(); i++) {
                CMSAdWebelinxAd webelinxAd = mCMSAdWebelinxAd.get(i);
                if (webelinxAd.getForAdTypes().contains(4)) {
                    webelinxAds.add(webelinxAd);
                }
            }

            return webelinxAds;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public CMSAd getNativeAd(final Activity activity, String actionID) {
        removeClickedAdds();
        boolean goForNextOne = true;
        int triedIteration = 0;

        while (goForNextOne) {
            ++triedIteration;
            if (mCMSAdWebelinxAd.size() > nativeIndex) {
                if (mCMSAdWebelinxAd.get(nativeIndex).getForAdTypes().contains(4)) {
                    return mCMSAdWebelinxAd.get(nativeIndex);
                } else {
                    //continue
                    nativeIndex = (nativeIndex + 1) % mCMSAdWebelinxAd.size();
                }
            } else {
                // An index left past the end by list shrinkage wraps to 0 before the next try.
                nativeIndex = 0;
            }

            if (triedIteration >= mCMSAdWebelinxAd.size()) {
                goForNextOne = false;
                return null;
            }
        }
        return null;
    }

    @Override
    public void nativeAdUsed(final Activity activity, String adUsedID) {
        super.nativeAdUsed(activity, adUsedID);

        if (mCMSAdWebelinxAd.size() > 0) {
            for (int i = 0; i < mCMSAdWebelinxAd.size(); i++) {
                if (mCMSAdWebelinxAd.get(i).getAdID().equals(adUsedID)) {
                    //increase pointer
                    nativeIndex = (nativeIndex + 1) % mCMSAdWebelinxAd.size();
                    break;
                }
            }
        }
    }

    /**
     * Carries one candidate index and ad type from setUpNextAd to the download and back to the
     * main thread.
     */
    private class WorkTaskLoadCreativeFromNet extends AsyncTask<String, Integer, Integer> {
        int currentAdIdOffset = -1, adType = 1;

        WorkTaskLoadCreativeFromNet(int currentAdIdOffset, int adType) {
            super();
            this.currentAdIdOffset = currentAdIdOffset;
            this.adType = adType;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // An offset of -1 skips the download and returns -1, which onPostExecute treats as
            // final failure.
            if (this.currentAdIdOffset != -1) {
                return downloadCreativeFromNetAndSetData(adType, this.currentAdIdOffset);
            } else {
                return -1;
            }
        }

        /**
         * Runs on the main thread. A result of 0 retries with the next candidate through
         * setUpNextAd. This chain ends when the cursor resets to -1 after a full pass without a
         * usable ad, or once as many downloads as there are ads have failed in a row.
         */
        @Override
        protected void onPostExecute(Integer result) {
            if (result == 1) {
                // On success, the failure count resets. A banner cancels its timeout and redraws
                // the existing view in place with the new data.
                failedDownloadsForAdType[adType] = 0;
                if (adType == 1) {
                    //cancel timer
                    if (bannerLoad != null) {
                        bannerLoad.cancel();
                        bannerLoad = null;
                    }
                    createWebBanner();
                }

                if (adType == 6) {
                    if (!isAlreadySubmitStatusForStartAction()) {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(6, true);
                    }
                } else {
                    setIsReadyForAdType(adType, true);
                }
            } else if (result == 0 && ++failedDownloadsForAdType[adType] < mCMSAdWebelinxAd.size()) {
                setUpNextAd(adType);
            } else { //result = -1, or a full pass of failed downloads
                // The count resets so the next load or rotation starts a new pass; the banner
                // timeout is cancelled because the attempt is over.
                failedDownloadsForAdType[adType] = 0;
                if (adType == 1) {
                    //cancel timer
                    if (bannerLoad != null) {
                        bannerLoad.cancel();
                        bannerLoad = null;
                    }
                }

                if (adType == 6) {
                    if (!isAlreadySubmitStatusForStartAction()) {
                        setAlreadySubmitStatusForStartAction(true);
                        setIsReadyForAdType(6, false);
                    }
                } else {
                    setIsReadyForAdType(adType, false);
                }
            }
        }
    }
}
