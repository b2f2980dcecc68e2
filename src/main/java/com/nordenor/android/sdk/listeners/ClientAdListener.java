package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.view.AbstractAdClientView;

/**
 * <code>ClientAdListener</code> provides callback methods for the status of an
 * <code>AbstractAdClientView</code>.
 */
public interface ClientAdListener {

    /**
     * Called when an Ad is displaying and is being closed.
     * @param adClientView which calls this event
     */
    void onClosedAd(AbstractAdClientView adClientView);

    /**
     * Called when the Advertisement provider is not able to return any Ad.
     * @param adClientView  which calls this event
     */
    void onFailedToReceiveAd(AbstractAdClientView adClientView);

    /**
     * Ad of AdClient just started to load.
     *
     * @param adClientView               which calls this event
     * @param advertisementProviderName name of Ad network which delivers an Ad
     */
    void onLoadingAd(AbstractAdClientView adClientView, String advertisementProviderName);

    /**
     * Called when an Ad is received from the Advertisement provider.
     * @param adClientView which calls this event
     */
    void onReceivedAd(AbstractAdClientView adClientView);

    /**
     * Called when an Ad is about to be displayed.
     * @param adClientView which calls this event
     */
    void onShowAdScreen(AbstractAdClientView adClientView);
}
