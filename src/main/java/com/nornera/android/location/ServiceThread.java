/*
 * Wraps a MessageHandler that runs the location service's tasks and sends every failure to one
 * ErrorListener. post runs a task without conditions. postIfAlive first asks the LifecycleManager
 * whether the given component is active and skips the task if not. Throwables from tasks, and
 * uncaught exceptions passed to this handler, go to the listener. The component argument is set
 * only for postIfAlive tasks.
 */
package com.nornera.android.location;

import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.MessageHandler;

/**
 * Internal service thread implementation.
 */
public class ServiceThread implements Thread.UncaughtExceptionHandler
{

    private static final String TAG = Logger.makeTag( ServiceThread.class );

    public interface ErrorListener
    {

        void onError( Thread thread, Throwable throwable, @Nullable Component component );
    }

    @VisibleForTesting
    protected MessageHandler handler;

    private LifecycleManager componentManager;

    private ErrorListener errorListener;

    protected ServiceThread( LifecycleManager componentManager, ErrorListener errorListener )
    {
        this.handler = new MessageHandler( "ILMServiceThread", this );
        this.errorListener = errorListener;
        this.componentManager = componentManager;
    }

    public void start()
    {
        this.handler.start();
    }

    public void stop()
    {
        this.handler.stop();
    }

    public void post( final Runnable runnable )
    {
        this.handler.post( new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Catching Throwable keeps a failing task from escaping to the thread. The
                    // listener gets a null component, since a plain post is tied to no component.
                    runnable.run();
                } catch ( Throwable e )
                {
                    if ( errorListener != null )
                    {
                        errorListener.onError( Thread.currentThread(), e, null );
                    }
                }
            }
        } );
    }

    /**
     * The active check happens when the task runs, not when it is posted. A component paused in
     * between has its task skipped without notice.
     */
    public void postIfAlive( Component component, Runnable runnable )
    {
        this.handler.post( wrapTask( component, runnable ) );
    }

    private Runnable wrapTask( final Component component, final Runnable task )
    {
        return new Runnable()
        {

            @Override
            public void run()
            {
                // Check if component is active
                if ( componentManager.isActive( component ) )
                {
                    try
                    {
                        task.run();
                    } catch ( Throwable e )
                    {
                        if ( errorListener != null )
                        {
                            // Passes the owning component so the listener knows which component's
                            // task failed.
                            errorListener.onError( Thread.currentThread(), e, component );
                        }
                    }
                }
            }
        };
    }

    /**
     * Package-private, so ServiceHandler can build its ShutdownTimer on this handler.
     */
    MessageHandler getHandler()
    {
        return this.handler;
    }

    public Looper getLooper()
    {
        return this.handler.getLooper();
    }

    @Override
    public void uncaughtException( Thread thread, Throwable ex )
    {
        if ( errorListener != null )
        {
            // Uncaught exceptions reach the listener with no component.
            errorListener.onError( thread, ex, null );
        }
    }
}
