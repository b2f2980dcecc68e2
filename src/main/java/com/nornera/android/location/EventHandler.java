/*
 * Abstract base for handlers that receive location events of one type and status codes,
 * remembering the owning component.
 */
package com.nornera.android.location;

public abstract class EventHandler<T extends LocationEvent>
{
  private Component owner;

  public EventHandler(Component owner)
  {
    this.owner = owner;
  }

  public abstract void handleItem(T item);

  public abstract void handleEvent(StatusCode status);

  public Component getOwner()
  {
    return owner;
  }
}
