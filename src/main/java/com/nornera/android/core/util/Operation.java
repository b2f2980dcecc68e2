package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A piece of work that starts once and can be stopped; its results are posted to the main thread.
 */
public abstract class Operation
{
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private volatile boolean started;
  private volatile boolean stopped;

  /**
   * Runs {@link #onStart()} the first time only.
   */
  public void start()
  {
    synchronized (this)
    {
      if (started)
      {
        return;
      }
      started = true;
    }
    onStart();
  }

  /**
   * Stops the operation once; results it posts later are dropped by their owner.
   */
  public void stop()
  {
    synchronized (this)
    {
      if (stopped)
      {
        return;
      }
      stopped = true;
    }
    onStop();
  }

  public boolean isStopped()
  {
    return stopped;
  }

  /**
   * Runs the task on the main thread.
   */
  public void post(Runnable task)
  {
    MAIN.post(task);
  }

  protected abstract void onStart();

  protected void onStop()
  {
  }
}
