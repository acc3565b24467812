package com.cms.helpers.messages;

/**
 * Lazily created singleton; getInstance is synchronized so concurrent first calls build only one
 * instance.
 */
public class CMSAdColonyMessageHandler extends CMSMessageHandler {
    private static CMSChartBoostMessageHandler sInstance;

    public static synchronized CMSChartBoostMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSChartBoostMessageHandler();
        }

        return sInstance;
    }
}
