package com.cms.models.providers;

import android.app.Activity;

/**
 * The own-ads provider of the configuration type "wbads".
 */
public class CMSWBAdsProvider extends CMSWebelinxProviderNEW {
    /**
     * Adds no behaviour of its own; all of it comes from CMSWebelinxProviderNEW.
     */
    public CMSWBAdsProvider(Activity activity) {
        super(activity);
    }
}
