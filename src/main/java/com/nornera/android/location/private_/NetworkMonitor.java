/*
 * Registers one receiver for the connectivity broadcast while started. Each broadcast, whatever
 * its contents, dispatches a new ConnectivityEvent through the controller's scheduler, and pause
 * and resume simply stop and start the monitor.
 */
package com.nornera.android.location.private_;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.nornera.android.location.Component;
import com.nornera.android.location.ServiceController;

/**
 * Hears the device's connectivity change while running and dispatches a {@link ConnectivityEvent}
 * for each change.
 */
public class NetworkMonitor implements Component
{
    private final ServiceController controller;
    /**
     * Created once with the monitor, so stop unregisters the same instance that start registered.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            controller.getScheduler().dispatch(new ConnectivityEvent());
        }
    };
    private boolean registered;

    public NetworkMonitor(ServiceController controller)
    {
        this.controller = controller;
    }

    @Override
    @SuppressWarnings("deprecation")
    public synchronized void start()
    {
        // The flag keeps start and stop idempotent; unregistering a receiver that isn't registered
        // throws IllegalArgumentException.
        if (!registered)
        {
            controller.getContext().registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    /**
     * Pausing unregisters fully, so changes made while paused are not reported.
     */
    @Override
    public void pause()
    {
        stop();
    }

    @Override
    public void resume()
    {
        start();
    }

    @Override
    public synchronized void stop()
    {
        if (registered)
        {
            controller.getContext().unregisterReceiver(receiver);
            registered = false;
        }
    }
}
