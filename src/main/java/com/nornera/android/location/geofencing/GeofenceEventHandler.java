package com.nornera.android.location.geofencing;

import android.content.Context;
import android.location.Location;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.util.SparseArray;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.location.ServiceController;
import com.nornera.android.location.private_.ModuleState;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Handles geofence transition events, keeps the stored geofence states up to date and
 * dispatches the resulting transitions.
 */
public class GeofenceEventHandler
{

    private static final String TAG = Logger.makeTag(GeofenceEventHandler.class);

    @VisibleForTesting
    ServiceController dispatcher;

    private GeofenceStore store;

    /**
     * Constructor for the Event Handler.
     *
     * @param geofenceStore : The store holding the geofences and their states.
     * @param dispatcher    : Provides the scheduler that receives the triggered transitions.
     */
    GeofenceEventHandler(@NonNull GeofenceStore geofenceStore, ServiceController dispatcher)
    {
        this.dispatcher = dispatcher;
        this.store = geofenceStore;
    }

    /**
     * Processing runs on the ThreadPool. A failure to submit is logged, not thrown.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected void handleEvent(final Context context, final TransitionEvent transition)
    {
        try
        {
            ThreadPool.execute(new Runnable()
            {
                public void run()
                {
                    processEvent(context, transition);
                }
            });
        }
        catch (Throwable throwable)
        {
            logError(Thread.currentThread(), throwable);
        }
    }

    /**
     * Synchronized so the state reads and saves of concurrent events don't interleave. Groups are
     * handled in ascending key order (1, 2, 4, 8, 16); the same rawEvent is mutated for each group,
     * and each group schedules a copy of it. The result is empty for a null context or any failure.
     */
    @NonNull
    @VisibleForTesting
    protected synchronized SparseArray<Collection<SimpleGeofence>> processEvent(final Context context, final TransitionEvent rawEvent)
    {
        SparseArray<Collection<SimpleGeofence>> filteredTransitions;
        try
        {
            if (context == null)
            {
                filteredTransitions = new SparseArray<>();
            }
            else
            {
                filteredTransitions = filterGeofences(store.getStates(), rawEvent);
                for (int i = 0; i < filteredTransitions.size(); i++)
                {
                    int transition = filteredTransitions.keyAt(i);
                    rawEvent.setGeofences(filteredTransitions.valueAt(i));
                    rawEvent.setTransitionType(transition);

                    switch (transition)
                    {
                        case 1:
                            handleEnter(rawEvent);
                            break;

                        case 2:
                            handleExit(rawEvent);
                            break;

                        case 4:
                            handleDwell(rawEvent);
                            break;

                        case 8:
                            handlePoll(rawEvent);
                            break;

                        case 16:
                            handleExpired(rawEvent);
                            break;
                    }
                }
                // When nothing triggered, the event is still scheduled, with transition type 0.
                if (filteredTransitions.size() == 0)
                {
                    rawEvent.setTransitionType(0);
                    dispatcher.getScheduler().dispatch(rawEvent);
                }
            }
        }
        catch (Throwable throwable)
        {
            logError(Thread.currentThread(), throwable);
            filteredTransitions = new SparseArray<>();
        }

        return filteredTransitions;
    }

