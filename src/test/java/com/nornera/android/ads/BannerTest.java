/*
 * Tests the banner view, the list adapter that interleaves ads into an app's rows, and an
 * app-written native binder, each against the server from AdsTestSupport. setUp resets and starts
 * the SDK before each test, and tearDown stops the server. The list tests build a ListView in a
 * real Activity whose inflater is swapped, so that each ad row inflates a banner configured as a
 * layout would configure it. The layout helper forces measure and layout so the adapter's rows get
 * created. Assertions wait on callbacks and on server request counts rather than on fixed delays.
 */
package com.nornera.android.ads;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdViewBinder;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.NativeAd2;
import com.nornera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The banner, the list adapter around an app's list, and an app's native binder.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by setUp for each test; its recorded requests are what the tests check.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = AdsTestSupport.freshAds();
        AdsTestSupport.initWithKey();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** An AdView as the app's layout with the ilmBaseAdView attributes gives it. */
    private static AdView inflateBanner(Context context)
    {
        // Gives the ad type and close flag as layout attributes, so the view reads them from its
        // AttributeSet rather than from setters.
        return new AdView(context, Robolectric.buildAttributeSet().addAttribute(R.attr.ilmAdType, "banner")
                .addAttribute(R.attr.ilmCloseEnabled, "false").build());
    }

    @Test
    public void aBannerFromALayoutLoadsAndIsReady() throws Exception
    {
        AdView adView = inflateBanner(app);
        final List<String> events = new ArrayList<>();
        adView.setAdListener(new AdViewListener()
        {
            @Override
            public void onAdViewReady(AdView view)
            {
                events.add("ready");
            }
        });
        adView.loadAd();
        // loadAd marks the view as loading before it returns; the ready callback arrives later,
        // hence the await.
        assertTrue(adView.isLoading());
        await(() -> !events.isEmpty());
        assertTrue(adView.isLoaded());
        // A cleared click listener is no longer called, and a tap calls nothing.
        adView.setOnClickListener(v -> events.add("click"));
        // Clearing the listener means the performClick below must add no "click" entry.
        adView.setOnClickListener(null);
        adView.performClick();
        assertEquals(Arrays.asList("ready"), events);
        assertEquals(AdType.BANNER, adView.getType());
        // The first request the server saw carries the type taken from the attribute.
        assertEquals("banner", server.requests("/ads/request").get(0).json().getString("ad_type"));
    }

    /** A list of the given number of rows in an Activity, with an ad every three rows. */
    private static ListView listWithAds(int rowCount)
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rowCount; i++)
        {
            rows.add("row " + i);
        }
        ArrayAdapter<String> list = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows);
        // This inflater ignores the layout id and returns a banner for every inflate call;
        // cloneInContext returns itself so that any clone still hands out banners.
        final LayoutInflater inflater = new LayoutInflater(activity)
        {
            @Override
            public LayoutInflater cloneInContext(Context newContext)
            {
                return this;
            }

            @Override
            public View inflate(int resource, ViewGroup root)
            {
                return inflateBanner(getContext());
            }
        };
        // The adapter gets this wrapper, whose getSystemService hands out that inflater, while the
        // ListView itself keeps the plain Activity.
        Context appContext = new ContextWrapper(activity)
        {
            @Override
            public Object getSystemService(String name)
            {
                return LAYOUT_INFLATER_SERVICE.equals(name) ? inflater : super.getSystemService(name);
            }
        };
        ListView listView = new ListView(activity);
        // With arguments 1 and 3 the tests below see an ad at position 3 and, for 10 rows, 13
        // positions: rows 0 to 2, then an ad, then "row 3" at position 4, and so on.
        listView.setAdapter(new AdvertisementAdapter(appContext, list, 1, 3));
        activity.setContentView(listView);
        // A first layout pass makes the ListView ask the adapter for its visible rows.
        layout(listView);
        return listView;
    }

    @Test
    public void theAdapterShowsLoadedAdsAtTheirIntervalAndScrollsThemOffAndBack() throws Exception
    {
        ListView listView = listWithAds(30);
        AdvertisementAdapter adapter = (AdvertisementAdapter) listView.getAdapter();
        // layout always returns true, so calling it inside the condition re-lays the list on each
        // poll until position 3 becomes an ad row (view type 1).
        await(() -> layout(listView) && adapter.getItemViewType(3) == 1);
        assertEquals(2, adapter.getViewTypeCount());
        assertTrue(adapter.getCount() > 30);
        assertTrue(adapter.getView(3, null, listView) instanceof AdView);
        // With the ad at position 3, row data shifts by one: position 4 holds "row 3".
        assertEquals("row 3", adapter.getItem(4));

        // Scrolling far down and back recycles the list's views; the ad must again be the child at
        // index 3 afterwards.
        listView.setSelection(25);
        layout(listView);
        listView.setSelection(0);
        layout(listView);
        assertTrue(listView.getChildAt(3) instanceof AdView);
    }

    @Test
    public void anAdInTheListThatLoadsAgainCountsOnce() throws Exception
    {
        ListView listView = listWithAds(10);
        AdvertisementAdapter adapter = (AdvertisementAdapter) listView.getAdapter();
        // Ten rows with an ad every three rows give 13 positions and three ad requests.
        await(() -> layout(listView) && adapter.getCount() == 13 && server.requests("/ads/request").size() == 3);

        AdView ad = (AdView) adapter.getView(3, null, listView);
        // Loading the same ad view again sends a fourth request but must not add another ad row,
        // so the count stays 13.
        ad.loadAd();
        await(() -> server.requests("/ads/request").size() == 4 && !ad.isLoading());
        layout(listView);
        assertEquals(13, adapter.getCount());
    }

    /**
     * Measures and lays out at a fixed 480 by 1600 pixels; it returns true only so it can be
     * called inside an await condition.
     */
    private static boolean layout(ListView listView)
    {
        listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        listView.layout(0, 0, 480, 1600);
        return true;
    }

    @Test
    public void anAppsBinderBoundToANativeAdReportsItsClickAndImpression() throws Exception
    {
        // Records each view createView makes, so the shown callback can be checked against the
        // first one.
        final List<View> views = new ArrayList<>();
        final List<String> events = new ArrayList<>();
        AdViewBinder<NativeAd2> binder = new AdViewBinder<NativeAd2>()
        {
            @Override
            protected void onBindAd(NativeAd2 ad)
            {
                // Binding alone produces the whole event sequence: notifyAdEvent yields "shown"
                // and handleAdClick yields "click", in that order.
                events.add("bound " + ad.getTitle());
                notifyAdEvent(ad);
                // fromAdOrDefault with "cta" picks the ad's cta click, whose url is the landing
                // path put into the ad below.
                handleAdClick(ad, AdClickTarget.fromAdOrDefault(ad, "cta"));
            }

            @Override
            protected View createView()
            {
                views.add(new View(app));
                return views.get(views.size() - 1);
            }

            @Override
            public boolean shouldOverrideUrl(String url)
            {
                return false;
            }
        };
        // The ad's clicks map has a single "cta" entry pointing to a landing path on the server;
        // its type is "native".
        NativeAd2 ad = new NativeAd2(new JSONObject().put("title", "Shoes")
                .put("clicks", new JSONObject().put("cta", new JSONObject().put("url", server.baseUrl() + "/ads/landing/n"))), "native");
        // attach runs the bind, shown and click synchronously, since events is asserted right
        // after it returns with no wait.
        binder.attach(ad, new AdViewBinder.AdViewListener2()
        {
            @Override
            public boolean shouldHandleClick(Advertisement adv)
            {
                return true;
            }

            @Override
            public void onClickHandled()
            {
                events.add("click");
            }

            @Override
            public void onAdShown(Advertisement adv, View adView)
            {
                // The view the ad was bound to, not a new one.
                assertSame(views.get(0), adView);
                events.add("shown");
            }
        });
        assertEquals(Arrays.asList("bound Shoes", "shown", "click"), events);
        // The click started AdActivity; its analytics event reaches the server later, hence the
        // wait on a body containing "click".
        assertEquals(AdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        await(() -> server.requests("/ads/analytics").stream().anyMatch(r -> r.bodyText().contains("\"click\"")));
    }
}
