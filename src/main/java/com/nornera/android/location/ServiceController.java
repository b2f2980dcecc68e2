/*
 * Owns the service thread, the event bus and the location components, registering each component
 * as a dependency of this controller in a shared LifecycleManager and starting them in a fixed
 * order. Work for the service reaches the thread through postTask. If the controller is not
 * enabled, postTask first asks the LifecycleManager to start the controller and then runs the
 * task. Failures on the thread come back to onError, which reports them and pauses the controller
 * from the thread itself. The start and stop methods end by calling the optional
 * ControllerCallback.
 */
package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.geofencing.GeofenceSupport;
import com.nornera.android.location.geofencing.GeofencingManager2;
import com.nornera.android.location.private_.AlarmReceiver;
import com.nornera.android.location.private_.ConfigUpdater;
import com.nornera.android.location.private_.ConnectivityMonitor;
import com.nornera.android.location.private_.CrashReporter;
import com.nornera.android.location.private_.EventLogger;
import com.nornera.android.location.private_.GeofenceManager;
import com.nornera.android.location.private_.LifecycleHandler;
import com.nornera.android.location.private_.ModuleState;
import com.nornera.android.location.private_.NetworkMonitor;
import com.nornera.android.location.private_.SessionTracker;
import com.nornera.android.location.private_.VisitTracker;

/**
 * Aggregates the components that run inside the {@link NorneRaService}.
 * It manages the {@link ServiceThread},
 * registers all the components together and controls the order of their creation.
 */
public class ServiceController implements ServiceThread.ErrorListener, Component
{

    private static final String TAG = Logger.makeTag( ServiceController.class );

    /**
     * Callbacks for receiving notification of service stop or start.
     */
    interface ControllerCallback
    {
        /**
         * Called once the controller has started its components.
         */
        void onStart();

        /**
         * Called once the controller has stopped its thread.
         */
        void onStop();
    }

    /**
     * Holds the application context rather than the one passed in, so the controller does not keep
     * a shorter-lived context such as a service or activity.
     */
    private Context context;

    private ServiceThread serviceThread;

    /**
     * Tracks the lifecycle state of this controller and of the components registered under it. The
     * same instance is handed to the ServiceThread and the EventBus, so all three see the same
     * state.
     */
    private LifecycleManager componentManager;

    /**
     * May be null. Each callback checks for null before it is called.
     */
    private ControllerCallback listener;

    // Local components list

    private EventBus scheduler;

    private NetworkMonitor networkMonitor;

    private AlarmReceiver alarmReceiver;

    private LifecycleHandler lifecycleHandler;

    private EventLogger eventLogger;

    private ConnectivityMonitor connectivityMonitor;

    private GeofenceManager geofenceManager;

    private GeofencingManager2 geofenceMonitor;

    private SessionTracker sessionTracker;

    private VisitTracker visitTracker;

    private CrashReporter crashReporter;

    private ConfigUpdater configUpdater;

    public ServiceController( Context context, @Nullable ControllerCallback listener )
    {
        this.context = context.getApplicationContext();

        // Initialize thread
        this.componentManager = new LifecycleManager( this.context );
        // The thread reports task failures back to this controller through onError.
        this.serviceThread = new ServiceThread( componentManager, this );
        this.listener = listener;

        // Initialize components
        this.scheduler = new EventBus( getComponentManager(), this );

        this.networkMonitor = new NetworkMonitor( this );

        this.alarmReceiver = new AlarmReceiver( this );

        this.lifecycleHandler = LifecycleHandler.create( this );

        this.eventLogger = new EventLogger( this );

        this.connectivityMonitor = ConnectivityMonitor.create( this );

        this.geofenceManager = GeofenceManager.create( this );

        this.geofenceMonitor = GeofencingManager2.create( this );

        this.sessionTracker = new SessionTracker( this );

        this.visitTracker = new VisitTracker( this );

        this.crashReporter = new CrashReporter( this );

        this.configUpdater = new ConfigUpdater( this );

        // Setup dependencies
        componentManager.addDependency( this, networkMonitor );
        componentManager.addDependency( this, alarmReceiver );
        componentManager.addDependency( this, lifecycleHandler );
        componentManager.addDependency( this, eventLogger );
        componentManager.addDependency( this, connectivityMonitor );
        componentManager.addDependency( this, geofenceManager );
        componentManager.addDependency( this, geofenceMonitor );
        componentManager.addDependency( this, sessionTracker );
        componentManager.addDependency( this, visitTracker );
        componentManager.addDependency( this, crashReporter );
        componentManager.addDependency( this, configUpdater );
    }

