/*
 * Callback base for ad web views with empty defaults: page finish and errors do nothing, and URL
 * loading is never overridden, so subclasses override only what they need.
 */
package com.nornera.android.ads.core;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.views.AdWebView;

public class WebViewListener
{
    public void onPageFinished(@NonNull AdWebView adWebView) {}

    public boolean shouldOverrideUrlLoading(@NonNull AdWebView adWebView, String url,
            boolean shouldOpenExternally)
    {
        return false;
    }

    public void onError(@NonNull AdWebView adWebView, @NonNull AdError error,
            @Nullable String url, @Nullable String description)
    {
    }

}
