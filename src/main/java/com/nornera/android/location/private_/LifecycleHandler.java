/*
 * Counts the app's started activities once registered on the Application; going from zero to one
 * dispatches a RefreshEvent through the controller's scheduler. start and stop add or remove the
 * callbacks behind a flag, so repeated calls do nothing.
 */
package com.nornera.android.location.private_;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.ServiceController;

/**
 * Follows the app's activities while running: when the app comes to the foreground, the components
 * are asked to sample the location again ({@link RefreshEvent}).
 */
public class LifecycleHandler extends ServiceComponent implements Application.ActivityLifecycleCallbacks
{
    private final ServiceController controller;
    private int startedActivities;
    private boolean registered;

    LifecycleHandler(ServiceController controller)
    {
        this.controller = controller;
    }

    /**
     * Built by the factory registered for this class, else by its constructor.
     */
    public static LifecycleHandler create(ServiceController controller)
    {
        // A registered factory must return a LifecycleHandler, or the cast throws
        // ClassCastException.
        ComponentFactory factory = (ComponentFactory) FactoryManager.getFactory(LifecycleHandler.class);
        return factory != null ? (LifecycleHandler) factory.create(controller) : new LifecycleHandler(controller);
    }

    @Override
    public synchronized void start()
    {
        // With a context that isn't an Application, nothing registers and registered stays false,
        // which also keeps stop from casting.
        if (!registered && controller.getContext() instanceof Application)
        {
            ((Application) controller.getContext()).registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    @Override
    public synchronized void stop()
    {
        if (registered)
        {
            ((Application) controller.getContext()).unregisterActivityLifecycleCallbacks(this);
            registered = false;
        }
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        // The old count is compared: with activities A and B, starting A dispatches, starting B
        // doesn't, and only after both stop does the next start dispatch.
        if (startedActivities++ == 0)
        {
            controller.getScheduler().dispatch(new RefreshEvent());
        }
    }

    @Override
    public void onActivityStopped(Activity activity)
    {
        // Clamped so that a stop whose start came before registration can't drive the count
        // negative and swallow the next refresh.
        if (startedActivities > 0)
        {
            startedActivities--;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState)
    {
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState)
    {
    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {
    }
}
