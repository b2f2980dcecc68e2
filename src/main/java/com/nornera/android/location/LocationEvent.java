package com.nornera.android.location;

/**
 * A marker interface for the events handled by an {@link EventSubscriber}.
 */
public interface LocationEvent
{

}
