package com.nordenor.android.sdk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.nordenor.android.sdk.listeners.ClientAdListener;

/**
 * The view an app places to show mediated ads. A subclass says whether it shows interstitials;
 * the app's {@link ClientAdListener} receives the events the networks' listeners report for it.
 */
public abstract class AbstractAdClientView extends View {

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private ClientAdListener clientAdListener;

    public AbstractAdClientView(Context context) {
        super(context);
    }

    public AbstractAdClientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Whether this view shows interstitial ads rather than banners.
     */
    public abstract boolean isInterstitial();

    /**
     * Sets the app's listener for this view's ad events; null removes it.
     */
    public void setClientAdListener(ClientAdListener clientAdListener) {
        this.clientAdListener = clientAdListener;
    }

    /**
     * The app's listener for this view's ad events, or null.
     */
    public ClientAdListener getClientAdListener() {
        return clientAdListener;
    }

    /**
     * Runs the runnable on the UI thread.
     */
    public void postRunnable(Runnable runnable) {
        uiHandler.post(runnable);
    }
}
