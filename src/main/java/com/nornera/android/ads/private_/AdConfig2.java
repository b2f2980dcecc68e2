package com.nornera.android.ads.private_;

/**
 * What an expanded ad needs to be shown: the creative it expands.
 */
public class AdConfig2
{
    private final DisplayAd ad;

    public AdConfig2(DisplayAd ad)
    {
        this.ad = ad;
    }

    public DisplayAd getAd()
    {
        return ad;
    }
}
