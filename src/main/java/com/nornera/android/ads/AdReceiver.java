package com.nornera.android.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.notification.NotificationAdManager;

/**
 * Receives the tap on a notification ad and opens the ad's click target.
 */
public class AdReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        NotificationAdManager.onNotificationClicked(context, intent);
    }
}
