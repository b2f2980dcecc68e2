/*
 * Sends one asynchronous JSON request to the settings address, with the app id as a URL parameter,
 * and hands the returned object to ServiceSettings.update. A failed request is only logged, and
 * the settings already stored stay in use. stop does nothing, so a request still in flight may
 * finish after the service stops.
 */
package com.nornera.android.location.private_;

import android.util.Log;

import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.ServiceController;
import com.nornera.android.location.exception.LocationException;

import org.json.JSONObject;

/**
 * Keeps the {@link ServiceSettings} as the server sets them, fetching them each time the service
 * starts.
 */
public class ConfigUpdater extends ServiceComponent
{
    private static final String TAG = Logger.makeTag(ConfigUpdater.class);

    private final ServiceController controller;

    public ConfigUpdater(ServiceController controller)
    {
        this.controller = controller;
    }

    @Override
    public void start()
    {
        // Each request gets a fresh manager that carries only the location module's error handler.
        ErrorHandlerManager errors = new ErrorHandlerManager();
        errors.addErrorHandler(LocationException.ERROR_HANDLER);
        Communication.executeAsync(new SimpleJsonHttpRequestBuilder<JSONObject>(errors)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                HttpRequestParams params = new HttpRequestParams(controller.getContext(), Endpoints.settingsUrl());
                // The app id is read each time a request is built, so a changed id is sent on the
                // next start.
                params.addUrlParam("app_id", TrackingSettings.getAppId(controller.getContext()));
                return params;
            }
        }, new RequestListener<JSONObject>()
        {
            @Override
            public void onRequestFinished(JSONObject settings)
            {
                // The server's values go into the shared ServiceSettings. Components read them
                // when they next ask, as AlarmReceiver does each time it schedules.
                ServiceSettings.get(controller.getContext()).update(settings);
            }

            @Override
            public void onRequestFailed(NorneRaException error)
            {
                // Only a warning is logged. The next service start tries the request again.
                Log.w(TAG, "Settings kept: " + error.getFormattedMessage());
            }
        });
    }

    @Override
    public void stop()
    {
    }
}
