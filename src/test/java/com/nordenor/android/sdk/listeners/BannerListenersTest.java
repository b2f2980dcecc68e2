/*
 * Drives each network's banner listener by hand with fake callbacks and checks the events a
 * RecordingView collects. As the stepwise asserts show, each assertEvents call checks the events
 * recorded since the previous call. The common mapping is: a load gives received plus impression,
 * a click gives click, and an error gives failed. Timeouts and posted work are tested by advancing
 * Robolectric's main looper with idleFor.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Looper;
import android.view.View;

import com.applovin.sdk.AppLovinAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.my.target.ads.MyTargetView;
import com.nordenor.android.sdk.networks.adapters.pubnative.SmallLayoutWrapper;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.yandex.mobile.ads.AdRequestError;
import com.znhf.vxpn203683.AdListener;

import net.pubnative.sdk.layouts.PNSmallLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Banner listeners: a load is the ad's receipt (and its impression), clicks and failures reach the
 * app's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerListenersTest {

    /**
     * A fresh recorder for each test, since JUnit builds a new instance per test method.
     */
    private final RecordingView view = RecordingView.banner();

    @Test
    public void adMobBanner() {
        AdMobBannerListener listener = new AdMobBannerListener(view);
        // A load alone yields both received and impression, and opening the ad counts as the
        // click.
        listener.onAdLoaded();
        listener.onAdOpened();
        listener.onAdFailedToLoad(3);
        view.assertEvents("received", "impression", "click", "failed");
    }

    @Test
    public void appLovinBannerReportsNoClose() {
        AppLovinListener listener = new AppLovinListener(view);
        AppLovinAd ad = new AppLovinAd() {
        };
        listener.adReceived(ad);
        listener.adDisplayed(ad);
        // Neither the display nor the hide callback adds an event; there is no closed event for
        // banners here.
        listener.adHidden(ad);
        listener.adClicked(ad);
        listener.failedToReceiveAd(204);
        view.assertEvents("received", "impression", "click", "failed");
    }

    @Test
    public void facebookBannerCountsImpressionOnLoad() {
        FacebookAdListener listener = new FacebookAdListener(view);
        // The impression comes with the load, so the network's own impression callback adds
        // nothing.
        listener.onAdLoaded(null);
        listener.onLoggingImpression(null);
        listener.onAdClicked(null);
        listener.onError(null, new com.facebook.ads.AdError("no fill"));
        view.assertEvents("received", "impression", "click", "failed");
    }

    @Test
    public void inMobiBannerTimesOutOnceAndDropsLateResults() {
        InMobiBannerListener listener = new InMobiBannerListener(view);
        listener.startTimer();
        // The timer fires at exactly 5000 ms after startTimer: nothing at 4999, then one failed
        // after one more millisecond.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        view.assertEvents();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        view.assertEvents("failed");
        // After the timeout, load and failure results are dropped, but the user leaving the app
        // still counts as a click.
        listener.onAdLoadSucceeded(null);
        listener.onAdLoadFailed(null, new InMobiAdRequestStatus("late"));
        listener.onUserLeftApplication(null);
        view.assertEvents("click");
    }

    @Test
    public void inMobiBannerLoadStopsTheTimer() {
        InMobiBannerListener listener = new InMobiBannerListener(view);
        listener.startTimer();
        // A load before the deadline cancels the timer, so ten seconds of idling add no failure.
        listener.onAdLoadSucceeded(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        view.assertEvents("received", "impression");
    }

    @Test
    public void inneractiveBannerReportsOnlyTheFirstResultAndHidesOnFailure() {
        // With false, a failure hides the view. Only the first result, failure or load, is
        // reported, while clicks still pass.
        InneractiveBannerListener hidden = new InneractiveBannerListener(view, false);
        hidden.inneractiveBannerFailed(null, InneractiveErrorCode.NO_FILL);
        hidden.inneractiveBannerLoaded(null);
        hidden.inneractiveBannerClicked(null);
        view.assertEvents("failed", "click");
        assertEquals(View.GONE, view.getVisibility());

        RecordingView other = RecordingView.banner();
        // With true, the view stays visible, and the failure that follows the load is dropped.
        InneractiveBannerListener visible = new InneractiveBannerListener(other, true);
        visible.inneractiveBannerLoaded(null);
        visible.inneractiveBannerFailed(null, null);
        other.assertEvents("received", "impression");
        assertEquals(View.VISIBLE, other.getVisibility());
    }

    @Test
    public void myTargetBannerStartsTheViewOnLoad() {
        // A one-element array lets the anonymous subclass set a flag the test can read.
        final boolean[] started = {false};
        MyTargetView myTargetView = new MyTargetView() {
            @Override
            public void start() {
                started[0] = true;
            }
        };
        MyTargetBannerListener listener = new MyTargetBannerListener(view);
        // The load must call start on the loaded view, and the later no-ad callback still reports
        // failed.
        listener.onLoad(myTargetView);
        listener.onNoAd("no ad", myTargetView);
        assertTrue(started[0]);
        view.assertEvents("received", "impression", "failed");
    }

    @Test
    public void smaatoBannerTellsErrorStatusFromBanner() throws Exception {
        SmaatoBannerListener listener = new SmaatoBannerListener(view);
        // The banner's status decides the outcome: ERROR gives failed, and SUCCESS gives received
        // and impression.
        listener.onReceiveAd(null, banner(BannerStatus.ERROR));
        listener.onReceiveAd(null, banner(BannerStatus.SUCCESS));
        // Across the landing-page calls and the alert listener's two calls, exactly one click is
        // recorded.
        listener.onWillOpenLandingPage(null);
        listener.onWillCloseLandingPage(null);
        SmaatoAlertBannerListener alert = new SmaatoAlertBannerListener(view);
        alert.onWillShowBanner();
        alert.onWillLeaveActivity();
        view.assertEvents("failed", "received", "impression", "click");
    }

    /**
     * Stub banner whose status is the only thing that varies; the error code and message are
     * fixed.
     */
    private static ReceivedBannerInterface banner(final BannerStatus status) {
        return new ReceivedBannerInterface() {
            @Override
            public BannerStatus getStatus() {
                return status;
            }

            @Override
            public String getErrorCode() {
                return "42";
            }

            @Override
            public String getErrorMessage() {
                return "no ad";
            }
        };
    }

    @Test
    public void startAppBannerFailureReachesTheApp() {
        StartAppBannerListener listener = new StartAppBannerListener(view);
        listener.onReceiveAd(null);
        listener.onClick(null);
        // The cast selects the View overload of the failure callback.
        listener.onFailedToReceiveAd((View) null);
        view.assertEvents("received", "impression", "click", "failed");
    }

    @Test
    public void yandexBannerCountsLeavingTheAppOnlyWhenOpenedOutside() {
        // With false, both opening the ad and leaving the app count as clicks, giving two; closing
        // adds nothing.
        YandexBannerListener outside = new YandexBannerListener(view, false);
        outside.onAdLoaded();
        outside.onAdOpened();
        outside.onAdLeftApplication();
        outside.onAdClosed();
        outside.onAdFailedToLoad(new AdRequestError("no fill"));
        view.assertEvents("received", "impression", "click", "click", "failed");

        // With true, leaving the app adds no click.
        YandexBannerListener inside = new YandexBannerListener(view, true);
        inside.onAdLeftApplication();
        view.assertEvents();
    }

    @Test
    public void pubnativeSmallLayoutShowsItsViewAndLeavesTheImpressionToTheNetwork() {
        PNSmallLayout layout = new PNSmallLayout();
        // Robolectric's application context hosts the wrapper view.
        SmallLayoutWrapper wrapper = new SmallLayoutWrapper(RuntimeEnvironment.getApplication());
        PubnativeSmallLayoutListener listener = new PubnativeSmallLayoutListener(view, layout, wrapper);
        listener.onPNLayoutLoadFinish(layout);
        // On load, the layout's view becomes the wrapper's first child and only received is
        // reported; the impression waits for the network's tracking callback.
        assertSame(layout.getView(view.getContext()), wrapper.getChildAt(0));
        view.assertEvents("received");
        listener.onPNLayoutTrackImpression(layout);
        listener.onPNLayoutTrackClick(layout);
        listener.onPNLayoutLoadFail(layout, new Exception("no fill"));
        view.assertEvents("impression", "click", "failed");
    }

    @Test
    public void airpushBannerReportsClicksAndIgnoresCacheAndClose() {
        AirpushListener listener = new AirpushListener(view);
        listener.onAdLoaded();
        listener.onAdClicked();
        // Caching and closing add nothing. The error after a load is not reported, and idling past
        // the timeout adds no failure.
        listener.onAdCached(null);
        listener.onAdClosed();
        listener.onError(AdListener.ErrorType.NO_AD, "late");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        view.assertEvents("received", "impression", "click");
    }

    @Test
    public void airpushTimesOutFiveSecondsAfterCreation() {
        AirpushListener listener = new AirpushListener(view);
        // With no load within five seconds of creation the listener reports failed, and the late
        // load is then ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        listener.onAdLoaded();
        view.assertEvents("failed");
    }
}
