package com.nornera.android.ads;

/**
 * Intent actions and extra keys shared with broadcast receivers. Receivers match these exact
 * strings, so changing a value silently stops delivery to any receiver registered with the old
 * one.
 */
public class AdActions
{
    /**
     * A broadcast action specifying that the notification is available.
     * You can register a custom {@link android.content.BroadcastReceiver} to listen that.
     */
    public static final String ACTION_NOTIFICATION_READY = "com.nornera.android.ads.actions.NOTIFICATION_READY";

    /**
     * The ID of the notification available.
     */
    public static final String NOTIFICATION_EXTRA_ID = "NOTIFICATION_EXTRA_ID";

    /**
     * Broadcast which will be triggered once a user enters a geofence.
     */
    public static final String ACTION_INSIDE = "com.nornera.location.event.actions.INSIDE";

    /**
     * Broadcast which will be triggered once a user leaves a geofence.
     */
    public static final String ACTION_OUTSIDE = "com.nornera.location.event.actions.OUTSIDE";
}
