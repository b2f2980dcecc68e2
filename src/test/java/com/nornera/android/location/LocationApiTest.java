/*
 * Calls LocationApi against a local test server. Geocoding goes through a Geocoder supplied by
 * FactoryManager, and its results are cached per coordinate. Visit events are sent as JSON and
 * user tracking as protobuf, and missing credentials or an unknown endpoint become exceptions. The
 * last test checks that a permission request starts the system permission activity while tracking
 * is on and starts nothing once tracking is off. Each test starts from freshSdk with an
 * authentication id set, and stops the server afterwards.
 */
package com.nornera.android.location;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import com.google.protobuf.CodedInputStream;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.exception.LocationRequestException;
import com.nornera.android.location.private_.TrackingSettings;
import com.nornera.android.location.private_.UserTrackingProtos;
import com.nornera.android.location.private_.VisitEvent;
import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * LocationApi's calls against the stand-in server, and InLoco's permission requests.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationApiTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception
    {
        server = LocationTestSupport.freshSdk();
        // The app_id field in the request bodies comes from the first value of this id.
        TrackingSettings.setAuthenticationId(new AuthenticationId("client-1", "secret"));
    }

    @After
    public void tearDown()
    {
        server.stop();
    }

    @Test
    public void addressesAreGeocodedOnceThenCached()
    {
        Address address = new Address(Locale.US);
        address.setLocality("Recife");
        Geocoder geocoder = new Geocoder(app);
        shadowOf(geocoder).setFromLocation(Collections.singletonList(address));
        // The factory returns the shadowed geocoder for any context, so LocationApi receives the
        // canned address.
        FactoryManager.setFactory(Geocoder.class, (Factories.ContextConstructor) context -> geocoder);
        try
        {
            assertEquals("Recife", LocationApi.getAddress(app, -8.05, -34.9).getLocality());
            // The geocoder now returns nothing. The second lookup at the same coordinates still
            // yields Recife, so the result must come from the cache.
            shadowOf(geocoder).setFromLocation(Collections.<Address>emptyList());
            assertEquals("Recife", LocationApi.getAddress(app, -8.05, -34.9).getLocality());
            // Different coordinates miss the cache, and the empty geocoder gives null.
            assertNull(LocationApi.getAddress(app, 10, 10));
        }
        finally
        {
            // Clearing the factory in finally stops the fake geocoder from reaching later tests,
            // even when an assertion fails.
            FactoryManager.setFactory(Geocoder.class, null);
        }
    }

    @Test
    public void visitsAndTrackingReachTheServerSerialized() throws Exception
    {
        LocationApi.sendVisitEvent(app, new VisitEvent(-8.05, -34.9, 20, 1000, 2000));
        JSONObject visit = server.requests("/location/visit").get(0).json();
        assertEquals("client-1", visit.getString("app_id"));
        // The value 2000, passed as the last constructor argument, comes back as visit.departure.
        assertEquals(2000, visit.getJSONObject("visit").getLong("departure"));

        LocationApi.sendVisitEvents(app, Arrays.asList(new VisitEvent(1, 2, 3, 4, 5), new VisitEvent(6, 7, 8, 9, 10)));
        assertEquals(2, server.requests("/location/visits").get(0).json().getJSONArray("visits").length());

        LocationApi.sendUserTracking(app, new UserTrackingProtos.UserTracking("session", "client-1", "device", 7, 9));
        // The tracking request body is raw protobuf rather than JSON.
        CodedInputStream in = CodedInputStream.newInstance(server.requests("/location/tracking").get(0).body);
        // Field 1 with wire type 2 (length-delimited) has the tag (1 << 3) | 2 = 10, and that
        // field holds the session string.
        assertEquals(1 << 3 | 2, in.readTag());
        assertEquals("session", in.readString());
    }

    @Test
    public void serverErrorCodesBecomeLocationExceptions()
    {
        TrackingSettings.setAuthenticationId(null);
        try
        {
            LocationApi.sendVisitEvent(app, new VisitEvent(1, 2, 3, 4, 5));
            fail("no credentials");
        }
        catch (NorneRaException expected)
        {
        }
        // With the base URL pointed at an extra path, requests reach an endpoint the server does
        // not handle.
        System.setProperty(com.nornera.android.core.Environment.SERVER_URL_PROPERTY, server.baseUrl() + "/location/old");
        TrackingSettings.setAuthenticationId(new AuthenticationId("client-1", "secret"));
        try
        {
            LocationApi.sendUserTracking(app, new UserTrackingProtos.UserTracking("s", "a", "d", 1, 2));
            fail("unknown endpoint");
        }
        catch (NorneRaException e)
        {
            // The class is compared exactly, so a subclass or a plain NorneRaException would fail
            // this test.
            assertEquals(LocationRequestException.class, e.getClass());
        }
    }

    @Test
    public void permissionRequestsAskForTheirPermissionOnlyWhileTracking()
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InLoco.requestCoarseLocationPermission(activity, true);
        // Runs the main looper so that work posted by the request finishes before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        // This extra is the one in which Android's permission request intent carries the requested
        // permission names.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
            asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        InLoco.setLocationTrackingEnabled(activity, false);
        InLoco.requestLocationPermission(activity, true);
        shadowOf(Looper.getMainLooper()).idle();
        // With tracking turned off, the same kind of request starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
