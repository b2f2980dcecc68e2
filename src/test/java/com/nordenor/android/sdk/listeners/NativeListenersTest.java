/*
 * Checks that each network's native listener copies assets from that network's ad object into its
 * wrapper and marks the shared AdClientNativeAd as loaded, and marks it failed when the network
 * delivers nothing usable. Every test builds one listener over the nativeAd field and one wrapper.
 * It calls the listener's callbacks directly with hand-built network objects, then reads the
 * loaded and failed flags and the wrapper's assets by key. In four of the five tests a failure
 * call follows a success on the same listener, which shows that the failure path replaces the
 * earlier loaded state.
 */
package com.nordenor.android.sdk.listeners;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.facebook.ads.NativeAd;
import com.inmobi.ads.InMobiNative;
import com.nordenor.android.sdk.nativeads.AdClientNativeAd;
import com.nordenor.android.sdk.networks.adapters.nativead.NativeAdWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.AppLovinNativeAdWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.FacebookNativeWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.InMobiNativeWrapper;
import com.nordenor.android.sdk.networks.adapters.wrappers.StartAppNativeAdWrapper;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.ads.nativead.NativeAdDetails;
import com.startapp.android.publish.ads.nativead.StartAppNativeAd;

import net.pubnative.sdk.core.request.PNAdModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Native listeners fill the wrapper with the network's assets before the ad counts as loaded, and
 * mark the ad failed when the network has none.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeListenersTest {

    /**
     * JUnit makes a new test object for each test method, so every test starts from an unloaded,
     * unfailed ad.
     */
    private final AdClientNativeAd nativeAd = new AdClientNativeAd();

    /**
     * Checks the two flags as opposites: a state with both flags set, or with neither set, fails
     * either way.
     */
    private void assertLoaded(boolean loaded) {
        assertEquals(loaded, nativeAd.isLoaded());
        assertEquals(!loaded, nativeAd.isFailed());
    }

    @Test
    public void appLovinFillsTheFirstAdOrFails() {
        AppLovinNativeAdWrapper wrapper = new AppLovinNativeAdWrapper();
        AppLovinNativeListener listener = new AppLovinNativeListener(nativeAd, wrapper);
        // Anonymous subclass with fixed values, so each wrapper value asserted below traces back
        // to one getter here.
        AppLovinNativeAd ad = new AppLovinNativeAd() {
            public String getTitle() { return "Title"; }
            public String getCaptionText() { return "Caption"; }
            public String getDescriptionText() { return "Text"; }
            public String getCtaText() { return "Get"; }
            public String getIconUrl() { return "http://ads.test/icon.png"; }
            public String getImageUrl() { return "http://ads.test/main.png"; }
            public String getClickUrl() { return "http://ads.test/click"; }
            public float getStarRating() { return 4.5f; }
        };
        // A one-element list, so there is no doubt about which ad the listener took.
        listener.onNativeAdsLoaded(Collections.singletonList(ad));
        assertLoaded(true);
        assertEquals("Caption", wrapper.getTextAsset("subtitle_asset"));
        // The float rating 4.5f is stored as the text "4.5".
        assertEquals("4.5", wrapper.getTextAsset("rating_asset"));
        assertEquals("http://ads.test/main.png", wrapper.getImageAsset("main_img").getUrl());
        assertEquals("http://ads.test/click", wrapper.getClickUrl());
        // assertSame requires the wrapper to hold this very object, not an equal one.
        assertSame(ad, wrapper.getAppLovinNativeAd());

        // An empty list, rather than an error callback, is what marks the ad failed here.
        listener.onNativeAdsLoaded(Collections.emptyList());
        assertLoaded(false);
    }

    @Test
    public void facebookMarksTheImpressionAsCountedByTheNetwork() {
        FacebookNativeWrapper wrapper = new FacebookNativeWrapper();
        FacebookNativeAdListener listener = new FacebookNativeAdListener(nativeAd, wrapper);
        listener.onAdLoaded(new NativeAd() {
            public String getTitle() { return "Title"; }
            public String getBody() { return "Body"; }
            public String getCallToAction() { return "Install"; }
            public String getIconUrl() { return "http://ads.test/icon.png"; }
            public String getImageUrl() { return "http://ads.test/main.png"; }
        });
        assertLoaded(true);
        assertEquals("Body", wrapper.getTextAsset("description_asset"));
        // The flag stays false until the network reports an impression.
        assertFalse(wrapper.isImpressionsSentBySupportNetwork());
        // A null ad argument is enough to set both the impression flag and the minimal-time flag.
        listener.onLoggingImpression(null);
        assertTrue(wrapper.isImpressionsSentBySupportNetwork());
        assertTrue(wrapper.isShowedMinimalTimeFromSupportNetwork());

        // Even with a null ad and a null error, this call takes the failure path.
        listener.onError(null, null);
        assertLoaded(false);
    }

    @Test
    public void inMobiFillsFromJsonContentAndRejectsOtherContent() {
        InMobiNativeWrapper wrapper = new InMobiNativeWrapper();
        InMobiNativeListener listener = new InMobiNativeListener(nativeAd, wrapper);
        // The content has a title, a cta, an icon whose width 64 differs from its height 32, and a
        // landingURL, but no rating and no main image.
        listener.onAdLoadSucceeded(new InMobiNative("{\"title\":\"Title\",\"cta\":\"Go\","
                + "\"icon\":{\"url\":\"http://ads.test/icon.png\",\"width\":64,\"height\":32},"
                + "\"landingURL\":\"http://ads.test/land\"}"));
        assertLoaded(true);
        assertEquals("Title", wrapper.getTextAsset("title_asset"));
        // With no rating in the JSON, the rating asset is the text "NaN", not null or empty.
        assertEquals("NaN", wrapper.getTextAsset("rating_asset"));
        // Height 32 is checked because it differs from the width, so a swapped width and height
        // would fail here.
        assertEquals(32, wrapper.getImageAsset("icon_img").getHeight());
        // Missing main image content leaves the main_img asset null.
        assertNull(wrapper.getImageAsset("main_img"));
        assertEquals("http://ads.test/land", wrapper.getClickUrl());

        // Content that is a number rather than JSON fails the ad, even through the success
        // callback.
        listener.onAdLoadSucceeded(new InMobiNative(42));
        assertLoaded(false);
    }

    @Test
    public void pubnativeFillsFromTheModelAndFailsWithoutOne() {
        NativeAdWrapper wrapper = new NativeAdWrapper();
        PubnativeNativeAdListener listener = new PubnativeNativeAdListener(nativeAd, wrapper);
        // Failure comes first here: with a null request, the fail callback alone marks the ad
        // failed.
        listener.onPNRequestLoadFail(null, new Exception("no fill"));
        assertLoaded(false);

        // In the asserts below, the banner URL becomes main_img, the info icon becomes the privacy
        // icon asset and the last URL becomes the content-info click URL.
        listener.onPNRequestLoadFinish(null, new PNAdModel("Title", "Text", "http://ads.test/icon.png",
                "http://ads.test/banner.png", "Open", 3f, "http://ads.test/info.png", "http://ads.test/info"));
        assertLoaded(true);
        // The rating 3f is stored as "3.0".
        assertEquals("3.0", wrapper.getTextAsset("rating_asset"));
        assertEquals("http://ads.test/banner.png", wrapper.getImageAsset("main_img").getUrl());
        assertEquals("http://ads.test/info.png", wrapper.getImageAsset("privacy_icon_img_asset").getUrl());
        // The content-info click URL is read from the listener, not from the wrapper.
        assertEquals("http://ads.test/info", listener.getContentInfoClickUrl());
    }

    @Test
    public void startAppFillsTheFirstNativeAdOrFails() {
        StartAppNativeAdWrapper wrapper = new StartAppNativeAdWrapper();
        StartAppNativeListener listener = new StartAppNativeListener(nativeAd, wrapper);
        NativeAdDetails details = new NativeAdDetails() {
            public String getTitle() { return "Title"; }
            public String getDescription() { return "Text"; }
            public String getImageUrl() { return "http://ads.test/icon.png"; }
            public float getRating() { return 5f; }
        };
        // The details sit in a one-element list inside a StartAppNativeAd, which is the type this
        // listener fills from.
        listener.onReceiveAd(new StartAppNativeAd(Collections.singletonList(details)));
        assertLoaded(true);
        assertEquals("Title", wrapper.getTextAsset("title_asset"));

        // A plain Ad, not a StartAppNativeAd, marks the ad failed.
        listener.onReceiveAd(new Ad());
        assertLoaded(false);
    }
}
