/*
 * Builds each address by appending a fixed path to the server URL from Environment. The URL is
 * read on every call, so a change of server setting applies to the next request built.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.Environment;

/**
 * The addresses of the location server, on the SDK's server setting.
 */
public final class Endpoints
{
    private Endpoints()
    {
    }

    public static String visitUrl()
    {
        return Environment.getServerUrl() + "/location/visit";
    }

    public static String visitsUrl()
    {
        return Environment.getServerUrl() + "/location/visits";
    }

    public static String userTrackingUrl()
    {
        return Environment.getServerUrl() + "/location/tracking";
    }

    public static String geofencesUrl()
    {
        return Environment.getServerUrl() + "/location/geofences";
    }

    /**
     * These package-private addresses serve the service's own components, as ConfigUpdater and
     * CrashReporter show.
     */
    static String settingsUrl()
    {
        return Environment.getServerUrl() + "/location/settings";
    }

    static String usageUrl()
    {
        return Environment.getServerUrl() + "/location/usage";
    }

    static String errorsUrl()
    {
        return Environment.getServerUrl() + "/errors";
    }
}
