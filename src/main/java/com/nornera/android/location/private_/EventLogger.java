/*
 * Registers one subscriber for three event classes on start and removes it from the same three on
 * stop. Each event it receives goes to the debug log: an IntentHolder as its intent's action, any
 * other event as its class's simple name. start and stop must list the same classes, or the logger
 * keeps receiving events after stop.
 */
package com.nornera.android.location.private_;

import android.util.Log;

import com.nornera.android.core.log.Logger;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.IntentHolder;
import com.nornera.android.location.LocationEvent;
import com.nornera.android.location.ServiceController;

/**
 * Logs the events that drive the service while it runs: the intents it receives, connectivity
 * changes and refreshes.
 */
public class EventLogger extends ServiceComponent
{
    private static final String TAG = Logger.makeTag(EventLogger.class);

    private final ServiceController controller;
    private final EventSubscriber<LocationEvent> logger;

    public EventLogger(ServiceController controller)
    {
        this.controller = controller;
        this.logger = new EventSubscriber<LocationEvent>(this)
        {
            @Override
            public void handleItem(LocationEvent event)
            {
                // An intent with no action logs as "Intent null", since string concatenation turns
                // null into that text.
                Log.d(TAG, event instanceof IntentHolder
                    ? "Intent " + ((IntentHolder) event).getIntent().getAction()
                    : event.getClass().getSimpleName());
            }
        };
    }

    @Override
    public void start()
    {
        controller.getScheduler().subscribe(IntentHolder.class, logger);
        controller.getScheduler().subscribe(ConnectivityEvent.class, logger);
        controller.getScheduler().subscribe(RefreshEvent.class, logger);
    }

    @Override
    public void stop()
    {
        controller.getScheduler().unsubscribe(IntentHolder.class, logger);
        controller.getScheduler().unsubscribe(ConnectivityEvent.class, logger);
        controller.getScheduler().unsubscribe(RefreshEvent.class, logger);
    }
}
