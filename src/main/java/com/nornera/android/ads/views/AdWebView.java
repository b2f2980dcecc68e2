/*
 * A WebView with JavaScript enabled whose WebViewClient forwards page-finished, URL-loading and
 * error callbacks to a replaceable WebViewListener. A finger lift sets mTouched, and the next URL
 * load consumes that flag as its openExternally argument.
 */
package com.nornera.android.ads.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.WebViewListener;

/**
 * The WebView ad creatives run in. It tells its {@link WebViewListener} when a page finished, when
 * a page wants another URL (to be opened externally when the user tapped) and when loading failed.
 */
public class AdWebView extends WebView
{
    /**
     * The field starts as a base WebViewListener, and setWebViewListener turns null into a new
     * one, so the callbacks never call through a null listener.
     */
    private WebViewListener mListener = new WebViewListener();
    private boolean mTouched;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
                mListener.onPageFinished(AdWebView.this);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The flag is cleared on every load, so one tap marks at most one navigation, and
                // a later redirect is passed as not tapped.
                boolean openExternally = mTouched;
                mTouched = false;
                return mListener.shouldOverrideUrlLoading(AdWebView.this, url, openExternally);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                mListener.onError(AdWebView.this, AdError.INTERNAL_ERROR, failingUrl, description);
            }
        });
    }

    public void setWebViewListener(WebViewListener listener)
    {
        mListener = listener != null ? listener : new WebViewListener();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_UP)
        {
            mTouched = true;
        }
        return super.onTouchEvent(event);
    }
}
