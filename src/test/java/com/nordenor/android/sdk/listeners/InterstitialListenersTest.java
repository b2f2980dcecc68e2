/*
 * Drives each network's interstitial listener with fake callbacks and checks the events a
 * RecordingView records for a full-screen ad. The usual sequence is received on load, shown plus
 * impression on display, click, closed on dismissal, and failed on error. Several tests check
 * which callbacks add nothing or are held back. Delayed or posted work runs only when a test calls
 * idle.
 */
package com.nordenor.android.sdk.listeners;

import android.os.Looper;

import com.adcolony.sdk.AdColonyInterstitial;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.InterstitialAd;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.nordenor.android.sdk.networks.adapters.VungleAdapter;
import com.startapp.android.publish.adsCommon.Ad;
import com.vungle.publisher.VunglePub;
import com.yandex.mobile.ads.AdRequestError;

import io.presage.Presage;

import net.pubnative.sdk.layouts.PNLargeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * Interstitial listeners: a load is the ad's receipt, its display the app's "show ad screen", and
 * its dismissal the close.
 */
@RunWith(RobolectricTestRunner.class)
public class InterstitialListenersTest {

    private final RecordingView view = RecordingView.interstitial();

    /**
     * Advances the main looper's clock, running anything posted or delayed up to that time.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void adColonyShowsOnlyAnUnexpiredFill() {
        AdColonyAdListener listener = new AdColonyAdListener(view);
        // Showing before any fill reports failed.
        listener.showAd();
        view.assertEvents("failed");

        // An ad expiring one minute from now is still fresh, so showing it yields shown and
        // impression.
        listener.onRequestFilled(new AdColonyInterstitial(listener, System.currentTimeMillis() + 60_000));
        listener.showAd();
        listener.onClicked(null);
        listener.onClosed(null);
        view.assertEvents("received", "shown", "impression", "click", "closed");

        // An expiry time of zero is already past, so showing fails, and the later not-filled
        // callback reports failed again.
        listener.onRequestFilled(new AdColonyInterstitial(listener, 0));
        listener.showAd();
        listener.onRequestNotFilled(null);
        view.assertEvents("received", "failed", "failed");
    }

    @Test
    public void adMobInterstitialTakesTheLoadStateFromTheAd() {
        InterstitialAd interstitial = new InterstitialAd();
        AdMobInterstitialListener listener = new AdMobInterstitialListener(view, interstitial);
        // The first load callback adds nothing because the ad reports that it isn't loaded yet.
        listener.onAdLoaded();
        view.assertEvents();
        interstitial.setLoaded(true);
        listener.onAdLoaded();
        listener.onAdOpened();
        // Leaving the app counts as the click, and each of the two failure callbacks reports
        // failed.
        listener.onAdLeftApplication();
        listener.onAdClosed();
        listener.onAdFailedToLoad(2);
        listener.onAdFailed();
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed", "failed");
    }

    @Test
    public void appLovinFullScreenReportsDisplayAndHide() {
        AppLovinFullListener listener = new AppLovinFullListener(view);
        // Here the receipt adds nothing; display gives shown and impression, and hiding gives
        // closed.
        listener.adReceived(null);
        listener.adDisplayed(null);
        listener.adClicked(null);
        listener.adHidden(null);
        listener.failedToReceiveAd(-1);
        view.assertEvents("shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void appnextReportsTheLoadHalfASecondLater() {
        AppnextListener listener = new AppnextListener(view);
        listener.adLoaded("banner");
        // The load is reported 500 ms later: nothing at 499 ms, received at 500 ms.
        idle(499);
        view.assertEvents();
        idle(1);
        listener.adOpened();
        listener.onAdClosed();
        listener.adError("no ads");
        view.assertEvents("received", "shown", "impression", "closed", "failed");
    }

    @Test
    public void chartboostClosesOnce() {
        ChartboostInterstitialListener listener = new ChartboostInterstitialListener(view);
        listener.didCacheInterstitial("home");
        listener.didDisplayInterstitial("home");
        listener.didClickInterstitial("home");
        listener.didDismissInterstitial("home");
        // Dismiss and close together give a single closed. The click-recording failure adds
        // nothing; only the load failure reports failed.
        listener.didCloseInterstitial("home");
        listener.didFailToRecordClick("uri", CBError.CBClickError.INTERNAL);
        listener.didFailToLoadInterstitial("home", CBError.CBImpressionError.NO_AD_FOUND);
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void facebookInterstitialIsShownOnItsImpression() {
        FacebookInterstitialListener listener = new FacebookInterstitialListener(view);
        listener.onAdLoaded(null);
        // The display and impression-logging callbacks together give shown and impression once.
        listener.onInterstitialDisplayed(null);
        listener.onLoggingImpression(null);
        listener.onInterstitialDismissed(null);
        listener.onError(null, new com.facebook.ads.AdError("no fill"));
        view.assertEvents("received", "shown", "impression", "closed", "failed");
    }

    @Test
    public void inMobiInterstitialLatchesTheLoadButNotTheDisplayFailure() {
        InMobiInterstitialListener listener = new InMobiInterstitialListener(view);
        listener.startTimer();
        listener.onAdLoadSucceeded(null);
        // The failure after a load is dropped and the timeout no longer fires, but the later
        // display failure still reports failed.
        listener.onAdLoadFailed(null, new InMobiAdRequestStatus("late"));
        idle(5000);
        listener.onAdDisplayed(null);
        listener.onUserLeftApplication(null);
        listener.onAdDismissed(null);
        listener.onAdDisplayFailed(null);
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void inMobiInterstitialTimesOut() {
        InMobiInterstitialListener listener = new InMobiInterstitialListener(view);
        listener.startTimer();
        // After the 5000 ms timeout has reported failed, a late load adds nothing.
        idle(5000);
        listener.onAdLoadSucceeded(null);
        view.assertEvents("failed");
    }

    @Test
    public void inneractiveAndMobvistaAndMyTargetMapEveryEvent() {
        InneractiveInterstitialListener inneractive = new InneractiveInterstitialListener(view);
        inneractive.inneractiveInterstitialLoaded(null);
        inneractive.inneractiveInterstitialShown(null);
        inneractive.inneractiveInterstitialClicked(null);
        inneractive.inneractiveInterstitialDismissed(null);
        inneractive.inneractiveInterstitialFailed(null, null);
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");

        MobvistaInterstitialListener mobvista = new MobvistaInterstitialListener(view);
        mobvista.onInterstitialLoadSuccess();
        mobvista.onInterstitialShowSuccess();
        mobvista.onInterstitialAdClick();
        mobvista.onInterstitialClosed();
        // A show failure reports failed, just as a load failure would.
        mobvista.onInterstitialShowFail("cannot show");
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");

        MyTargetInterstitialListener myTarget = new MyTargetInterstitialListener(view);
        myTarget.onLoad(null);
        myTarget.onDisplay(null);
        // Video completion adds no event.
        myTarget.onVideoCompleted(null);
        myTarget.onClick(null);
        myTarget.onDismiss(null);
        myTarget.onNoAd("no ad", null);
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void oguryLoadsOnlyWhenTheAdCanShow() {
        OguryInterstitialListener listener = new OguryInterstitialListener(view);
        // While the ad is not ready, the load callback reports nothing.
        Presage.getInstance().setAdReady(false);
        listener.onAdLoaded();
        view.assertEvents();
        Presage.getInstance().setAdReady(true);
        listener.onAdLoaded();
        listener.onAdDisplayed();
        listener.onAdClosed();
        listener.onAdNotAvailable();
        // The not-available and error callbacks each report failed.
        listener.onAdError(1);
        view.assertEvents("received", "shown", "impression", "closed", "failed", "failed");
    }

    @Test
    public void pubnativeLargeLayoutLeavesTheImpressionToTheNetwork() {
        PNLargeLayout layout = new PNLargeLayout();
        PubnativeLargeLayoutListener listener = new PubnativeLargeLayoutListener(view, layout);
        listener.onPNLayoutLoadFinish(layout);
        // The display and hide callbacks give shown and closed; the impression comes from the
        // network's tracking callback.
        listener.onPNLayoutViewShown(layout);
        listener.onPNLayoutTrackImpression(layout);
        listener.onPNLayoutTrackClick(layout);
        listener.onPNLayoutViewHidden(layout);
        listener.onPNLayoutLoadFail(layout, new Exception("no fill"));
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void smaatoInterstitialShowsOnTheUiThread() {
        SmaatoInterstitialListener listener = new SmaatoInterstitialListener(view);
        listener.onReadyToShow();
        // The show is posted to the main thread, so only received appears until the looper runs.
        listener.onWillShow();
        view.assertEvents("received");
        // Runs the show that was already posted, with no delay needed.
        idle(0);
        listener.onWillOpenLandingPage();
        listener.onWillClose();
        listener.onFailedToLoadAd();
        view.assertEvents("shown", "impression", "click", "closed", "failed");

        SmaatoVideoListener video = new SmaatoVideoListener(view);
        // The video listener reports shown and impression without any idling, as its single assert
        // shows.
        video.onReadyToShow();
        video.onWillShow();
        video.onFailedToLoadAd();
        view.assertEvents("received", "shown", "impression", "failed");
    }

    @Test
    public void startAppInterstitialLoadsWhenTheAdIsReady() {
        StartAppInterstitialListener listener = new StartAppInterstitialListener(view);
        Ad ad = new Ad();
        // An ad that is not ready yet adds nothing on receipt.
        listener.onReceiveAd(ad);
        view.assertEvents();
        ad.setReady(true);
        listener.onReceiveAd(ad);
        listener.adDisplayed(ad);
        listener.adClicked(ad);
        listener.adHidden(ad);
        // Of the not-displayed and receive-failure callbacks, only one failed is recorded.
        listener.adNotDisplayed(ad);
        listener.onFailedToReceiveAd(ad);
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void vunglePostsItsEventsAndReturnsTheInstanceToThePool() {
        VunglePub vunglePub = new VunglePub();
        VungleEventListener listener = new VungleEventListener(view, "app-1", vunglePub);
        listener.onAdStart();
        // Together the two end calls yield one click and one closed.
        listener.onAdEnd(true, true);
        listener.onAdEnd(true, false);
        listener.onAdUnavailable("no ad");
        // Every Vungle event is posted to the main thread, so nothing is recorded until idle runs
        // them.
        view.assertEvents();
        idle(0);
        view.assertEvents("shown", "impression", "click", "closed", "failed");
        // The listener puts its VunglePub back into the adapter's shared pool under its app id.
        assertSame(vunglePub, VungleAdapter.vunglePubPool.get("app-1"));
    }

    @Test
    public void yandexInterstitialClosesOnDismissal() {
        YandexInterstitialListener listener = new YandexInterstitialListener(view, true);
        listener.onInterstitialLoaded();
        listener.onInterstitialShown();
        listener.onAdOpened();
        listener.onAdLeftApplication();
        listener.onAdClosed();
        listener.onInterstitialDismissed();
        listener.onInterstitialFailedToLoad(new AdRequestError("no fill"));
        view.assertEvents("received", "shown", "impression", "click", "closed", "failed");
    }

    @Test
    public void airpushInterstitialLoadsFromCacheAndShowsOnExpansion() {
        AirpushListener listener = new AirpushListener(view);
        // An error whose message says the ad is in the cache counts as a load, as does the cache
        // callback, giving two received events.
        listener.onError(com.znhf.vxpn203683.AdListener.ErrorType.NO_AD, "ad available in cache");
        listener.onAdCached(null);
        listener.onAdExpanded();
        listener.onAdClicked();
        listener.onAdClosed();
        // After a load, idling past the five-second timeout adds no failure.
        idle(5000);
        view.assertEvents("received", "received", "shown", "impression", "click", "closed");
    }
}
