/*
 * Starts the app against the server at SERVER. With its cms.json a banner gets placed and the
 * native action lists two ads; with a file the server lacks, and no stored copy, the start still
 * completes but the actions return null.
 */
package com.cyrafen;

import static com.cyrafen.CMSTestSupport.SERVER;
import static com.cyrafen.CMSTestSupport.bannerShownIn;
import static com.cyrafen.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cms.CMSMain;
import com.cyrafen.CMSTestSupport.Probe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsAgainstTheStubConfiguration() throws Exception {
        CMSMain.cmsURL = SERVER + "cms.json";
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        bannerShownIn(activity);
        assertEquals(2, CMSMain.nativeAdsForActionID(activity, "native").size());
    }

    @Test
    public void startsWithNoActionsWithoutServerOrStoredCopy() throws Exception {
        // Nothing in this test stores a configuration, so a failed download leaves the library
        // with no actions at all.
        CMSMain.cmsURL = SERVER + "missing.json";
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        waitFor(() -> activity.started);
        assertNull(CMSMain.nativeAdsForActionID(activity, "native"));
        assertNull(CMSMain.bannerViewForActionID(activity, "banner"));
    }
}
