/*
 * Event announced when a handler subscribes, holding the event type and the listener that was
 * added.
 */
package com.nornera.android.location;

public class Subscription implements LocationEvent
{
    private Class<? extends LocationEvent> eventType;
    private EventHandler listener;

    Subscription(Class<? extends LocationEvent> eventType, EventHandler listener)
    {
        this.eventType = eventType;
        this.listener = listener;
    }
}
