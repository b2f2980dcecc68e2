/*
 * Keeps a lifecycle record per component and drives its callbacks, linking components into parent
 * and child trees. Pause and resume run down the tree from the component given. Stopping runs
 * upward: a component marked stopped gets its stop callback only once every descendant is marked
 * too, and the last child to finish then completes its parent. Records are created on first
 * mention by any method, the query methods included.
 */
package com.nornera.android.location;

import android.content.Context;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LifecycleManager
{
    private static final String TAG = Logger.makeTag(LifecycleManager.class);

    /**
     * Keyed by each component's equals and hashCode; records are only added.
     */
    private HashMap<Component, ComponentState> wrappers;
    private Context context;

    LifecycleManager(Context context)
    {
        this.wrappers = new HashMap<>();
        this.context = context;
    }

    /**
     * A null child is ignored. A child linked under a second parent keeps its place in the first
     * parent's list but reports its stop only to the latest parent.
     */
    public void addDependency(Component parent, @Nullable Component child)
    {
        if (child != null)
        {
            ComponentState parentWrapper = wrapperFor(parent);
            ComponentState childWrapper = wrapperFor(child);

            parentWrapper.addChild(childWrapper);
            childWrapper.setParent(parentWrapper);
        }
    }

    /**
     * Starts only the given component; its children are not started with it, and a component
     * already running is left alone.
     */
    public synchronized void start(@Nullable Component component)
    {
        if (component != null)
        {
            wrapperFor(component).start();
        }
    }

    public boolean isEnabled(@Nullable Component component)
    {
        boolean enabled;
        if (component != null)
        {
            enabled = wrapperFor(component).isRunning();
        } else enabled = false;

        return enabled;
    }

    /**
     * A null component counts as paused, so isActive is false for it; a component with a stop
     * request never counts as paused.
     */
    public boolean isPaused(@Nullable Component component)
    {
        return (component != null) ? wrapperFor(component).isPaused() : true;
    }

    /**
     * Example: a started component is active; after pause it is enabled but not active; once its
     * stop completes it is neither. While it waits on children after a stop request it is still
     * running and not paused, so it still reads active.
     */
    public boolean isActive(@Nullable Component component)
    {
        return isEnabled(component) && !isPaused(component);
    }

    public synchronized void pause(@Nullable Component component)
    {
        if (component != null)
        {
            wrapperFor(component).pause();
        }
    }

    synchronized void resume(@Nullable Component component)
    {
        if (component != null)
        {
            wrapperFor(component).resume();
        }
    }

    /**
     * Requests a stop; the stop callback may be deferred until the component's children have
     * stopped too.
     */
    public synchronized void stop(@Nullable Component component)
    {
        if (component != null)
        {
            wrapperFor(component).markStopped();
        }
    }

    /**
     * Ends a component that has paused: its children are stopped, then the component itself, whose
     * stop completes once theirs have.
     */
    synchronized void handlePause(@Nullable Component component)
    {
        if (component != null)
        {
            ComponentState state = wrapperFor(component);
            // Only direct children are marked here; a grandchild still running keeps its parent,
            // and so this component, waiting.
            for (ComponentState child : state.children)
            {
                child.markStopped();
            }
            state.markStopped();
        }
    }

    /**
     * Creates a record on first lookup, so just querying a component registers it as not running
     * and stopped.
     */
    private ComponentState wrapperFor(Component component)
    {
        ComponentState wrapper;
        if (wrappers.containsKey(component))
        {
            wrapper = wrappers.get(component);
        }
        else
        {
            wrapper = new ComponentState(component);
            wrappers.put(component, wrapper);
        }

        return wrapper;
    }


    /**
     * Holds one component's flags: running lasts from start until the stop callback, stopped marks
     * a stop request, and paused is cleared by any stop request.
     */
    private class ComponentState
    {
        private List<ComponentState> children;
        private ComponentState parent;
        private boolean running;
        private boolean stopped;
        private boolean paused;
        private Component component;

        ComponentState(Component component)
        {
            this.component = component;
            this.children = new ArrayList<>();
            this.parent = null;
            this.running = false;
            // A fresh record counts as stopped, so a child that was never started does not hold
            // back its parent's stop.
            this.stopped = true;
        }

        void addChild(ComponentState child)
        {
            this.children.add(child);
        }

        public void setParent(ComponentState parent)
        {
            this.parent = parent;
        }

        boolean hasParent()
        {
            return this.parent != null;
        }

        public ComponentState getParent()
        {
            return this.parent;
        }

        /**
         * Ignored unless running; children are paused after the component, each only if it is
         * running itself.
         */
        public void pause()
        {
            if (running)
            {
                // pause component
                paused = true;
                component.pause();

                // pause children
                for (ComponentState child : children)
                {
                    child.pause();
                }
            }
        }

        /**
         * Mirrors pause: paused is cleared before the callback, then children resume if running.
         */
        void resume()
        {
            if (running)
            {
                paused = false;
                // resume component
                component.resume();

                // resume children
                for (ComponentState child : children)
                {
                    child.resume();
                }
            }
        }

        /**
         * A repeat request is ignored. Example: parent P and child C both started; stopping P
         * marks it, but P keeps running because C cannot stop yet; stopping C then calls C's stop,
         * whose parent check finds P ready and calls P's stop.
         */
        void markStopped()
        {
            if (!stopped)
            {
                stopped = true;
                paused = false;
                if (canStop())
                {
                    finishStop();
                }
            }
        }

        /**
         * A component whose stop completed can start again because running was cleared; while a
         * stop is still pending running stays set, so start does nothing.
         */
        public void start()
        {
            if (!running)
            {
                running = true;
                stopped = false;
                paused = false;
                component.start();
            }
        }

        public boolean isRunning()
        {
            return running;
        }

        boolean isPaused()
        {
            return paused && !stopped;
        }

        // A component only stops once it and all of its children asked to stop.
        private void finishStop()
        {
            running = false;
            component.stop();
            if (hasParent())
            {
                getParent().onChildStopped();
            }
        }

        private void onChildStopped()
        {
            // A parent that has already finished stopping is not stopped again.
            if (running && canStop())
            {
                finishStop();
            }
        }

        private boolean canStop()
        {
            return stopped && allChildrenStopped();
        }

        /**
         * Each child's check recurses into its own children, so the result covers every
         * descendant; every child is visited, and an empty list counts as all stopped.
         */
        private boolean allChildrenStopped()
        {
            boolean allStopped = true;
            for (ComponentState child : children)
            {
                allStopped = (child.canStop()) ? allStopped : false;
            }

            return allStopped;
        }

        @Override
        public String toString()
        {
            return "Wrapper[" + component + "]";
        }

    }

}
