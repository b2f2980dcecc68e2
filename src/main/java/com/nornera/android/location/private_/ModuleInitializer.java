/*
 * Serializes every call on the class lock. Each call records the context, only the first call
 * checks the setup, and then the requested module goes through start; ALL expands to all three
 * modules in a fixed order.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.ServiceIntents;
import com.nornera.android.location.geofencing.GeofencingManager;

/**
 * Sets the location modules up: the first call checks the device and the credentials of the stored
 * location key, invalidating every module when either is missing; then each valid module is
 * started once: while tracking is on, location starts the service and geofencing starts the
 * geofencing manager; configurable models load the service settings.
 */
public final class ModuleInitializer
{
    /**
     * Set once per process and never cleared here, so only the first call's options decide debug
     * logging, and only that call runs the validation.
     */
    @AccessedByTests
    private static boolean initialized;

    private ModuleInitializer()
    {
    }

    public static void initialize(Context context, Module module)
    {
        initialize(context, InLocoOptions.getInstance(context), module);
    }

    public static synchronized void initialize(Context context, InLocoOptions options, Module module)
    {
        // Runs on every call, before the one-time check, so the stored context is the latest
        // caller's.
        AppContext.set(context);
        if (!initialized)
        {
            initialized = true;
            Environment.setDeveloperDebugEnabled(options.isLogEnabled());
            if (!Validator.isValidSDKVersion() || !Validator.clientId(TrackingSettings.getAuthenticationId(context)))
            {
                DevLogger.e("Error: the location SDK needs a valid location key. Set it with InLocoOptions.setLocationKey before InLoco.init");
                ModuleState.ModuleType.LOCATION.setInvalid();
                ModuleState.ModuleType.GEOFENCING.setInvalid();
                ModuleState.ModuleType.CONFIGURABLE_MODELS.setInvalid();
            }
        }

        if (module == ModuleState.ModuleType.ALL)
        {
            start(context, options, ModuleState.ModuleType.LOCATION);
            start(context, options, ModuleState.ModuleType.GEOFENCING);
            start(context, options, ModuleState.ModuleType.CONFIGURABLE_MODELS);
        }
        else
        {
            start(context, options, module);
        }
    }

    private static void start(Context context, InLocoOptions options, Module module)
    {
        // An invalid module is never started, and an active one isn't started twice, so repeated
        // initialize calls leave it alone.
        if (!module.isValid() || module.isActive())
        {
            return;
        }
        boolean tracked = module == ModuleState.ModuleType.LOCATION || module == ModuleState.ModuleType.GEOFENCING;
        // Returns before setActive, so a tracked module stays inactive and a later call with
        // tracking enabled can still start it; configurable models ignore the tracking option.
        if (tracked && !options.isLocationTrackingEnabled())
        {
            return;
        }
        if (module == ModuleState.ModuleType.LOCATION)
        {
            ServiceIntents.ServiceStarter.start(context, TrackingSettings.getAuthenticationId(context));
        }
        else if (module == ModuleState.ModuleType.GEOFENCING)
        {
            GeofencingManager.start(context);
        }
        else if (module == ModuleState.ModuleType.CONFIGURABLE_MODELS)
        {
            // Called for its loading side effect; the returned settings are not kept.
            ServiceSettings.get(context);
        }
        // Also reached by a module matching none of the branches, which is then marked active with
        // nothing started.
        module.setActive();
    }
}
