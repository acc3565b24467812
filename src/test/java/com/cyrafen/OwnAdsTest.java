/*
 * Tests the own-ads providers on the configuration file read by stubConfiguration, with its pixel
 * URL pointed at a local PixelServer. The cases cover banners, the app-start ad and other
 * interstitials, native ads, targeting by country and earlier clicks, and link parameters. @Before
 * stores the configuration and marks the start as a restart, so only tests that set cmsRestarted
 * to false get the app-start ad. Clicks are checked three ways: the intent each one starts, the
 * ";"-separated "alladdclick" preference that CMSEventsParser writes, and the request line the
 * pixel server records.
 */
package com.cyrafen;

import static com.cyrafen.CMSTestSupport.SERVER;
import static com.cyrafen.CMSTestSupport.bannerShownIn;
import static com.cyrafen.CMSTestSupport.preferences;
import static com.cyrafen.CMSTestSupport.storeConfiguration;
import static com.cyrafen.CMSTestSupport.stubConfiguration;
import static com.cyrafen.CMSTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cms.CMSInterstitialActivity;
import com.cms.CMSMain;
import com.cms.customComponents.CMSBanner;
import com.cms.models.ads.CMSAd;
import com.cms.models.ads.CMSAdWebelinxAd;
import com.cyrafen.CMSTestSupport.Messages;
import com.cyrafen.CMSTestSupport.PixelServer;
import com.cyrafen.CMSTestSupport.Probe;
import com.cyrafen.helpers.LoadingManagerNEW;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class OwnAdsTest {
    /**
     * A new server for each test, bound to port 0, so it listens on whatever free loopback port it
     * is given.
     */
    private PixelServer pixel;

    @Before
    public void serveTheStubAndAPixel() throws Exception {
        pixel = new PixelServer();
        // Every SERVER + "pixel.png" in the configuration becomes this server's URL, so tracking
        // requests reach it.
        storeConfiguration(stubConfiguration(SERVER + "pixel.png", pixel.url()));
        // not the first start: no app-start ad unless a test asks for one
        CMSMain.cmsRestarted = true;
    }

    /**
     * The ids of clicked ads, joined by ";", or empty when there has been no click.
     */
    private static String clicked() {
        return preferences().getString("com.cms.kovacnica.alladdclick", "");
    }

    private static Intent nextStarted(Probe activity) throws Exception {
        // An array holds the intent because the lambda cannot assign a local variable.
        // getNextStartedActivity consumes the intent it returns, so the one found is kept rather
        // than asked for again.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void bannerShowsTheAdOpensItsLinkAndComesBackAfterAPause() throws Exception {
        // The controller is kept so that the banner can be checked across a pause and resume.
        ActivityController<Probe> controller = Robolectric.buildActivity(Probe.class).setup();
        Probe activity = controller.get();
        ViewGroup adView = bannerShownIn(activity);

        CMSBanner banner = (CMSBanner) adView.getChildAt(0);
        ViewGroup row = (ViewGroup) banner.getChildAt(0);
        // Inside the banner's first child, the row's children 1 and 2 hold the ad's title and its
        // button text.
        assertEquals("Puzzle", ((TextView) row.getChildAt(1)).getText().toString());
        assertEquals("Play", ((TextView) row.getChildAt(2)).getText().toString());

        banner.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The click appends the placement "banner", creative "c1" and ad id "12" to the ad's link.
        assertEquals("http://example.com/puzzle?pl=banner&cr=c1&ad=12", opened.getDataString());
        assertEquals("12", clicked());
        // PixelServer records the request line up to its '\r', so the exact GET line shows that
        // the tracking pixel was fetched.
        waitFor(() -> pixel.requests.contains("GET /pixel.png HTTP/1.1"));

        controller.pause();
        // Pausing takes the banner out of its container, and resuming puts that same instance
        // back.
        assertNull(banner.getParent());
        controller.resume();
        assertSame(banner, adView.getChildAt(0));
    }

    @Test
    public void bannerRotatesToEachAdOnceThenIsGone() throws Exception {
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        ViewGroup adView = bannerShownIn(activity);

        // option 186: a new banner every 15 seconds
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After 15 seconds of looper time the second ad, "Racer", replaces the first.
        waitFor(() -> "Racer".equals(((TextView) ((ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(0)).getChildAt(1)).getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        // After a further 15 seconds no unshown ad is left, so the action is reported unavailable
        // and the container is hidden.
        waitFor(() -> activity.bannerUnavailable);
        assertEquals(View.GONE, adView.getVisibility());
    }

    @Test
    public void bannerAndAppStartAdAreGoneWhenTheirCreativesFailToDownload() throws Exception {
        // These replacements change the creatives' paths in the configuration, so that their
        // downloads fail.
        storeConfiguration(stubConfiguration("icon", "missing", "8080/splashV", "8080/missing"));
        CMSMain.cmsRestarted = false;
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        // after as many failed downloads as there are ads, the action is reported unavailable
        waitFor(() -> activity.started && activity.bannerUnavailable && activity.startUnavailable);
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertNull(CMSMain.bannerViewForActionID(activity, "banner"));
    }

    @Test
    public void appStartAdIsShownOnceAfterTheFirstStart() throws Exception {
        // A first start: LoadingManagerNEW waits for the app-start ad and shows it when it becomes
        // available.
        CMSMain.cmsRestarted = false;
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        Intent shown = nextStarted(activity);

        assertEquals(CMSInterstitialActivity.class.getName(), shown.getComponent().getClassName());
        // The interstitial gets a downloaded file on disk, not a URL.
        assertTrue(new File(shown.getStringExtra("cmsFileName")).isFile());
        assertEquals("http://example.com/puzzle?pl=startInterstitial&cr=c2&ad=12", shown.getStringExtra("cmsLink"));
        assertEquals("12", shown.getStringExtra("cmsCampainId"));
        assertEquals("app_start", shown.getStringExtra("cmsActionId"));
        assertEquals(pixel.url(), shown.getStringExtra("cmsTrackingPixel"));

        activity.startInterstitialAvaiableForActionID("app_start");
        // The wait ended when the ad was shown, so a second availability report starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void appStartAdWaitsOnlyAfterAFirstStartOrWithLoadingAfterRestart() throws Exception {
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        // With cmsRestarted true from @Before, the start ad is still reported available, but
        // without loading after a restart nothing is shown.
        waitFor(() -> activity.started && activity.startAvailable);
        assertNull("a restart shows no app-start ad", shadowOf(activity).getNextStartedActivity());

        LoadingManagerNEW manager = LoadingManagerNEW.getInstance();
        // Passing true for loadingAfterRestart arms the wait again even after a restart.
        manager.cmsStarted(activity, true, "app_start");
        manager.onPause(activity);
        manager.startInterstitialAvaiableForActionID(activity);
        assertNull("a pause ends the wait", shadowOf(activity).getNextStartedActivity());

        manager.cmsStarted(activity, true, "app_start");
        manager.startInterstitialUnavaiableForActionID(activity);
        manager.startInterstitialAvaiableForActionID(activity);
        assertNull("an unavailable ad ends the wait", shadowOf(activity).getNextStartedActivity());

        manager.cmsStarted(activity, true, "app_start");
        // Nothing ended this wait, so the availability report shows the ad.
        manager.startInterstitialAvaiableForActionID(activity);
        assertNotNull("loading after a restart shows it", shadowOf(activity).getNextStartedActivity());
    }

    /** Shows the action's ad as soon as it is ready, and gives the activity that started. */
    private static Intent shownFor(Probe activity, String actionID) throws Exception {
        // not before its own start has replaced the providers of an earlier test
        waitFor(() -> activity.started);
        Intent[] shown = new Intent[1];
        // The show is repeated until an activity starts, because the ad's creative may still be
        // downloading.
        waitFor(() -> {
            CMSMain.showInterstitialForActionID(activity, actionID);
            return (shown[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        return shown[0];
    }

    @Test
    public void interstitialsShowTheirAdsAndATapOpensTheLink() throws Exception {
        Messages messages = new Messages();
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        Intent exit = shownFor(activity, "exit");
        assertEquals("http://example.com/puzzle?pl=exitInterstitial&cr=c2&ad=12", exit.getStringExtra("cmsLink"));
        assertEquals("exit", exit.getStringExtra("cmsActionId"));

        Intent shown = shownFor(activity, "interstitial");
        assertEquals("12", shown.getStringExtra("cmsCampainId"));
        assertTrue(messages.received.contains("fullScreenADdisplayed:interstitial"));
        // the next ad is prepared, and the one shown is not picked again in this session
        Intent next = shownFor(activity, "interstitial");
        assertEquals("13", next.getStringExtra("cmsCampainId"));
        // This link carries no parameters, unlike those of ad "12".
        assertEquals("http://example.com/racer", next.getStringExtra("cmsLink"));

        // Builds the interstitial activity from the intent that was shown. A tap on the root's
        // first child opens the link, and a tap on the second child below only closes it.
        CMSInterstitialActivity ad = Robolectric.buildActivity(CMSInterstitialActivity.class, shown).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(0).performClick();
        assertEquals("http://example.com/puzzle?pl=interstitial&cr=c2&ad=12", shadowOf(ad).getNextStartedActivity().getDataString());
        assertEquals("12", clicked());
        // The tap also finishes the activity and posts the closed message.
        assertTrue(ad.isFinishing());
        assertTrue(messages.received.contains("fullScreenADclosed:interstitial"));
        waitFor(() -> pixel.requests.contains("GET /pixel.png HTTP/1.1"));

        CMSInterstitialActivity closed = Robolectric.buildActivity(CMSInterstitialActivity.class, next).setup().get();
        root = (ViewGroup) ((ViewGroup) closed.findViewById(android.R.id.content)).getChildAt(0);
        root.getChildAt(1).performClick();
        assertTrue(closed.isFinishing());
        // Closing this way opens no link.
        assertNull(shadowOf(closed).getNextStartedActivity());
    }

    @Test
    public void nativeAdsAreListedUsedInTurnAndOpenedOnATap() throws Exception {
        Messages messages = new Messages();
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        waitFor(() -> activity.started);
        ArrayList<CMSAd> ads = CMSMain.nativeAdsForActionID(activity, "native");
        // The list keeps the configuration's order: "12", then "13".
        assertEquals("12", ads.get(0).getAdID());
        assertEquals("13", ads.get(1).getAdID());
        assertEquals("12", CMSMain.nativeAdForActionID(activity, "native").getAdID());
        // Once "12" is marked used, the single-ad pick moves on to "13".
        CMSMain.nativeAdUsedForActionID(activity, "native", "12");
        CMSAd racer = CMSMain.nativeAdForActionID(activity, "native");
        assertEquals("13", racer.getAdID());

        View view = new View(activity);
        racer.registerViewForInteraction(activity, view);
        view.performClick();
        assertTrue(messages.received.contains("nativeADClick:13"));
        assertEquals("http://example.com/racer", shadowOf(activity).getNextStartedActivity().getDataString());
        waitFor(() -> pixel.requests.contains("GET /pixel.png HTTP/1.1"));
        // a clicked ad is dropped at the next pick
        ads = CMSMain.nativeAdsForActionID(activity, "native");
        // The click on "13" removed it from the list, leaving only "12".
        assertEquals(1, ads.size());
        ads.get(0).registerViewForInteraction(activity, view);
        view.performClick();
        // Clicks are appended in order, so the ids read "13;12", and with both clicked the list is
        // empty.
        assertEquals("13;12", clicked());
        assertEquals(0, CMSMain.nativeAdsForActionID(activity, "native").size());
    }

    @Test
    public void adsAreTargetedByCountryAndPreviousClicks() throws Exception {
        // "US,DE" matches a country of any case; ads with "WW" everywhere
        storeConfiguration(stubConfiguration("\"US\"", "\"de\""));
        Probe activity = Robolectric.buildActivity(Probe.class).setup().get();
        waitFor(() -> activity.started);
        assertEquals(2, CMSMain.nativeAdsForActionID(activity, "native").size());

        storeConfiguration(stubConfiguration("\"US\"", "\"FR\""));
        // Ad "12" counts as clicked before this start, and "7" matches no ad shown here.
        preferences().edit().putString("com.cms.kovacnica.alladdclick", "7;12").commit();
        Probe other = Robolectric.buildActivity(Probe.class).setup().get();
        waitFor(() -> other.started);
        // "US,DE" is out of France, and the ad with "WW" was clicked: none is left
        assertNull(CMSMain.nativeAdsForActionID(other, "native"));
    }

    @Test
    public void linkCarriesTheNamedParameters() {
        // The stored advertising id "abc" fills both a and u, in place of the "a" and "u" set on
        // the ad.
        preferences().edit().putString("com.cms.kovacnica.advId", "abc").commit();
        CMSAdWebelinxAd ad = new CMSAdWebelinxAd();
        ad.setAdID("12");
        ad.setLink("example.com/p?x=1");
        ad.setAdvertisingID("a");
        ad.setUuid("u");
        ad.setIdentity("i");
        ad.setPlacement("p");
        ad.setSHA1advertisingID("s");
        ad.setMD5uuid("m");
        ad.setCreative("c");
        ad.setAd("d");
        ad.setIdentityAndAdAndCreative("iac");
        ad.setIdentityAndAd("ia");
        ad.setAdAndCreative("ac");
        String link = ad.getLinkWithParams(RuntimeEnvironment.getApplication(), "banner", "c1");
        // Here i is the app's package instead of "i", p is the placement passed in, c is the
        // creative "c1" and d is the ad id "12". The combined values are joined from these: iac =
        // com.cyrafen + 12 + c1, ia = com.cyrafen + 12 and ac = 12 + c1. The values of s and m
        // also differ from the ones set on the ad.
        assertEquals("http://example.com/p?x=1&a=abc&u=abc&i=com.cyrafen&p=banner"
                + "&s=a9993e364706816aba3e25717850c26c9cd0d89d&m=900150983cd24fb0d6963f7d28e17f72"
                + "&c=c1&d=12&iac=com.cyrafen12c1&ia=com.cyrafen12&ac=12c1", link);
        // without a creative, the parameters that carry it are left out
        assertEquals("http://example.com/p?x=1&a=abc&u=abc&i=com.cyrafen&p=native"
                + "&s=a9993e364706816aba3e25717850c26c9cd0d89d&m=900150983cd24fb0d6963f7d28e17f72"
                + "&d=12&ia=com.cyrafen12", ad.getLinkWithParams(RuntimeEnvironment.getApplication(), "native", null));
    }
}
