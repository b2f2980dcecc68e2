package com.nordenor.android.sdk.view;

import com.nordenor.android.sdk.listeners.ClientAdListener;
import com.nordenor.android.sdk.listeners.ClientAdListenerExtended;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns one network's ad events into the callbacks of the app's {@link ClientAdListener} on the
 * view the ad belongs to. For an interstitial, a load is the ad's receipt and its display is
 * {@link ClientAdListener#onShowAdScreen}. Clicks and impressions, which have no callback of their
 * own, reach a {@link ClientAdListenerExtended} as a JSON state.
 */
public abstract class AdClientEventListener {

    private static final String TAG = "AdClientSDK";

    private final AdNetworkType adNetworkType;

    protected AdClientEventListener(AdNetworkType adNetworkType) {
        this.adNetworkType = adNetworkType;
    }

    /**
     * The network has the ad ready (loaded true) or could not make it ready.
     */
    public void onLoadedAd(AbstractAdClientView adClientView, boolean loaded) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] loaded: " + loaded);
        ClientAdListener listener = adClientView.getClientAdListener();
        if (loaded && listener != null) {
            listener.onReceivedAd(adClientView);
        }
    }

    /**
     * The network shows the ad; this also counts as its impression.
     */
    public void onReceivedAd(AbstractAdClientView adClientView) {
        onReceivedAd(adClientView, false);
    }

    /**
     * The network shows the ad. When the network reports the impression itself, through
     * {@link #onImpression}, it is not counted here.
     */
    public void onReceivedAd(AbstractAdClientView adClientView, boolean impressionTrackedByNetwork) {
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            if (adClientView.isInterstitial()) {
                listener.onShowAdScreen(adClientView);
            } else {
                listener.onReceivedAd(adClientView);
            }
        }
        if (!impressionTrackedByNetwork) {
            onImpression(adClientView);
        }
    }

    /**
     * The network has no ad to give.
     */
    public void onFailedToReceiveAd(AbstractAdClientView adClientView) {
        onFailedToReceiveAd(adClientView, null);
    }

    /**
     * The network has no ad to give, for the given reason (which may be null).
     */
    public void onFailedToReceiveAd(AbstractAdClientView adClientView, String reason) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] failed: " + reason);
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            listener.onFailedToReceiveAd(adClientView);
        }
    }

    /**
     * The ad was closed.
     */
    public void onClosedAd(AbstractAdClientView adClientView) {
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener != null) {
            listener.onClosedAd(adClientView);
        }
    }

    /**
     * The ad was clicked.
     */
    public void onClickedAd(AbstractAdClientView adClientView) {
        logState(adClientView, "click");
    }

    /**
     * The ad made an impression.
     */
    public void onImpression(AbstractAdClientView adClientView) {
        logState(adClientView, "impression");
    }

    private void logState(AbstractAdClientView adClientView, String event) {
        AdClientLog.d(TAG, "[" + adNetworkType + "] " + event);
        ClientAdListener listener = adClientView.getClientAdListener();
        if (listener instanceof ClientAdListenerExtended) {
            try {
                JSONObject state = new JSONObject().put("event", event).put("network", adNetworkType.name());
                ((ClientAdListenerExtended) listener).onLogState(state.toString());
            } catch (JSONException e) {
                AdClientLog.e(TAG, e.getMessage(), e);
            }
        }
    }
}
