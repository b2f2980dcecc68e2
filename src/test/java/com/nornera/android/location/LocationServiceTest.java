package com.nornera.android.location;

import android.app.Application;
import android.content.Intent;

import com.nornera.android.location.private_.ModuleState;
import com.nornera.standin.StandInServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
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
        return Robolectric.buildService(NorneRaService.class, command).create().startCommand(0, 1);
    }

    @Test
    public void withoutAKeyTheModulesStayInvalidAndTheServiceRefusesToStart()
    {
        InLoco.init(app, InLocoOptions.getInstance(app));
        assertFalse(ModuleState.ModuleType.LOCATION.isValid());
        assertNull(shadowOf(app).getNextStartedService());

        InLoco.setLocationTrackingEnabled(app, true);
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
        lastStarted();
        assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B", start.getAction());

        ServiceController<NorneRaService> service = run(start);
        await(() -> server.requests("/location/settings").size() == 1);
        assertEquals("client-1", server.requests("/location/settings").get(0).query.get("app_id"));
        await(() -> usageEvents().contains("service_start"));

        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        await(() -> shadowOf(service.get()).isStoppedBySelf());

        InLoco.setLocationTrackingEnabled(app, true);
        ServiceController<NorneRaService> restarted = run(lastStarted());
        await(() -> server.requests("/location/settings").size() == 2);

        InLoco.setLocationTrackingEnabled(app, false);
        assertFalse(InLoco.isLocationTrackingEnabled(app));
        restarted.withIntent(lastStarted()).startCommand(0, 2);
        await(() -> usageEvents().contains("service_disable"));
    }
}
