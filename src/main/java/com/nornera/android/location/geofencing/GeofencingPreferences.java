package com.nornera.android.location.geofencing;

import android.Manifest;
import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;
import com.nornera.android.core.util.Validator;

/**
 * Class used to manage preferences related to geofencing.
 */
public class GeofencingPreferences
{

    /*Shared Preference Keys*/
    private static final String PREFERENCES_NAME = "com.nornera.android.location.geofencing.GeofencingConfig";
    /**
     * Stored key names. Renaming one stops existing saved values from being read.
     */
    private static final String LOCATION_PERMISSION = "location_permission";
    private static final String RESTARTING_ALARM_TIMESTAMP = "restarting_alarm_timestamp";
    private static final String SLEEP_TIME = "sleep_time";


    /**
     * Obtain the entry necessary for accessing the preferences used for further editing.
     */
    static SharedPreferencesManager.Entry getPreferences(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry(PREFERENCES_NAME);
    }

    /**
     * Get previously saved sleep time for the geofence analysis.
     * <p/>
     * Default to 60 minutes.
     */
    static long getSleepTime(Context context)
    {
        // The default is 3600000 ms, which is 60 minutes.
        return getPreferences(context).getLong(SLEEP_TIME, 3600000L);
    }

    /**
     * Updates the sleep time for geofencing.
     */
    static void setSleepTime(Context context, long sleepTime)
    {
        // commit() writes synchronously before returning.
        getPreferences(context).put(SLEEP_TIME, sleepTime).commit();
    }

    /**
     * Update the saved state for location permissions.
     * <p/>
     * This is used to check for changes in the location permission between application
     * sessions.
     *
     * @return true if permission status has changed, false otherwise
     */
    static boolean updateLocationPermission(Context context)
    {
        boolean hasPermission = Validator.isPermissionEnabled(context, Manifest.permission.ACCESS_FINE_LOCATION);
        // The stored value defaults to false. A first run with the permission granted reports a
        // change, while a first run without it reports none.
        boolean permissionChanged = hasPermission != getPreferences(context).getBoolean(LOCATION_PERMISSION, false);
        if(permissionChanged)
        {
            getPreferences(context).put(LOCATION_PERMISSION, hasPermission).commit();
        }
        return permissionChanged;
    }


    /**
     * Set timestamp for runtime alarm creation
     *
     * @param timestamp wall clock time in milliseconds
     */
    static void setRestartingAlarmTimestamp(Context context, long timestamp)
    {
        getPreferences(context).put(RESTARTING_ALARM_TIMESTAMP, timestamp).commit();
    }

    /**
     * Returns whether an existing alarm for restarting has to be restarted
     *
     * @param context {@link Context}
     * @return {@link Boolean}
     */
    static boolean shouldRestartAlarm(Context context)
    {
        // Compares wall-clock time. When no timestamp was ever saved, the default 0 makes this
        // true.
        return System.currentTimeMillis() >= getPreferences(context).getLong(RESTARTING_ALARM_TIMESTAMP, 0);
    }
}
