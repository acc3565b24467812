/*
 * Stand-in for the AdColony SDK's rewarded video ad, which is not rebuilt here: once played it
 * gives a successful reward to the V4VC listeners.
 */
package com.jirbo.adcolony;

import java.util.ArrayList;

public class AdColonyV4VCAd extends AdColonyAd {
    public AdColonyV4VCAd(String zoneId) {
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    void played() {
        for (AdColonyV4VCListener v4vcListener : new ArrayList<AdColonyV4VCListener>(AdColony.v4vcListeners)) {
            v4vcListener.onAdColonyV4VCReward(new AdColonyV4VCReward(true));
        }
    }
}
