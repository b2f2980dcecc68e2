/*
 * Loads a real AdView banner and a real InterstitialAd from the StandInServer set up by
 * AdsTestSupport. Their listeners are NorneRaBannerListener and NorneRaInterstitialListener, and
 * the events that reach a RecordingView client listener are checked. setUp starts the server
 * before initWithKey, and each test polls with await because loading finishes asynchronously.
 */
package com.nordenor.android.sdk.listeners;

import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.nornera.android.location.LocationTestSupport.await;

/**
 * The SDK's own banner and interstitial, loaded from the stand-in server, reach the app's
 * ClientAdListener through the mediation listeners.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaListenersTest {

    /**
     * Started fresh in setUp and stopped in tearDown, so no test sees another test's recorded
     * requests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AdsTestSupport.freshAds();
        AdsTestSupport.initWithKey();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerEventsReachTheClientListener() {
        RecordingView view = RecordingView.banner();
        AdView adView = new AdView(RuntimeEnvironment.getApplication());
        adView.setAdListener(new NorneRaBannerListener(view));
        adView.loadAd();
        await(adView::isLoaded);
        // assertEvents compares the whole list, so the banner must report received and then
        // impression, in that order and nothing else.
        view.assertEvents("received", "impression");
    }

    /**
     * Turns assertEvents into a boolean for polling: a mismatch is caught and gives false, and a
     * match has already cleared the recorded events.
     */
    private static boolean recorded(RecordingView view, String... events) {
        try {
            view.assertEvents(events);
            return true;
        } catch (AssertionError notYet) {
            return false;
        }
    }

    @Test
    public void interstitialEventsReachTheClientListener() {
        RecordingView view = RecordingView.interstitial();
        InterstitialAd interstitial = new InterstitialAd(RuntimeEnvironment.getApplication());
        interstitial.setInterstitialAdListener(new NorneRaInterstitialListener(view));
        interstitial.loadAd();
        await(interstitial::isLoaded);
        // This assertion cleared the list, so the no-fill part starts with no events.
        view.assertEvents("received");

        InterstitialAd noFill = new InterstitialAd(RuntimeEnvironment.getApplication());
        // The same view is reused, so its failure lands in the list that was just cleared.
        noFill.setInterstitialAdListener(new NorneRaInterstitialListener(view));
        AdRequest request = new AdRequest();
        // The server answers this ad unit with no fill, which is the AdError.NO_FILL case in
        // AdsPipelineTest.
        request.setAdUnitId("nofill-1");
        noFill.loadAd(request);
        // Recorded events are forgotten once matched, so the match is kept.
        final boolean[] failed = {false};
        // The || short-circuits, so recorded is not called again once failed[0] is true.
        await(() -> failed[0] || (failed[0] = recorded(view, "failed")));
    }
}
