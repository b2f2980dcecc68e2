package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.Module;
import com.nornera.android.location.InLocoOptions;

/**
 * The modules of the location SDK, and the state they share.
 */
public final class ModuleState
{
    private ModuleState()
    {
    }

    /**
     * The location modules. Each is valid until the SDK finds it can't run.
     */
    public static final class ModuleType
    {
        /**
         * Stands for every location module at once when initializing.
         */
        public static final Module ALL = new Module("All Location");

        public static final Module LOCATION = new Module("Location");

        public static final Module GEOFENCING = new Module("Geofencing");

        public static final Module CONFIGURABLE_MODELS = new Module("Location Configurable Models");

        private ModuleType()
        {
        }
    }

    /**
     * Whether the SDK runs on one of the app's development devices.
     */
    public static boolean isDevMode(Context context)
    {
        return InLocoOptions.getInstance(context).isDevelopmentEnvironment();
    }
}
