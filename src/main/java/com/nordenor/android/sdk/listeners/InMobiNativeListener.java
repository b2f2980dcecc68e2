/*
 * Converts InMobi native ad callbacks into events on the SDK's native ad listener and copies the
 * ad's JSON content into the wrapper. On load success, fillNativeAdContent parses getAdContent()
 * as a JSON string and stores image, text and click-URL assets under fixed keys. The loaded event
 * is sent only if that succeeds; otherwise the exception message becomes a failure. Display
 * reports the ad as received, and leaving the app reports a click.
 */
package com.nordenor.android.sdk.listeners;

import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.nativeads.AdClientNativeAdListener;
import com.nordenor.android.sdk.nativeads.ImageAsset;
import com.nordenor.android.sdk.networks.adapters.wrappers.InMobiNativeWrapper;
import com.nordenor.android.sdk.type.AdNetworkType;
import com.nordenor.android.sdk.util.AdClientLog;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import org.json.JSONObject;

public class InMobiNativeListener extends AdClientNativeAdListener implements InMobiNative.NativeAdListener {
	
	private final AdClientNativeAd adClientNativeAd;
	private InMobiNativeWrapper wrapper;
	
    public InMobiNativeListener(AdClientNativeAd adClientNativeAd,
            InMobiNativeWrapper wrapper) {
        super(AdNetworkType.IN_MOBI);
        this.adClientNativeAd = adClientNativeAd;
        this.wrapper = wrapper;
    }

    @Override
    public void onAdLoadSucceeded(InMobiNative inMobiNative) {
        try {
        	// Missing content or a JSON parse error lands in the catch, so no loaded event is sent
        	// for content that could not be read.
        	fillNativeAdContent(inMobiNative);
        	onLoadedAd(adClientNativeAd, true);
        } catch (Exception e) {
            // A catch parameter is never null, so getMessage() is always used here, though it may
            // itself return null.
            onFailedToReceiveAd(adClientNativeAd, e!=null?e.getMessage():null);
        }
    }

    private void fillNativeAdContent(InMobiNative inMobiNative) throws Exception {
        // Content must be a non-null String; any other type is rejected before parsing.
        if (inMobiNative.getAdContent()==null || !(inMobiNative.getAdContent() instanceof String)) 
            throw new Exception("No valid content");
            
        JSONObject inMobiNativeObject = new JSONObject((String)inMobiNative.getAdContent());
        
        // Each image asset is added only when its object is present; a missing url becomes null,
        // and a missing width or height becomes 0 through optInt.
        JSONObject jsonObject = inMobiNativeObject.optJSONObject("icon");
        if (jsonObject != null) {
            wrapper.addImageAsset("icon_img", new ImageAsset(jsonObject.optString("url", null), jsonObject.optInt("width"), jsonObject.optInt("height")));
        }
        
        jsonObject = inMobiNativeObject.optJSONObject("screenshots");
        if (jsonObject != null) {
            wrapper.addImageAsset("main_img", new ImageAsset(jsonObject.optString("url", null), jsonObject.optInt("width"), jsonObject.optInt("height")));
        }
        
        // optString returns an empty string, not null, for a missing key, so an absent title,
        // description or cta becomes "".
        wrapper.addTextAsset("title_asset", inMobiNativeObject.optString("title"));
        // Subtitle and advertiser are always stored as null.
        wrapper.addTextAsset("subtitle_asset", null);
        wrapper.addTextAsset("description_asset", inMobiNativeObject.optString("description"));
        // A missing rating gives NaN from optDouble, stored as the text "NaN"; a rating of 4.5 is
        // stored as "4.5".
        wrapper.addTextAsset("rating_asset", String.valueOf(inMobiNativeObject.optDouble("rating")));
        wrapper.addTextAsset("advertiser_asset", null);
        wrapper.addTextAsset("cta_asset", inMobiNativeObject.optString("cta"));
        
        // A missing landingURL likewise yields an empty click URL.
        wrapper.setClickUrl(inMobiNativeObject.optString("landingURL"));
    }

    @Override
    public void onAdLoadFailed(InMobiNative inMobiNative,
            InMobiAdRequestStatus inMobiAdRequestStatus) {
    	onFailedToReceiveAd(adClientNativeAd, inMobiAdRequestStatus!=null?inMobiAdRequestStatus.getMessage():null);

    }

    public void onAdDismissed(InMobiNative inMobiNative) {
        AdClientLog.d("AdClientSDK", "[InMobi] onAdDisplayed");
    }
    
    public void onAdDisplayed(InMobiNative inMobiNative) {
    	onReceivedAd(adClientNativeAd);
    }

	public void onUserLeftApplication(InMobiNative inMobiNative) {
		AdClientLog.d("AdClientSDK", "[InMobi] onUserLeftApplication");
		onClickedAd(adClientNativeAd);
	}

}
