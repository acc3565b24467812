/*
 * Tests two network provider types, "adcolony" and "chartboost", through the ad library. Each test
 * stores a configuration built from JSON strings, starts a Probe activity, and checks the messages
 * that CMSMainMessageHandler posts for each show call. Zone statuses are posted through
 * CMSAdColonyMessageHandler. The other network's cache reports come from the main looper, so show
 * calls are retried inside waitFor, and Robolectric's looper shadow is driven by hand where timing
 * matters.
 */
package com.cyrafen;

import static com.cyrafen.CMSTestSupport.storeConfiguration;
import static com.cyrafen.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cms.CMSMain;
import com.cms.helpers.messages.CMSAdColonyMessageHandler;
import com.cms.models.message.CMSAdColonyMessage;
import com.cyrafen.CMSTestSupport.Messages;
import com.cyrafen.CMSTestSupport.Probe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {

    /**
     * Providers and actions are comma-joined JSON objects inserted as they are, and the country is
     * always "US".
     */
    private static String configuration(String providers, String actions) {
        return "{\"country\": \"US\", \"providers\": [" + providers + "], \"actions\": [" + actions + "]}";
    }

    /**
     * Builds an action with a single provider; for example, action("video", 2, "ac") gives {"id":
     * "video", "adType": 2, "providers": ["ac"]}.
     */
    private static String action(String id, int adType, String provider) {
        return "{\"id\": \"" + id + "\", \"adType\": " + adType + ", \"providers\": [\"" + provider + "\"]}";
    }

    /**
     * Posts a zone status the way the network would report it; the test below shows that only the
     * provider whose option "33" names that zone reacts.
     */
    private static void zoneStatus(String zone, boolean available) {
        CMSAdColonyMessage message = new CMSAdColonyMessage();
        message.setZoneId(zone);
        message.setStatus(available);
        CMSAdColonyMessageHandler.getInstance().postNotification(message);
    }

    /** The app's first start with this configuration, once its app-start ad has played. */
    private static Probe startWithTheAppStartAd(Messages messages, String configuration) throws Exception {
        storeConfiguration(configuration);
        // A first start makes LoadingManagerNEW wait for the start action, so the app-start ad
        // plays before any test step runs.
        CMSMain.cmsRestarted = false;
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        waitFor(() -> messages.received.contains("fullScreenADclosed:app_start"));
        assertEquals(Arrays.asList("fullScreenADdisplayed:app_start", "fullScreenADclosed:app_start"), messages.received);
        // Cleared so that later assertions see only the messages of their own show calls.
        messages.received.clear();
        return activity;
    }

    @Test
    public void adColonyPlaysTheAppStartVideoAndRewardedAds() throws Exception {
        Messages messages = new Messages();
        Probe activity = startWithTheAppStartAd(messages, configuration(
                "{\"id\": \"ac\", \"type\": \"adcolony\", \"options\": {\"32\": \"app\", \"33\": \"zone\"}},"
                        + "{\"id\": \"noZone\", \"type\": \"adcolony\", \"options\": {\"32\": \"app\"}}",
                action("app_start", 6, "ac") + "," + action("video", 2, "ac") + "," + action("reward", 3, "ac")
                        + "," + action("silent", 2, "noZone")));
        CMSMain.showInterstitialForActionID(activity, "reward");
        // The provider of "silent" has no option "33" and posts nothing, so the list holds only
        // the three messages of "reward".
        CMSMain.showInterstitialForActionID(activity, "silent");
        assertEquals(Arrays.asList("fullScreenADdisplayed:reward", "reward:null", "fullScreenADclosed:reward"), messages.received);

        // only the provider's own zone changes its status
        messages.received.clear();
        zoneStatus("other", false);
        CMSMain.showInterstitialForActionID(activity, "video");
        // An unavailable status for another zone leaves "video" playable: one show adds its
        // displayed and closed messages, making two.
        assertEquals(2, messages.received.size());
        zoneStatus("zone", false);
        CMSMain.showInterstitialForActionID(activity, "video");
        // The count stays at two because the provider's own zone is now unavailable, so the show
        // posts nothing.
        assertEquals(2, messages.received.size());

        // after a restart the zone's status is polled about a second later
        activity.startAvailable = false;
        // startAvailable is reset first so that the wait below sees only this restart's report.
        CMSMain.startCMS(false, true);
        waitFor(() -> activity.startAvailable);
        messages.received.clear();
        zoneStatus("zone", false);
        CMSMain.showInterstitialForActionID(activity, "video");
        // Right after the restart, the unavailable status still holds.
        assertTrue(messages.received.isEmpty());
        // Advancing the main looper by one second runs the poll, whose result replaces the earlier
        // unavailable status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CMSMain.showInterstitialForActionID(activity, "video");
        assertEquals(Arrays.asList("fullScreenADdisplayed:video", "fullScreenADclosed:video"), messages.received);
    }

    @Test
    public void chartboostShowsTheAppStartAndExitInterstitialsAndRewardedVideos() throws Exception {
        Messages messages = new Messages();
        Probe activity = startWithTheAppStartAd(messages, configuration(
                "{\"id\": \"cb\", \"type\": \"chartboost\", \"options\": {\"90\": \"app\", \"91\": \"signature\"}},"
                        + "{\"id\": \"noSignature\", \"type\": \"chartboost\", \"options\": {\"90\": \"app\"}}",
                action("app_start", 6, "cb") + "," + action("reward", 3, "cb") + "," + action("exit", 7, "cb")
                        + "," + action("silent", 3, "noSignature")));
        // The cache report is posted 100 ms after caching, so the show is repeated until its first
        // message appears.
        waitFor(() -> {
            CMSMain.showInterstitialForActionID(activity, "reward");
            return messages.received.size() > 0;
        });
        // No option "91" on this provider: "silent" posts nothing.
        CMSMain.showInterstitialForActionID(activity, "silent");
        assertEquals(Arrays.asList("fullScreenADdisplayed:reward", "reward:null", "fullScreenADclosed:reward"), messages.received);

        // the cached "Quit" location is the exit interstitial's
        messages.received.clear();
        waitFor(() -> {
            CMSMain.showInterstitialForActionID(activity, "exit");
            return messages.received.size() > 0;
        });
        assertEquals(Arrays.asList("fullScreenADdisplayed:exit", "fullScreenADclosed:exit"), messages.received);
    }

    @Test
    public void chartboostReportsTheStartAdNotReadyWhenNothingIsCachedWithinSevenSeconds() throws Exception {
        storeConfiguration(configuration(
                "{\"id\": \"cb\", \"type\": \"chartboost\", \"options\": {\"90\": \"app\", \"91\": \"signature\"}}",
                action("app_start", 6, "cb")));
        CMSMain.cmsRestarted = false;
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        while (!activity.started) {
            // the main looper's clock stays, so the cached report does not arrive yet
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Real time passes the seven seconds while the delayed report is still held back.
        Thread.sleep(7500);
        waitFor(() -> activity.startUnavailable);
        // the late cached report is not taken: the start action's status is given once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Even with the cached report delivered, availability stays false because the start
        // action's status was already reported as unavailable.
        assertFalse(activity.startAvailable);
    }
}
