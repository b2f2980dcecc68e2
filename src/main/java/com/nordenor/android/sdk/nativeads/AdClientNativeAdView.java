package com.nordenor.android.sdk.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The view group an app lays a native ad's assets out in; networks track it for impressions and
 * clicks.
 */
public class AdClientNativeAdView extends FrameLayout {

    public AdClientNativeAdView(Context context) {
        super(context);
    }

    public AdClientNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
