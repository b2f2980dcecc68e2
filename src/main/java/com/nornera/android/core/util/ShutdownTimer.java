package com.nornera.android.core.util;

import java.util.concurrent.TimeUnit;

/**
 * Runs a task on a message handler once a timeout has passed since the last refresh.
 */
public class ShutdownTimer
{
  private final MessageHandler handler;
  private final Runnable task;

  public ShutdownTimer(MessageHandler handler, Runnable task)
  {
    this.handler = handler;
    this.task = task;
  }

  /**
   * Starts the timeout again, in milliseconds, dropping the one before.
   */
  public void refresh(long timeout)
  {
    handler.removeCallbacks(task);
    handler.postDelayed(task, timeout, TimeUnit.MILLISECONDS);
  }
}
