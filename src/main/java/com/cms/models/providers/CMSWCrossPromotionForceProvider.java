package com.cms.models.providers;

import android.app.Activity;

/**
 * The own-ads provider of the configuration type "crosspromotionforce".
 */
public class CMSWCrossPromotionForceProvider extends CMSWebelinxProviderNEW {
    /**
     * Adds no behaviour of its own; all of it comes from CMSWebelinxProviderNEW.
     */
    public CMSWCrossPromotionForceProvider(Activity activity) {
        super(activity);
    }
}
