/*
 * Shows one interstitial Advertisement and turns AdContentView events into calls on a single
 * InterstitialAdViewListener. load hands the ad to loadFrom, whose callbacks start viewability
 * tracking, let the tracker veto clicks, and forward load, click, close and error events. destroy
 * stops tracking before the view is torn down. The listener can be swapped at any time, and each
 * callback reads the current one.
 */
package com.nornera.android.ads.interstitial;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.R;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ViewabilityTracker;

public class InterstitialAdView
    extends AdContentView
{
    /**
     * This is a single listener: setAdListener replaces it, and events that arrive while it is
     * null are dropped.
     */
    private InterstitialAdViewListener adListener;

    @VisibleForTesting
    protected ViewabilityTracker viewabilityTracker;

    /**
     * Constructor
     *
     * @param context the Context
     */
    public InterstitialAdView(Context context)
    {
        super(context);
        setBackgroundResource(R.color.ilm_black_translucent);
        // Interstitials are created with closing enabled from the start.
        setCloseEnabled(true);
        viewabilityTracker = new ViewabilityTracker();
    }

    /**
     * Loads the given {@link Advertisement} into the InterstitialAdView
     *
     * @param ad the Advertisement to be loaded
     */
    public void load(Advertisement ad)
    {
        loadFrom(ad,
                 new AdViewController.AdViewListener2()
                 {
                     @Override
                     public void onAdLoaded(Advertisement ad)
                     {
                         // Tracking starts before the listener hears of the load, so the view is
                         // already tracked when InterstitialAd marks itself LOADED and reports
                         // ready.
                         viewabilityTracker.startTracking(ad, InterstitialAdView.this);
                         if (adListener != null)
                         {
                             adListener.onAdLoaded(InterstitialAdView.this);
                         }
                     }

                     @Override
                     public boolean shouldInterceptClick(Advertisement ad)
                     {
                         // The field is read at call time, so a tracker set through
                         // setViewabilityTracker after load is the one consulted.
                         return viewabilityTracker.shouldInterceptClick(ad);
                     }

                     @Override
                     public void onClickAccepted()
                     {
                         if (adListener != null)
                         {
                             // An accepted click is reported as leaving the application.
                             adListener.onAdLeftApplication(InterstitialAdView.this);
                         }
                     }

                     @Override
                     public void onClosed()
                     {
                         if (adListener != null)
                         {
                             adListener.onAdClosed(InterstitialAdView.this);
                         }
                     }

                     @Override
                     public void onAdError(AdError error)
                     {
                         if (adListener != null)
                         {
                             adListener.onAdError(InterstitialAdView.this, error);
                         }
                     }
                 });
    }

    /**
     * Sets the listener that will be notified about InterstitialAdView's events
     */
    public void setAdListener(InterstitialAdViewListener listener)
    {
        this.adListener = listener;
    }

    @Override
    public void destroy()
    {
        // Tracking is stopped first, while the view still exists, and then the base class destroys
        // it.
        viewabilityTracker.stopTracking();
        super.destroy();
    }

    @VisibleForTesting
    protected InterstitialAdViewListener getInterstitialAdViewListener()
    {
        return adListener;
    }

    @VisibleForTesting
    protected ViewabilityTracker getViewabilityTracker()
    {
        return viewabilityTracker;
    }

    @VisibleForTesting
    protected void setViewabilityTracker(ViewabilityTracker viewabilityTracker)
    {
        this.viewabilityTracker = viewabilityTracker;
    }
}
