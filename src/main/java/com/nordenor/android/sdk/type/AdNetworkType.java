/*
 * Maps each ad network to its dex file name, short name and a list of classes that must resolve
 * before the network counts as present. The boolean each constant passes, combined with the
 * API-level gate, gives isCustomDexUsable(). The dex name is the key for the DexLoader queries.
 * checkClasses resolves each class through DexLoader.loadClass in turn, and its first miss escapes
 * as ClassNotFoundException.
 */
package com.nordenor.android.sdk.type;

import android.content.Context;
import android.os.Build;

import com.nordenor.android.sdk.loader.DexLoader;

/**
 * One constant per ad network. Constants that ship their own dex override getDexFileName,
 * getShortName and checkClasses; the others inherit null names and a class check that does
 * nothing.
 */
public enum AdNetworkType {
    /**
     * An empty body keeps every base default: no dex file name, no short name, and a class check
     * that returns without loading anything.
     */
    AD_MOB(false) {
    },
    /**
     * With false and no overrides, isCustomDexUsable() is false. All three dex queries are also
     * false, because DexLoader rejects a null name.
     */
    IN_MOBI(false) {
    },
    /**
     * True makes isCustomDexUsable() hold on API 14 and up. Whether the file is actually stored is
     * answered separately by isDexInstalled().
     */
    IN_MOBI_V3(true) {

        @Override
        public String getDexFileName() {
            // This file name is the key that isDexInstalled, isDexLoadable and isDexFetched pass
            // to DexLoader for this network.
            return "IM1.dex";
        }

        @Override
        public String getShortName() {
            // Here the short name is the file name without its ".dex" suffix.
            return "IM1";
        }

        // The check opens class loaders as a side effect. DexLoader.loadClass fetches each
        // loadable file it tries, so afterwards isDexFetched() can be true for this network and
        // for networks whose files come earlier in the folder listing.
        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // Each lookup tries every loadable file in the dex folder, in the order File.list
            // returns them, then the app's own class loader. A class bundled with the app or held
            // in another network's file therefore also passes.
            DexLoader.getInstance().loadClass(context, "com.inmobi.sdk.InMobiSdk");
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiAdRequestStatus");
            // The calls run in order, and the first class not found ends the method, so later
            // names are never tried.
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiBanner");
            // Nested types use their binary name with '$', as class loaders expect. A dotted form
            // such as InMobiBanner.BannerAdListener would fail the check.
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiBanner$BannerAdListener");
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiInterstitial");
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiInterstitial$InterstitialAdListener");
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiInterstitial$InterstitialAdListener2");
            // The native classes are part of the same check, so a file that lacks them fails the
            // network as a whole.
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiNative");
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiNative$NativeAdListener");
            DexLoader.getInstance().loadClass(context, "com.inmobi.ads.InMobiNative$NativeAdEventsListener");
        }
    },
    /**
     * SM5.dex is the DexLoader key, and the short name is its stem.
     */
    SMAATO(true) {
        @Override
        public String getDexFileName() {
            return "SM5.dex";
        }

        @Override
        public String getShortName() {
            return "SM5";
        }

        // Same contract as every other check: each name must load from this network's dex or the
        // whole check fails. Adding a name makes the check stricter for every device.
        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // Because the search reaches the app's class loader last, a device with no SM5.dex
            // still passes when the app bundles these classes.
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.AdDimension");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.AlertBanner");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.AlertBannerStateListener");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.BannerView");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.CrashReportTemplate");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.FullScreenBanner");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.ToasterBanner");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.exception.UnknownStringGenderValue");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.internal.requests.settings.UserSettings");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.interstitial.Interstitial");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.interstitial.InterstitialAdListener");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.video.Video");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.video.VASTAdListener");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.AdDownloaderInterface");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.AdListenerInterface");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.BannerStateListener");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.BaseView");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.ReceivedBannerInterface");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.bannerutilities.constant.BannerStatus");
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.exception.AdReceiveFailed");
            // This is the 21st and last name, so returning normally means all 21 resolved.
            DexLoader.getInstance().loadClass(context, "com.smaato.soma.exception.ClosingLandingPageFailed");
        }
    },
    /**
     * IA5.dex is the key, and IA5 is its stem.
     */
    INNERACTIVE(true) {
        @Override
        public String getDexFileName() {
            return "IA5.dex";
        }

        @Override
        public String getShortName() {
            return "IA5";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // There are seven names in all, and the last is a nested type written with '$'.
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveAdManager");
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveAdView");
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveGlobalConfig");
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveInterstitialView");
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveErrorCode");
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveUserConfig");
            DexLoader.getInstance().loadClass(context, "com.inneractive.api.ads.sdk.InneractiveUserConfig$Gender");
        }
    },
    /**
     * The file name MF6.dex, not the constant's name, is what DexLoader keys on.
     */
    MOB_FOX_2(true) {
        @Override
        public String getDexFileName() {
            return "MF6.dex";
        }

        @Override
        public String getShortName() {
            return "MF6";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // Banner and interstitial classes are both required, together with their listener
            // types.
            DexLoader.getInstance().loadClass(context, "com.mobfox.sdk.bannerads.Banner");
            DexLoader.getInstance().loadClass(context, "com.mobfox.sdk.interstitialads.InterstitialAd");
            DexLoader.getInstance().loadClass(context, "com.mobfox.sdk.interstitialads.InterstitialActivity");
            DexLoader.getInstance().loadClass(context, "com.mobfox.sdk.bannerads.BannerListener");
            DexLoader.getInstance().loadClass(context, "com.mobfox.sdk.interstitialads.InterstitialAdListener");
        }
    },
    /**
     * AP2.dex is the key, and AP2 is its stem.
     */
    AIR_PUSH(true) {
        @Override
        public String getDexFileName() {
            return "AP2.dex";
        }

        @Override
        public String getShortName() {
            return "AP2";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // These names must match the package inside AP2.dex exactly as written, or the check
            // fails on the first one.
            DexLoader.getInstance().loadClass(context, "com.znhf.vxpn203683.AdConfig");
            // All four names sit in one package, and the first that fails to resolve ends the
            // check.
            DexLoader.getInstance().loadClass(context, "com.znhf.vxpn203683.AdView");
            DexLoader.getInstance().loadClass(context, "com.znhf.vxpn203683.Main");
            DexLoader.getInstance().loadClass(context, "com.znhf.vxpn203683.AdListener");
        }
    },
    /**
     * MP10.dex is the key. The short name set below does not follow from it.
     */
    MO_PUB(true) {
        @Override
        public String getDexFileName() {
            return "MP10.dex";
        }

        // The short name is not derived from the file name. Here MP0 goes with MP10.dex, so change
        // the two separately.
        @Override
        public String getShortName() {
            return "MP0";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // The list spans several packages of this SDK (common, volley, network, mobileads,
            // nativeads). All of them must be present in MP10.dex.
            DexLoader.getInstance().loadClass(context, "com.mopub.common.MoPubBrowser");
            // The volley and network classes are looked up the same way as the ad classes, so any
            // of them missing fails the network.
            DexLoader.getInstance().loadClass(context, "com.mopub.volley.Request");
            DexLoader.getInstance().loadClass(context, "com.mopub.volley.Response");
            DexLoader.getInstance().loadClass(context, "com.mopub.network.AdResponse");
            DexLoader.getInstance().loadClass(context, "com.mopub.network.AdRequest");
            DexLoader.getInstance().loadClass(context, "com.mopub.network.TrackingRequest");
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.AdViewController");
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.MoPubView");
            // Nested listener types use '$', as in the IN_MOBI_V3 list.
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.MoPubView$BannerAdListener");
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.AdViewController");
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.MoPubInterstitial");
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.MoPubInterstitial$InterstitialAdListener");
            DexLoader.getInstance().loadClass(context, "com.mopub.mobileads.MoPubErrorCode");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.MoPubNative");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.MoPubNative$MoPubNativeNetworkListener");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.RequestParameters");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.RequestParameters$Builder");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.RequestParameters$NativeAdAsset");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.MoPubAdRenderer");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.BaseNativeAd");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.NativeAd");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.NativeClickHandler");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.NativeErrorCode");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.StaticNativeAd");
            DexLoader.getInstance().loadClass(context, "com.mopub.common.Preconditions");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.CustomEventNative");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.CustomEventNativeAdapter");
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.CustomEventNative$CustomEventNativeListener");
            // This is the last lookup. Reaching the end of the method means every listed name
            // resolved.
            DexLoader.getInstance().loadClass(context, "com.mopub.nativeads.YouAppiNative");
        }
    },
    /**
     * FB11.dex is the key for all three dex queries of this constant.
     */
    FACEBOOK(true) {
        @Override
        public String getDexFileName() {
            return "FB11.dex";
        }

        // As with MO_PUB, the tag differs from the file stem: FB1 for FB11.dex.
        @Override
        public String getShortName() {
            return "FB1";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdSize");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdView");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.InterstitialAd");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.Ad");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdError");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdListener");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.InterstitialAdListener");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdSettings");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AudienceNetworkActivity");
            // NativeAd is the type FacebookNativeWrapper.fillNativeAd reads its assets from, so
            // this check also covers that path.
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.NativeAd");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdChoicesView");
            DexLoader.getInstance().loadClass(context, "com.facebook.ads.AdSettings");
        }
    },
    /**
     * The flag is false and nothing is overridden, so every dex query is false and checkClasses
     * passes.
     */
    OGURY(false) {
    },
    /**
     * AL5.dex is the key, and AL5 is its stem.
     */
    APPLOVIN(true) {
        @Override
        public String getDexFileName() {
            return "AL5.dex";
        }

        @Override
        public String getShortName() {
            return "AL5";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinSdk");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinSdkUtils");
            DexLoader.getInstance().loadClass(context, "com.applovin.adview.AppLovinAdView");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdSize");
            DexLoader.getInstance().loadClass(context, "com.applovin.adview.AppLovinInterstitialAd");
            DexLoader.getInstance().loadClass(context, "com.applovin.adview.AppLovinInterstitialAdDialog");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAd");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdClickListener");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdDisplayListener");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdLoadListener");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinAdVideoPlaybackListener");
            // AppLovinNativeAd is the type AppLovinNativeAdWrapper holds.
            DexLoader.getInstance().loadClass(context, "com.applovin.nativeAds.AppLovinNativeAd");
            DexLoader.getInstance().loadClass(context, "com.applovin.nativeAds.AppLovinNativeAdLoadListener");
            DexLoader.getInstance().loadClass(context, "com.applovin.sdk.AppLovinPostbackListener");
        }
    },
    /**
     * The flag is true but the name stays null. On API 14 and up isCustomDexUsable() is true,
     * while isDexInstalled(), isDexLoadable() and isDexFetched() all return false and checkClasses
     * loads nothing.
     */
    START_APP(true) {
    },
    /**
     * CB2.dex is the key, and CB2 is its stem.
     */
    CHARTBOOST(true) {
        @Override
        public String getDexFileName() {
            return "CB2.dex";
        }

        @Override
        public String getShortName() {
            return "CB2";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            DexLoader.getInstance().loadClass(context, "com.chartboost.sdk.CBLocation");
            DexLoader.getInstance().loadClass(context, "com.chartboost.sdk.Chartboost");
            // Package segments are case-sensitive, so Libraries and Model must match the capital
            // letters in the file exactly.
            DexLoader.getInstance().loadClass(context, "com.chartboost.sdk.Libraries.CBLogging");
            DexLoader.getInstance().loadClass(context, "com.chartboost.sdk.ChartboostDelegate");
            DexLoader.getInstance().loadClass(context, "com.chartboost.sdk.Model.CBError");
        }
    },
    /**
     * The flag is false, so the base defaults apply.
     */
    APPNEXT(false) {
    },
    /**
     * VN3.dex is the key, and the check has only two names.
     */
    VUNGLE(true) {
        @Override
        public String getDexFileName() {
            return "VN3.dex";
        }

        @Override
        public String getShortName() {
            return "VN3";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // VunglePub is the value type of VungleAdapter's pool, which is keyed by string.
            DexLoader.getInstance().loadClass(context, "com.vungle.publisher.VunglePub");
            DexLoader.getInstance().loadClass(context, "com.vungle.publisher.EventListener");
        }
    },
    /**
     * The flag is false, so the base defaults apply.
     */
    ADCOLONY(false) {
    },
    /**
     * UN1.dex is the key, and UN1 is its stem.
     */
    UNITY_ADS(true) {
        @Override
        public String getDexFileName() {
            return "UN1.dex";
        }

        @Override
        public String getShortName() {
            return "UN1";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // The properties class sits in a subpackage, and the listener is an interface. Both
            // must resolve like the main class.
            DexLoader.getInstance().loadClass(context, "com.unity3d.ads.UnityAds");
            DexLoader.getInstance().loadClass(context, "com.unity3d.ads.properties.SdkProperties");
            DexLoader.getInstance().loadClass(context, "com.unity3d.ads.IUnityAdsListener");
        }
    },
    /**
     * The flag is false, so the base defaults apply.
     */
    IN_LOCO_MEDIA(false) {
    },
    /**
     * AV3.dex is the key, and AV3 is its stem.
     */
    AVOCARROT(true) {
        @Override
        public String getDexFileName() {
            return "AV3.dex";
        }

        @Override
        public String getShortName() {
            return "AV3";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.AdError");
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.AdLayout");
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.Avocarrot");
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.NativeAssets");
            // Both the native asset ad and its callback type are required.
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.NativeAssetsAd");
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.NativeAssetsAdCallback");
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.logger.Level");
            DexLoader.getInstance().loadClass(context, "com.avocarrot.sdk.Gender");
        }
    },
    /**
     * MV5.dex is the key, and MV5 is its stem.
     */
    MOBVISTA(true) {
        @Override
        public String getDexFileName() {
            return "MV5.dex";
        }

        @Override
        public String getShortName() {
            return "MV5";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            DexLoader.getInstance().loadClass(context, "com.mobvista.msdk.MobVistaConstans");
            // Classes from both the package root and its out subpackage are required.
            DexLoader.getInstance().loadClass(context, "com.mobvista.msdk.MobVistaSDK");
            DexLoader.getInstance().loadClass(context, "com.mobvista.msdk.out.MobVistaSDKFactory");
            DexLoader.getInstance().loadClass(context, "com.mobvista.msdk.out.MvWallHandler");
        }
    },
    /**
     * LB0.dex is the key. The classes live under com.apptracker, and only the listed names matter
     * to the check.
     */
    LEADBOLT(true) {
        @Override
        public String getDexFileName() {
            return "LB0.dex";
        }

        @Override
        public String getShortName() {
            return "LB0";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            // Three of the five names sit in the nativead subpackage, and one sits in track.
            DexLoader.getInstance().loadClass(context, "com.apptracker.android.nativead.ATNativeAd");
            DexLoader.getInstance().loadClass(context, "com.apptracker.android.nativead.ATNativeAdOptions");
            DexLoader.getInstance().loadClass(context, "com.apptracker.android.track.AppTracker");
            DexLoader.getInstance().loadClass(context, "com.apptracker.android.nativead.ATNativeAdCollection");
            DexLoader.getInstance().loadClass(context, "com.apptracker.android.nativead.ATNativeListener");
        }
    },
    /**
     * The flag is false, so the base defaults apply.
     */
    YANDEX(false) {
    },
    /**
     * MT0.dex is the key, and MT0 is its stem.
     */
    MY_TARGET(true) {
        @Override
        public String getDexFileName() {
            return "MT0.dex";
        }

        @Override
        public String getShortName() {
            return "MT0";
        }

        @Override
        public void checkClasses(Context context) throws ClassNotFoundException {
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.CustomParams");
            // Nested types use '$', and several appear in this list.
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.CustomParams$Gender");
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.MyTargetView");
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.MyTargetView$MyTargetViewListener");
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.InterstitialAd");
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.InterstitialAd$InterstitialAdListener");
            DexLoader.getInstance().loadClass(context, "com.my.target.nativeads.NativeAd");
            DexLoader.getInstance().loadClass(context, "com.my.target.nativeads.NativeAd$NativeAdListener");
            DexLoader.getInstance().loadClass(context, "com.my.target.nativeads.banners.NativePromoBanner");
            DexLoader.getInstance().loadClass(context, "com.my.target.nativeads.banners.NavigationType");
            DexLoader.getInstance().loadClass(context, "com.my.target.nativeads.models.ImageData");
            // MyTargetActivity is the last of the twelve names, so it must resolve too.
            DexLoader.getInstance().loadClass(context, "com.my.target.ads.MyTargetActivity");
        }
    },
    /**
     * The semicolon ends the constant list, so the field and methods that follow are shared by all
     * constants.
     */
    PUBNATIVE(false) { };

    /**
     * Set only by the constructor. It records that a dex exists for the network, not that the
     * device can use it.
     */
    private boolean isCustomDexAvailable;

    /**
     * Each constant calls this once, while the enum class initialises its constants in declaration
     * order.
     */
    private AdNetworkType(boolean isCustomDexAvailable) {
        this.isCustomDexAvailable = isCustomDexAvailable;
    }

    /**
     * This method is final, so no constant can skip the API-level gate. It is true only when the
     * flag is set and isSdkVersionSupported() holds. For example, a flag of true on API level 13
     * still gives false.
     */
    public final boolean isCustomDexUsable() {
        // && short-circuits, so a false flag skips the SDK_INT read. For FACEBOOK on API 21, true
        // && true gives true.
        return isCustomDexAvailable && isSdkVersionSupported();
    }

    /**
     * Base default for networks without a dex is null. The three DexLoader helpers below pass this
     * result on unchanged, so for those constants DexLoader receives null.
     */
    public String getDexFileName() {
        // Every constant created with true except START_APP overrides this, and every constant
        // created with false keeps it.
        return null;
    };

    /**
     * Null by default. Overriding constants set it separately from the file name, for example FB1
     * for FB11.dex.
     */
    public String getShortName() {
        // The same constants override this as override getDexFileName(). Nothing in this enum
        // reads the short name.
        return null;
    };

    /**
     * Keyed only by getDexFileName(). Two constants that returned the same file name would get the
     * same answer here and in the two checks below.
     */
    public boolean isDexInstalled(Context context) {
        // For a null name DexLoader returns false at once. Otherwise it checks whether the name is
        // a regular file in the app's private "dex" folder.
        return DexLoader.getInstance().isDexInstalled(context, getDexFileName());
    }

    /**
     * This adds a content test to isDexInstalled(): the first four bytes read must equal the dex
     * or zip magic. A short read or an IOException gives false.
     */
    public boolean isDexLoadable(Context context) {
        return DexLoader.getInstance().isDexLoadable(context, getDexFileName());
    }

    /**
     * Unlike the two checks above, this one takes no Context.
     */
    public boolean isDexFetched() {
        // This is true only after a class loader was opened on this file in the current process,
        // for example by checkClasses. The map lives in memory, so a new process starts with it
        // false.
        return DexLoader.getInstance().isDexFetched(getDexFileName());
    }

    /**
     * The base check loads nothing and never throws, so every network without its own override
     * passes it.
     */
    public void checkClasses(Context context) throws ClassNotFoundException {
    }

    /**
     * API level 14 is the floor. Below it isCustomDexUsable() is false for every constant,
     * whatever its flag.
     */
    private boolean isSdkVersionSupported() {
        // SDK_INT 13 returns false and 14 returns true. The value is read on each call rather than
        // cached.
        if (Build.VERSION.SDK_INT < 14) {
            return false;
        }
        return true;
    }
}
