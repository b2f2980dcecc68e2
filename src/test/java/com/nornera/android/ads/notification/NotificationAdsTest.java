/*
 * Tests notification ads from enabling them, through a push geofence entry, to the posted
 * notification and the screen its tap opens. setUp resets and starts the SDK, builds an Activity,
 * turns location tracking on and sets a request for ad unit "push-1" with the permission prompt
 * off, so enabling depends only on a granted permission. enterPushGeofence hands a geofence enter
 * straight to the manager's listener, so no location fix is needed. posted and lastBroadcast read
 * what the Robolectric shadows recorded.
 */
package com.nornera.android.ads.notification;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornera.android.ads.AdActions;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdsTestSupport;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notification ads, from enabling them to the tap on the posted notification.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdsTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = AdsTestSupport.freshAds();
        AdsTestSupport.initWithKey();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorneRa.setLocationTrackingEnabled(app, true);
        NotificationAdRequest request = new NotificationAdRequest();
        request.setAdUnitId("push-1");
        // With the prompt off, setEnabled cannot ask for location, so the first test sees enabling
        // fail while the permission is missing.
        request.setAskForPermissionEnabled(false);
        NorneRa.Notification.setAdRequest(app, request);
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    private void enable()
    {
        // Fine location is granted before enabling; without it isEnabled stays false, as the first
        // test shows.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NorneRa.Notification.setEnabled(activity, true);
        await(() -> NorneRa.Notification.isEnabled(app));
    }

    private static void enterPushGeofence(Context context)
    {
        // A micro geofence with category "push", centred on 0,0, given straight to the listener
        // together with an enter transition.
        SimpleGeofence push = new SimpleGeofence.Builder().setType(SimpleGeofence.TYPE_MICRO).setCategory("push").setId("push-here")
                .setLatitude(0).setLongitude(0).setRadius(100).setExpirationDate(SimpleGeofence.NEVER_EXPIRE).setInPollRate(0)
                .setOutPollRate(120_000).setTriggeringTransitionTypes(5).setMonitoredTransitions(7).setInitialTriggerTransitions(1)
                .setTrackTransition(false).setLoiteringDelay(60_000).setResponsivenessDelay(0).build();
        new NotificationAdManager.GeofenceEventListener().onGeofenceEvent(context, SimpleGeofence.GEOFENCING_TRANSITION_ENTER,
                Collections.singletonList(push));
    }

    private List<Notification> posted()
    {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Scans every recorded broadcast, so a later match replaces an earlier one and the last is
     * returned; null if none matches.
     */
    private Intent lastBroadcast(String action)
    {
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents())
        {
            if (action.equals(intent.getAction()))
            {
                found = intent;
            }
        }
        return found;
    }

    @Test
    public void enablingNeedsTheLocationPermissionAndDisablingAlwaysWorks() throws Exception
    {
        // The permission is not granted yet; the sleep and an await whose condition is already
        // true let pending work run before the negative check.
        NorneRa.Notification.setEnabled(activity, true);
        Thread.sleep(500);
        await(() -> true);
        assertFalse(NorneRa.Notification.isEnabled(app));

        enable();
        // Disabling must succeed even after location tracking has been turned off.
        NorneRa.setLocationTrackingEnabled(app, false);
        NorneRa.Notification.setEnabled(activity, false);
        await(() -> !NorneRa.Notification.isEnabled(app));
    }

    @Test
    public void aPushGeofenceEnterPostsTheNotificationWhoseTapOpensTheAd() throws Exception
    {
        enable();
        enterPushGeofence(app);
        await(() -> posted().size() == 1);
        // Entering the push geofence also broadcasts ACTION_INSIDE.
        assertNotNull(lastBroadcast(AdActions.ACTION_INSIDE));
        // The ad type travels in the request's JSON body, while the ad unit travels in its query.
        assertEquals("notification", server.requests("/ads/request").get(0).json().getString("ad_type"));
        assertEquals("push-1", server.requests("/ads/request").get(0).query.get("ad_unit_id"));
        Notification notification = posted().get(0);
        assertTrue(notification.extras.getString(Notification.EXTRA_TITLE).startsWith("Ad notification-"));
        await(() -> server.requests().stream().anyMatch(r -> r.path.startsWith("/ads/impression/")));

        // Sending the content intent starts AdActivity with click URLs that point at a
        // notification landing path.
        notification.contentIntent.send();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), click.getComponent().getClassName());
        assertTrue(click.getSerializableExtra("adClickUrls").toString().contains("/ads/landing/notification-"));
    }

    @Test
    public void anAppReceiverGetsTheReadyBroadcastAndShowsOrDiscardsById() throws Exception
    {
        // With an app receiver registered for ACTION_NOTIFICATION_READY, the ready ad's id is
        // broadcast and nothing is posted until showById is called.
        ComponentName receiver = new ComponentName(app.getPackageName(), "com.app.NotificationReadyReceiver");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        IntentFilter filter = new IntentFilter(AdActions.ACTION_NOTIFICATION_READY);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, filter);
        enable();

        enterPushGeofence(app);
        await(() -> lastBroadcast(AdActions.ACTION_NOTIFICATION_READY) != null);
        String first = lastBroadcast(AdActions.ACTION_NOTIFICATION_READY).getStringExtra(AdActions.NOTIFICATION_EXTRA_ID);
        assertNotNull(NorneRa.Notification.getById(app, first));
        assertTrue(posted().isEmpty());
        NorneRa.Notification.showById(app, first);
        // Showing the same id a second time must not post it again, so the count stays at one.
        NorneRa.Notification.showById(app, first);
        assertEquals(1, posted().size());

        // The 5 ms pause and the await on a changed id make sure the second broadcast is told
        // apart from the first.
        Thread.sleep(5);
        enterPushGeofence(app);
        await(() -> !first.equals(lastBroadcast(AdActions.ACTION_NOTIFICATION_READY).getStringExtra(AdActions.NOTIFICATION_EXTRA_ID)));
        String second = lastBroadcast(AdActions.ACTION_NOTIFICATION_READY).getStringExtra(AdActions.NOTIFICATION_EXTRA_ID);
        // discardById returns true for a held ad and removes it; the posted count of one shows the
        // second ad was never posted.
        assertTrue(NorneRa.Notification.discardById(app, second));
        assertNull(NorneRa.Notification.getById(app, second));
        assertEquals(1, posted().size());
    }

    @Test
    public void theNotificationAdScreenShowsTheAdsContent() throws Exception
    {
        // Builds the ad locally without any request, so the screen is tested on its own.
        NotificationAd ad = new NotificationAd(new JSONObject().put("title", "Coffee nearby").put("description", "Two for one")
                .put("default_url", server.baseUrl() + "/ads/landing/n"), "notification");
        // The start is only recorded by the shadow; the Activity is then built from that Intent
        // and set up so its views exist.
        assertTrue(AdActivity.startActivityToShowNotificationAd(app, ad));
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertTrue(contains(screen.getWindow().getDecorView(), "Coffee nearby"));
    }

    /**
     * Depth-first search for a TextView whose text equals the given string exactly.
     */
    private static boolean contains(View view, String text)
    {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
        {
            return true;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                if (contains(((ViewGroup) view).getChildAt(i), text))
                {
                    return true;
                }
            }
        }
        return false;
    }
}