    /**
     * Group the geofences by the transition (enter 1, exit 2, dwell 4, poll 8, expired 16) the event triggers for them.
     */
    @VisibleForTesting
    SparseArray<Collection<SimpleGeofence>> filterGeofences(GeofenceStateMap stateMap, TransitionEvent event)
    {
        // Without a category, transitions come from the location. An expired geofence yields only
        // 16. A geofence inside with no state yields enter. A geofence inside with state may yield
        // dwell and poll. A geofence outside yields exit when it has state or its initial trigger
        // includes exit.
        SparseArray<Collection<SimpleGeofence>> transitions = new SparseArray<>();
        if (event.category == null)
        {
            for (SimpleGeofence simpleGeofence : store.getGeofences())
            {
                if (simpleGeofence.isExpired())
                {
                    addToTransitions(transitions, 16, simpleGeofence);
                    continue;
                }
                boolean isInside = GeofenceUtils.isInside(simpleGeofence, event.location);
                GeofenceState currentState = stateMap.get(simpleGeofence);
                if (isInside)
                {
                    if (currentState == null)
                    {
                        addToTransitions(transitions, 1, simpleGeofence);
                        continue;
                    }
                    // Dwell comes once, on the first event inside past the delay. For example, enter
                    // at 1000000 with delay 300000 gives dwell from 1300000 onward.
                    if (!currentState.isDwelling && System.currentTimeMillis() - currentState.enterTime >= simpleGeofence.loiteringDelay)
                    {
                        addToTransitions(transitions, 4, simpleGeofence);
                    }
                    long pollingInterval = simpleGeofence.outPollRate;
                    long recedingInterval = System.currentTimeMillis() - currentState.lastPollTime;
                    // For example, a rate of 60000 with the last poll at 100000 polls at 160001
                    // but not at 160000. A rate of 0 never polls.
                    if (pollingInterval > 0 && recedingInterval > pollingInterval)
                    {
                        addToTransitions(transitions, 8, simpleGeofence);
                    }
                    continue;
                }
                // A geofence never entered can still exit on its first event. Macro geofences have
                // initial trigger 3, which includes exit.
                if (currentState != null || GeofenceUtils.hasFlag(simpleGeofence.initialTriggerTransitions, 2))
                {
                    addToTransitions(transitions, 2, simpleGeofence);
                }
            }
        }
        else{
            Collection<SimpleGeofence> categoryGeofences = store.getGeofencesByCategory(event.category);
            // With a category, the event's own type is trusted. Enter applies only to geofences
            // without state, exit only to those with state, and dwell only to those not yet
            // dwelling. Any other type yields nothing.
            if(event.transitionType == 1)
            {
                for (SimpleGeofence geofence : categoryGeofences)
                {
                    GeofenceState currentState = stateMap.get(geofence);
                    if(currentState == null)
                    {
                        addToTransitions(transitions, event.transitionType, geofence);
                    }
                }
            }
            else if(event.transitionType == 2)
            {
                for (SimpleGeofence geofence : categoryGeofences)
                {
                    GeofenceState currentState = stateMap.get(geofence);
                    if(currentState != null)
                    {
                        addToTransitions(transitions, event.transitionType, geofence);
                    }
                }
            }
            else if(event.transitionType == 4)
            {
                for (SimpleGeofence geofence : categoryGeofences)
                {
                    GeofenceState currentState = stateMap.get(geofence);
                    if(currentState == null || !currentState.isDwelling)
                    {
                        addToTransitions(transitions, event.transitionType, geofence);
                    }
                }
            }



        }
        return transitions;
    }

    /**
     * Handles enter transitions: stores a new state for each geofence and dispatches
     * the geofences whose transitions include enter.
     *
     * @param event: The wrapping object for the set of geofences with enter transitions.
     */
    @VisibleForTesting
    void handleEnter(TransitionEvent event)
    {
        // States are saved for every triggered geofence, even ones not dispatched. Enter and poll
        // times come from the fix time, not the current time.
        Collection<SimpleGeofence> triggered = event.getGeofences();
        Location location = event.getLocation();
        //creates the initial state for all the geofences
        GeofenceStore geofenceStore = store;
        GeofenceStateMap stateMap = new GeofenceStateMap();
        //initialize all as non dwell
        for (SimpleGeofence geofence : triggered)
        {
            stateMap.put(geofence, new GeofenceState(location.getTime(), location.getTime(), false));
        }
        geofenceStore.saveStates(stateMap);
        Collection<SimpleGeofence> geofences = GeofenceUtils.filterByTransition(triggered, 1);
        if (geofences.size() > 0)
        {
            event.setGeofences(geofences);
            dispatcher.getScheduler().dispatch(event.copy());
        }
    }

