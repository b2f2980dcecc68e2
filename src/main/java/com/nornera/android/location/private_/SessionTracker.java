/*
 * Times each run of the service, from start or resume to the next pause or stop, and posts it to
 * the server as a user-tracking record on a pool thread. The start time is the only state; start
 * and endSession share it under the object's lock, and zero marks that no session is open, so a
 * stop after a pause sends nothing more.
 */
package com.nornera.android.location.private_;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.location.Component;
import com.nornera.android.location.LocationApi;
import com.nornera.android.location.ServiceController;

/**
 * Tracks the sessions in which the service runs: each ends when the service pauses or stops, and
 * is then sent to the server as user tracking.
 */
public class SessionTracker implements Component
{
    private static final String TAG = Logger.makeTag(SessionTracker.class);

    private final ServiceController controller;
    /**
     * Start of the open session in epoch milliseconds, or zero when no session is open.
     */
    private long sessionStart;

    public SessionTracker(ServiceController controller)
    {
        this.controller = controller;
    }

    @Override
    public synchronized void start()
    {
        sessionStart = System.currentTimeMillis();
    }

    @Override
    public void pause()
    {
        endSession();
    }

    @Override
    public void resume()
    {
        start();
    }

    @Override
    public void stop()
    {
        endSession();
    }

    private synchronized void endSession()
    {
        // A stop that follows a pause, or a stop with no start, finds zero here and sends no
        // second record.
        if (sessionStart == 0)
        {
            return;
        }
        final Context context = controller.getContext();
        // The session id joins the process's session identifier and the start time with a dash, so
        // each session of one process gets its own id.
        final UserTrackingProtos.UserTracking tracking = new UserTrackingProtos.UserTracking(
            Environment.SESSION_IDENTIFIER + "-" + sessionStart, TrackingSettings.getAppId(context),
            Device.getDeviceId(context), sessionStart, System.currentTimeMillis());
        // Cleared under the lock before the upload is queued, so two concurrent calls can't both
        // send the same session.
        sessionStart = 0;
        // The network call runs off the calling thread; if it fails, the failure is only logged
        // and the record is not kept.
        ThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    LocationApi.sendUserTracking(context, tracking);
                }
                catch (NorneRaException e)
                {
                    Log.w(TAG, "Session not sent: " + e.getFormattedMessage());
                }
            }
        });
    }
}
