/*
 * Stand-in for the AdColony SDK, which is not rebuilt here: only the members that the ad library
 * calls. Configured zones are "active" and are reported available to the availability listeners;
 * ads play at once, without a video.
 */
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;

public class AdColony {
    private static final ArrayList<String> configuredZones = new ArrayList<String>();
    private static final ArrayList<AdColonyAdAvailabilityListener> availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static final ArrayList<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

    /** Configures the zones; their availability reaches the listeners from the main looper. */
    public static void configure(Activity activity, String clientOptions, String appId, final String... zoneIds) {
        configuredZones.addAll(Arrays.asList(zoneIds));
        // Every configured zone is reported available at once, with no download, unlike AdColony,
        // which reports a zone only when its ads are ready.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (AdColonyAdAvailabilityListener listener : new ArrayList<AdColonyAdAvailabilityListener>(availabilityListeners)) {
                    for (String zone : zoneIds) {
                        listener.onAdColonyAdAvailabilityChange(true, zone);
                    }
                }
            }
        });
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.add(listener);
    }

    public static void removeV4VCListener(AdColonyV4VCListener listener) {
        v4vcListeners.remove(listener);
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.add(listener);
    }

    public static void removeAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        availabilityListeners.remove(listener);
    }

    public static void resume(Activity activity) {
    }

    public static void pause() {
    }

    public static String statusForZone(String zoneId) {
        return configuredZones.contains(zoneId) ? "active" : "unknown";
    }
}
