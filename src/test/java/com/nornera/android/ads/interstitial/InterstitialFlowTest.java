/*
 * Tests interstitial ads through load, show and close for display, video, MRAID, native and
 * no-fill answers, choosing each by ad unit id (null for display). One shared listener records
 * each callback as a string in events, so each test asserts the exact order and count of
 * callbacks. showIn turns the Intent that show starts into a real Activity built with Robolectric,
 * because the shadow only records the start. The helpers find, impressions and tap reach into the
 * ad's view tree and the server's request log.
 */
package com.nornera.android.ads.interstitial;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.VideoView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.VideoAdActivity;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdManager;
import com.nornera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An interstitial from its load to its close, for each content type the server answers.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialFlowTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the listener in load and shared by every ad a test loads, so entries from several
     * ads interleave in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = AdsTestSupport.freshAds();
        AdsTestSupport.initWithKey();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Returns at once; the outcome arrives later as a "ready" or "error ..." entry in events.
     */
    private InterstitialAd load(String adUnit)
    {
        InterstitialAd interstitial = new InterstitialAd(app);
        interstitial.setInterstitialAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdReady(InterstitialAd ad)
            {
                events.add("ready");
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError e)
            {
                events.add("error " + e.name());
            }

            @Override
            public void onAdOpened(InterstitialAd ad)
            {
                events.add("opened");
            }

            @Override
            public void onAdClosed(InterstitialAd ad)
            {
                events.add("closed");
            }

            @Override
            public void onAdLeftApplication(InterstitialAd ad)
            {
                events.add("left");
            }
        });
        AdRequest request = new AdRequest();
        request.setAdUnitId(adUnit);
        interstitial.loadAd(request);
        return interstitial;
    }

    /**
     * Depth-first search that checks root itself first and returns the first view of the type, or
     * null if there is none.
     */
    private static <T extends View> T find(View root, Class<T> type)
    {
        if (type.isInstance(root))
        {
            return type.cast(root);
        }
        if (root instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
            {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Shows the interstitial, starts the screen it asks for, which must be of the given class, and
     * waits until the app hears it opened.
     */
    private <T extends Activity> ActivityController<T> showIn(InterstitialAd interstitial, Class<T> screen)
    {
        interstitial.show();
        // show only asks for a screen to start; the Intent is taken from the shadow and the
        // Activity is then built from it by hand.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), shown.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, shown).setup();
        // The opened callback can come after the Activity is set up, so it is awaited rather than
        // asserted.
        await(() -> events.contains("opened"));
        return controller;
    }

    /** How many requests counted the interstitial's impression. */
    private int impressions(InterstitialAd interstitial)
    {
        // The impression path ends with the last segment of the ad's default URL: a default URL
        // ending in "/abc" is counted under "/ads/impression/abc".
        String url = interstitial.getAd().getDefaultUrl();
        return server.requests("/ads/impression/" + url.substring(url.lastIndexOf('/') + 1)).size();
    }

    private static void tap(WebView webView, String url)
    {
        long now = SystemClock.uptimeMillis();
        // A touch-up at (1, 1) is delivered first, simulating the tap that precedes a navigation,
        // and then the client is asked to load the landing URL.
        webView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void aDisplayInterstitialIsReadyOpensLeavesOnAClickAndClosesOnce() throws Exception
    {
        InterstitialAd interstitial = load(null);
        await(() -> events.contains("ready"));

        ActivityController<AdActivity> controller = showIn(interstitial, AdActivity.class);
        // Exactly one impression has been recorded by the time the app hears "opened".
        assertEquals(1, impressions(interstitial));

        WebView webView = find(interstitial.getInterstitialAdView(), WebView.class);
        String landing = interstitial.getAd().getClickUrl("cta");
        tap(webView, landing);
        await(() -> events.contains("left"));
        Intent click = shadowOf(app).getNextStartedActivity();
        // The click starts a screen whose "adClickUrls" extra holds the click target with the
        // landing URL.
        assertEquals(landing, ((AdClickTarget) click.getSerializableExtra("adClickUrls")).getUrl());

        find(interstitial.getInterstitialAdView(), Button.class).performClick();
        await(() -> events.contains("closed"));
        // After the close button the screen is finishing, and once it is destroyed the manager no
        // longer holds the interstitial.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertNull(AdManager.getInstance().getInterstitialAd());

        // Showing a closed interstitial again fails with INVALID_REQUEST instead of reopening it;
        // the full list proves "closed" came exactly once.
        interstitial.show();
        await(() -> events.contains("error INVALID_REQUEST"));
        assertEquals(Arrays.asList("ready", "opened", "left", "closed", "error INVALID_REQUEST"), events);
    }

    @Test
    public void aVideoInterstitialIsReadyBeforeItsVideoIsPreparedOpensAndCloses() throws Exception
    {
        InterstitialAd video = load("video-1");
        await(() -> events.contains("ready"));
        // The VideoView is already present once "ready" arrives, before the video is prepared or
        // shown.
        assertNotNull(find(video.getInterstitialAdView(), VideoView.class));

        ActivityController<VideoAdActivity> controller = showIn(video, VideoAdActivity.class);
        // For video the impression can arrive after "opened", so it is awaited rather than
        // asserted at once.
        await(() -> impressions(video) == 1);

        find(video.getInterstitialAdView(), Button.class).performClick();
        await(() -> events.contains("closed"));
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("ready", "opened", "closed"), events);
    }

    @Test
    public void mraidAndNativeAnswersBecomeReadyAndANoFillFinishesTheInterstitial() throws Exception
    {
        load("mraid-1");
        load("native-1");
        // The two loads run side by side; only two "ready" entries are required, not their order.
        await(() -> events.size() == 2);
        assertEquals(Arrays.asList("ready", "ready"), events);

        InterstitialAd noFill = load("nofill-1");
        await(() -> events.size() == 3);
        assertEquals("error NO_FILL", events.get(2));

        // A second load on the interstitial that got no fill fails with INVALID_REQUEST without
        // sending a request: the server still saw only three.
        noFill.loadAd(new AdRequest());
        await(() -> events.size() == 4);
        assertEquals("error INVALID_REQUEST", events.get(3));
        assertEquals(3, server.requests("/ads/request").size());
    }
}
