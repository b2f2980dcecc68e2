/*
 * Tests the geofencing rules under Robolectric against a local test server returned by
 * LocationTestSupport.freshSdk. Locations are checked against stored geofences, server answers and
 * errors are applied, URL batches are registered, and the ads-facing helpers are called. Events
 * posted to the scheduler's bus are recorded as short strings in onBus, and assertions compare
 * those strings. setUp starts the scheduler before any test subscribes or posts, and tearDown
 * stops it before the server.
 */
package com.nornera.android.location.geofencing;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.util.SparseArray;

import com.nornera.android.core.Environment;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.EventBus;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.InLocoPrivate;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.LocationTestSupport;
import com.nornera.android.location.ServiceController;
import com.nornera.android.location.private_.GeofenceRegistrationRequest;
import com.nornera.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules geofencing rests on: how a location is evaluated against the stored geofences, how a
 * server answer is applied, and the helpers the ads SDK calls.
 */
@RunWith(RobolectricTestRunner.class)
public class GeofencingRulesTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written from scheduler threads and read by the test thread, so it needs a concurrent list.
     */
    private final List<String> onBus = new CopyOnWriteArrayList<>();
    private StandInServer server;
    private ServiceController controller;
    private GeofenceStore store;

    @Before
    public void setUp() throws Exception
    {
        server = LocationTestSupport.freshSdk();
        InLocoOptions.getInstance(app).setLocationKey("client-1:secret");
        controller = new ServiceController(app, null);
        controller.getScheduler().start();
        // Errors passed to the store's handler go into onBus too, so a failure there also breaks
        // the count and content checks on the bus.
        store = new GeofenceStore(app, (thread, error) -> onBus.add("error " + error));
    }

    @After
    public void tearDown()
    {
        controller.getScheduler().stop();
        server.stop();
    }

    private static SimpleGeofence geofence(String id, double latitude, long expiresIn, int initialTrigger)
    {
        // Each geofence has radius 100 at longitude 0. An expiresIn of NEVER_EXPIRE is kept as is.
        // Any other value is added to elapsedRealtime, so -1_000 gives an expiration one second in
        // the past.
        return new SimpleGeofence.Builder().setType(SimpleGeofence.TYPE_MICRO).setCategory("push").setId(id)
            .setLatitude(latitude).setLongitude(0).setRadius(100)
            .setExpirationDate(expiresIn == SimpleGeofence.NEVER_EXPIRE ? expiresIn : SystemClock.elapsedRealtime() + expiresIn).setInPollRate(0).setOutPollRate(120_000)
            .setTriggeringTransitionTypes(5).setMonitoredTransitions(7).setInitialTriggerTransitions(initialTrigger)
            .setTrackTransition(false).setLoiteringDelay(60_000).setResponsivenessDelay(0).build();
    }

    private static Location at(double latitude)
    {
        Location location = new Location("network");
        location.setLatitude(latitude);
        location.setLongitude(0);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static TransitionEvent eventAt(double latitude)
    {
        // A GeofenceRequest is used only to carry the location into filterGeofences and
        // processEvent.
        TransitionEvent event = new GeofenceRequest(0);
        event.setLocation(at(latitude));
        return event;
    }

    private <T extends com.nornera.android.location.LocationEvent> void listen(Class<T> type)
    {
        // Every item of the given type on the bus is turned into a string by describe and
        // recorded.
        controller.getScheduler().subscribe(type, new EventSubscriber<T>(EventBus.NO_OP)
        {
            @Override
            public void handleItem(T item)
            {
                onBus.add(describe(item));
            }
        });
    }

    private static String describe(Object item)
    {
        // A GeofenceRequest becomes "type:ids", for example "1:A". Ids are joined with no
        // separator.
        if (item instanceof GeofenceRequest)
        {
            StringBuilder ids = new StringBuilder();
            for (SimpleGeofence geofence : ((GeofenceRequest) item).getGeofences())
            {
                ids.append(geofence.id);
            }
            return ((GeofenceRequest) item).getType() + ":" + ids;
        }
        // Anything else is cast to GeofenceRegistrationRequest, so only these two types may be
        // subscribed through listen.
        GeofenceRegistrationRequest request = (GeofenceRegistrationRequest) item;
        return "registration " + request.getType() + " of " + request.getGeofences().size();
    }

    @Test
    public void locationsYieldEnterDwellPollExitAndExpiry()
    {
        GeofenceEventHandler handler = new GeofenceEventHandler(store, controller);
        SimpleGeofence inside = geofence("A", 0, SimpleGeofence.NEVER_EXPIRE, 7);
        store.saveGeofences(Arrays.asList(inside, geofence("B", 1, 60_000, 2), geofence("C", 0, -1_000, 7)));

        // The three cases are A at the location, B one degree of latitude away, and C already
        // expired. With the store's states, the assertion expects A under key 1, B under key 2 and
        // C under key 16.
        assertEquals("{1=[A], 2=[B], 16=[C]}", ids(handler.filterGeofences(store.getStates(), eventAt(0))));

        GeofenceStateMap states = new GeofenceStateMap();
        // Both timestamps are now, so A is not reported at all.
        states.put(inside, new GeofenceState(System.currentTimeMillis(), System.currentTimeMillis(), false));
        assertEquals("{2=[B], 16=[C]}", ids(handler.filterGeofences(states, eventAt(0))));

        // The timestamps are aged against the geofence's 60,000 loitering delay and 120,000 out
        // poll rate, the second one 1 ms past it. A then appears under both 4 and 8.
        states.put(inside, new GeofenceState(System.currentTimeMillis() - 60_000, System.currentTimeMillis() - 120_001, false));
        assertEquals("{2=[B], 4=[A], 8=[A], 16=[C]}", ids(handler.filterGeofences(states, eventAt(0))));
        // Once dwelling, staying inside polls but does not dwell again.
        states.get(inside).isDwelling = true;
        assertEquals("{2=[B], 8=[A], 16=[C]}", ids(handler.filterGeofences(states, eventAt(0))));
        // Latitude 0.01 is about 1.1 km from A's centre, and A joins B under key 2.
        assertEquals("{2=[A, B], 16=[C]}", ids(handler.filterGeofences(states, eventAt(0.01))));
    }

    private static String ids(SparseArray<Collection<SimpleGeofence>> transitions)
    {
        StringBuilder text = new StringBuilder("{");
        // SparseArray keeps its keys in ascending order, so the string is the same on every run.
        for (int i = 0; i < transitions.size(); i++)
        {
            List<String> ids = new ArrayList<>();
            for (SimpleGeofence geofence : transitions.valueAt(i))
            {
                ids.add(geofence.id);
            }
            text.append(i > 0 ? ", " : "").append(transitions.keyAt(i)).append('=').append(ids);
        }
        return text.append('}').toString();
    }

    @Test
    public void eachTransitionGroupReachesTheBusAsItsOwnEvent()
    {
        listen(GeofenceRequest.class);
        SimpleGeofence entered = geofence("A", 0, 60_000, 7);
        // D is at latitude 0.0001, about 11 m from the centre, so it stays inside. The stored
        // state below has its second timestamp past the poll rate.
        SimpleGeofence polled = geofence("D", 0.0001, 60_000, 7);
        store.saveGeofences(Arrays.asList(entered, polled));
        GeofenceStateMap states = new GeofenceStateMap();
        states.put(polled, new GeofenceState(System.currentTimeMillis(), System.currentTimeMillis() - 120_001, false));
        store.saveStates(states);

        // The bus is busy while the location is evaluated, so both groups wait on it.
        final CountDownLatch busy = new CountDownLatch(1);
        // This blocks the bus thread, so both groups from processEvent are queued before either is
        // delivered.
        controller.getScheduler().threadFor(EventBus.NO_OP).post(() ->
        {
            try
            {
                busy.await();
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag that the catch cleared.
                Thread.currentThread().interrupt();
            }
        });
        new GeofenceEventHandler(store, controller).processEvent(app, eventAt(0));
        busy.countDown();
        await(() -> onBus.size() == 2);
        // Compared as sets because the delivery order of the two groups is not fixed.
        assertEquals(new HashSet<>(Arrays.asList("1:A", "8:D")), new HashSet<>(onBus));
    }

    @Test
    public void serverAnswersReplaceTheGeofencesAndSetTheAlarms() throws Exception
    {
        listen(GeofenceRegistrationRequest.class);
        // The category "push" matches the geofences' category.
        new GeofenceCategories(app).setCategories(app, Collections.singleton("push"));
        GeofencingManager2 manager = GeofencingManager2.create(controller);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);

        manager.processLocation(at(0));
        // A second store on the same context sees the two geofences the manager saved.
        assertEquals(2, new GeofenceStore(app, null).getRegisteredGeofences().size());
        assertEquals("com.nornera.android.EPLJPPKMG2OYJ4BQ02QA",
            shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
        // The bus delivers on its own thread, so the test waits instead of asserting right away.
        await(() -> onBus.contains("registration 1 of 2"));

        // An answer with no geofences asks for the registered ones to be removed.
        new GeofenceCategories(app).setCategories(app, Collections.<String>emptySet());
        GeofencingManager2.create(controller).processLocation(at(0));
        await(() -> onBus.contains("registration 2 of 2"));

        // A server error clears them too, and the next refresh comes after the sleep time.
        System.setProperty(Environment.SERVER_URL_PROPERTY, server.baseUrl() + "/broken");
        // Clearing the alarms makes getNextScheduledAlarm return only the alarm this failing
        // refresh sets.
        shadowOf(alarms).getScheduledAlarms().clear();
        manager.processLocation(at(0));
        assertEquals("com.nornera.android.S1NGULWJTXO9QPRQ59MX",
            shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    @Test
    public void visitUrlsAreRegisteredAsOneBatch() throws Exception
    {
        final List<String> outcome = new CopyOnWriteArrayList<>();
        RequestListener<Void> listener = new RequestListener<Void>()
        {
            @Override
            public void onRequestFinished(Void result)
            {
                outcome.add("finished");
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                outcome.add("failed " + error.getClass().getSimpleName());
            }
        };
        String url = server.baseUrl() + "/location/visit-url?geofence=";
        LocationApi.registerUrls(app, Arrays.asList(url + "1", url + "2"), listener);
        // The listener is called once per batch, and the server must have seen both URLs.
        await(() -> outcome.size() == 1 && server.requests("/location/visit-url").size() == 2);
        // The "gone" URL makes the whole batch fail with LocationRequestException.
        LocationApi.registerUrls(app, Arrays.asList(url + "3", server.baseUrl() + "/location/gone?app_id=client-1"), listener);
        await(() -> outcome.size() == 2);
        // An empty batch still reports finished, so the third outcome is expected.
        LocationApi.registerUrls(app, Collections.<String>emptyList(), listener);
        await(() -> outcome.size() == 3);
        assertEquals(Arrays.asList("finished", "failed LocationRequestException", "finished"), outcome);
    }

    @Test
    public void theAdsSdkHelpersAnswerFromTheirInputs()
    {
        // These assertions expect 5 to contain enter and dwell but not polling.
        assertTrue(InLocoPrivate.Geofencing.containsEnterTransition(5));
        assertTrue(InLocoPrivate.Geofencing.containsDwellTransition(5));
        assertFalse(InLocoPrivate.Geofencing.containsPollingTransition(5));
        assertTrue(InLocoPrivate.hasLocationReceiver(app));
        assertTrue(InLocoPrivate.hasBootCompletedPermission(app));

        InLocoPrivate.Geofencing.requestRefresh(app);
        // Robolectric records the service start, so the refresh shows up as the next started
        // service.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals("com.nornera.android.GeofencingRefresh", refresh.getAction());
    }
}
