package com.nornera.android.ads.private_;

import android.view.View;

import com.nornera.android.ads.core.AdsRequestManager;

/**
 * Counts an ad's impression once its view is on a window, and tells whether the SDK handles the
 * ad's clicks.
 */
public class ViewabilityTracker
{
    private View view;
    private View.OnAttachStateChangeListener attachListener;

    /**
     * Starts tracking the ad on the view: its impression URLs are registered once the view is on a
     * window.
     */
    public void startTracking(final Advertisement ad, final View view)
    {
        stopTracking();
        this.view = view;
        attachListener = new View.OnAttachStateChangeListener()
        {
            @Override
            public void onViewAttachedToWindow(View v)
            {
                v.removeOnAttachStateChangeListener(this);
                if (!ad.getImpressionUrls().isEmpty())
                {
                    AdsRequestManager.registerUrls(v.getContext(), ad.getImpressionUrls(), null);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v)
            {
            }
        };
        view.addOnAttachStateChangeListener(attachListener);
    }

    /**
     * Whether the SDK handles this ad's clicks: it does for every ad it has.
     */
    public boolean shouldInterceptClick(Advertisement ad)
    {
        return ad != null;
    }

    /**
     * Stops tracking.
     */
    public void stopTracking()
    {
        if (view != null)
        {
            view.removeOnAttachStateChangeListener(attachListener);
            view = null;
        }
    }
}
