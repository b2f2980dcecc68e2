package com.nornera.android.core.communication;

import java.util.concurrent.Future;

/**
 * A request in flight. Once cancelled, its listener hears nothing more.
 */
public class Request<T>
{
  private volatile Future<?> future;
  private volatile boolean cancelled;

  /**
   * The given handle, or one of a request already done when there is none.
   */
  public static Request get(Request request)
  {
    return request != null ? request : new Request<>();
  }

  void setFuture(Future<?> future)
  {
    this.future = future;
  }

  public void cancel()
  {
    cancelled = true;
    Future<?> running = future;
    if (running != null)
    {
      running.cancel(true);
    }
  }

  public boolean isCancelled()
  {
    return cancelled;
  }

  public boolean isDone()
  {
    Future<?> running = future;
    return running == null || running.isDone();
  }
}
