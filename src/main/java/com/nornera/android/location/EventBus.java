/*
 * Routes location events and timed tasks onto a small pool of message threads, with optional
 * dedicated threads per component. Every subscribe, unsubscribe, exclusive-thread registration and
 * dispatch is first posted to the first pool thread, which owns the subscription map. From there
 * each delivery is posted to the thread chosen for the handler's owner. Deliveries and guarded
 * tasks check the owner's lifecycle state only when they run, so work queued for a component that
 * has since paused or stopped is dropped. Failures while handling go to the error listener
 * together with the owning component.
 */
package com.nornera.android.location;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.MessageHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class EventBus implements Thread.UncaughtExceptionHandler
{
    private static final String TAG = Logger.makeTag(EventBus.class);

    /**
     * Owner that skips the lifecycle check: handlers and tasks whose owner equals it run whatever
     * the lifecycle manager reports. Its callbacks do nothing.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    public static final Component NO_OP = new Component()
    {
        @Override
        public void start()
        {
        }

        @Override
        public void pause()
        {
        }

        @Override
        public void stop()
        {
        }

        @Override
        public void resume()
        {
        }
    };

    /**
     * Consulted when each guarded task or delivery runs, to decide whether its owner is active.
     */
    private final LifecycleManager lifecycleManager;
    private final MessageHandler defaultThread;
    /**
     * Fixed pool of two threads shared by components that have no exclusive thread; each reports
     * uncaught exceptions to this bus.
     */
    private final MessageHandler[] threads;
    /**
     * Entries are only added, never removed, so a component keeps its dedicated thread for the
     * life of the bus.
     */
    private final Map<Component, MessageHandler> exclusiveThreads;
    /**
     * Each place that reports an error checks this for null first, so a bus without a listener
     * drops failures.
     */
    private final ServiceThread.ErrorListener errorHandler;
    /**
     * Keyed by exact event class; a set per type holds each handler once.
     */
    private final Map<Class<? extends LocationEvent>, Collection<EventHandler>> subscriptions;

    EventBus(LifecycleManager lifecycleManager, ServiceThread.ErrorListener errorHandler)
    {
        this.lifecycleManager = lifecycleManager;
        this.errorHandler = errorHandler;
        this.threads = new MessageHandler[2];
        for (int i = 0; i < this.threads.length; i++)
        {
            this.threads[i] = new MessageHandler("ESServiceThread" + i, this);
        }

        // Subscriptions and exclusive threads are changed only inside tasks posted to this thread,
        // so the maps are written from one thread. Exclusive threads are also read by callers'
        // threads in threadFor, so that map is a concurrent one.
        this.defaultThread = this.threads[0];
        this.exclusiveThreads = new ConcurrentHashMap<>();
        this.subscriptions = new HashMap<>();
    }

    /**
     * Starts the pool and any exclusive threads already registered; exclusive threads added later
     * are started as they are created.
     */
    public void start()
    {
        for (MessageHandler thread : this.threads)
        {
            thread.start();
        }

        for (MessageHandler thread : this.exclusiveThreads.values())
        {
            thread.start();
        }
    }

    /**
     * Stops every pool and exclusive thread; subscriptions and exclusive registrations stay in
     * their maps.
     */
    public void stop()
    {
        for (MessageHandler thread : this.threads)
        {
            thread.stop();
        }

        for (MessageHandler thread : this.exclusiveThreads.values())
        {
            thread.stop();
        }
    }

    /**
     * Adds the listener on the default thread, then announces it as a Subscription event to
     * handlers subscribed to that type. The announcement is posted behind this task, so it is
     * delivered after the set has been updated, and a listener subscribed to Subscription receives
     * its own announcement.
     */
    public void subscribe(final Class<? extends LocationEvent> eventType, final EventHandler listener)
    {
        this.defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                Collection<EventHandler> handlers = subscriptions.get(eventType);
                if (handlers == null)
                {
                    handlers = new HashSet<>();
                    subscriptions.put(eventType, handlers);
                }
                // Adding a listener that is already present changes nothing, so a duplicate
                // subscription still delivers once, though the announcement is sent again.
                handlers.add(listener);

                dispatch(new Subscription(eventType, listener));
            }
        });
    }

    /**
     * Runs on the default thread, so it is ordered after earlier subscribe and dispatch calls;
     * deliveries already posted to handler threads still reach the removed listener.
     */
    public void unsubscribe(final Class<? extends LocationEvent> eventType, final EventHandler listener)
    {
        this.defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                Collection<EventHandler> handlers = subscriptions.get(eventType);
                if (handlers != null)
                {
                    handlers.remove(listener);
                    // An empty set is dropped so the containsKey check in dispatch is false for
                    // types with no subscribers.
                    if (handlers.isEmpty())
                    {
                        subscriptions.remove(eventType);
                    }
                }
            }
        });
    }

    /**
     * Registration is asynchronous: until this task runs, threadFor still maps the component to a
     * pool thread, so tasks posted meanwhile run there. A component gets a dedicated thread only
     * once.
     */
    public void addExclusiveThread(final Component component)
    {
        this.defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!exclusiveThreads.containsKey(component))
                {
                    // Started before being put in the map, so threadFor never hands out an
                    // exclusive thread that has not been started.
                    MessageHandler exclusiveThread = new MessageHandler("ESExclusiveServiceThread", EventBus.this);
                    exclusiveThread.start();
                    exclusiveThreads.put(component, exclusiveThread);
                }
            }
        });
    }

    /**
     * An empty exclusion list makes this a plain delivery to every subscriber of the event's exact
     * class.
     */
    public void dispatch(LocationEvent event)
    {
        dispatchExcluding(event, new ArrayList<EventHandler>());
    }

    public void dispatchExcluding(final LocationEvent event, final Collection<? extends EventHandler> excluded)
    {
        this.defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Subscribers of the event type that are not in the given collection get it first,
                // then every handler of the given collection gets it once.
                Class<? extends LocationEvent> eventType = event.getClass();
                // The lookup uses the runtime class only, so a handler subscribed to a supertype
                // or interface does not get events of subclasses.
                if (subscriptions.containsKey(eventType))
                {
                    for (EventHandler handler : subscriptions.get(eventType))
                    {
                        if (!excluded.contains(handler))
                        {
                            threadForSubscriber(handler).post(createEventRunnable(handler, event));
                        }
                    }
                }

                // Handlers in the collection get the event even if not subscribed, and a
                // subscribed one gets it only here, so no handler receives it twice.
                for (EventHandler eventHandler : excluded)
                {
                    threadForSubscriber(eventHandler).post(createEventRunnable(eventHandler, event));
                }
            }
        });
    }

    /**
     * Delivers only to the given handlers, ignoring subscriptions; the collection is iterated
     * later on the default thread, so it must not change after the call.
     */
    public void dispatchTo(final LocationEvent event, final Collection<? extends EventHandler> handlers)
    {
        this.defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (EventHandler handler : handlers)
                {
                    threadForSubscriber(handler).post(createEventRunnable(handler, event));
                }
            }
        });
    }

    /**
     * Like dispatchTo, but each handler's handleEvent receives a status code instead of handleItem
     * receiving an event.
     */
    public void dispatchBroadcast(final StatusCode status, final Collection<? extends EventHandler> handlers)
    {
        this.defaultThread.post(new Runnable()
        {
            @Override
            public void run()
            {
                for (EventHandler handler : handlers)
                {
                    threadForSubscriber(handler).post(createBroadcastRunnable(handler, status));
                }
            }
        });
    }

    /**
     * The delay counts from posting; the lifecycle check is made when the task runs, not when it
     * is scheduled.
     */
    public void postDelayed(Component owner, Runnable runnable, long delay, TimeUnit timeUnit)
    {
        threadFor(owner).postDelayed(createGuardedRunnable(owner, runnable), delay, timeUnit);
    }

    public void post(Component owner, Runnable runnable)
    {
        threadFor(owner).post(createGuardedRunnable(owner, runnable));
    }

    /**
     * Unlike post, the runnable is not wrapped: it runs whatever the owner's state, and only
     * failures raised while posting, not while running, are reported here with the owner.
     */
    public void postSafely(Component owner, Runnable runnable)
    {
        try
        {
            threadFor(owner).post(runnable);
        }
        catch (Throwable throwable)
        {
            if (this.errorHandler != null)
            {
                this.errorHandler.onError(Thread.currentThread(), throwable, owner);
            }
        }
    }

    /**
     * Builds one handler's delivery; the owner is read and checked when it runs, so a handler
     * whose owner paused after the dispatch is skipped.
     */
    private <T extends LocationEvent> Runnable createEventRunnable(final EventHandler<T> handler, final T event)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                Component component = handler.getOwner();
                if (component.equals(NO_OP) || lifecycleManager.isActive(component))
                {
                    try
                    {
                        handler.handleItem(event);
                    }
                    catch (Throwable e)
                    {
                        if (errorHandler != null)
                        {
                            errorHandler.onError(Thread.currentThread(), e, component);
                        }
                    }
                }
            }
        };
    }

    /**
     * Same guard as deliveries but for plain tasks; the component passed in is the one checked and
     * the one reported on failure.
     */
    private Runnable createGuardedRunnable(final Component component, final Runnable runnable)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                if (component.equals(NO_OP) || lifecycleManager.isActive(component))
                {
                    try
                    {
                        runnable.run();
                    }
                    catch (Throwable e)
                    {
                        if (errorHandler != null)
                        {
                            errorHandler.onError(Thread.currentThread(), e, component);
                        }
                    }
                }
            }
        };
    }

    private Runnable createBroadcastRunnable(final EventHandler handler, final StatusCode status)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                Component component = handler.getOwner();
                if (component.equals(NO_OP) || lifecycleManager.isActive(component))
                {
                    try
                    {
                        handler.handleEvent(status);
                    }
                    catch (Throwable e)
                    {
                        if (errorHandler != null)
                        {
                            errorHandler.onError(Thread.currentThread(), e, component);
                        }
                    }
                }
            }
        };
    }

    private MessageHandler threadForSubscriber(EventHandler handler)
    {
        return threadFor(handler.getOwner());
    }

    // Components without an exclusive thread share the pool, picked by hash code.
    public MessageHandler threadFor(Component component)
    {
        // Example: a component whose hashCode is 7 or -7 lands on threads[7 % 2], that is threads[1].
        return this.exclusiveThreads.containsKey(component) ?
                this.exclusiveThreads.get(component) :
                this.threads[Math.abs(component.hashCode() % this.threads.length)];
    }

    /**
     * Thread-level failures have no owning component, so the listener receives null for it.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
        if (this.errorHandler != null)
        {
            this.errorHandler.onError(thread, ex, null);
        }
    }

}
