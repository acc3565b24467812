/*
 * Stand-in for the AdColony SDK's availability listener, which is not rebuilt here.
 */
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {
    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
