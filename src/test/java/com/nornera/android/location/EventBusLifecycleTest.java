/*
 * Drives LifecycleManager and EventBus directly, using Recorder components that log each lifecycle
 * call to a shared list so the order of calls can be asserted. The first test checks that pausing
 * and resuming a parent reaches a dependent child. It also checks that a stop request leaves the
 * parent enabled until handlePause runs, which then stops the child before the parent. The second
 * test checks that events reach only active owners and run on the thread given to each owner. It
 * also checks that a handler's exception goes to the bus's error callback, that broadcasts reach
 * handleEvent, and that a component with a negative hash code still gets its work run.
 */
package com.nornera.android.location;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.nornera.android.location.LocationTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The service's event bus and component lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusLifecycleTest
{
    /**
     * Subscribers append from bus threads while the test thread reads and polls, so the list must
     * tolerate concurrent access.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();
    private final LifecycleManager lifecycle = new LifecycleManager(RuntimeEnvironment.getApplication());
    private final List<String> errors = new CopyOnWriteArrayList<>();
    /**
     * Each handler failure is recorded as "message@component", where the component prints as its
     * Recorder name; the test polls the size of this list to know when delivery has finished.
     */
    private final EventBus bus = new EventBus(lifecycle, (thread, error, component) -> errors.add(error.getMessage() + "@" + component));

    /**
     * Logs every lifecycle call as "name.method". toString returns the name so that the call log
     * and the error strings can identify the component.
     */
    private class Recorder implements Component
    {
        private final String name;

        Recorder(String name)
        {
            this.name = name;
        }

        public void start()
        {
            calls.add(name + ".start");
        }

        public void pause()
        {
            calls.add(name + ".pause");
        }

        public void resume()
        {
            calls.add(name + ".resume");
        }

        public void stop()
        {
            calls.add(name + ".stop");
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    /**
     * Carries no data; it serves only as the type that subscriptions are keyed on.
     */
    static class Ping implements LocationEvent
    {
    }

    /**
     * Stops the bus's threads so that they do not keep running into the next test.
     */
    @After
    public void stopBus()
    {
        bus.stop();
    }

    @Test
    public void pauseAndResumeReachChildrenAndAPausedParentStopsAfterThem()
    {
        Recorder parent = new Recorder("parent");
        Recorder child = new Recorder("child");
        lifecycle.addDependency(parent, child);
        lifecycle.start(parent);
        lifecycle.start(child);

        // The pause reaches the child as well: the call log shows child.pause directly after
        // parent.pause.
        lifecycle.pause(parent);
        assertFalse(lifecycle.isActive(child));
        lifecycle.resume(parent);
        assertTrue(lifecycle.isActive(parent));
        assertTrue(lifecycle.isActive(child));

        // While the parent is running, stop does not disable it at once; it stays enabled until
        // handlePause, which stops the child first and then the parent.
        lifecycle.stop(parent);
        assertTrue(lifecycle.isEnabled(parent));
        lifecycle.handlePause(parent);
        assertFalse(lifecycle.isEnabled(parent));
        assertEquals(Arrays.asList("parent.start", "child.start", "parent.pause", "child.pause", "parent.resume",
            "child.resume", "child.stop", "parent.stop"), calls);
    }

    @Test
    public void eventsReachOnlyActiveOwnersOnTheirThreads()
    {
        Recorder active = new Recorder("active");
        Recorder paused = new Recorder("paused");
        lifecycle.start(active);
        lifecycle.start(paused);
        lifecycle.pause(paused);
        bus.start();
        // From here the active component's work runs on the thread named ESExclusiveServiceThread,
        // while other owners share ESServiceThread, as the asserts below expect.
        bus.addExclusiveThread(active);

        // One subscriber each for an active owner, a paused owner and the bus's NO_OP component.
        // Each handler logs where it ran and then throws.
        for (final Component owner : new Component[]{active, paused, EventBus.NO_OP})
        {
            bus.subscribe(Ping.class, new EventSubscriber<Ping>(owner)
            {
                @Override
                public void handleItem(Ping item)
                {
                    calls.add(owner + " on " + Thread.currentThread().getName());
                    throw new IllegalStateException("failed");
                }
            });
        }
        bus.dispatch(new Ping());
        // Two errors mean two deliveries: one to the active owner and one to NO_OP. The paused
        // owner receives nothing.
        await(() -> errors.size() == 2);
        assertTrue(calls.contains("active on ESExclusiveServiceThread"));
        assertTrue(calls.toString().contains(EventBus.NO_OP + " on ESServiceThread"));
        assertFalse(calls.toString().contains("paused on"));
        assertTrue(errors.contains("failed@active"));

        final List<StatusCode> statuses = new ArrayList<>();
        // A broadcast with a status code goes to the subscriber's handleEvent, not to handleItem.
        bus.dispatchBroadcast(StatusCode.failed(), Collections.singletonList(new EventSubscriber<Ping>(active)
        {
            @Override
            public void handleItem(Ping item)
            {
            }

            @Override
            public void handleEvent(StatusCode status)
            {
                statuses.add(status);
            }
        }));
        await(() -> statuses.contains(StatusCode.failed()));

        // A component whose hash code is negative gets a pool thread too.
        Recorder negative = new Recorder("negative")
        {
            @Override
            public int hashCode()
            {
                return -7;
            }
        };
        lifecycle.start(negative);
        bus.post(negative, () -> calls.add("negative ran"));
        await(() -> calls.contains("negative ran"));
    }
}
