/*
 * Checks MessageHandler's start, stop and posting lifecycle, ShutdownTimer's rescheduling and
 * IntervalSynchronizer's timed lock, with time moved only by ShadowSystemClock. advance moves the
 * clock and then drains the handler's looper, so tasks due by then run. Every task increments a
 * shared counter that the tests read.
 */
package com.nornera.android.core.util;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The looper thread and the shutdown timer, on Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest
{
  private final AtomicInteger runs = new AtomicInteger();
  private final Runnable task = runs::incrementAndGet;
  private final MessageHandler handler = new MessageHandler("test", (thread, error) -> { });

  private void advance(long millis)
  {
    ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    shadowOf(handler.getLooper()).idle();
  }

  @Test
  public void runsPostedTasksOnItsOwnThreadUntilStopped()
  {
    // Before start there is no looper, so post returns false and nothing is queued.
    assertFalse(handler.post(task));
    handler.start();
    Looper looper = handler.getLooper();
    // A second start keeps the same looper instead of making another.
    handler.start();
    assertSame(looper, handler.getLooper());
    assertNotSame(Looper.getMainLooper(), looper);

    assertTrue(handler.post(task));
    assertTrue(handler.postDelayed(task, 2, TimeUnit.SECONDS));
    // advance(0) runs only the immediate task; the delayed one needs the full 2000 ms.
    advance(0);
    assertEquals(1, runs.get());
    advance(2000);
    assertEquals(2, runs.get());

    // Stopping clears the looper and refuses posts; starting again makes a new looper, and posting
    // works again.
    handler.stop();
    assertNull(handler.getLooper());
    assertFalse(handler.post(task));
    handler.start();
    assertNotSame(looper, handler.getLooper());
    handler.post(task);
    advance(0);
    assertEquals(3, runs.get());
  }

  @Test
  public void shutdownTimerRunsOnceTheTimeoutPassesSinceTheLastRefresh()
  {
    handler.start();
    ShutdownTimer timer = new ShutdownTimer(handler, task);
    // Trace: a refresh at 0 sets the deadline to 1000 and a refresh at 900 moves it to 1900. At
    // 1800 nothing has run, at 1900 the task runs once, and it does not repeat after another 5000
    // ms.
    timer.refresh(1000);
    advance(900);
    timer.refresh(1000);
    advance(900);
    assertEquals(0, runs.get());
    advance(100);
    assertEquals(1, runs.get());
    advance(5000);
    assertEquals(1, runs.get());
  }

  @Test
  public void intervalLockHasOneHolderUntilUnlockedOrLapsed()
  {
    // The lock lapses 60 000 ms after it was taken: 59 999 ms later it is still held, and 1 ms
    // more frees it for a new holder.
    IntervalSynchronizer lock = new IntervalSynchronizer(60_000);
    assertTrue(lock.tryLock());
    assertFalse(lock.tryLock());
    lock.unlock();
    assertTrue(lock.tryLock());
    ShadowSystemClock.advanceBy(Duration.ofMillis(59_999));
    assertFalse(lock.tryLock());
    ShadowSystemClock.advanceBy(Duration.ofMillis(1));
    assertTrue(lock.tryLock());
  }
}
