/*
 * Turns the actions delivered by NorneRaService into work on the ServiceController's thread and
 * decides when the service shuts down. The constructor builds the controller, starts its thread,
 * creates a ShutdownTimer on that thread's handler and arms it from ServiceSettings. Start,
 * default and refresh actions go through controller.postTask, and start and refresh re-arm the
 * timer. When the timer fires, or a stop action arrives, onShutdownTimeout ends the connectivity
 * subscription and either pauses an enabled controller or stops the service. Once the controller
 * has started, connectivity events cause a RefreshEvent when the network comes back.
 */
package com.nornera.android.location;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ConstructorFactory;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.ShutdownTimer;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.private_.ConnectivityEvent;
import com.nornera.android.location.private_.ModuleState;
import com.nornera.android.location.private_.RefreshEvent;
import com.nornera.android.location.private_.ServiceSettings;
import com.nornera.android.location.private_.TrackingSettings;
import com.nornera.android.location.private_.UsageReporter;

/**
 * Handles the actions delegated by the {@link NorneRaService}.
 */
public class ServiceHandler implements NorneRaService.ServiceHandler, ServiceController.ControllerCallback, ServiceThread.ErrorListener
{

    private static final String TAG = Logger.makeTag( ServiceHandler.class );

    /**
     * Lets a factory registered with FactoryManager for ServiceHandler replace the default
     * constructor in create.
     */
    public interface Factory extends ConstructorFactory
    {
        /**
         * Create a new instance of {@link ServiceHandler} to be used.
         *
         * @return an instance of {@link ServiceHandler}.
         */
        ServiceHandler create( NorneRaService service );
    }

    private NorneRaService service;

    private ServiceController controller;

    /**
     * Last known network state. It is first set in the constructor and updated on each
     * connectivity event, and is used to detect a change from unavailable to available.
     */
    private boolean networkAvailable;

    /**
     * Subscribed in onStart and unsubscribed in onShutdownTimeout. The same instance is used for
     * both calls, so the unsubscribe matches the subscription.
     */
    private final EventSubscriber eventListener;

    /**
     * Built with the service thread's handler and a callback to onShutdownTimeout. refreshConfig
     * passes it the configured shutdown timeout.
     */
    private ShutdownTimer shutdownTimer;

    public ServiceHandler( NorneRaService service )
    {
        this.service = service;

        this.controller = new ServiceController( service, this );
        // The thread is started right away, so actions that arrive before the controller starts
        // still have a thread to run on.
        this.controller.getServiceThread().start();

        this.networkAvailable = NetworkAccessTools.isNetworkAvailable( service );

        // Handle connectivity changes
        this.eventListener = new EventSubscriber<ConnectivityEvent>( EventBus.NO_OP )
        {
            @Override
            public void handleItem( ConnectivityEvent event )
            {
                // Receives only ConnectivityEvent items. Status codes are ignored by the
                // EventSubscriber default.
                onConnectivityChanged( event );
            }
        };

        // Shutdown timeout manager
        this.shutdownTimer = new ShutdownTimer( controller.getServiceThread().getHandler(), new Runnable()
        {
            @Override
            public void run()
            {
                onShutdownTimeout();
            }
        } );

        // Arms the shutdown timer at construction, so the timer runs even if no start action
        // arrives.
        refreshConfig();
    }

    /**
     * Stores the authentication id carried by the intent and starts the service components.
     *
     * @param intent the calling intent
     */
    @Override
    public void handleStartAction( Intent intent )
    {
        final AuthenticationId authenticationId = ServiceIntents.ServiceBroadcasts.getAuthenticationId( intent );
        // The id is validated before it is stored or any work is posted.
        Validator.notNull( authenticationId, "Location client Identification" );
        TrackingSettings.setAuthenticationId( authenticationId );

        // postTask starts the controller if needed, then re-arms the shutdown timer on the service
        // thread.
        this.controller.postTask( new Runnable()
        {
            @Override
            public void run()
            {
                refreshConfig();
            }
        } );

        // Posted after the start task above, and through postIfAlive, so the event is dropped if
        // the controller is not active when this runs.
        this.controller.getServiceThread().postIfAlive( this.controller, new Runnable()
        {
            @Override
            public void run()
            {
                UsageReporter.getInstance( service ).reportEvent( "service_start" );
            }
        } );
    }

    @Override
    public void handleDefaultAction( final Intent intent )
    {
        this.controller.postTask( new Runnable()
        {
            @Override
            public void run()
            {
                // A null intent is ignored. Any other intent goes to the event bus wrapped in an
                // IntentHolder.
                if ( intent != null )
                {
                    controller.getScheduler().dispatch( new IntentHolder( intent ) );
                }
            }
        } );
    }

