/*
 * Keeps the device's registered geofences in step with server-supplied geofences for the stored
 * categories, and reacts to their transitions. Category and refresh intents are posted onto the
 * scheduler, and refreshGeofences clears registrations, resets alarms and requests a location.
 * That location flows through onLocationReceived into processLocation, which fetches geofences,
 * stores the sleep time, schedules the next alarm and registers the new set. Platform transitions
 * arrive through onTransition, are re-posted as GeofenceRequest events, and dispatchEvent routes
 * them by type to handlers. The shared updating flag keeps location fetches and processing from
 * overlapping, and alarm ids 1 to 4 are set by different scheduling methods.
 */
package com.nornera.android.location.geofencing;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.android.gms.location.Geofence;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.TimeUtils;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.Component;
import com.nornera.android.location.EventHandler;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.IntentHolder;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.ServiceController;
import com.nornera.android.location.StatusCode;
import com.nornera.android.location.private_.ComponentFactory;
import com.nornera.android.location.private_.GeofenceModel;
import com.nornera.android.location.private_.GeofenceRegistrationRequest;
import com.nornera.android.location.private_.GeofenceTransitionEvent;
import com.nornera.android.location.private_.GeofencesRemovedEvent;
import com.nornera.android.location.private_.LocationResultCallback;
import com.nornera.android.location.private_.LocationUpdateRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class GeofencingManager2 implements Component, Thread.UncaughtExceptionHandler
{

    private static final String LOG_TAG = Logger.makeTag(GeofencingManager2.class);
    private final ServiceController context;
    private final GeofenceStore store;
    /**
     * True while a location fetch or its processing is in flight. Callers claim it with
     * compareAndSet(false, true) so only one runs at a time.
     */
    @AccessedByTests
    private final AtomicBoolean updating;
    @AccessedByTests
    private final GeofenceCategories categories;
    @AccessedByTests
    private final GeofenceEventHandler monitor;
    /**
     * Given with removal requests. It deletes the removed geofences from the store once removal is
     * reported.
     */
    private EventHandler<GeofencesRemovedEvent> onRemovedCallback;
    @VisibleForTesting
    EventHandler<GeofenceTransitionEvent> onTransitionCallback;
    private EventSubscriber<GeofenceRequest> onIntentCallback;

    public static GeofencingManager2 create(ServiceController context)
    {
        // A factory registered with FactoryManager takes over construction; otherwise a plain
        // instance is built.
        ComponentFactory factory = (ComponentFactory) FactoryManager.getFactory(GeofencingManager2.class);
        if (factory != null)
        {
            return (GeofencingManager2) factory.create(context);
        }
        else
        {
            return new GeofencingManager2(context);
        }
    }

    public GeofencingManager2(@NonNull ServiceController context)
    {
        this.context = context;
        this.store = new GeofenceStore(context.getContext(), this);
        this.updating = new AtomicBoolean(false);
        this.categories = new GeofenceCategories(context.getContext());
        this.monitor = new GeofenceEventHandler(store, this.context);

        this.onRemovedCallback = new EventSubscriber<GeofencesRemovedEvent>(this)
        {
            @Override
            public void handleItem(GeofencesRemovedEvent event)
            {
                removeModels(event.getGeofences());
            }

        };

        this.onTransitionCallback = new EventSubscriber<GeofenceTransitionEvent>(this)
        {
            @Override
            public void handleItem(GeofenceTransitionEvent event)
            {
                onTransition(event);
            }

        };

        this.onIntentCallback = new EventSubscriber<GeofenceRequest>(this)
        {
            @Override
            public void handleItem(GeofenceRequest event)
            {
                dispatchEvent(event);
            }
        };
    }

    /**
     * Order matters: intent and GeofenceRequest subscriptions and the exclusive thread are in
     * place before the transition handler is registered. The initial refresh is then posted, and
     * it runs only when a refresh is due and at least one category is stored.
     */
    @Override
    public void start()
    {
        context.getScheduler().subscribe(IntentHolder.class, new EventSubscriber<IntentHolder>(this)
        {
            @Override
            public void handleItem(IntentHolder event)
            {
                onIntentReceived(event.getIntent());
            }
        });

        context.getScheduler().addExclusiveThread(this);

        context.getScheduler().subscribe(GeofenceRequest.class, onIntentCallback);

        registerTransitionHandler();

        context.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (shouldRefresh() && !categories.isEmpty())
                {
                    refreshGeofences();
                }
            }
        });
    }

    private void registerTransitionHandler()
    {
        GeofenceRegistrationRequest request = new GeofenceRegistrationRequest.Builder()
            .setType(GeofenceRegistrationRequest.TYPE_ADD)
            .setTransitionHandler(onTransitionCallback)
            .build();
        context.getScheduler().dispatch(request);
    }

    @Override
    public void stop()
    {
        // postSafely defers stopping to the scheduler, which then asks the component manager to
        // stop this component.
        context.getScheduler().postSafely(this, new Runnable()
        {
            @Override
            public void run()
            {
                GeofencingManager2.this.context.getComponentManager().stop(GeofencingManager2.this);
            }
        });
    }

    @Override
    public void pause()
    {
        // Clears registered geofences first, then resets alarms.
        clearGeofences();
        resetAlarms();
        // resetAlarms schedules retry alarm 4, so it is cancelled here to leave no alarm while
        // paused.
        GeofenceAlarmScheduler.cancelAlarm(context.getContext(), 4);
        updating.set(false);
    }

    @Override
    public void resume()
    {

    }

    @VisibleForTesting
    void onCategoriesChanged(Set<String> categories)
    {
        // When setCategories reports a change, shouldRefresh is skipped by short-circuit
        // evaluation; refreshGeofences updates the location permission preference itself anyway.
        // The two handlers below follow the same rule.
        if (this.categories.setCategories(context.getContext(), categories) || shouldRefresh())
        {
            refreshGeofences();
        }
    }

    @VisibleForTesting
    void onCategoryAdded(String category)
    {
        if (this.categories.addCategory(context.getContext(), category) || shouldRefresh())
        {
            refreshGeofences();
        }
    }

    @VisibleForTesting
    void onCategoryRemoved(String category)
    {
        if (this.categories.removeCategory(context.getContext(), category) || shouldRefresh())
        {
            refreshGeofences();
        }
    }

    @VisibleForTesting
    protected boolean shouldRefresh()
    {
        // The permission preference update runs first; the restart-alarm check runs only when it
        // returns false.
        return GeofencingPreferences.updateLocationPermission(context.getContext()) || GeofencingPreferences.shouldRestartAlarm(context.getContext());
    }

    @VisibleForTesting
    void refreshGeofences()
    {
        GeofencingPreferences.updateLocationPermission(context.getContext());
        resetState();
        // With no categories, the retry alarm 4 that resetState scheduled is cancelled, so nothing
        // wakes the component.
        if (!categories.isEmpty())
        {
            requestLocation();
        }
        else
        {
            GeofenceAlarmScheduler.cancelAlarm(context.getContext(), 4);
        }
    }

    @VisibleForTesting
    protected void resetState()
    {
        // Anything thrown here, including by the thread check, is reported through
        // uncaughtException instead of reaching the caller.
        try
        {
            Validator.notMainThread("Reset State can't run on main thread");
            clearGeofences();
            resetAlarms();
        }
        catch (Throwable throwable)
        {
            uncaughtException(Thread.currentThread(), throwable);
        }
    }

    private void clearGeofences()
    {
        // A removal request is dispatched only when the store holds registered geofences. The
        // store itself is cleaned later by onRemovedCallback, not here.
        if (!store.getRegisteredGeofences().isEmpty())
        {
            GeofenceRegistrationRequest request = new GeofenceRegistrationRequest.Builder()
                .setType(GeofenceRegistrationRequest.TYPE_REMOVE)
                .setRemovalHandler(onRemovedCallback)
                .setTransitionHandler(onTransitionCallback)
                .setGeofences(toModels(store.getRegisteredGeofences()))
                .build();

            context.getScheduler().dispatch(request);
        }
    }

    private void addGeofences(Collection<SimpleGeofence> geofences)
    {
        if (geofences != null && !geofences.isEmpty())
        {
            GeofenceRegistrationRequest request = new GeofenceRegistrationRequest.Builder()
                .setType(GeofenceRegistrationRequest.TYPE_ADD)
                .setTransitionHandler(onTransitionCallback)
                .setGeofences(toModels(geofences))
                .build();

            // The add request is dispatched before the geofences are saved to the store. Null or
            // empty input does neither.
            context.getScheduler().dispatch(request);
            store.saveGeofences(geofences);
        }
    }

    protected void requestLocation()
    {
        // Claims the updating flag, so a second call while a fetch is pending does nothing.
        // onFailure releases the flag, while onLocationReceived releases it on success.
        if (updating.compareAndSet(false, true))
        {
            LocationResultCallback callback = new LocationResultCallback(this)
            {
                @Override
                public void onLocation(Location location, boolean fresh)
                {
                    onLocationReceived(location);
                }

                @Override
                public void onFailure(StatusCode statusCode)
                {
                    updating.compareAndSet(true, false);
                    onLocationFailed();
                }
            };
            context.getScheduler().dispatch(LocationUpdateRequest.create(callback));
        }
    }

    public void onLocationReceived(Location location)
    {
        // Cancels all alarms and schedules retry alarm 4 before anything else, so a crash in
        // processing still leaves a wake-up.
        resetAlarms();

        if (location != null)
        {
            processLocation(location);
            updating.set(false);
        }
        else
        {
            scheduleNextRefresh();
        }
        // The flag is cleared on both paths, including after a null location.
        updating.set(false);
    }

    @VisibleForTesting
    protected void processLocation(Location location)
    {
        try
        {
            Set<String> categories = this.categories.getCategories();
            GeofenceRequestJson requestJson = new GeofenceRequestJson(location, categories);
            // Fetches geofences around the location for the current categories. Any failure here
            // falls into the catch below.
            GeofencesServerModel response = LocationApi.fetchGeofences(context.getContext(), requestJson);

            List<SimpleGeofence> geofences = response.getGeofences();
            GeofencingPreferences.setSleepTime(context.getContext(), response.sleep);
            // A macro geofence sets alarm 1 at its expirationDate; otherwise alarm 2 fires after
            // the stored sleep time.
            if (response.macroGeofence != null)
            {
                scheduleAlarm(response.macroGeofence.expirationDate);
            }
            else
            {
                scheduleNextRefresh();
            }

            if (geofences.size() > 0)
            {
                onGeofencesAdded(geofences, location);
            }
            else
            {
                clearGeofences();
            }
        }
        catch (Throwable e)
        {
            // Only errors that NorneRaException flags as unhandled are reported. Either way,
            // registrations are cleared and a refresh is scheduled, in their own try block so a
            // second failure is reported rather than thrown.
            if (NorneRaException.isUnhandledError(e))
            {
                uncaughtException(Thread.currentThread(), e);
            }
            try
            {
                clearGeofences();
                scheduleNextRefresh();
            }
            catch (Throwable throwable)
            {
                uncaughtException(Thread.currentThread(), throwable);
            }
        }
    }

    @VisibleForTesting
    protected void onGeofencesAdded(@NonNull Collection<SimpleGeofence> geofences, @Nullable Location location)
    {
        // Old registrations are removed before the new set is added, then a type 8 request
        // carrying the location goes to the monitor. dispatchEvent routes type 8 to
        // handleDwellExit.
        clearGeofences();
        addGeofences(geofences);

        GeofenceRequest event = new GeofenceRequest(8);
        event.location = location;
        monitor.handleEvent(context.getContext(), event);
    }

    @VisibleForTesting
    protected void notifyCategoryTransitions(int transition, Collection<SimpleGeofence> geofences, Location location)
    {
        if (isMonitoringAllowed())
        {
            // Sends one event per category. For example, three "retail" geofences and one "push"
            // geofence give two events, and nothing is sent when no categories are stored.
            HashMap<String, List<SimpleGeofence>> geofencesByCategory = GeofenceUtils.groupByCategory(geofences);
            for (Map.Entry<String, List<SimpleGeofence>> entry : geofencesByCategory.entrySet())
            {
                GeofenceEvent event = new GeofenceEvent(transition, location, entry.getKey(), entry.getValue());
                GeofencingIntentHandler.sendEvent(context.getContext(), event);
            }
        }
    }

    private boolean isMonitoringAllowed()
    {
        return !categories.isEmpty();
    }

    private void dispatchEvent(GeofenceRequest request)
    {
        switch (request.getType())
        {
            // Types 0, 1, 2, 4, 8 and 16 go to the alarm, enter, exit, dwell, dwell-exit and
            // remove handlers; any other type, such as 3, is ignored.
            case 0:
                handleAlarm(request);
                break;

            case 1:
                handleEnter(request.getGeofences(), request.getLocation());
                break;

            case 2:
                handleExit(request.getGeofences(), request.getLocation());
                break;

            case 4:
                handleDwell(request.getGeofences(), request.getLocation());
                break;

            case 8:
                handleDwellExit(request.getGeofences(), request.getLocation());
                break;

            case 16:
                handleRemove(request.getGeofences(), request.getLocation());
                break;

            default:
                break;
        }
    }

    @VisibleForTesting
    void handleEnter(Collection<SimpleGeofence> geofences, Location location)
    {
        registerTransitions(geofences);
        scheduleDwellAlarm(location);
        notifyCategoryTransitions(Geofence.GEOFENCE_TRANSITION_ENTER, geofences, location);
    }

    @VisibleForTesting
    void handleDwell(Collection<SimpleGeofence> geofences, Location location)
    {
        this.registerTransitions(geofences);
        this.scheduleDwellAlarm(location);
        notifyCategoryTransitions(Geofence.GEOFENCE_TRANSITION_DWELL, geofences, location);
    }

    @VisibleForTesting
    void handleExit(Collection<SimpleGeofence> geofences, Location location)
    {
        // When a geofence of exit type is present, the geofences are refetched synchronously
        // around this location, unless a fetch already holds the updating flag.
        if (GeofenceUtils.hasExitTransition(geofences))
        {
            resetAlarms();
            if (updating.compareAndSet(false, true))
            {
                processLocation(location);
                updating.set(false);
            }
        }
        else
        {
            // Otherwise the smallest poll rate among registered geofences still containing the
            // location is computed. A result of 0 means none contain it, so dwell alarm 3 is
            // cancelled.
            long nextPollRate = GeofenceUtils.minOutPollRateInside(store.getRegisteredGeofences(), location);
            if (nextPollRate == 0)
            {
                GeofenceAlarmScheduler.cancelAlarm(context.getContext(), 3);
            }

            registerTransitions(geofences);
            notifyCategoryTransitions(Geofence.GEOFENCE_TRANSITION_EXIT, geofences, location);
        }
    }

    @VisibleForTesting
    void handleDwellExit(Collection<SimpleGeofence> geofences, Location location)
    {
        // Cancels the pending dwell alarm 3, notifies with transition 8 and registers URLs, then
        // reschedules alarm 3 from the current location.
        GeofenceAlarmScheduler.cancelAlarm(context.getContext(), 3);

        notifyCategoryTransitions(8, geofences, location);

        registerTransitions(geofences);

        scheduleDwellAlarm(location);
    }

    @VisibleForTesting
    void handleRemove(Collection<SimpleGeofence> geofences, Location location)
    {
        // Same exit handling as handleExit; without an exit-type geofence, the given geofences are
        // only dropped from the store.
        if (GeofenceUtils.hasExitTransition(geofences))
        {
            resetAlarms();
            if (updating.compareAndSet(false, true))
            {
                processLocation(location);
                updating.set(false);
            }
        }
        else
        {
            this.store.removeGeofences(geofences);
        }
    }

    @VisibleForTesting
    protected void registerTransitions(Collection<SimpleGeofence> geofences)
    {
        // Only trackable geofences contribute URLs, and no call is made when none remain.
        Collection<SimpleGeofence> trackable = GeofenceUtils.filterTrackable(geofences);
        Collection<String> urls = GeofenceUtils.getTransitionUrls(trackable);
        if (urls.size() > 0)
        {
            LocationApi.registerUrls(context.getContext(), urls, null);
        }
    }

    @VisibleForTesting
    protected void scheduleDwellAlarm(Location location)
    {
        // Uses stored geofences containing the location. For example, a minimum outPollRate of
        // 60000 at elapsed time 1000000 sets alarm 3 for 1060000; a rate of 0 schedules nothing.
        Collection<SimpleGeofence> insideGeofences = GeofenceUtils.filterByLocation(location, store.getStoredGeofences());
        if (insideGeofences.size() > 0)
        {
            long timeToRefresh = GeofenceUtils.minOutPollRate(insideGeofences);
            if (timeToRefresh > 0)
            {
                timeToRefresh += SystemClock.elapsedRealtime();
                GeofenceAlarmScheduler.scheduleAlarm(context.getContext(), 3, timeToRefresh);
            }
        }
    }

    @VisibleForTesting
    void onLocationFailed()
    {
        // Cancels dwell alarm 3 and schedules the regular refresh alarm 2.
        GeofenceAlarmScheduler.cancelAlarm(context.getContext(), 3);
        scheduleNextRefresh();
    }

    @VisibleForTesting
    void onIntentReceived(final Intent intent)
    {
        // Work is posted to the scheduler, so category changes and refreshes run there rather than
        // on the caller's thread. Unknown actions are ignored.
        context.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                switch (intent.getAction())
                {
                    case "com.nornera.android.SetCategories":
                        onCategoriesChanged(GeofencingIntentHandler.getCategories(intent));
                        break;

                    case "com.nornera.android.AddCategory":
                        onCategoryAdded(GeofencingIntentHandler.getCategory(intent));
                        break;

                    case "com.nornera.android.removeCategory":
                        onCategoryRemoved(GeofencingIntentHandler.getCategory(intent));
                        break;

                    case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                    case "com.nornera.android.S1NGULWJTXO9QPRQ59MX":
                        rescheduleRefresh();
                        break;

                    case "com.nornera.android.54FM7HTHP1NYW6PJZNZR":
                        submitCurrentLocation();
                        break;

                    case Intent.ACTION_BOOT_COMPLETED:
                    case "com.nornera.android.7RHBYSNYKBV98AM26NCW":
                    case "com.nornera.android.GeofencingRefresh":
                        refreshGeofences();
                        break;

                    default:
                        break;
                }
            }
        });
    }

    @VisibleForTesting
    protected void rescheduleRefresh()
    {
        // shouldRefresh is read before scheduleNextRefresh writes a new restart timestamp, and a
        // location is requested only if a refresh was due.
        boolean requestRefresh = shouldRefresh();
        scheduleNextRefresh();
        if (requestRefresh)
        {
            requestLocation();
        }
    }

    private void scheduleRetry()
    {
        long sleepTime = GeofencingPreferences.getSleepTime(context.getContext());
        // Adds 1.2 times the sleep time to elapsed realtime, rounded up. For example, a sleep time
        // of 600000 sets alarm 4 at now plus 720000.
        long nextPoll = SystemClock.elapsedRealtime() + (long) Math.ceil(sleepTime * 1.2);
        GeofenceAlarmScheduler.scheduleAlarm(context.getContext(), 4, nextPoll);
    }

    @VisibleForTesting
    protected void scheduleNextRefresh()
    {
        long sleepTime = GeofencingPreferences.getSleepTime(context.getContext());
        // Alarm 2 fires one sleep time from now, and the same moment is stored as the restart
        // timestamp.
        long nextRequest = SystemClock.elapsedRealtime() + sleepTime;
        GeofenceAlarmScheduler.scheduleAlarm(context.getContext(), 2, nextRequest);
        GeofencingPreferences.setRestartingAlarmTimestamp(context.getContext(), TimeUtils.convertElapsedIntervalToDate(nextRequest));
    }

    private void scheduleAlarm(long expiration)
    {
        Context ctx = context.getContext();
        // Alarm 1 fires at the given expiration, which is also stored as the restart timestamp.
        GeofenceAlarmScheduler.scheduleAlarm(ctx, 1, expiration);
        GeofencingPreferences.setRestartingAlarmTimestamp(ctx, TimeUtils.convertElapsedIntervalToDate(expiration));
    }

    /**
     * Leaves exactly one alarm, retry alarm 4, and zeroes the stored restart timestamp. Callers
     * that want no alarm at all cancel alarm 4 afterwards.
     */
    protected void resetAlarms()
    {
        GeofenceAlarmScheduler.cancelAll(context.getContext());
        GeofencingPreferences.setRestartingAlarmTimestamp(context.getContext(), 0L);
        // fallback alarm at 1.2 times the sleep time
        scheduleRetry();
    }

    private void submitCurrentLocation()
    {
        // Type 1 is routed by dispatchEvent to handleEnter. This fetch does not claim the updating
        // flag, and a null location is dropped.
        final GeofenceRequest event = new GeofenceRequest(1);

        LocationResultCallback callback = new LocationResultCallback(this)
        {
            @Override
            public void onLocation(Location location, boolean fresh)
            {
                if (location != null)
                {
                    event.location = location;
                    GeofencingManager2.this.monitor.handleEvent(context.getContext(), event);
                }
            }

            @Override
            public void onFailure(StatusCode statusCode)
            {
                onLocationFailed();
            }
        };

        context.getScheduler().dispatch(LocationUpdateRequest.create(callback));
    }

    private void handleAlarm(GeofenceRequest event)
    {
        // Only alarm type 1 has an effect: it cancels dwell alarm 3.
        if (event.alarmType == 1)
        {
            GeofenceAlarmScheduler.cancelAlarm(context.getContext(), 3);
        }
    }

    private void onTransition(final GeofenceTransitionEvent event)
    {
        // Events without geofences are ignored. Otherwise a location is fetched before the request
        // is built, and a null location drops the event.
        if (!event.getGeofences().isEmpty())
        {
            LocationResultCallback callback = new LocationResultCallback(this)
            {
                @Override
                public void onLocation(Location location, boolean fresh)
                {
                    if (location != null)
                    {
                        GeofenceRequest request = buildRequest(event);
                        request.setLocation(location);
                        GeofencingManager2.this.monitor.handleEvent(context.getContext(), request);
                    }
                }

                @Override
                public void onFailure(StatusCode statusCode)
                {
                    onLocationFailed();
                }
            };

            context.getScheduler().dispatch(LocationUpdateRequest.create(callback));
        }
    }

    private GeofenceRequest buildRequest(GeofenceTransitionEvent event)
    {
        // Type 4 is routed by dispatchEvent to handleDwell. The request carries the geofence ids,
        // the transition and the trigger time in milliseconds.
        GeofenceRequest geofenceRequest = new GeofenceRequest(4);
        geofenceRequest.setGeofenceIds(GeofenceUtils.getModelIds(event.getGeofences()));
        geofenceRequest.setTransition(event.getTransition());
        geofenceRequest.setTimestamp(event.getTriggerDate().getTime());
        return geofenceRequest;
    }

    /**
     * Copies each SimpleGeofence field by field into a GeofenceModel for registration requests.
     */
    private Collection<GeofenceModel> toModels(Collection<SimpleGeofence> geofences)
    {
        List<GeofenceModel> models = new ArrayList<>();
        for (SimpleGeofence geofence : geofences)
        {
            models.add(
                GeofenceModel.builder()
                    .setLatitude(geofence.latitude)
                    .setLongitude(geofence.longitude)
                    .setId(geofence.id)
                    .setExpirationDate(geofence.expirationDate)
                    .setInitialTriggerTransitions(geofence.initialTriggerTransitions)
                    .setLoiteringDelay(geofence.loiteringDelay)
                    .setMonitoredTransitions(geofence.monitoredTransitions)
                    .setResponsivenessDelay(geofence.responsivenessDelay)
                    .setRadius(geofence.radius)
                    .setTriggeringTransitionTypes(geofence.triggeringTransitionTypes)
                    .build()
            );
        }

        return models;
    }

    private void removeModels(Collection<GeofenceModel> geofences)
    {
        // Maps removed platform models back to stored entries by id; ids missing from the store
        // contribute nothing.
        Collection<SimpleGeofence> removed = store
            .findByIds(GeofenceUtils.getModelIds(geofences));

        store.removeGeofences(removed);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        // Hands errors to the service controller, together with this component as their source.
        context.onError(thread, ex, this);
    }
}
