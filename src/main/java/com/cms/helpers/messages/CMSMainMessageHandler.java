package com.cms.helpers.messages;

/**
 * The app registers with this handler to hear "reward", "nativeADClick", "fullScreenADdisplayed"
 * and "fullScreenADclosed".
 */
public class CMSMainMessageHandler extends CMSMessageHandler {
    private static CMSMainMessageHandler sInstance;

    /**
     * Synchronized so that concurrent first calls get one instance.
     */
    public static synchronized CMSMainMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSMainMessageHandler();
        }

        return sInstance;
    }
}
