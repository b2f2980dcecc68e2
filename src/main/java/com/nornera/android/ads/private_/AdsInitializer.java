package com.nornera.android.ads.private_;

import android.Manifest;
import android.content.Context;

import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.core.AuthenticationHolder;
import com.nornera.android.core.util.Validator;

/**
 * Ads set-up and the checks that gate ads: credentials, registration and the server's switch.
 */
public final class AdsInitializer
{
    private static volatile boolean initialized;

    private AdsInitializer()
    {
    }

    /**
     * Sets up the ads request manager and its caches.
     */
    public static void init(Context context)
    {
        AdsRequestManager.getInstance(context);
        initialized = true;
    }

    /**
     * Runs the set-up if it has not run yet; every ad request calls it.
     */
    public static void initialize(Context context)
    {
        if (!initialized)
        {
            init(context);
        }
    }

    public static boolean hasCredentials(Context context)
    {
        return Validator.clientId(AuthenticationHolder.getAuthenticationId(context));
    }

    /**
     * True while the app has credentials and the server has not refused it.
     */
    public static boolean isRegistered(Context context)
    {
        return hasCredentials(context) && AdsConfigManager.isRegistered(context);
    }

    public static boolean isAdsEnabled(Context context)
    {
        return AdsConfigManager.isAdsEnabled(context);
    }

    public static boolean hasVibratePermission(Context context)
    {
        return Validator.isPermissionEnabled(context, Manifest.permission.VIBRATE);
    }
}