    @Override
    public void start()
    {
        // Start the thread
        getScheduler().start();
        getServiceThread().start();

        // Start components
        getComponentManager().start( configUpdater );
        // The components are started one after another in the order written here. configUpdater,
        // started just above, goes first.
        getComponentManager().start( networkMonitor );
        getComponentManager().start( alarmReceiver );
        getComponentManager().start( lifecycleHandler );
        getComponentManager().start( eventLogger );

        // connectivityMonitor, geofenceManager and geofenceMonitor are started only when location
        // access can be granted. Otherwise they stay registered as dependencies but are not
        // started by this method.
        if ( GeofenceSupport.isLocationGrantable( context ) )
        {
            getComponentManager().start( connectivityMonitor );
            getComponentManager().start( geofenceManager );
            getComponentManager().start( geofenceMonitor );
        }

        getComponentManager().start( sessionTracker );
        getComponentManager().start( visitTracker );
        getComponentManager().start( crashReporter );

        // Notify if registered
        if ( listener != null )
        {
            // Called only after every start call above has returned.
            listener.onStart();
        }
    }

    @Override
    public void pause()
    {
        // Pausing is handed to the LifecycleManager's handlePause with this controller. resume
        // does nothing here.
        getComponentManager().handlePause( this );
    }

    @Override
    public void resume() {}

    @Override
    public void stop()
    {
        // Stop services
        getScheduler().stop();
        // The event bus is stopped first, then the thread, and the callback runs last.
        getServiceThread().stop();

        // Notify if registered
        if ( listener != null )
        {
            listener.onStop();
        }
    }

    void postTask( final Runnable task )
    {
        // A disabled controller takes the first path, which starts the controller on the thread
        // before the task. An enabled one takes the postIfAlive path, whose task is skipped if the
        // controller is no longer active when it runs.
        if ( !getComponentManager().isEnabled( this ) )
        {
            // The thread is started before posting, since the controller may not have been started
            // yet.
            getServiceThread().start();

            getServiceThread().post( new Runnable()
            {
                @Override
                public void run()
                {
                    // Inside the wrapper, the controller is started through the LifecycleManager,
                    // and the task runs only after that call returns.
                    getComponentManager().start( ServiceController.this );
                    task.run();
                }
            } );
        } else
        {
            // postIfAlive checks whether the controller is active when the task runs, not when it
            // is posted.
            getServiceThread().postIfAlive( this, task );
        }
    }

    public LifecycleManager getComponentManager()
    {
        return componentManager;
    }

    public ServiceThread getServiceThread()
    {
        return serviceThread;
    }

    public Context getContext()
    {
        return this.context;
    }

    public EventBus getScheduler()
    {
        return this.scheduler;
    }

    @Override
    public void onError( final Thread thread, final Throwable throwable, @Nullable Component component )
    {
        // Reporting and pausing are posted to the service thread instead of running on the thread
        // that reported the error.
        getServiceThread().post( new Runnable()
        {
            public void run()
            {
                CriticalErrorManager.notifyError( TAG, throwable, ModuleState.ModuleType.LOCATION );
                getComponentManager().pause( ServiceController.this );
            }
        } );
    }
}
