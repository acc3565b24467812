/*
 * Stand-in for the AdColony SDK's ad, which is not rebuilt here: showing it reports it started,
 * then its attempt finished, to its listener.
 */
package com.jirbo.adcolony;

public abstract class AdColonyAd {
    AdColonyAdListener listener;

    public void show() {
        if (listener != null) {
            listener.onAdColonyAdStarted(this);
        }
        played();
        if (listener != null) {
            listener.onAdColonyAdAttemptFinished(this);
        }
    }

    void played() {
    }
}
