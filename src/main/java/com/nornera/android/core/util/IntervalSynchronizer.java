package com.nornera.android.core.util;

import android.os.SystemClock;

/**
 * A lock for one holder at a time. A lock not released within the interval lapses, so a lost
 * unlock can't block for ever.
 */
public class IntervalSynchronizer
{
  private final long interval;
  private boolean locked;
  private long lockedAt;

  public IntervalSynchronizer(long intervalMillis)
  {
    this.interval = intervalMillis;
  }

  /**
   * Takes the lock if it is free or has lapsed.
   */
  public synchronized boolean tryLock()
  {
    long now = SystemClock.elapsedRealtime();
    if (locked && now - lockedAt < interval)
    {
      return false;
    }
    locked = true;
    lockedAt = now;
    return true;
  }

  public synchronized void unlock()
  {
    locked = false;
  }
}
