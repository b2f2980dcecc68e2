/*
 * Exercises start-up, the ad request pipeline and AdsRequestManager's helpers end to end. freshAds
 * starts a StandInServer before each test, tests that need a configured SDK call initWithKey
 * themselves, and one test initialises without a key. The request helper starts an
 * AdRequestOperation through AdManager and collects whichever of onSuccess or onError fires.
 * Outcomes are checked through the callbacks and through the requests the server recorded per
 * path, so counts such as six ad requests show which calls reached the network.
 */
package com.nornera.android.ads;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdRequestOperation;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAd;
import com.nornera.android.ads.private_.NativeAd2;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.permissions.PermissionResult;
import com.nornera.android.location.InLoco;
import com.nornera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up with and without a key, the ad request pipeline, the install token, the first
 * opening and the request manager's helpers, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsPipelineTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        // No initWithKey here, unlike the other test classes, so each test chooses its own
        // start-up.
        server = AdsTestSupport.freshAds();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** Runs one ad request as InterstitialAd starts it; returns the ad or the error, whichever came. */
    private List<Object> request(String adUnit) throws InterruptedException
    {
        final List<Object> results = new ArrayList<>();
        AdRequest request = new AdRequest();
        request.setAdUnitId(adUnit);
        // Both callbacks append to the same list, so its contents show which path ran and how many
        // times.
        AdManager.startOperation(new AdRequestOperation<Advertisement, Void>(app, new AdRequestConfig("interstitial", request, 7))
        {
            @Override
            public void onSuccess(Advertisement advertisement)
            {
                results.add(advertisement);
            }

            @Override
            public void onError(AdError error)
            {
                results.add(error);
            }
        });
        // Waits for the first callback.
        await(() -> !results.isEmpty());
        // The sleep and the always-true await give any further callback time to arrive, so callers
        // that expect exactly one result catch a duplicate delivery.
        Thread.sleep(150);
        await(() -> true);
        return results;
    }

    @Test
    public void initWithKeyActivatesTheModulesAndReportsTheFirstOpeningOnce() throws Exception
    {
        AdsTestSupport.initWithKey();
        assertTrue(AdsCore.AdsModules.configurableModels.isValid());
        // Start-up with a key sends exactly one event and one config request.
        await(() -> server.requests("/ads/event").size() == 1 && server.requests("/ads/config").size() == 1);
        StandInServer.RecordedRequest event = server.requests("/ads/event").get(0);
        assertEquals(app.getPackageName(), event.query.get("package_name"));
        assertEquals("client-1", server.requests("/ads/config").get(0).query.get("app_uid"));

        // The next start of the ads module finds the opening reported.
        Thread.sleep(300);
        // Tracking again after the first report, with time allowed for asynchronous work, must not
        // add a second event.
        FirstOpeningTracker.track(app);
        Thread.sleep(300);
        assertEquals(1, server.requests("/ads/event").size());
    }

    @Test
    public void withoutAKeyTheSdkIsInvalidAndNoAdRequestIsSent() throws Exception
    {
        // Options without an ads key leave both the sdk and ads modules invalid.
        NorneRa.init(app, NorneRaOptions.getInstance(app));
        assertFalse(AdsCore.AdsModules.sdkModule.isValid());
        assertFalse(AdsCore.AdsModules.ads.isValid());

        // Without a key, the request fails with INTERNAL_ERROR through the error callback.
        assertEquals(Arrays.asList((Object) AdError.INTERNAL_ERROR), request(null));
        final List<AdError> errors = new ArrayList<>();
        InterstitialAdTestListener listener = new InterstitialAdTestListener(errors);
        com.nornera.android.ads.interstitial.InterstitialAd interstitial = new com.nornera.android.ads.interstitial.InterstitialAd(app);
        interstitial.setInterstitialAdListener(listener);
        interstitial.loadAd();
        await(() -> !errors.isEmpty());
        assertEquals(AdError.INTERNAL_ERROR, errors.get(0));
        // Neither the direct request nor the interstitial reached the ad request endpoint.
        assertTrue(server.requests("/ads/request").isEmpty());
    }

    @Test
    public void anAdRequestDeliversTheParsedAdOnceAndMapsTheServersErrors() throws Exception
    {
        AdsTestSupport.initWithKey();

        // A null ad unit gets a plain display ad.
        List<Object> display = request(null);
        assertEquals(1, display.size());
        DisplayAd ad = (DisplayAd) display.get(0);
        assertEquals("display", ad.getType());
        assertEquals("display", ad.getAdType());
        assertFalse(ad.isMraid());
        assertNotNull(ad.getRequestId());
        StandInServer.RecordedRequest sent = server.requests("/ads/request").get(0);
        assertEquals("client-1", sent.query.get("app_uid"));
        // The request body is JSON carrying the ad type given to AdRequestConfig.
        assertEquals("interstitial", sent.json().getString("ad_type"));

        assertTrue(((DisplayAd) request("mraid-1").get(0)).isMraid());
        assertEquals("video", ((VideoAd) request("video-1").get(0)).getType());
        NativeAd2 nativeAd = (NativeAd2) request("native-1").get(0);
        assertEquals("Open", nativeAd.getCallToAction());
        // The expected click URL rebuilds the server's landing path: "native-" plus the hex
        // hashCode of "interstitial" joined with "native-1", then "?key=cta".
        assertEquals(server.baseUrl() + "/ads/landing/" + "native-" + Integer.toHexString(("interstitial" + "native-1").hashCode()) + "?key=cta",
                nativeAd.getClickUrl("cta"));
        // Index 3 is the fourth ad request, after display, mraid-1 and video-1.
        assertEquals("native-1", server.requests("/ads/request").get(3).query.get("ad_unit_id"));

        assertEquals(Arrays.asList((Object) AdError.NO_FILL), request("nofill-1"));
        assertEquals(Arrays.asList((Object) AdError.UNAUTHORIZED), request("foreign-1"));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next request fail with NETWORK_NOT_AVAILABLE
        // before anything is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(Arrays.asList((Object) AdError.NETWORK_NOT_AVAILABLE), request("display-1"));
        // Six ad requests went out: null, mraid-1, video-1, native-1, nofill-1 and foreign-1. The
        // offline display-1 request was never sent.
        assertEquals(6, server.requests("/ads/request").size());
    }

    @Test
    public void anInstallReferrerBroadcastPostsItsToken() throws Exception
    {
        // Addressed to the app's own package, with a referrer query string that carries token
        // tok-42.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "source=inloco&token=tok-42"));
        await(() -> server.requests("/ads/token").size() == 1);
        assertEquals("tok-42", server.requests("/ads/token").get(0).query.get("token"));
    }

    @Test
    public void theRequestManagersHelpersWorkAgainstTheServer() throws Exception
    {
        AdsTestSupport.initWithKey();
        // Each helper writes its outcome into its own reference, so the single await below can
        // wait for all five.
        final AtomicReference<Object> html = new AtomicReference<>();
        final AtomicReference<Object> text = new AtomicReference<>();
        final AtomicReference<Object> image = new AtomicReference<>();
        final List<Object> registered = new ArrayList<>();
        final AtomicReference<Object> back = new AtomicReference<>();
        String base = server.baseUrl();
        AdsRequestManager.fetchHtml(app, base + "/ads/creatives/display-1.html", new Into<String>(html));
        // 5000 is passed as the fetch's extra argument.
        AdsRequestManager.fetchText(app, base + "/files/terms.txt", new Into<String>(text), 5000);
        AdsRequestManager.loadImage(app, base + "/ads/creatives/native-1.png", new Into<Bitmap>(image));
        AdsRequestManager.registerUrls(app, Arrays.asList(base + "/ads/impression/a", base + "/ads/impression/b"), new RequestListener<Void>()
        {
            @Override
            public void onRequestFinished(Void result)
            {
                registered.add("done");
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                registered.add(error);
            }
        });
        // The 1500 passed here is sent to the server as the "duration" query value.
        AdsRequestManager.reportBackToApp(app, base + "/ads/landing/x", 1500, new Into<Void>(back));
        await(() -> html.get() != null && text.get() != null && image.get() != null && !registered.isEmpty() && back.get() != null);
        assertTrue(((String) html.get()).contains(base + "/ads/landing/display-1"));
        assertEquals("Contents of terms.txt", text.get());
        assertTrue(image.get() instanceof Bitmap);
        assertEquals(Arrays.asList((Object) "done"), registered);
        // Each of the two impression URLs was registered, giving two recorded requests in total.
        assertEquals(2, server.requests("/ads/impression/a").size() + server.requests("/ads/impression/b").size());
        assertEquals("1500", server.requests("/ads/landing/x").get(0).query.get("duration"));
        // An empty batch sends nothing and finishes at once.
        final AtomicReference<Object> none = new AtomicReference<>();
        AdsRequestManager.registerUrls(app, Collections.<String>emptyList(), new Into<Void>(none));
        // No await is needed: the empty batch called back before registerUrls returned, and Into
        // turned the null result into "done".
        assertEquals("done", none.get());
    }

    @Test
    public void optionsAreStoredAndTheLocationAndPermissionCallsReachTheLocationSdk() throws Exception
    {
        // Each later getInstance call sees the values set here, so the options are stored, not
        // only held by this object.
        NorneRaOptions options = NorneRaOptions.getInstance(app);
        options.setLogEnabled(true);
        options.setAdsKey(AdsTestSupport.KEY);
        options.setGeneralCacheSize(4096);
        assertTrue(NorneRaOptions.getInstance(app).isLogEnabled());
        assertEquals(AdsTestSupport.KEY, NorneRaOptions.getInstance(app).getAdsKey());
        assertEquals(4096, NorneRaOptions.getInstance(app).getGeneralCacheSize());

        NorneRa.setLocationTrackingEnabled(app, true);
        assertTrue(InLoco.isLocationTrackingEnabled(app));
        assertTrue(NorneRa.isLocationTrackingEnabled(app));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final AtomicReference<HashMap<String, PermissionResult>> results = new AtomicReference<>();
        // Runs on a new thread while this one waits on the result map the callback stores.
        new Thread(() -> NorneRa.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, true,
                results::set)).start();
        await(() -> results.get() != null);
        // The permission was granted beforehand, so the result reports it as authorized.
        assertTrue(results.get().get(Manifest.permission.ACCESS_FINE_LOCATION).isAuthorized());
    }

    /** Keeps a result or an error. */
    private static final class Into<T> implements RequestListener<T>
    {
        private final AtomicReference<Object> into;

        Into(AtomicReference<Object> into)
        {
            this.into = into;
        }

        @Override
        public void onRequestFinished(T result)
        {
            // A null result, as from a Void request, is stored as "done" so that it differs from
            // no callback at all.
            into.set(result != null ? result : "done");
        }

        @Override
        public void onRequestFailed(NorneRaException error)
        {
            into.set(error);
        }
    }

    /**
     * Records only error callbacks, which is all the no-key test needs.
     */
    private static final class InterstitialAdTestListener extends com.nornera.android.ads.interstitial.InterstitialAdListener
    {
        private final List<AdError> errors;

        InterstitialAdTestListener(List<AdError> errors)
        {
            this.errors = errors;
        }

        @Override
        public void onAdError(com.nornera.android.ads.interstitial.InterstitialAd ad, AdError error)
        {
            errors.add(error);
        }
    }
}