    /**
     * Handles dwell transitions: marks the geofences as dwelling and dispatches
     * the geofences whose transitions include dwell.
     *
     * @param event: The wrapping object for the set of geofences with dwell transitions.
     */
    @VisibleForTesting
    void handleDwell(TransitionEvent event)
    {
        Collection<SimpleGeofence> triggered = event.getGeofences();
        //updates the state of the geofences to dwell
        GeofenceStore geofenceStore = store;
        GeofenceStateMap stateMap = geofenceStore.getStates();
        for (SimpleGeofence simpleGeofence : triggered)
        {
            GeofenceState geofenceState = stateMap.get(simpleGeofence);
            if (geofenceState == null)
            {
                // Dwell without a prior enter, from the category path, creates a state that is
                // already dwelling and entered now.
                geofenceState = new GeofenceState(System.currentTimeMillis(), System.currentTimeMillis(), true);
                stateMap.put(simpleGeofence, geofenceState);
            }
            else
            {
                geofenceState.isDwelling = true;
                geofenceState.lastPollTime = System.currentTimeMillis();
            }
        }
        geofenceStore.saveStates(stateMap);
        Collection<SimpleGeofence> geofences = GeofenceUtils.filterByTransition(triggered, 4);
        if (geofences.size() > 0)
        {
            event.setGeofences(geofences);
            dispatcher.getScheduler().dispatch(event.copy());
        }
    }

    /**
     * Handles exit transitions: removes the states of the geofences and dispatches
     * the geofences whose transitions include exit.
     *
     * @param event: The wrapping object for the set of geofences with exit transitions.
     */
    @VisibleForTesting
    void handleExit(TransitionEvent event)
    {
        Collection<SimpleGeofence> triggered = event.getGeofences();
        // States are removed for every triggered geofence, including ones not dispatched.
        store.removeStates(triggered);
        Collection<SimpleGeofence> geofences = GeofenceUtils.filterByTransition(triggered, 2);

        if (geofences.size() > 0)
        {
            event.setGeofences(geofences);
            dispatcher.getScheduler().dispatch(event.copy());
        }
    }

    /**
     * Refreshes lastPollTime for geofences that have state. The event is always dispatched,
     * unfiltered.
     */
    @VisibleForTesting
    void handlePoll(TransitionEvent event)
    {
        Collection<SimpleGeofence> triggered = event.getGeofences();
        GeofenceStore geofenceStore = store;
        GeofenceStateMap stateMap = geofenceStore.getStates();
        for (SimpleGeofence simpleGeofence : triggered)
        {
            GeofenceState geofenceState = stateMap.get(simpleGeofence);
            if (geofenceState != null)
            {
                geofenceState.lastPollTime = System.currentTimeMillis();
            }
        }
        geofenceStore.saveStates(stateMap);
        dispatcher.getScheduler().dispatch(event.copy());
    }

    /**
     * Removes expired geofences from the store and always dispatches them, unfiltered.
     */
    @VisibleForTesting
    void handleExpired(TransitionEvent event)
    {
        Collection<SimpleGeofence> triggered = event.getGeofences();
        store.removeGeofences(triggered);
        dispatcher.getScheduler().dispatch(event.copy());
    }

    /**
     * Creates each group's list on first use and keeps insertion order within it.
     */
    private void addToTransitions(SparseArray<Collection<SimpleGeofence>> transitions, Integer transitionKey, SimpleGeofence monitor)
    {
        Collection<SimpleGeofence> collection = transitions.get(transitionKey);
        if (collection == null)
        {
            collection = new ArrayList<>();
            transitions.put(transitionKey, collection);
        }
        collection.add(monitor);
    }

    /**
     * Helper function used to log any errors happening on the runnables used to process the geofences triggers.
     */
    private static void logError(Thread thread, Throwable throwable)
    {
        CriticalErrorManager.notifyError(TAG, throwable, ModuleState.ModuleType.LOCATION);
    }

}