    @Override
    public void handleRefreshAction( Intent intent )
    {
        this.controller.postTask( new Runnable()
        {
            @Override
            public void run()
            {
                // The timer is re-armed before the RefreshEvent is dispatched.
                refreshConfig();

                // Re-dispatch data on refresh
                controller.getScheduler().dispatch( new RefreshEvent() );
            }
        } );
    }

    @Override
    public void handleStopAction( Intent intent )
    {
        // The thread is started directly instead of going through postTask, so a stop action never
        // starts the controller.
        this.controller.getServiceThread().start();
        this.controller.getServiceThread().post( new Runnable()
        {
            @Override
            public void run()
            {
                onShutdownTimeout();
                UsageReporter.getInstance( service ).reportEvent( "service_stop" );
            }
        } );
    }

    @Override
    public void handleUpdateAction( Intent intent )
    {
        this.controller.getServiceThread().start();
        this.controller.getServiceThread().post( new Runnable()
        {
            @Override
            public void run()
            {
                // Runs the full shutdown path and then reports the disable event.
                stopCompletely();
                UsageReporter.getInstance( service ).reportEvent( "service_disable" );
            }
        } );
    }

    @Override
    public void onStart()
    {
        // Subscribing only once the controller has started means connectivity events are not
        // handled before start.
        this.controller.getScheduler().subscribe( ConnectivityEvent.class, eventListener );

        this.controller.getServiceThread().postIfAlive( this.controller, new Runnable()
        {
            @Override
            public void run()
            {
                UsageReporter.getInstance( service ).reportEvent( "environment_started" );
            }
        } );
    }

    @Override
    public void onStop()
    {
        // Ask android to destroy the service and clean up everything
        this.service.stopSelf();

        // Posted through postIfAlive, so the finished event is dropped if the controller is no
        // longer active when this runs.
        this.controller.getServiceThread().postIfAlive( this.controller, new Runnable()
        {
            @Override
            public void run()
            {
                UsageReporter.getInstance( service ).reportEvent( "environment_finished" );
            }
        } );
    }

    @VisibleForTesting
    public void onConnectivityChanged( ConnectivityEvent event )
    {
        // Notify on successful connection restore
        if ( event != null )
        {
            // Example: a stored false and a current true dispatch one RefreshEvent. Going from
            // true to false, or no change at all, dispatches nothing but still updates the stored
            // value. A null event changes nothing.
            final boolean networkAvailableNow = NetworkAccessTools.isNetworkAvailable( this.service );

            // Notify on restore
            if ( !this.networkAvailable && networkAvailableNow )
            {
                controller.getScheduler().dispatch( new RefreshEvent() );
            }

            // Remember for future
            this.networkAvailable = networkAvailableNow;
        }
    }

    /**
     * A timeout while the controller is enabled pauses it, and the paused controller stops with its
     * components. A timeout with the controller not enabled stops the service through onStop.
     */
    @VisibleForTesting
    protected synchronized void onShutdownTimeout()
    {
        // The connectivity subscription ends on every timeout, whichever branch follows. onStart
        // subscribes again.
        controller.getScheduler().unsubscribe( ConnectivityEvent.class, eventListener );

        // Pause the controller if it is running, otherwise stop the service
        if ( this.controller.getComponentManager().isEnabled( this.controller ) )
        {
            this.controller.getComponentManager().pause( this.controller );
        } else
        {
            onStop();
        }
    }

    /**
     * An enabled controller is resumed through the LifecycleManager first. The timeout path then
     * checks isEnabled again to choose between pausing and stopping.
     */
    private synchronized void stopCompletely()
    {
        if ( this.controller.getComponentManager().isEnabled( this.controller ) )
        {
            this.controller.getComponentManager().resume( this.controller );
        }

        onShutdownTimeout();
    }

    /**
     * Reads the shutdown timeout from ServiceSettings on each call, so a changed setting applies
     * on the next start or refresh action.
     */
    private void refreshConfig()
    {
        // Refresh shutdown timer
        shutdownTimer.refresh( ServiceSettings.get( controller.getContext() ).getShutdownTimeout() );
    }

    public static ServiceHandler create( NorneRaService service )
    {
        // A registered factory takes precedence. With none, the default constructor is used.
        Factory factory = (Factory) FactoryManager.getFactory( ServiceHandler.class );

        return factory == null
                ? new ServiceHandler( service )
                : factory.create( service );
    }

    /**
     * Unlike ServiceController.onError, this runs on the calling thread without posting. It pauses
     * the controller first and reports the error second.
     */
    @Override
    public void onError( Thread thread, Throwable throwable, @Nullable Component component )
    {
        // Pause everything
        controller.getComponentManager().pause( controller );

        // Report error
        CriticalErrorManager.notifyError( TAG, throwable, ModuleState.ModuleType.LOCATION );
    }
}
