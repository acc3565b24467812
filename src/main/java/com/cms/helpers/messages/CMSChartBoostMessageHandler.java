/*
 * Supplies one lazily created handler that the ChartBoost provider registers with and posts
 * per-ad-type cache results through.
 */
package com.cms.helpers.messages;

public class CMSChartBoostMessageHandler extends CMSMessageHandler {
    private static CMSChartBoostMessageHandler sInstance;

    public static synchronized CMSChartBoostMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSChartBoostMessageHandler();
        }

        return sInstance;
    }
}
