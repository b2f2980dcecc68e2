package com.nordenor.android.sdk.networks.adapters.pubnative;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the view of a Pubnative small layout once it has loaded.
 */
public class SmallLayoutWrapper extends FrameLayout {

    public SmallLayoutWrapper(Context context) {
        super(context);
    }

    /**
     * Shows the layout's view in place of any earlier one.
     */
    public void setPNSmallLayoutView(View view) {
        removeAllViews();
        addView(view);
    }
}
