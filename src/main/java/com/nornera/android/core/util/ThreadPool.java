package com.nornera.android.core.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.nornera.android.core.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's threads: a pool for work off the main thread, one low-priority thread for background
 * work run in order, and the main thread.
 */
public final class ThreadPool
{
  private static final String TAG = Logger.makeTag(ThreadPool.class);

  private static final ExecutorService POOL = Executors.newCachedThreadPool(factory("ILMPool", Process.THREAD_PRIORITY_DEFAULT));
  private static final ExecutorService BACKGROUND = Executors.newSingleThreadExecutor(factory("ILMBackground", Process.THREAD_PRIORITY_BACKGROUND));
  private static final Handler MAIN = new Handler(Looper.getMainLooper());

  private static final Thread.UncaughtExceptionHandler LOG_HANDLER = new Thread.UncaughtExceptionHandler()
  {
    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
      Log.e(TAG, "Uncaught error on " + thread.getName(), throwable);
    }
  };

  private ThreadPool()
  {
  }

  /**
   * Runs the task on the pool; what it throws is logged.
   */
  public static void execute(Runnable task)
  {
    execute(task, LOG_HANDLER);
  }

  /**
   * Runs the task on the pool; what it throws goes to the handler.
   */
  public static void execute(Runnable task, Thread.UncaughtExceptionHandler handler)
  {
    POOL.execute(guard(task, handler));
  }

  /**
   * Runs the task on the background thread, after the tasks given before it.
   */
  public static void executeInBackground(Runnable task)
  {
    BACKGROUND.execute(guard(task, LOG_HANDLER));
  }

  /**
   * Runs the task on the main thread.
   */
  public static void executeInMain(Runnable task)
  {
    MAIN.post(task);
  }

  private static Runnable guard(final Runnable task, final Thread.UncaughtExceptionHandler handler)
  {
    return new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          task.run();
        }
        catch (Throwable throwable)
        {
          handler.uncaughtException(Thread.currentThread(), throwable);
        }
      }
    };
  }

  private static ThreadFactory factory(final String name, final int priority)
  {
    final AtomicInteger count = new AtomicInteger();
    return new ThreadFactory()
    {
      @Override
      public Thread newThread(final Runnable runnable)
      {
        Thread thread = new Thread(new Runnable()
        {
          @Override
          public void run()
          {
            Process.setThreadPriority(priority);
            runnable.run();
          }
        }, name + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
      }
    };
  }
}
