/*
 * Collects SDK usage in one shared instance and posts it as a single JSON report: named service
 * events plus a running tally of requests, failed requests and bytes. Each recorded event triggers
 * a flush. A flush swaps out the pending state under the lock and then posts it. If the post
 * fails, the sent events are merged back in front of newer ones so that the next flush carries
 * them. All mutable fields are guarded by the instance's lock.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.communication.JsonBatchUpload;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports how the location SDK is used: its service events, uploaded as they happen, together with
 * the counts of the requests it made since the last upload. A failed upload is kept for the next.
 */
public final class UsageReporter
{
    /**
     * Created by the first getInstance call and kept for the process; the context passed to later
     * calls is ignored.
     */
    private static UsageReporter instance;

    private final Context context;
    private JSONArray events = new JSONArray();
    private int requests;
    private int failedRequests;
    private long bytes;

    private UsageReporter(Context context)
    {
        // Holds the application context, so the long-lived singleton doesn't keep a shorter-lived
        // context such as an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized UsageReporter getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new UsageReporter(context);
        }
        return instance;
    }

    /**
     * Counts a request the SDK made.
     */
    public synchronized void reportRequest(RequestOverview overview)
    {
        requests++;
        if (!overview.isSuccessful())
        {
            failedRequests++;
        }
        // Sums both directions; for example, 200 request bytes and 1500 response bytes add 1700.
        bytes += overview.getRequestBytes() + overview.getResponseBytes();
    }

    /**
     * Records a service event, such as "service_start", and uploads it.
     */
    public void reportEvent(String name)
    {
        synchronized (this)
        {
            try
            {
                events.put(new JSONObject().put("name", name).put("time", System.currentTimeMillis()));
            }
            catch (JSONException e)
            {
                // If the event object can't be built, it is dropped and no upload is made.
                return;
            }
        }
        // Called after leaving the synchronized block; flush takes the lock again itself.
        flush();
    }

    /**
     * Uploads what was recorded since the last upload.
     */
    public void flush()
    {
        final JSONObject report;
        final JSONArray sent;
        synchronized (this)
        {
            // Nothing to send: no events and no counted requests. Failures and bytes only grow
            // alongside requests, so they are zero as well.
            if (events.length() == 0 && requests == 0)
            {
                return;
            }
            // Keeps a reference to the array placed in the report, so a failed post can hand it
            // back.
            sent = events;
            try
            {
                report = new JSONObject()
                    .put("app_id", TrackingSettings.getAppId(context))
                    .put("events", sent)
                    .put("requests", new JSONObject().put("count", requests).put("failed", failedRequests).put("bytes", bytes));
            }
            catch (JSONException e)
            {
                // If the report can't be built, the pending state is left untouched for a later
                // flush.
                return;
            }
            // Reset only after the report is built; from here on, new events and counts start a
            // fresh batch.
            events = new JSONArray();
            requests = 0;
            failedRequests = 0;
            bytes = 0;
        }

        JsonBatchUpload.post(context, Endpoints.usageUrl(), report, new RequestListener<Void>()
        {
            @Override
            public void onRequestFinished(Void result)
            {
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                restore(sent);
            }
        });
    }

    /**
     * Appends the events recorded since the flush to the failed batch and makes that the pending
     * list. For example, failed [a, b] plus new [c] gives [a, b, c], so recording order is kept.
     */
    private synchronized void restore(JSONArray unsent)
    {
        for (int i = 0; i < events.length(); i++)
        {
            unsent.put(events.opt(i));
        }
        events = unsent;
    }
}
