package com.nornera.android.core.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

/**
 * A thread with a looper that runs posted tasks in order. It can be started again after a stop;
 * tasks posted while it is stopped are dropped.
 */
public class MessageHandler
{
  private final String name;
  private final Thread.UncaughtExceptionHandler exceptionHandler;
  private HandlerThread thread;
  private Handler handler;

  public MessageHandler(String name, Thread.UncaughtExceptionHandler exceptionHandler)
  {
    this.name = name;
    this.exceptionHandler = exceptionHandler;
  }

  /**
   * Starts the thread; does nothing while it runs.
   */
  public synchronized void start()
  {
    if (thread == null)
    {
      thread = new HandlerThread(name);
      thread.setUncaughtExceptionHandler(exceptionHandler);
      thread.start();
      handler = new Handler(thread.getLooper());
    }
  }

  /**
   * Ends the thread once; tasks still queued are dropped.
   */
  public synchronized void stop()
  {
    if (thread != null)
    {
      thread.quit();
      thread = null;
      handler = null;
    }
  }

  /**
   * @return whether the task was queued
   */
  public synchronized boolean post(Runnable task)
  {
    return handler != null && handler.post(task);
  }

  /**
   * @return whether the task was queued to run after the delay
   */
  public synchronized boolean postDelayed(Runnable task, long delay, TimeUnit unit)
  {
    return handler != null && handler.postDelayed(task, unit.toMillis(delay));
  }

  /**
   * Drops the queued runs of the task.
   */
  public synchronized void removeCallbacks(Runnable task)
  {
    if (handler != null)
    {
      handler.removeCallbacks(task);
    }
  }

  /**
   * The thread's looper, or null while stopped.
   */
  public synchronized Looper getLooper()
  {
    return thread != null ? thread.getLooper() : null;
  }
}
