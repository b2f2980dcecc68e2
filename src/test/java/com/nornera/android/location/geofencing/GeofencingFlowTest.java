/*
 * Runs the geofencing flow end to end. A listener class is registered for the "push" category, and
 * the SDK's commands are handed to a single NorneRaService instance. Locations are reported
 * through the shadowed LocationManager until a condition holds, while alarm intents are sent
 * straight to LocationReceiver. The first test checks that entering and leaving are each heard
 * once, that moving within the macro geofence does not fetch geofences again, and that the retry
 * alarm does. The second test checks that leaving the macro geofence triggers a few fetches at
 * most, and that afterwards only the new place's geofences are stored.
 */
package com.nornera.android.location.geofencing;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.InLoco;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.LocationTestSupport;
import com.nornera.android.location.NorneRaService;
import com.nornera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A category listener registered by the app hears the geofences the service fetched for the
 * device's location: entering, then leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingFlowTest
{
    /**
     * Static, because the listener is registered by class, so its instances can reach the test
     * only through static state. It is cleared in setUp.
     */
    static final List<String> events = new CopyOnWriteArrayList<>();

    public static class PushListener implements GeofencingEventsListener
    {
        @Override
        public void onGeofenceEvent(Context context, int transition, Collection<SimpleGeofence> geofences)
        {
            // Records "transition:category" for the first geofence only; the tests expect 1 for
            // entering and 2 for leaving.
            events.add(transition + ":" + geofences.iterator().next().category);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private StandInServer server;
    /**
     * One instance serves the whole test; it is created on the first command.
     */
    private ServiceController<NorneRaService> service;

    @Before
    public void setUp() throws Exception
    {
        server = LocationTestSupport.freshSdk();
        events.clear();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        InLocoOptions.getInstance(app).setLocationKey("client-1:secret");
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /** Hands the service every command the SDK sent it since the last call. */
    private void runCommands()
    {
        // If the service stops itself, later commands still go to the same instance; no new life
        // is started.
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService())
        {
            if (service == null)
            {
                service = Robolectric.buildService(NorneRaService.class, next).create();
            }
            service.withIntent(next).startCommand(0, 1);
        }
    }

    private static Location at(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        // The timestamp is fixed when the location is created, and feed reports the same object on
        // every poll.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Feeds the location until the condition holds, as the device's location provider would. */
    private void feed(Location location, BooleanSupplier condition)
    {
        await(() ->
        {
            runCommands();
            // Each poll first delivers pending commands, then reports the location again, so a
            // request started late still receives a fix.
            shadowOf(locationManager).simulateLocation(location);
            return condition.getAsBoolean();
        });
    }

    @Test
    public void aListenerHearsEnteringAndLeavingTheGeofencesOfItsCategory()
    {
        InLoco.init(app, InLocoOptions.getInstance(app));
        InLocoPrivate.Geofencing.registerListener(app, PushListener.class, "push");
        // A second start hands each event to the listener once all the same.
        GeofencingManager.start(app);

        // Entering is reported as transition 1 for the push category.
        feed(at(-8.0500, -34.9000), () -> events.contains("1:push"));
        StandInServer.RecordedRequest fetch = server.requests("/location/geofences").get(0);
        assertEquals("client-1", fetch.query.get("app_id"));
        // The fetch asks for push-notification geofences, which matches the registered "push"
        // listener.
        assertEquals(true, fetch.json().optBoolean("push_notification"));
        await(() -> server.requests("/location/visit-url").size() == 1);

        // 500 m away: out of the push geofence, still inside the macro one. The dwell alarm
        // asks for a fresh fix.
        app.sendBroadcast(new Intent("com.nornera.android.54FM7HTHP1NYW6PJZNZR").setClass(app, LocationReceiver.class));
        // 0.0045 degrees of latitude is about 500 m south of the first fix.
        feed(at(-8.0545, -34.9000), () -> events.contains("2:push"));
        await(() -> server.requests("/location/visit-url").size() == 2);
        // Leaving only the push geofence does not fetch the geofences again.
        assertEquals(1, server.requests("/location/geofences").size());

        // The retry alarm fetches the geofences again at the current location.
        app.sendBroadcast(new Intent("com.nornera.android.7RHBYSNYKBV98AM26NCW").setClass(app, LocationReceiver.class));
        feed(at(-8.0545, -34.9000), () -> server.requests("/location/geofences").size() == 2);
        // Despite the second start and the retry fetch, entering was heard exactly once.
        assertEquals(1, Collections.frequency(events, "1:push"));
    }

    @Test
    public void leavingTheMacroGeofenceFetchesAFewTimesAndKeepsOnlyTheNewPlacesGeofences() throws Exception
    {
        InLoco.init(app, InLocoOptions.getInstance(app));
        InLocoPrivate.Geofencing.registerListener(app, PushListener.class, "push");
        feed(at(-8.0500, -34.9000), () -> events.contains("1:push"));

        // 10 km away, out of the macro geofence too: the dwell alarm's fix asks for the geofences
        // of the new place.
        app.sendBroadcast(new Intent("com.nornera.android.54FM7HTHP1NYW6PJZNZR").setClass(app, LocationReceiver.class));
        // 0.09 degrees of latitude is about 10 km south, beyond the macro geofence.
        Location away = at(-8.1400, -34.9000);
        feed(away, () -> server.requests("/location/geofences").size() > 1);
        // 160 rounds of at least 25 ms each keep reporting the far location for several seconds,
        // long enough to see whether fetching stops.
        for (int i = 0; i < 160; i++)
        {
            feed(away, () -> true);
            Thread.sleep(25);
        }
        assertTrue(server.requests("/location/geofences").size() <= 3);
        // Only the new place's geofences stay.
        List<SimpleGeofence> stored = new ArrayList<>(new GeofenceStore(app, null).getRegisteredGeofences());
        assertEquals(2, stored.size());
        for (SimpleGeofence geofence : stored)
        {
            // Every stored id contains the new place's latitude, 8.1400, written without its
            // decimal point.
            assertTrue(geofence.id, geofence.id.contains("-81400-"));
        }
    }
}
