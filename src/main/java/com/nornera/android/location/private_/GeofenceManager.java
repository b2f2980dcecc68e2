/*
 * On start, subscribes to registration requests, location requests and intents, and removes all
 * three subscriptions on stop. A registration stores its transition handler, then adds or removes
 * geofences through the Play services geofencing client. Failures go out as a StatusCode broadcast
 * to the request's handlers, and confirmed removals as a GeofencesRemovedEvent. Intents with the
 * transition action become a GeofenceTransitionEvent for the last stored handler. A location
 * request picks a provider, asks for one update on this component's scheduler thread, and falls
 * back to the last known fix after a timeout. Results are posted to the callback owner's thread.
 */
package com.nornera.android.location.private_;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.EventHandler;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.IntentHolder;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.ServiceController;
import com.nornera.android.location.StatusCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Serves the service's requests to the platform. Geofences are added and removed through Google
 * Play services, whose transition alerts come back through the {@link LocationReceiver}; without
 * Play services an add fails with {@link StatusCode#unavailable()} and a removal is confirmed at
 * once. Location fixes come from {@link LocationManager}.
 */
public class GeofenceManager extends ServiceComponent
{
    /**
     * Marks intents from the transition PendingIntent, so onIntent can pick them out from the
     * other intents it is handed.
     */
    static final String ACTION_TRANSITION = "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW";
    /**
     * Thirty seconds in milliseconds. After this, requestLocation stops waiting and uses the last
     * known fix.
     */
    private static final long FIX_TIMEOUT = 30 * 1000L;

    private final ServiceController controller;
    private final EventSubscriber<GeofenceRegistrationRequest> onRegistration;
    private final EventSubscriber<LocationUpdateRequest> onLocationRequest;
    private final EventSubscriber<IntentHolder> onIntent;
    /**
     * volatile, so a handler stored while registering is seen by the transition path without
     * locking. It holds the last non-null handler any request brought.
     */
    private volatile EventHandler<GeofenceTransitionEvent> transitionHandler;

    GeofenceManager(ServiceController controller)
    {
        this.controller = controller;
        this.onRegistration = new EventSubscriber<GeofenceRegistrationRequest>(this)
        {
            @Override
            public void handleItem(GeofenceRegistrationRequest request)
            {
                register(request);
            }
        };
        this.onLocationRequest = new EventSubscriber<LocationUpdateRequest>(this)
        {
            @Override
            public void handleItem(LocationUpdateRequest request)
            {
                requestLocation(request.getCallback());
            }
        };
        this.onIntent = new EventSubscriber<IntentHolder>(this)
        {
            @Override
            public void handleItem(IntentHolder holder)
            {
                if (ACTION_TRANSITION.equals(holder.getIntent().getAction()))
                {
                    onTransition(holder.getIntent());
                }
            }
        };
    }

    /**
     * Built by the factory registered for this class, else by its constructor.
     */
    public static GeofenceManager create(ServiceController controller)
    {
        ComponentFactory factory = (ComponentFactory) FactoryManager.getFactory(GeofenceManager.class);
        // The cast fails with ClassCastException if the registered factory builds some other
        // component.
        return factory != null ? (GeofenceManager) factory.create(controller) : new GeofenceManager(controller);
    }

    @Override
    public void start()
    {
        controller.getScheduler().subscribe(GeofenceRegistrationRequest.class, onRegistration);
        controller.getScheduler().subscribe(LocationUpdateRequest.class, onLocationRequest);
        controller.getScheduler().subscribe(IntentHolder.class, onIntent);
    }

    @Override
    public void stop()
    {
        controller.getScheduler().unsubscribe(GeofenceRegistrationRequest.class, onRegistration);
        controller.getScheduler().unsubscribe(LocationUpdateRequest.class, onLocationRequest);
        controller.getScheduler().unsubscribe(IntentHolder.class, onIntent);
    }

    private void register(final GeofenceRegistrationRequest request)
    {
        // Stored before the empty check, so a request with no geofences can still set the handler.
        // Only one handler is kept, and a later one replaces it for every geofence already
        // registered.
        if (request.getTransitionHandler() != null)
        {
            transitionHandler = request.getTransitionHandler();
        }
        if (request.getGeofences() == null || request.getGeofences().isEmpty())
        {
            return;
        }
        Context context = controller.getContext();
        // Any result other than SUCCESS takes this path, including Play services being missing or
        // too old.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
        {
            // Nothing was registered with Play services, so there is nothing left to remove.
            if (request.getType() == GeofenceRegistrationRequest.TYPE_ADD)
            {
                fail(request, StatusCode.unavailable());
            }
            else
            {
                confirmRemoval(request);
            }
            return;
        }
        // Shared by add and remove. The exception is dropped, and every Play services failure maps
        // to the same failed code.
        OnFailureListener onFailure = new OnFailureListener()
        {
            @Override
            public void onFailure(Exception e)
            {
                fail(request, StatusCode.failed());
            }
        };
        try
        {
            GeofencingClient client = LocationServices.getGeofencingClient(context);
            if (request.getType() == GeofenceRegistrationRequest.TYPE_ADD)
            {
                // A successful add is not reported. Only a failure reaches the handlers.
                client.addGeofences(toRequest(request.getGeofences()), transitionIntent()).addOnFailureListener(onFailure);
            }
            else
            {
                // Play services removes geofences by request id, so only the ids go to it, while
                // the confirmation still carries the request's full models.
                List<String> ids = new ArrayList<>();
                for (GeofenceModel model : request.getGeofences())
                {
                    ids.add(model.getId());
                }
                client.removeGeofences(ids).addOnSuccessListener(new OnSuccessListener<Void>()
                {
                    @Override
                    public void onSuccess(Void result)
                    {
                        confirmRemoval(request);
                    }
                }).addOnFailureListener(onFailure);
            }
        }
        catch (SecurityException e)
        {
            // The geofencing calls throw this when location permission is missing. It is reported
            // as the same failed code.
            fail(request, StatusCode.failed());
        }
    }

    private void confirmRemoval(GeofenceRegistrationRequest request)
    {
        // Without a removal handler, nobody is told of the removal.
        if (request.getRemovalHandler() != null)
        {
            controller.getScheduler().dispatchTo(new GeofencesRemovedEvent(request.getGeofences()),
                Collections.singletonList(request.getRemovalHandler()));
        }
    }

    private void fail(GeofenceRegistrationRequest request, StatusCode code)
    {
        // A raw list, because the transition and removal handlers take different event types. The
        // status goes to both handlers, and the list is empty when the request has neither.
        List<EventHandler> handlers = new ArrayList<>();
        if (request.getTransitionHandler() != null)
        {
            handlers.add(request.getTransitionHandler());
        }
        if (request.getRemovalHandler() != null)
        {
            handlers.add(request.getRemovalHandler());
        }
        controller.getScheduler().dispatchBroadcast(code, handlers);
    }

    private GeofencingRequest toRequest(Collection<GeofenceModel> models)
    {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // Play services takes one initial trigger for the whole request, so the models' flags are
        // OR-ed together. For example, one model asking for enter (1) and another for dwell (4)
        // give 5, which then applies to every geofence in the request.
        int initialTrigger = 0;
        for (GeofenceModel model : models)
        {
            initialTrigger |= model.getInitialTriggerTransitions();
            // The expiration is compared with elapsedRealtime, so it must be on that clock, not
            // wall time. For example, an expiration of 10,000,000 at an uptime of 9,400,000 leaves
            // 600,000 ms.
            long duration = model.getExpirationDate() - SystemClock.elapsedRealtime();
            // A past expiration becomes 1 ms rather than zero or a negative number, where -1 would
            // mean never expire. Such a geofence then lapses almost at once.
            builder.addGeofence(new Geofence.Builder()
                .setRequestId(model.getId())
                .setCircularRegion(model.getLatitude(), model.getLongitude(), (float) model.getRadius())
                .setExpirationDuration(duration > 0 ? duration : 1)
                .setTransitionTypes(model.getMonitoredTransitions())
                .setLoiteringDelay(model.getLoiteringDelay())
                .setNotificationResponsiveness(model.getResponsivenessDelay())
                .build());
        }
        return builder.setInitialTrigger(initialTrigger).build();
    }

    private PendingIntent transitionIntent()
    {
        Intent intent = new Intent(controller.getContext(), LocationReceiver.class).setAction(ACTION_TRANSITION);
        // FLAG_MUTABLE from API 31 lets Play services add the transition details to the intent
        // when it fires. Request code 0 and the fixed action mean every add shares one
        // PendingIntent.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0);
        return PendingIntent.getBroadcast(controller.getContext(), 0, intent, flags);
    }

    private void onTransition(Intent intent)
    {
        // fromIntent can return null for an intent that carries no geofencing data.
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        EventHandler<GeofenceTransitionEvent> handler = transitionHandler;
        // Transitions that arrive while no handler is stored, as in a new instance before any
        // registration, are dropped.
        if (handler == null || event == null || event.hasError())
        {
            return;
        }
        List<GeofenceModel> models = new ArrayList<>();
        for (Geofence geofence : event.getTriggeringGeofences())
        {
            // Only the request id comes back from Play services, so each model carries just its id
            // and the builder's defaults for everything else.
            models.add(GeofenceModel.builder().setId(geofence.getRequestId()).build());
        }
        // The event time is when the intent is handled here, not when Play services detected the
        // transition.
        controller.getScheduler().dispatchTo(new GeofenceTransitionEvent(models, event.getGeofenceTransition(), new Date()),
            Collections.singletonList(handler));
    }

    /**
     * Asks the first enabled provider for one fix, giving the last known one if none comes in time.
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    private void requestLocation(final LocationResultCallback callback)
    {
        final LocationManager manager = (LocationManager) controller.getContext().getSystemService(Context.LOCATION_SERVICE);
        String enabled = null;
        // Network is checked before GPS, so GPS is used only when network is off. The first
        // enabled provider wins.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER})
        {
            if (manager.isProviderEnabled(provider))
            {
                enabled = provider;
                break;
            }
        }
        if (enabled == null)
        {
            // With neither provider on, the callback fails at once and nothing waits.
            fail(callback, StatusCode.unavailable());
            return;
        }
        final String provider = enabled;
        // The update and the timeout both run on this component's scheduler thread, so the
        // listener and the runnable never run at the same time and need no lock.
        final Looper looper = controller.getScheduler().threadFor(this).getLooper();
        // A handler made for this request alone, so removeCallbacksAndMessages(null) cancels only
        // this request's timeout.
        final Handler handler = new Handler(looper);
        final LocationListener listener = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                // Clearing the updates and the pending timeout first keeps the timeout from firing
                // later and delivering a second result.
                manager.removeUpdates(this);
                handler.removeCallbacksAndMessages(null);
                deliver(callback, location, true);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras)
            {
            }

            @Override
            public void onProviderEnabled(String provider)
            {
            }

            @Override
            public void onProviderDisabled(String provider)
            {
            }
        };
        try
        {
            // If this throws, the timeout is never posted, so the catch below gives the only
            // result.
            manager.requestSingleUpdate(provider, listener, looper);
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Removing the listener here keeps a late fix from delivering after the
                    // fallback.
                    manager.removeUpdates(listener);
                    // Uses the same provider's cached fix, which may be old. The false flag passed
                    // on tells the callback it is not fresh.
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null)
                    {
                        deliver(callback, last, false);
                    }
                    else
                    {
                        fail(callback, StatusCode.timedOut());
                    }
                }
            }, FIX_TIMEOUT);
        }
        catch (SecurityException e)
        {
            fail(callback, StatusCode.failed());
        }
    }

    private void deliver(final LocationResultCallback callback, final Location location, final boolean fresh)
    {
        // Posted to the callback owner's thread rather than called here, so the callback runs
        // where its owner receives events.
        controller.getScheduler().post(callback.getOwner(), new Runnable()
        {
            @Override
            public void run()
            {
                callback.onLocation(location, fresh);
            }
        });
    }

    private void fail(final LocationResultCallback callback, final StatusCode code)
    {
        // Failures travel the same way as results, posted to the owner's thread, so a callback
        // always hears on one thread.
        controller.getScheduler().post(callback.getOwner(), new Runnable()
        {
            @Override
            public void run()
            {
                callback.onFailure(code);
            }
        });
    }
}
