/*
 * Stand-in for the Chartboost SDK, which is not rebuilt here: only the members that the ad library
 * calls. Caching after startWithAppId reports the location cached through the delegate, from the
 * main looper 100 ms later as a download would, and before it a failure; showing a cached
 * location reports it displayed, then closed (a rewarded video: displayed, completed, closed).
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;

public class Chartboost {
    private static boolean started;
    private static ChartboostDelegate delegate = new ChartboostDelegate();
    private static final HashSet<String> cachedInterstitials = new HashSet<String>();
    private static final HashSet<String> cachedRewardedVideos = new HashSet<String>();

    /**
     * The app id and signature are ignored in this stub; the Chartboost SDK starts its session
     * with them.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        started = true;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void cacheInterstitial(final String location) {
        final ChartboostDelegate callbacks = delegate;
        if (!callbacks.shouldRequestInterstitial(location)) {
            return;
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    cachedInterstitials.add(location);
                    callbacks.didCacheInterstitial(location);
                } else {
                    callbacks.didFailToLoadInterstitial(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        }, 100);
    }

    public static void showInterstitial(String location) {
        if (cachedInterstitials.contains(location) && delegate.shouldDisplayInterstitial(location)) {
            delegate.didDisplayInterstitial(location);
            delegate.didCloseInterstitial(location);
        }
    }

    public static void cacheRewardedVideo(final String location) {
        final ChartboostDelegate callbacks = delegate;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    cachedRewardedVideos.add(location);
                    callbacks.didCacheRewardedVideo(location);
                } else {
                    callbacks.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.SESSION_NOT_STARTED);
                }
            }
        }, 100);
    }

    public static void showRewardedVideo(String location) {
        if (cachedRewardedVideos.contains(location)) {
            delegate.didDisplayRewardedVideo(location);
            delegate.didCompleteRewardedVideo(location, 1);
            delegate.didCloseRewardedVideo(location);
        }
    }
}
