package com.nornera.android.ads.core;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.AdReceiver;
import com.nornera.android.ads.private_.NotificationAd;

/**
 * {@link com.nornera.android.ads.AdReceiver} intent factory
 */
public final class NotificationIntentFactory
{
    /**
     * Returns a {@link PendingIntent} that is broadcast to {@link AdReceiver} when a notification is clicked.
     *
     * @param context      the application context.
     * @param notification the notification that is clicked.
     *
     * @return the broadcast pending intent carrying the clicked notification.
     */
    public static PendingIntent createClickIntent(Context context, NotificationAd notification)
    {
        Intent intent = new Intent(context, AdReceiver.class);
        intent.setAction("com.android.nornera.ads.notification_click");
        // putExtra only accepts a Parcelable or Serializable here, so NotificationAd must be one
        // of them.
        intent.putExtra("com.android.nornera.ads.notification_click_extra", notification);
        // Cancels any existing matching PendingIntent and creates a new one
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }
}
