/*
 * Turns sampled locations into visits. On start it reloads the stored place and subscribes to
 * refresh events. Each refresh first retries unsent visits, then requests one fix, which onFix
 * compares with the current place. A fix inside the radius extends the stay; a fix outside it
 * closes the stay as a visit if the stay lasted long enough, and then becomes the new place. The
 * place, its arrival time and the unsent list are shared under the object's lock, and the place is
 * written to preferences on every move.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.LocationActions;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.ServiceController;
import com.nornera.android.location.StatusCode;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the device's visits in the fixes it samples on each {@link RefreshEvent}: staying within
 * {@value #VISIT_RADIUS} metres of a place for {@value #MIN_VISIT_DURATION} ms makes a visit, which
 * ends with the first fix away from it. An ended visit is broadcast to the app
 * ({@link LocationActions#ACTION_VISIT_EVENT}) and sent to the server; visits that could not be
 * sent are sent again on the next refresh. The place and its arrival are stored, so a visit goes on
 * across the service's lives.
 */
public class VisitTracker extends ServiceComponent
{
    /**
     * In metres. It is compared with Location.distanceTo using "at most", so a fix exactly on the
     * boundary still counts as the same place.
     */
    static final float VISIT_RADIUS = 100;
    /**
     * Five minutes in milliseconds.
     */
    static final long MIN_VISIT_DURATION = 5 * 60 * 1000L;
    private static final String PREFS_NAME = "com.nornera.android.location.VisitTracker";
    private static final String PROVIDER = "provider";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String ACCURACY = "accuracy";
    private static final String ARRIVAL = "arrival";

    private final ServiceController controller;
    private final EventSubscriber<RefreshEvent> onRefresh;
    /**
     * Visits whose upload threw. They are held only in memory and retried on each refresh.
     */
    private final List<VisitEvent> unsent = new ArrayList<>();
    /**
     * Null until the first fix or a stored place exists; every later fix is measured against it.
     */
    private Location place;
    /**
     * Time of the fix that became the current place, in epoch milliseconds.
     */
    private long arrival;

    public VisitTracker(ServiceController controller)
    {
        this.controller = controller;
        this.onRefresh = new EventSubscriber<RefreshEvent>(this)
        {
            @Override
            public void handleItem(RefreshEvent event)
            {
                // Retries run before sampling, so visits that failed earlier are sent before any
                // visit this refresh ends.
                resendVisits();
                sample();
            }
        };
    }

    @Override
    public void start()
    {
        // Restored before subscribing, so the first refresh's fix is measured against the stored
        // place rather than starting a new stay.
        restorePlace();
        controller.getScheduler().subscribe(RefreshEvent.class, onRefresh);
    }

    @Override
    public void stop()
    {
        // Stops further refreshes. The place is already stored, and unsent visits stay in memory.
        controller.getScheduler().unsubscribe(RefreshEvent.class, onRefresh);
    }

    private void sample()
    {
        // Asks the scheduler for one location update. The failure callback does nothing, so such a
        // refresh simply yields no fix.
        controller.getScheduler().dispatch(LocationUpdateRequest.create(new LocationResultCallback(this)
        {
            @Override
            public void onLocation(Location location, boolean fresh)
            {
                onFix(location);
            }

            @Override
            public void onFailure(StatusCode statusCode)
            {
            }
        }));
    }

    synchronized void onFix(Location fix)
    {
        // Still at the place: nothing changes, and the arrival stays that of the first fix there.
        if (place != null && place.distanceTo(fix) <= VISIT_RADIUS)
        {
            return;
        }
        // Example: arrival at 1,000,000 and a fix 400 m away at 1,360,000 give 360,000 ms, which
        // is at least 300,000, so a visit from 1,000,000 to 1,360,000 is ended. A stay left after
        // 200,000 ms ends without a visit.
        if (place != null && fix.getTime() - arrival >= MIN_VISIT_DURATION)
        {
            endVisit(new VisitEvent(place.getLatitude(), place.getLongitude(), place.getAccuracy(), arrival, fix.getTime()));
        }
        // The new fix becomes the place whether or not a visit was ended, and its time restarts
        // the stay.
        place = fix;
        arrival = fix.getTime();
        // Doubles and floats are stored as their raw bits in long and int slots, so restorePlace
        // reads back the exact values.
        entry().put(PROVIDER, fix.getProvider())
            .putLong(LATITUDE, Double.doubleToLongBits(fix.getLatitude()))
            .putLong(LONGITUDE, Double.doubleToLongBits(fix.getLongitude()))
            .putInt(ACCURACY, Float.floatToIntBits(fix.getAccuracy()))
            .putLong(ARRIVAL, arrival).commit();
    }

    private synchronized void restorePlace()
    {
        SharedPreferencesManager.Entry entry = entry();
        String provider = entry.getString(PROVIDER, null);
        // The provider is written on every move, so a missing provider means nothing was ever
        // stored, and place stays null.
        if (provider != null)
        {
            place = new Location(provider);
            place.setLatitude(Double.longBitsToDouble(entry.getLong(LATITUDE, 0)));
            place.setLongitude(Double.longBitsToDouble(entry.getLong(LONGITUDE, 0)));
            place.setAccuracy(Float.intBitsToFloat(entry.getInt(ACCURACY, 0)));
            arrival = entry.getLong(ARRIVAL, 0);
            // The time is set to the arrival, so the restored place carries the time of the fix it
            // came from.
            place.setTime(arrival);
        }
    }

    private SharedPreferencesManager.Entry entry()
    {
        return SharedPreferencesManager.getInstance(controller.getContext()).getEntry(PREFS_NAME);
    }

    private void endVisit(VisitEvent visit)
    {
        Context context = controller.getContext();
        // The broadcast carries a copy of the place, so later reassignments of place don't affect
        // what receivers got.
        Location location = new Location(place);
        // setPackage limits delivery to the app's own receivers.
        context.sendBroadcast(new Intent(LocationActions.ACTION_VISIT_EVENT).setPackage(context.getPackageName())
            .putExtra(LocationActions.ACTION_VISIT_EVENT_EXTRAS_LOCATION, location));
        try
        {
            // Called from onFix while its lock is held. If the upload throws, the visit waits in
            // the unsent list for the next refresh.
            LocationApi.sendVisitEvent(context, visit);
        }
        catch (NorneRaException e)
        {
            unsent.add(visit);
        }
    }

    private synchronized void resendVisits()
    {
        if (unsent.isEmpty())
        {
            return;
        }
        try
        {
            // Sends a copy of the list, and clears the list only if the whole batch went through;
            // a failure leaves every visit for the next refresh.
            LocationApi.sendVisitEvents(controller.getContext(), new ArrayList<>(unsent));
            unsent.clear();
        }
        catch (NorneRaException e)
        {
            // Kept for the next refresh.
        }
    }
}
