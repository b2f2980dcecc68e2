/*
 * On each bind, points the web view's listener at the current ad, downloads its HTML through
 * AdsRequestManager.fetchHtml and, on the main thread, loads it and reports the ad as loaded. A
 * failed download is reported as an AdError instead. The frame and web view are created on the
 * first bind and reused by later ones. destroy releases and nulls the web view, so HTML that
 * arrives afterwards is dropped without notifying. Visibility changes go straight to setAdVisible.
 */
package com.nornera.android.ads.private_;

import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.core.WebViewListener;
import com.nornera.android.ads.views.AdWebView;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

/**
 * Shows an HTML creative in an {@link AdWebView}. The ad has loaded once its HTML is in the view; a
 * link the user taps is a click on the ad.
 */
public class DisplayAdController extends AdViewController<DisplayAd>
{
    private EnhancedView mFrame;
    private AdWebView mWebView;

    public DisplayAdController(AdContentView view)
    {
        super(view);
    }

    @Override
    protected void bindAd(@NonNull AdContentView view, @NonNull final DisplayAd ad)
    {
        // Only the first bind creates the views; later binds reuse them.
        if (mFrame == null)
        {
            mFrame = addContentFrame(view, ViewGroup.LayoutParams.MATCH_PARENT);
            mWebView = new AdWebView(view.getContext());
            mFrame.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // The listener is replaced on every bind so each URL is handled against the ad bound last.
        mWebView.setWebViewListener(new WebViewListener()
        {
            @Override
            public boolean shouldOverrideUrlLoading(@NonNull AdWebView adWebView, String url, boolean shouldOpenExternally)
            {
                return onUrl(ad, url, shouldOpenExternally);
            }

            @Override
            public void onError(@NonNull AdWebView adWebView, @NonNull AdError error, String url, String description)
            {
                // Web view errors take the same notifyError path as a failed download.
                notifyError(error);
            }
        });
        AdsRequestManager.fetchHtml(view.getContext(), ad.getHtmlUrl(), new RequestListener<String>()
        {
            @Override
            public void onRequestFinished(final String html)
            {
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Null once destroy has run; the late result is then ignored.
                        if (mWebView != null)
                        {
                            // The HTML URL as base URL makes relative links in the creative
                            // resolve against where it came from.
                            mWebView.loadDataWithBaseURL(ad.getHtmlUrl(), html, "text/html", "UTF-8", null);
                            // Loaded is reported only after the HTML is handed to the view.
                            notifyLoaded(ad);
                        }
                    }
                });
            }

            @Override
            public void onRequestFailed(final NorneRaException e)
            {
                // Errors are posted to the main thread, like success.
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        notifyError(AdError.fromThrowable(e));
                    }
                });
            }
        });
    }

    /**
     * A URL the creative opens: a tapped link is a click on the ad, handled when the listener
     * takes it.
     */
    protected boolean onUrl(DisplayAd ad, String url, boolean tapped)
    {
        // When tapped is false, handleClick is never called and false is returned, so no click is
        // counted.
        return tapped && handleClick(ad, AdClickTarget.fromAd(ad, url));
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        setAdVisible(visible);
    }

    @Override
    public void destroy()
    {
        if (mWebView != null)
        {
            mWebView.destroy();
            // Nulling the field marks the controller destroyed for the pending download callback.
            mWebView = null;
        }
    }
}
