/*
 * Runs NorneRaService through Robolectric's ServiceController, handing it the intents the SDK
 * starts, and observes the effects through requests recorded by a local server and through
 * scheduled alarms. Without a key, the modules stay invalid and the service stops itself without
 * fetching settings. With a key, init sends the first command. The service fetches settings,
 * reports service_start and stops itself after five idle minutes of simulated time. It starts
 * again when tracking is enabled, and when tracking is disabled it reports service_disable and
 * leaves no sampling alarm. The last test follows several service lives, each created by the host
 * runnable once the previous one stopped itself. It shows that the sampling alarm survives an idle
 * stop, so a visit that begins in one life ends in a later one.
 */
package com.nornera.android.location;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.nornera.android.location.private_.ModuleState;
import com.nornera.standin.StandInServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * InLoco's start-up and tracking switch, through NorneRaService as Android runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = LocationTestSupport.freshSdk();
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    /**
     * Gathers the "name" of every event across all usage requests in arrival order. It assumes
     * that every usage body carries an events array.
     */
    private List<String> usageEvents()
    {
        List<String> names = new ArrayList<>();
        for (StandInServer.RecordedRequest request : server.requests("/location/usage"))
        {
            JSONArray events = request.json().optJSONArray("events");
            for (int i = 0; i < events.length(); i++)
            {
                names.add(events.optJSONObject(i).optString("name"));
            }
        }
        return names;
    }

    /** The last service command the SDK sent. */
    private Intent lastStarted()
    {
        Intent last = null;
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService())
        {
            last = next;
        }
        return last;
    }

    private ServiceController<NorneRaService> run(Intent command)
    {
        // Each call builds a new service instance and delivers one command with flags 0 and start
        // id 1.
        return Robolectric.buildService(NorneRaService.class, command).create().startCommand(0, 1);
    }

    @Test
    public void withoutAKeyTheModulesStayInvalidAndTheServiceRefusesToStart()
    {
        InLoco.init(app, InLocoOptions.getInstance(app));
        assertFalse(ModuleState.ModuleType.LOCATION.isValid());
        // While the modules are invalid, init starts no service at all.
        assertNull(shadowOf(app).getNextStartedService());

        InLoco.setLocationTrackingEnabled(app, true);
        // Enabling tracking does send a command, but the service it reaches stops itself and never
        // asks for settings.
        ServiceController<NorneRaService> service = run(shadowOf(app).getNextStartedService());
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        assertTrue(server.requests("/location/settings").isEmpty());
    }

    @Test
    public void trackingStartsTheServiceWhichPausesWhenIdleAndStartsAgain() throws Exception
    {
        InLocoOptions options = InLocoOptions.getInstance(app);
        options.setLocationKey("client-1:secret");
        InLoco.init(app, options);
        assertTrue(ModuleState.ModuleType.LOCATION.isActive());
        Intent start = shadowOf(app).getNextStartedService();
        // Drains any further starts, so that later calls to lastStarted see only commands sent
        // after this point.
        lastStarted();
        // The first command carries the same action that LocationReceiverTest expects once the
        // location module is active.
        assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", start.getAction());

        ServiceController<NorneRaService> service = run(start);
        await(() -> server.requests("/location/settings").size() == 1);
        // The app_id query parameter is the part of the location key before the colon.
        assertEquals("client-1", server.requests("/location/settings").get(0).query.get("app_id"));
        await(() -> usageEvents().contains("service_start"));

        // Five minutes of simulated time with nothing to do makes the service stop itself.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        InLoco.setLocationTrackingEnabled(app, true);
        // The earlier instance has stopped, so the new command goes to a new instance, which
        // fetches settings a second time.
        ServiceController<NorneRaService> restarted = run(lastStarted());
        await(() -> server.requests("/location/settings").size() == 2);

        InLoco.setLocationTrackingEnabled(app, false);
        assertFalse(InLoco.isLocationTrackingEnabled(app));
        // The disable command goes to the running instance, with start id 2.
        restarted.withIntent(lastStarted()).startCommand(0, 2);
        await(() -> usageEvents().contains("service_disable"));
        await(() -> shadowOf(restarted.get()).isStoppedBySelf());
        assertFalse(sampleAlarmSet());
    }

    /** Whether the location sampling alarm is set. */
    private boolean sampleAlarmSet()
    {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
        {
            if ("com.nornera.android.TZFJN0TP8SSVZ739B3I5".equals(shadowOf(alarm.operation).getSavedIntent().getAction()))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theSampleAlarmOutlivesTheIdleStopSoAVisitEndsInALaterServiceLife() throws Exception
    {
        // With auto-schedule on, an alarm fires and sends its intent once the simulated clock
        // passes its trigger time.
        ShadowAlarmManager.setAutoSchedule(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        long start = System.currentTimeMillis();
        Location placeA = new Location(LocationManager.NETWORK_PROVIDER);
        placeA.setLatitude(-8.0500);
        placeA.setLongitude(-34.9000);
        placeA.setAccuracy(10);
        // Place A is stamped 15 minutes after the start and place B 30 minutes after it. These
        // times are the arrival and departure expected in the visit.
        placeA.setTime(start + 15 * 60 * 1000L);
        Location placeB = new Location(placeA);
        // Moving 0.01 degrees of latitude south puts B about 1.1 km from A, while keeping A's
        // longitude, accuracy and provider.
        placeB.setLatitude(-8.0600);
        placeB.setTime(start + 30 * 60 * 1000L);
        InLocoOptions.getInstance(app).setLocationKey("client-1:secret");
        InLoco.init(app, InLocoOptions.getInstance(app));
        List<ServiceController<NorneRaService>> lives = new ArrayList<>();
        // Android's part: each command goes to the running service, or to a new one once the
        // last has stopped itself; the device reports where it is.
        Runnable host = () ->
        {
            for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService())
            {
                // A new instance is built only when none exists or the newest has stopped itself,
                // so lives counts service lifetimes.
                if (lives.isEmpty() || shadowOf(lives.get(lives.size() - 1).get()).isStoppedBySelf())
                {
                    lives.add(Robolectric.buildService(NorneRaService.class, next).create());
                }
                lives.get(lives.size() - 1).withIntent(next).startCommand(0, 1);
            }
        };
        host.run();
        await(() -> usageEvents().contains("service_start"));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        await(() -> shadowOf(lives.get(0).get()).isStoppedBySelf());
        // The first life has idled out, but its sampling alarm is still scheduled.
        assertTrue(sampleAlarmSet());

        // The alarm at 15 minutes starts a second life, which samples place A; the device stays
        // there as time goes on, until that life stops itself too.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        await(() ->
        {
            host.run();
            shadowOf(locationManager).simulateLocation(placeA);
            // Each pass moves the clock 10 seconds, so the second life's idle time runs out during
            // this loop.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
            return lives.size() == 2 && shadowOf(lives.get(1).get()).isStoppedBySelf();
        });

        // By the alarm at 30 minutes the device is at B: the third life ends the visit at A.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(31).minusMillis(SystemClock.elapsedRealtime()));
        await(() ->
        {
            host.run();
            shadowOf(locationManager).simulateLocation(placeB);
            return !server.requests("/location/visit").isEmpty();
        });
        // The visit was closed by the third life, not by the second life that recorded place A.
        assertEquals(3, lives.size());
        JSONObject visit = server.requests("/location/visit").get(0).json().getJSONObject("visit");
        assertEquals(-8.05, visit.getDouble("lat"), 1e-9);
        assertEquals(-34.9, visit.getDouble("lng"), 1e-9);
        assertEquals(placeA.getTime(), visit.getLong("arrival"));
        assertEquals(placeB.getTime(), visit.getLong("departure"));

        // Turned off while the service is stopped: the service made for that cancels the alarms.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        await(() -> shadowOf(lives.get(2).get()).isStoppedBySelf());
        // No instance is running now, so the host builds a fourth one for the resulting command,
        // and that instance cancels the sampling alarm.
        InLoco.setLocationTrackingEnabled(app, false);
        host.run();
        await(() -> usageEvents().contains("service_disable"));
        assertFalse(sampleAlarmSet());
    }
}
