/*
 * Wraps one NotificationAd. track passes the ad's impression URLs to
 * AdsRequestManager.registerUrls with a null listener, and makes no call when that list is empty.
 */
package com.nornera.android.ads.private_;

import android.content.Context;

import com.nornera.android.ads.core.AdsRequestManager;

/**
 * Counts a shown notification ad: registers its impression URLs.
 */
public class NotificationImpressionTracker
{
    private final NotificationAd ad;

    public NotificationImpressionTracker(NotificationAd ad)
    {
        this.ad = ad;
    }

    public void track(Context context)
    {
        if (!ad.getImpressionUrls().isEmpty())
        {
            AdsRequestManager.registerUrls(context, ad.getImpressionUrls(), null);
        }
    }
}
