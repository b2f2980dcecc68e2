/*
 * Subscribes to ConnectivityEvent on start and unsubscribes on stop. For each event it checks the
 * network at that moment and reports one of two usage event names. The event carries no state, so
 * the report reflects the network when the subscriber runs, not when the change happened.
 */
package com.nornera.android.location.private_;

import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.location.EventSubscriber;
import com.nornera.android.location.ServiceController;

/**
 * Reports the connectivity changes the service hears while running as usage events.
 */
public class ConnectivityMonitor extends ServiceComponent
{
    private final ServiceController controller;
    private final EventSubscriber<ConnectivityEvent> onChange;

    /**
     * Package-private, so code outside the package goes through create, where a registered factory
     * can supply the instance.
     */
    ConnectivityMonitor(ServiceController controller)
    {
        this.controller = controller;
        this.onChange = new EventSubscriber<ConnectivityEvent>(this)
        {
            @Override
            public void handleItem(ConnectivityEvent event)
            {
                boolean available = NetworkAccessTools.isNetworkAvailable(ConnectivityMonitor.this.controller.getContext());
                UsageReporter.getInstance(ConnectivityMonitor.this.controller.getContext())
                    .reportEvent(available ? "network_available" : "network_unavailable");
            }
        };
    }

    /**
     * Built by the factory registered for this class, else by its constructor.
     */
    public static ConnectivityMonitor create(ServiceController controller)
    {
        ComponentFactory factory = (ComponentFactory) FactoryManager.getFactory(ConnectivityMonitor.class);
        // The cast assumes the registered factory builds a ConnectivityMonitor. Any other
        // component type throws ClassCastException here.
        return factory != null ? (ConnectivityMonitor) factory.create(controller) : new ConnectivityMonitor(controller);
    }

    @Override
    public void start()
    {
        controller.getScheduler().subscribe(ConnectivityEvent.class, onChange);
    }

    @Override
    public void stop()
    {
        controller.getScheduler().unsubscribe(ConnectivityEvent.class, onChange);
    }
}
