package com.nornera.android.location.geofencing;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.LocationReceiver;

/**
 * Helper for scheduling repeating alarms delivered to the {@link LocationReceiver}, each alarm code having its own {@link Intent} action
 */
public class GeofenceAlarmScheduler
{

    private static final String TAG = Logger.makeTag(GeofenceAlarmScheduler.class);

    /**
     * Left non-final so tests can replace or reset the singleton.
     */
    @AccessedByTests
    private static GeofenceAlarmScheduler instance;

    /**
     * Get an instance of {@link GeofenceAlarmScheduler}
     *
     * @param context used to initialize {@link AppContext}
     * @return the singleton instance
     */
    public static synchronized GeofenceAlarmScheduler getInstance(Context context)
    {
        // The context is only used on first creation, and later calls ignore it.
        if (instance == null)
        {
            instance = new GeofenceAlarmScheduler(context);
        }
        return instance;
    }

    /**
     * Private constructor to ensure singleton pattern
     *
     * @param context used to initialize {@link AppContext}
     */
    private GeofenceAlarmScheduler(Context context)
    {
        AppContext.set(context);
    }

    /**
     * Schedule a repeating alarm that first fires at the given elapsed realtime and then repeats
     * with the time that was left until it
     *
     * @param interval trigger time (elapsed realtime, in milliseconds)
     */
    static boolean scheduleAlarm(Context context, int action, long interval)
    {
        // "interval" is an absolute elapsed-realtime trigger time, not a duration.
        return GeofenceAlarmScheduler.getInstance(context).scheduleAlarm(action, interval, null);
    }

    /**
     * Create a pending intent for the specified request code
     */
    private static PendingIntent getPendingIntent(Context context, int actionCode)
    {
        return GeofenceAlarmScheduler.getInstance(context).createPendingIntent(actionCode, null);
    }

    /**
     * Cancel an existing scheduled one shot or repeating alarm if exists
     */
    static void cancelAlarm(Context context, int actionCode)
    {
        GeofenceAlarmScheduler.getInstance(context).cancelAlarm(actionCode);
    }

    static void cancelAll(Context context)
    {
        GeofenceAlarmScheduler.getInstance(context).cancelAll();
    }

    /**
     * Create a pending intent for the specified request code
     */
    private PendingIntent createPendingIntent(int actionCode, Bundle extras)
    {
        // FLAG_UPDATE_CURRENT makes rescheduling the same action replace the extras of the
        // existing PendingIntent instead of adding a second one.
        return createPendingIntent(actionCode, extras, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Create a pending intent for the specified request code
     */
    private PendingIntent createPendingIntent(int actionCode, @Nullable Bundle extras, int flags)
    {
        Intent intent = new Intent(AppContext.get(), LocationReceiver.class);
        intent.setAction(getAction(actionCode));
        if (extras != null)
        {
            intent.putExtras(extras);
        }
        // The action code is both the request code and the intent action, so lookup and cancel
        // must pass the same code to match this PendingIntent.
        return PendingIntent.getBroadcast(AppContext.get(), actionCode, intent, flags);
    }

    /**
     * Map an action code to its intent action
     *
     * @param actionCode the alarm code
     * @return the intent action, or null for an unknown code
     */
    @SuppressLint("SwitchIntDef")
    protected static String getAction(int actionCode)
    {
        // An unknown code yields an intent with a null action.
        switch (actionCode)
        {
            case 1:
                return "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA";

            case 2:
                return "com.nornera.android.S1NGULWJTXO9QPRQ59MX";

            case 3:
                return "com.nornera.android.54FM7HTHP1NYW6PJZNZR";

            case 4:
                return "com.nornera.android.7RHBYSNYKBV98AM26NCW";
        }
        return null;
    }

    @VisibleForTesting
    protected boolean scheduleAlarm(int action, long intervalMillis, Bundle extras)
    {
        // The repeat period is the time left until the first trigger. For example, a trigger at
        // 130000 with now at 100000 fires at 130000 and then every 30000 ms.
        long interval = intervalMillis - SystemClock.elapsedRealtime();
        boolean isScheduled = false;
        // Scheduling new alarm if interval is valid
        if (interval >= 0)
        {
            AlarmManager am = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, intervalMillis, interval, createPendingIntent(action, extras));
            isScheduled = true;
        }
        // Cancel existing alarm if interval is not valid
        else
        {
            // A trigger time in the past cancels any existing alarm for this action and returns
            // false.
            cancelAlarm(action);
        }
        return isScheduled;
    }

    @VisibleForTesting
    protected void cancelAlarm(int action)
    {
        // Stop alarms that should have been triggered
        if (hasPendingIntent(action))
        {
            PendingIntent alarmSender = getPendingIntent(AppContext.get(), action);
            AlarmManager am = (AlarmManager) AppContext.get().getSystemService(Context.ALARM_SERVICE);
            am.cancel(alarmSender);
            // Cancelling the PendingIntent too makes later hasPendingIntent checks return false.
            alarmSender.cancel();
        }
    }

    private boolean hasPendingIntent(int action)
    {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so this check never
        // creates one.
        return (createPendingIntent(action, null, PendingIntent.FLAG_NO_CREATE) != null);
    }

    @VisibleForTesting
    protected void cancelAll()
    {
        // Only codes 1 to 3 are cancelled here, and an alarm for code 4 is not affected.
        cancelAlarm(AppContext.get(), 3);
        cancelAlarm(AppContext.get(), 2);
        cancelAlarm(AppContext.get(), 1);
    }

}
