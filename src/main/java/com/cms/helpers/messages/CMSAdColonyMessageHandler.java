/*
 * Supplies one lazily created handler shared by the AdColony provider, which registers with it and
 * posts zone availability messages through it.
 */
package com.cms.helpers.messages;

public class CMSAdColonyMessageHandler extends CMSMessageHandler {
    private static CMSAdColonyMessageHandler sInstance;

    public static synchronized CMSAdColonyMessageHandler getInstance() {
        if (sInstance == null) {
            sInstance = new CMSAdColonyMessageHandler();
        }

        return sInstance;
    }
}
