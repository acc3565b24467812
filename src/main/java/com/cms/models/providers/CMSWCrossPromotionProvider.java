package com.cms.models.providers;

import android.app.Activity;

/**
 * The own-ads provider of the configuration type "crosspromotion".
 */
public class CMSWCrossPromotionProvider extends CMSWebelinxProviderNEW {
    /**
     * Adds no behaviour of its own; all of it comes from CMSWebelinxProviderNEW.
     */
    public CMSWCrossPromotionProvider(Activity activity) {
        super(activity);
    }
}
