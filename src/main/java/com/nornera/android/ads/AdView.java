/*
 * Loads a banner ad through AdManager and shows it in this view, reporting the outcome to an
 * AdViewListener. loadAd starts one AdRequestOperation at a time, guarded by mLoading. The
 * operation first hands over the server's AdViewConfig, whose refresh rate schedules mRefresh,
 * then either an Advertisement that loadFrom renders or an error. Detaching from the window
 * cancels a queued refresh, and mRefresh checks that the view is attached again before it reloads.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.util.AttributeSet;

import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdRequestOperation;
import com.nornera.android.ads.core.AdViewConfig;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.profile.UserProfile;

/**
 * The banner: a view, usually inflated from a layout with the ilmBaseAdView attributes, that loads
 * an ad and shows it. When the server gives a refresh rate, it loads a new ad that many seconds
 * later while it is on a window.
 */
public class AdView extends AdContentView
{
    /**
     * Passed as the timeout of every AdRequestConfig this view builds.
     */
    private static final int REQUEST_TIMEOUT = 7;

    private AdViewListener mListener;
    /**
     * True from loadAd until the ad finishes loading or the request reports an error; while it is
     * true, loadAd returns at once without starting a second request.
     */
    private boolean mLoading;
    /**
     * Set once an ad has loaded and never cleared in this class, so it stays true through later
     * refreshes and failed requests.
     */
    private boolean mLoaded;

    /**
     * Queued after each server config with a positive refresh rate; it reloads only while the view
     * is attached, so a refresh that fires after detaching does nothing.
     */
    private final Runnable mRefresh = new Runnable()
    {
        @Override
        public void run()
        {
            if (isAttachedToWindow())
            {
                loadAd();
            }
        }
    };

    public AdView(Context context)
    {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdListener(AdViewListener listener)
    {
        mListener = listener;
    }

    public boolean isLoaded()
    {
        return mLoaded;
    }

    public boolean isLoading()
    {
        return mLoading;
    }

    /**
     * Requests an ad and shows it once loaded; the listener is told when it is ready or failed.
     */
    public void loadAd()
    {
        if (mLoading)
        {
            return;
        }
        mLoading = true;
        AdRequest request = new AdRequest();
        request.setUserProfile(UserProfile.getSavedProfile(getContext()));
        // Without a type from the layout the request asks for banners, and the server gets the
        // type's key, e.g. "banner".
        String type = (getType() != null ? getType() : AdType.BANNER).getKey();
        AdManager.startOperation(new AdRequestOperation<Advertisement, AdViewConfig>(getContext(),
                new AdRequestConfig(type, request, REQUEST_TIMEOUT))
        {
            @Override
            public void onResultReceived(AdViewConfig config)
            {
                // Drops any refresh already queued, so each config leaves at most one pending
                // refresh.
                removeCallbacks(mRefresh);
                if (config.getRefreshRate() > 0)
                {
                    // The rate is in seconds and postDelayed takes milliseconds: a rate of 30
                    // queues mRefresh 30000 ms later.
                    postDelayed(mRefresh, config.getRefreshRate() * 1000);
                }
            }

            @Override
            public void onSuccess(Advertisement ad)
            {
                loadFrom(ad, new AdViewController.AdViewListener2()
                {
                    @Override
                    public void onAdLoaded(Advertisement ad)
                    {
                        mLoading = false;
                        mLoaded = true;
                        if (mListener != null)
                        {
                            mListener.onAdViewReady(AdView.this);
                        }
                    }

                    @Override
                    public boolean shouldInterceptClick(Advertisement ad)
                    {
                        // Returns true for every ad, whatever its content.
                        return true;
                    }

                    @Override
                    public void onClickAccepted()
                    {
                        if (mListener != null)
                        {
                            mListener.onAdLeftApplication(AdView.this);
                        }
                    }

                    @Override
                    public void onAdError(AdError error)
                    {
                        onError(error);
                    }
                });
            }

            @Override
            public void onError(AdError error)
            {
                mLoading = false;
                if (mListener != null)
                {
                    mListener.onAdError(AdView.this, error);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow()
    {
        // Cancels a queued refresh so a view taken off its window is not reloaded.
        removeCallbacks(mRefresh);
        super.onDetachedFromWindow();
    }
}
