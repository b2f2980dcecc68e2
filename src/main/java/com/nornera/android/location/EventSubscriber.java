package com.nornera.android.location;

/**
 * Implement this to subscribe to a certain type of event.
 * New incoming events will be passed to the
 * {@link #handleItem(LocationEvent)} method.
 */
public abstract class EventSubscriber<T extends LocationEvent> extends EventHandler<T>
{

    /**
     * The component goes to EventHandler unchanged. Status codes are ignored unless a subclass
     * overrides handleEvent.
     */
    public EventSubscriber( Component component )
    {
        super( component );
    }

    /**
     * Status codes are ignored by default.
     *
     * @param statusCode The status code.
     */
    @Override
    public void handleEvent( StatusCode statusCode )
    {

    }
}
