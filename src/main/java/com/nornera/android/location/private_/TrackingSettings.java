package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.location.InLocoOptions;

/**
 * The credentials of the location SDK: those the service was started with, else those of the stored
 * location key.
 */
public final class TrackingSettings
{
    private static volatile AuthenticationId authenticationId;

    private TrackingSettings()
    {
    }

    /**
     * The credentials, or null when no valid location key is stored.
     */
    public static AuthenticationId getAuthenticationId(Context context)
    {
        AuthenticationId id = authenticationId;
        return id != null ? id : AuthenticationId.fromKey(InLocoOptions.getInstance(context).getLocationKey());
    }

    /**
     * Sets the credentials the service runs with.
     */
    public static void setAuthenticationId(AuthenticationId id)
    {
        authenticationId = id;
    }

    /**
     * The app's client id, or null without credentials.
     */
    public static String getAppId(Context context)
    {
        AuthenticationId id = getAuthenticationId(context);
        return id != null ? id.getClientId() : null;
    }
}
