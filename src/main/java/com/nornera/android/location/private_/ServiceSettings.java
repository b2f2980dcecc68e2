package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.data.local.SharedPreferencesManager;

import org.json.JSONObject;

/**
 * How the location service runs, as the server last set it: when it shuts down while idle, and how
 * often it samples the location and uploads what it gathered.
 */
public final class ServiceSettings
{
    private static final String PREFS_NAME = "com.nornera.android.location.ServiceSettings";
    private static final String SHUTDOWN_TIMEOUT = "shutdown_timeout";
    private static final String SAMPLE_INTERVAL = "sample_interval";
    private static final String UPLOAD_INTERVAL = "upload_interval";

    private static final long DEFAULT_SHUTDOWN_TIMEOUT = 5 * 60 * 1000L;
    private static final long DEFAULT_SAMPLE_INTERVAL = 15 * 60 * 1000L;
    private static final long DEFAULT_UPLOAD_INTERVAL = 6 * 60 * 60 * 1000L;

    private final SharedPreferencesManager.Entry entry;

    private ServiceSettings(Context context)
    {
        entry = SharedPreferencesManager.getInstance(context).getEntry(PREFS_NAME);
    }

    public static ServiceSettings get(Context context)
    {
        return new ServiceSettings(context);
    }

    /**
     * How long the service may stay idle before it stops, in milliseconds.
     */
    public long getShutdownTimeout()
    {
        return entry.getLong(SHUTDOWN_TIMEOUT, DEFAULT_SHUTDOWN_TIMEOUT);
    }

    /**
     * How often the location is sampled, in milliseconds.
     */
    public long getSampleInterval()
    {
        return entry.getLong(SAMPLE_INTERVAL, DEFAULT_SAMPLE_INTERVAL);
    }

    /**
     * How often gathered visits are uploaded, in milliseconds.
     */
    public long getUploadInterval()
    {
        return entry.getLong(UPLOAD_INTERVAL, DEFAULT_UPLOAD_INTERVAL);
    }

    /**
     * Stores the settings the server sent; a setting it left out keeps its value.
     */
    void update(JSONObject settings)
    {
        entry.put(SHUTDOWN_TIMEOUT, settings.optLong(SHUTDOWN_TIMEOUT, getShutdownTimeout())).commit();
        entry.put(SAMPLE_INTERVAL, settings.optLong(SAMPLE_INTERVAL, getSampleInterval())).commit();
        entry.put(UPLOAD_INTERVAL, settings.optLong(UPLOAD_INTERVAL, getUploadInterval())).commit();
    }
}
