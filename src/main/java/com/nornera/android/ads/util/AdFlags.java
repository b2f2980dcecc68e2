package com.nornera.android.ads.util;

import android.content.Context;

import com.nornera.android.ads.private_.AdsConfigManager;
import com.nornera.android.core.util.GooglePlayServicesHelper;

/**
 * Which optional parts the app has and the server turned on.
 */
public final class AdFlags
{
    private static final String LOCATION_SDK_CLASS = "com.nornera.android.location.InLoco";

    private AdFlags()
    {
    }

    /**
     * True when the Location SDK is part of the app.
     */
    public static boolean isSdkAvailable()
    {
        try
        {
            Class.forName(LOCATION_SDK_CLASS);
            return true;
        }
        catch (ClassNotFoundException e)
        {
            return false;
        }
    }

    public static boolean isLocationAvailable()
    {
        return isSdkAvailable();
    }

    /**
     * Whether ad requests refresh the device's location first.
     */
    public static boolean isLocalizationEnabled()
    {
        return isLocationAvailable();
    }

    /**
     * True when play-services-location, which geofencing needs, is part of the app.
     */
    public static boolean isLocationDependencyAvailable(Context context)
    {
        return GooglePlayServicesHelper.isGeofenceClassAvailable(context);
    }

    public static boolean isNotificationSchedulingEnabled(Context context)
    {
        return AdsConfigManager.isNotificationSchedulingEnabled(context);
    }
}
