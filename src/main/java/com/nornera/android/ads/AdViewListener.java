package com.nornera.android.ads;

/**
 * The events of an {@link AdView}. Every callback does nothing by default.
 */
public abstract class AdViewListener
{
    /**
     * The banner has loaded its ad and shows it.
     */
    public void onAdViewReady(AdView adView)
    {
    }

    /**
     * The banner could not load an ad.
     */
    public void onAdError(AdView adView, AdError error)
    {
    }

    /**
     * A click on the banner is opening another application.
     */
    public void onAdLeftApplication(AdView adView)
    {
    }
}
