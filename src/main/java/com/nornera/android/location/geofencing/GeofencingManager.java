/*
 * Singleton that links geofence event broadcasts to app listeners chosen per category. start
 * registers a local broadcast receiver once and passes every saved category to
 * GeofencingIntentHandler; addListener and removeListener save the mapping and, only after start,
 * update the handler's categories too. Each received event is parsed on a ThreadPool thread and
 * handed to a fresh instance of the listener class saved for the event's request id.
 */
package com.nornera.android.location.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.VisibleForTesting;
import android.support.v4.content.LocalBroadcastManager;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.ModuleState;

import java.util.ArrayList;

/**
 * Manager responsible for handling all interaction with the geofencing API.
 */
public class GeofencingManager implements Thread.UncaughtExceptionHandler
{

    private static final String TAG = Logger.makeTag(GeofencingManager.class);

    /**
     * Singleton's instance
     */
    private static GeofencingManager instance;

    /**
     * Forwards to onReceive; kept as a field so the same object is the one registered with
     * LocalBroadcastManager.
     */
    @VisibleForTesting
    BroadcastReceiver receiver;

    private GeofencingListenersModel listenersModel;

    /**
     * Set by register and never cleared here, so stop leaves it true.
     */
    @VisibleForTesting
    boolean isRegistered;


    //region [ API ]
    /**
     * Get an instance of the {@link com.nornera.android.location.geofencing.GeofencingManager}
     */
    static synchronized private GeofencingManager getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new GeofencingManager(context);
        }
        return instance;
    }

    /**
     * Register everything necessary for geofencing to start.
     */
    public static void start(Context context)
    {
        getInstance(context).register();
    }

    public static void addListener(Context context, Class<? extends GeofencingEventsListener> listenerClass, String category)
    {
        getInstance(context).addListener(listenerClass, category);
    }

    public static void removeListener(Context context, String category)
    {
        getInstance(context).removeListener(category);
    }

    /**
     * Stop and clear all geofence registrations done.
     */
    public static void stop(Context context)
    {
        getInstance(context).unregisterAll();
    }
    //endregion

    @VisibleForTesting
    protected GeofencingManager(Context context)
    {

        // Set first because the registration and listener methods reach the context through
        // AppContext.get.
        AppContext.set(context);

        // Receiver for events created when device crosses geofences
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                GeofencingManager.this.onReceive(context, intent);
            }
        };

        // Constructing the model restores saved listeners, so categories added in earlier sessions
        // are known before start.
        listenersModel = new GeofencingListenersModel(context);

    }

    //region [ Internal management ]
    protected void register()
    {
        // Register receiver for local geofence event broadcasts, once, however often start runs
        if (!isRegistered)
        {
            LocalBroadcastManager.getInstance(AppContext.get()).registerReceiver(
                    receiver, createIntentFilter());
        }

        // Runs on every start, so all saved categories, including those added before the first
        // start, are passed again each time.
        GeofencingIntentHandler.registerCategories(AppContext.get(), new ArrayList<String>(listenersModel.getCategories()));

        isRegistered = true;
    }

    @VisibleForTesting
    public void addListener(Class<? extends GeofencingEventsListener> listenerClass, String category)
    {
        listenersModel.putListener(AppContext.get(), category, listenerClass);

        // Before start the category is only saved; register later picks it up from the model.
        if (isRegistered)
        {
            GeofencingIntentHandler.registerCategory(AppContext.get(), category);
        }

    }

    @VisibleForTesting
    public void removeListener(String category)
    {
        listenersModel.removeListener(AppContext.get(), category);

        if (isRegistered)
        {
            GeofencingIntentHandler.unregisterCategory(AppContext.get(), category);
        }
    }

    /**
     * Stop all geofences previously registered
     * <p/>
     * Used by {@link #stop(Context)}
     */
    private void unregisterAll()
    {
        // Only the handler's registrations are cleared; the receiver, the saved listeners and
        // isRegistered stay as they are, so a later start registers the saved categories again
        // without adding a second receiver.
        GeofencingIntentHandler.unregisterAll(AppContext.get());
    }
    //endregion

    //region [ Intent handling ]

    /**
     * Process the received intents on a background thread
     *
     * @param context {@link Context}
     * @param intent  {@link Intent}
     */
    public void onReceive(final Context context, final Intent intent)
    {
        // The manager is passed along as the uncaught exception handler, whose uncaughtException
        // reports to CriticalErrorManager.
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String action = intent.getAction();
                    if (!Validator.isNullOrEmpty(action))
                    {
                        switch (action)
                        {
                            // Must match the action in createIntentFilter; any other action is
                            // ignored.
                            case "com.nornera.android.GeofenceEvent":
                            {
                                GeofenceEvent event = GeofencingIntentHandler.parseEvent(intent);
                                dispatchEvent(context, event);
                                break;
                            }
                        }
                    }
                }
                catch (Throwable e)
                {
                    CriticalErrorManager.notifyError(TAG, e, ModuleState.ModuleType.LOCATION);
                }

            }
        }, this);


    }

    private void dispatchEvent(Context context, GeofenceEvent event)
    {
        // The event's request id is used as the category key, so an event whose id has no saved
        // listener is dropped.
        Class<? extends GeofencingEventsListener> listenerClass = listenersModel.getListener(event.getRequestId());
        if(listenerClass != null)
        {
            try
            {
                // Needs a public no-argument constructor; a new listener is built per event, and a
                // missing constructor or an exception in the listener is swallowed without a
                // report.
                GeofencingEventsListener listener = listenerClass.getConstructor().newInstance();
                listener.onGeofenceEvent(context, event.getTransitionType(), event.getGeofences());
            }
            catch (Throwable throwable)
            {
                // Failures of the listener are ignored
            }
        }
    }
    //endregion

    //region [ Construction ]

    /**
     * Create an intent filter for the geofence event action
     *
     * @return {@link IntentFilter}
     */
    @VisibleForTesting
    static IntentFilter createIntentFilter()
    {
        IntentFilter intentFilter = new IntentFilter();
        // Same action string as the switch in onReceive.
        intentFilter.addAction("com.nornera.android.GeofenceEvent");
        return intentFilter;
    }
    //endregion


    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        CriticalErrorManager.notifyError(TAG, e, ModuleState.ModuleType.LOCATION, true);
    }

}
