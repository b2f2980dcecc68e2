/*
 * Keeps the notification settings in one SharedPreferencesManager entry: ad unit id, small icon
 * resource, ask-for-permission flag, enabled flag and last received timestamp. Each setter commits
 * at once. Getters fall back to null, the system default app icon or false when nothing is stored.
 */
package com.nornera.android.ads.notification;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

final class NotificationPreferences
{
    static void setLastReceivedTimestamp(Context context, long millis)
    {
        getPreferences(context).put("in.ubee.api.notification.last_received_timestamp", millis).commit();
    }

    static String getAdUnitId(Context context)
    {
        return getPreferences(context).getString("in.ubee.api.notification.ad_unit_id", null);
    }

    static void setAdUnitId(Context context, String adUnitId)
    {
        getPreferences(context).put("in.ubee.api.notification.ad_unit_id", adUnitId).commit();
    }

    static int getNotificationIconResourceId(Context context)
    {
        return getPreferences(context).getInt(
                "in.ubee.api.notification.resource_id",
                android.R.drawable.sym_def_app_icon);
    }

    static void setNotificationIconResourceId(Context context, int resId)
    {
        getPreferences(context).put("in.ubee.api.notification.resource_id", resId).commit();
    }

    static void setNotificationsEnabled(Context context, boolean value)
    {
        // Unlike the other keys, this one has no prefix. Since the getter defaults to false,
        // notifications start off until enabled.
        getPreferences(context).put("notification_enabled", value).commit();
    }

    static boolean isNotificationsEnabled(Context context)
    {
        return getPreferences(context).getBoolean("notification_enabled", false);
    }

    static void setAskForPermissionEnabled(Context context, boolean askForPermission)
    {
        getPreferences(context).put("in.ubee.api.notification.ask_for_permission", askForPermission).commit();
    }

    static boolean isAskForPermissionEnabled(Context context)
    {
        return getPreferences(context).getBoolean("in.ubee.api.notification.ask_for_permission", false);
    }

    /**
     * Every accessor goes through this one named entry, so keys only need to be unique within it.
     */
    private static SharedPreferencesManager.Entry getPreferences(Context context)
    {
        return SharedPreferencesManager.getInstance(context).getEntry("in.ubee.api.notification.NotificationConfig");
    }
}
