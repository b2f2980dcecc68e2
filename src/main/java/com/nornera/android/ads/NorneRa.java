package com.nornera.android.ads;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.ModuleInitializer;
import com.nornera.android.ads.notification.NotificationAdManager;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAdResponse;
import com.nornera.android.ads.util.AdFlags;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.core.permissions.PermissionsManager;
import com.nornera.android.location.InLoco;

/**
 * Entrypoint to the In Loco Media SDK.
 * Location functionality is delegated to the In Loco Location SDK when it is available.
 */
public final class NorneRa
{

    /**
     * Static entry points only; never instantiated.
     */
    private NorneRa()
    {

    }

    /**
     * Initializes the SDK modules with the given options.
     *
     * @param context The context used to initialize the SDK.
     * @param options The options used for the initialization.
     */
    public static void init(@NonNull Context context, NorneRaOptions options){
        // Modules receive the application context rather than the caller's context.
        ModuleInitializer.initModules(context.getApplicationContext(), options, AdsCore.AdsModules.sdkModule);
    }

    /**
     * Enables or disables location tracking.
     * Requires the In Loco Location SDK.
     *
     * @param context  The context which starts location tracking or disables it.
     * @param enabled A flag that enables or disables location tracking.
     */
    public static void setLocationTrackingEnabled(Context context, boolean enabled)
    {
        // Location calls touch InLoco only when the Location SDK is reported available. Otherwise
        // they only log a warning.
        if(AdFlags.isSdkAvailable())
        {
            InLoco.setLocationTrackingEnabled(context, enabled);
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
    }

    /**
     * Indicates if the user's location is being tracked.
     *
     * @param context The context.
     * @return <code>true</code> if it's tracking or <code>false</code> if not.
     * @see #setLocationTrackingEnabled(android.content.Context, boolean)
     */
    public static boolean isLocationTrackingEnabled(Context context)
    {
        // Without the Location SDK this returns false, which looks the same as tracking being
        // disabled.
        boolean isTracking = false;
        if(AdFlags.isSdkAvailable())
        {
            isTracking = InLoco.isLocationTrackingEnabled(context);
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
        return isTracking;
    }

    /**
     * Requests the Fine Location permission to the user.
     * Requires the In Loco Location SDK.
     *
     * @param activity    The activity that needs to request the permission.
     * @param askIfDenied Whether to ask again if the permission was denied before.
     */
    public static void requestLocationPermission(Activity activity, boolean askIfDenied)
    {
        // Fine location request, gated like the other location calls.
        if(AdFlags.isSdkAvailable())
        {
            InLoco.requestLocationPermission(activity, askIfDenied);
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
    }

    /**
     * Requests the Coarse Location permission to the user.
     * Requires the In Loco Location SDK.
     *
     * @param activity    The activity that needs to request the permission.
     * @param askIfDenied Whether to ask again if the permission was denied before.
     */
    public static void requestCoarseLocationPermission(Activity activity, boolean askIfDenied)
    {
        // Coarse location request, gated the same way as the fine one.
        if(AdFlags.isSdkAvailable())
        {
            InLoco.requestCoarseLocationPermission(activity, askIfDenied);
        } else
        {
            DevLogger.w("In order to use Location, you have to add the In Loco Location SDK as a dependency as well.");
        }
    }

    /**
     * Request multiple permissions.
     * @param activity The activity requesting the permission
     * @param permissions The permissions needed
     * @param askIfDenied Whether to ask again if a permission was denied before
     * @param listener The listener
     */
    public static void requestPermissions(Activity activity, String[] permissions, boolean askIfDenied, PermissionsListener listener)
    {
        // Unlike the location calls, this one is not gated on the Location SDK.
        PermissionsManager.getInstance().requestPermissions(activity, permissions, askIfDenied, listener);
    }

    /**
     * Notification manager methods for Notification Ads.
     */
    public final static class Notification
    {

        /**
         * Static helpers only; never instantiated.
         */
        private Notification()
        {

        }

        /**
         * Set notification to be enabled or disabled.
         *
         * @param activity The activity setting the notification.
         * @param notificationEnabled Flag to enable or disable notifications.
         */
        public static void setEnabled(Activity activity, boolean notificationEnabled)
        {
            // Nothing is changed when the SDK is absent, and the call gives no result to show it.
            if(AdFlags.isSdkAvailable())
            {
                NotificationAdManager.setNotificationsEnabled(activity, notificationEnabled);
            } else
            {
                DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            }
        }

        /**
         * Set a new {@link com.nornera.android.ads.notification.NotificationAdRequest}.
         *
         * @param context The context to store the request.
         * @param request A request for a Notification Ad.
         * @see NotificationAdRequest
         */
        public static void setAdRequest(Context context, NotificationAdRequest request)
        {
            if(AdFlags.isSdkAvailable())
            {
                // Without the SDK the request is dropped, not stored for later.
                NotificationAdManager.saveConfiguration(context, request);
            } else
            {
                DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            }
        }

        /**
         * Indicates if notification ads are enabled.
         *
         * @param context The context.
         * @return A boolean representing the notification enabled state, <code>false</code> if the Location SDK is not available
         */
        public static boolean isEnabled(Context context)
        {
            boolean result = false;
            if(AdFlags.isSdkAvailable())
            {
                result = NotificationAdManager.isNotificationsEnabled(context);
            } else
            {
                DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            }
            return result;
        }

        /**
         * Method that retrieves a saved notification based on its id.
         *
         * @param context The context.
         * @param id The id of the notification received.
         * @return The notification based on the id provided.
         */
        public static NotificationAdResponse getById(Context context, String id)
        {
            NotificationAdResponse response = null;
            if(AdFlags.isSdkAvailable())
            {
                // Returns null when the Location SDK is absent.
                response = NotificationAdManager.getInstance(context).getResponse(id);
            } else
            {
                DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            }
            return response;
        }

        /**
         * Method that shows a saved notification based on its id.
         *
         * @param context The context.
         * @param id The id of the notification received.
         */
        public static void showById(Context context, String id)
        {
            if (AdFlags.isSdkAvailable())
            {
                // Without the SDK nothing is shown, and only a warning is logged.
                NotificationAdManager.getInstance(context).showResponse(id);
            } else
            {
                DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            }
        }

        /**
         * Method to discard a single notification based on its id.
         *
         * @param context The context.
         * @param id The id of the notification received.
         * @return Whether the notification was discarded.
         */
        public static boolean discardById(Context context, String id)
        {
            boolean removed = false;
            if (AdFlags.isSdkAvailable())
            {
                // Without the SDK this stays false, the same as a failed discard.
                removed = NotificationAdManager.getInstance(context).removeResponse(id);
            } else
            {
                DevLogger.w("In order to use Notification Ads, you have to add the In Loco Location SDK as a dependency as well.");
            }
            return removed;
        }
    }
}
