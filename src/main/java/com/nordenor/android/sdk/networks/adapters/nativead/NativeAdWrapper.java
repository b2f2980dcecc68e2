package com.nordenor.android.sdk.networks.adapters.nativead;

import com.nordenor.android.sdk.nativeads.ImageAsset;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The assets of a native ad as a network delivered them, keyed by asset name (such as
 * "title_asset" or "icon_img"), with the ad's click URL.
 */
public class NativeAdWrapper {

    private final Map<String, String> textAssets = new ConcurrentHashMap<>();
    private final Map<String, ImageAsset> imageAssets = new ConcurrentHashMap<>();
    private volatile String clickUrl;
    private volatile boolean showedMinimalTimeFromSupportNetwork;
    private volatile boolean impressionsSentBySupportNetwork;

    /**
     * Stores a text asset; a null value removes it.
     */
    public void addTextAsset(String key, String value) {
        if (value == null) {
            textAssets.remove(key);
        } else {
            textAssets.put(key, value);
        }
    }

    /**
     * Stores an image asset; a null asset removes it.
     */
    public void addImageAsset(String key, ImageAsset asset) {
        if (asset == null) {
            imageAssets.remove(key);
        } else {
            imageAssets.put(key, asset);
        }
    }

    /**
     * The text asset stored under the key, or null.
     */
    public String getTextAsset(String key) {
        return textAssets.get(key);
    }

    /**
     * The image asset stored under the key, or null.
     */
    public ImageAsset getImageAsset(String key) {
        return imageAssets.get(key);
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    /**
     * Set when the network itself has seen the ad shown long enough to count it.
     */
    public void setShowedMinimalTimeFromSupportNetwork(boolean showed) {
        this.showedMinimalTimeFromSupportNetwork = showed;
    }

    public boolean isShowedMinimalTimeFromSupportNetwork() {
        return showedMinimalTimeFromSupportNetwork;
    }

    /**
     * Set when the network itself has counted the ad's impression, so it is not counted again.
     */
    public void setImpressionsSentBySupportNetwork(boolean sent) {
        this.impressionsSentBySupportNetwork = sent;
    }

    public boolean isImpressionsSentBySupportNetwork() {
        return impressionsSentBySupportNetwork;
    }
}
