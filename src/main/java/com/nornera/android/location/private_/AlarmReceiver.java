/*
 * Keeps two inexact repeating wake-up alarms, each a broadcast PendingIntent to LocationReceiver
 * told apart by its action. When the service hands the fired intent back as an IntentHolder event,
 * the subscriber turns the sample action into a RefreshEvent dispatch and the upload action into a
 * usage flush. start subscribes and schedules, pause cancels, and resume schedules again. stop
 * unsubscribes but cancels only when tracking is off. The constructor also cancels when tracking
 * is off.
 */
package com.nornera.android.location.private_;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.nornera.android.location.Component;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.InLocoOptions;
import com.nornera.android.location.IntentHolder;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.location.ServiceController;

/**
 * The location module's alarms: while tracking is on, one to sample the location (a
 * {@link RefreshEvent} for the components) and one to upload the usage gathered, at the intervals of
 * the {@link ServiceSettings}. They reach the service through the {@link LocationReceiver}, which
 * starts it again after its idle stop; they are cancelled once tracking is off.
 */
public class AlarmReceiver implements Component
{
    /**
     * Each action is the alarm's identity: the same action always builds an equal PendingIntent,
     * which is how cancel finds the alarm that repeat set.
     */
    static final String ACTION_SAMPLE = "com.nornera.android.TZFJN0TP8SSVZ739B3I5";
    static final String ACTION_UPLOAD = "com.nornera.android.YX7U1M9MF8KLAKRJMY7A";

    private final ServiceController controller;
    private final EventSubscriber<IntentHolder> onAlarm;

    public AlarmReceiver(ServiceController controller)
    {
        this.controller = controller;
        this.onAlarm = new EventSubscriber<IntentHolder>(this)
        {
            @Override
            public void handleItem(IntentHolder holder)
            {
                // Intents with any other action are left alone here.
                String action = holder.getIntent().getAction();
                if (ACTION_SAMPLE.equals(action))
                {
                    AlarmReceiver.this.controller.getScheduler().dispatch(new RefreshEvent());
                }
                else if (ACTION_UPLOAD.equals(action))
                {
                    UsageReporter.getInstance(AlarmReceiver.this.controller.getContext()).flush();
                }
            }
        };
        // A service made while tracking is off is there to turn it off.
        cancelIfTrackingOff();
    }

    @Override
    public void start()
    {
        controller.getScheduler().subscribe(IntentHolder.class, onAlarm);
        schedule();
    }

    @Override
    public void pause()
    {
        cancel();
    }

    @Override
    public void resume()
    {
        schedule();
    }

    @Override
    public void stop()
    {
        controller.getScheduler().unsubscribe(IntentHolder.class, onAlarm);
        cancelIfTrackingOff();
    }

    private void schedule()
    {
        // Settings are read on each schedule, so intervals changed by ConfigUpdater take effect at
        // the next start or resume.
        ServiceSettings settings = ServiceSettings.get(controller.getContext());
        repeat(ACTION_SAMPLE, settings.getSampleInterval());
        repeat(ACTION_UPLOAD, settings.getUploadInterval());
    }

    private void repeat(String action, long interval)
    {
        // The first alarm fires one interval after now on the elapsed clock, which keeps counting
        // in deep sleep. For example, an uptime of 5,000,000 ms and an interval of 900,000 ms give
        // a first alarm at 5,900,000. Scheduling the same action again replaces the earlier alarm
        // rather than adding a second one.
        alarmManager().setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
            SystemClock.elapsedRealtime() + interval, interval, pendingIntent(action));
    }

    private void cancelIfTrackingOff()
    {
        if (!InLocoOptions.getInstance(controller.getContext()).isLocationTrackingEnabled())
        {
            cancel();
        }
    }

    private void cancel()
    {
        // Matching is by an equal PendingIntent, with the same action and request code, so a new
        // instance can cancel alarms an earlier one set.
        alarmManager().cancel(pendingIntent(ACTION_SAMPLE));
        alarmManager().cancel(pendingIntent(ACTION_UPLOAD));
    }

    private AlarmManager alarmManager()
    {
        return (AlarmManager) controller.getContext().getSystemService(Context.ALARM_SERVICE);
    }

    private PendingIntent pendingIntent(String action)
    {
        Intent intent = new Intent(controller.getContext(), LocationReceiver.class).setAction(action);
        // FLAG_UPDATE_CURRENT keeps one PendingIntent per action. FLAG_IMMUTABLE exists only from
        // API 23, so older versions get no extra flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        // The request code comes from the action's hash, so the same action always yields the same
        // code and cancel can match the alarm.
        return PendingIntent.getBroadcast(controller.getContext(), action.hashCode(), intent, flags);
    }
}
