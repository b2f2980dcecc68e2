/*
 * Loads one Pubnative native ad and copies its fields into a NativeAdWrapper, reporting the SDK's
 * native ad events tagged PUBNATIVE. When a request finishes, the ad model goes into a
 * PubnativeHelper. The listener then registers itself on the model for impressions and clicks,
 * fills the wrapper's text and image assets from the helper, and reports the ad as loaded.
 * startTracking, stopTracking and getContentInfoClickUrl pass through to the same helper, so they
 * read whatever model was loaded last.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdListener;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdView;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.networks.adapters.nativead.NativeAdWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;

import net.pubnative.sdk.core.adapter.request.PubnativeHelper;
import net.pubnative.sdk.core.request.PNAdModel;
import net.pubnative.sdk.core.request.PNRequest;

public class PubnativeNativeAdListener extends AdClientNativeAdListener
        implements PNAdModel.Listener, PNRequest.Listener {

    private final AdClientNativeAd adClientNativeAd;
    private PubnativeHelper pubnativeHelper;
    private NativeAdWrapper wrapper;

    public PubnativeNativeAdListener(AdClientNativeAd adClientNativeAd, NativeAdWrapper wrapper) {
        super(AdNetworkType.PUBNATIVE);
        this.adClientNativeAd = adClientNativeAd;
        this.wrapper = wrapper;
        // One helper per listener keeps the current ad model for the asset getters and for view
        // tracking.
        pubnativeHelper = new PubnativeHelper();
    }

    @Override
    public void onPNAdImpression(PNAdModel pnAdModel) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNAdImpression");
        // The model's impression is what gets reported as a received ad.
        onReceivedAd(adClientNativeAd);
    }

    @Override
    public void onPNAdClick(PNAdModel pnAdModel) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNAdClick");
        onClickedAd(adClientNativeAd);
    }

    @Override
    public void onPNRequestLoadFinish(PNRequest pnRequest, PNAdModel pnAdModel) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNRequestLoadFinish");
        // The model must be in the helper before fillNative runs, because every asset getter reads
        // from it.
        pubnativeHelper.setAdModel(pnAdModel);
        // Registers for the model's impression and click callbacks, which arrive through
        // onPNAdImpression and onPNAdClick.
        pnAdModel.setListener(this);
        fillNative();
        // Loaded is reported only after the wrapper holds every asset.
        onLoadedAd(adClientNativeAd, true);
    }

    @Override
    public void onPNRequestLoadFail(PNRequest pnRequest, Exception e) {
        AdClientLog.d("AdClientSDK", "[PUBNATIVE]: onPNRequestLoadFail");
        onFailedToReceiveAd(adClientNativeAd, e.getMessage());
        // On failure, tracking is stopped on the helper, even if no model was ever set.
        pubnativeHelper.stopTracking();
    }

    private void fillNative() {
        wrapper.addTextAsset("title_asset", pubnativeHelper.getTitle());
        wrapper.addTextAsset("description_asset", pubnativeHelper.getDescription());
        // Image assets are created with 0 for both size arguments.
        wrapper.addImageAsset("icon_img", new ImageAsset(pubnativeHelper.getIconUrl(), 0, 0));
        wrapper.addImageAsset("main_img", new ImageAsset(pubnativeHelper.getBannerUrl(), 0, 0));
        wrapper.addTextAsset("cta_asset", pubnativeHelper.getCallToAction());
        // The numeric star rating is stored as text through String.valueOf.
        wrapper.addTextAsset("rating_asset", String.valueOf(pubnativeHelper.getStarRating()));
        wrapper.addImageAsset("privacy_icon_img_asset", new ImageAsset(pubnativeHelper.getContentInfoImageUrl(), 0, 0));
    }

    /**
     * Starts the helper's tracking on the given native ad view, using the model from the last
     * successful load.
     */
    public void startTracking(AdClientNativeAdView adClientNativeAdView) {
        pubnativeHelper.startTracking(adClientNativeAdView);
    }

    public void stopTracking() {
        pubnativeHelper.stopTracking();
    }

    public String getContentInfoClickUrl() {
        return pubnativeHelper.getContentInfoClickUrl();
    }
}
