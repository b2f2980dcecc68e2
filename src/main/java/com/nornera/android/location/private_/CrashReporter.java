/*
 * On start, sets up the critical error manager with the errors address, adds the app id to its
 * reports and starts it. stop does nothing.
 */
package com.nornera.android.location.private_;

import android.content.Context;

import com.nornera.android.core.log.CriticalErrorConfig;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.location.ServiceController;

/**
 * Uploads the errors recorded against the location modules while the service runs.
 */
public class CrashReporter extends ServiceComponent
{
    private final ServiceController controller;

    public CrashReporter(ServiceController controller)
    {
        this.controller = controller;
    }

    @Override
    public void start()
    {
        Context context = controller.getContext();
        CriticalErrorManager.init(context, new CriticalErrorConfig(Endpoints.errorsUrl()));
        String appId = TrackingSettings.getAppId(context);
        // An empty string is used when no app id is set, so the parameter is always added.
        CriticalErrorManager.addExtraParam(context, "app_id", appId != null ? appId : "");
        CriticalErrorManager.start(context);
    }

    @Override
    public void stop()
    {
    }
}
