/*
 * Forwards the broadcasts this receiver gets to a ReceiverHandler, created on the first broadcast.
 * The handler acts only when both the geofencing and location modules are valid. It then runs the
 * routing on a pool thread: each recognised action initializes either the geofencing or the
 * location module and, while location tracking is enabled, hands the intent to the geofencing
 * intent handler. Errors thrown on that thread are reported as critical location errors.
 */
package com.nornera.android.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.Module;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Factories;
import com.nornera.android.core.util.FactoryManager;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.location.geofencing.GeofencingIntentHandler;
import com.nornera.android.location.private_.ModuleInitializer;
import com.nornera.android.location.private_.ModuleState;

/**
 * Receives the broadcasts handled by the Location module and passes them to its handler.
 *
 * @see LocationActions
 */
public class LocationReceiver extends BroadcastReceiver
{
  /**
   * Kept after the first broadcast, so later broadcasts to the same receiver instance reuse one
   * handler.
   */
  private ReceiverHandler mReceiverHandler;

  @Override
  public final void onReceive(Context context, Intent intent)
  {
    if (mReceiverHandler == null)
    {
      mReceiverHandler = ReceiverHandler.create();
    }

    mReceiverHandler.handleIntent(context, intent);
  }

  public static class ReceiverHandler implements Thread.UncaughtExceptionHandler
  {
    private final String logTag = Logger.makeTag(ReceiverHandler.class);

    /**
     * A factory registered for ReceiverHandler in FactoryManager supplies the instance, which may
     * be a subclass; with no factory a plain ReceiverHandler is built.
     */
    static ReceiverHandler create()
    {
      ReceiverHandler handler = null;
      Factories.EmptyConstructor constructor =
          (Factories.EmptyConstructor) FactoryManager.getFactory(ReceiverHandler.class);

      if (constructor == null)
      {
        handler = new ReceiverHandler();
      } else
      {
        handler = (ReceiverHandler) constructor.newInstance();
      }
      return handler;
    }

    @VisibleForTesting
    protected void handleIntent(final Context context, final Intent intent)
    {

      // If either module is not valid, the intent is dropped without any logging or retry.
      if (ModuleState.ModuleType.GEOFENCING.isValid()
        && ModuleState.ModuleType.LOCATION.isValid())
      {
        // This object, as an UncaughtExceptionHandler, is passed along with the task so that
        // failures inside run are reported through uncaughtException.
        ThreadPool.execute(new Runnable()
        {
          @Override
          public void run()
          {
            final String action = intent.getAction();
            // Intents with no action are ignored, and actions not listed below match no case and
            // do nothing.
            if (action != null)
            {
              switch (action)
              {
                // These custom actions and boot completion initialize the geofencing module before
                // handling.
                case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                case "com.nornera.android.S1NGULWJTXO9QPRQ59MX":
                case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                case "com.nornera.android.54FM7HTHP1NYW6PJZNZR":
                case "com.nornera.android.7RHBYSNYKBV98AM26NCW":
                case Intent.ACTION_BOOT_COMPLETED:
                  dispatch(context, intent, ModuleState.ModuleType.GEOFENCING);
                  break;
                // Charger and battery-level changes initialize the location module instead.
                case Intent.ACTION_POWER_CONNECTED:
                case Intent.ACTION_POWER_DISCONNECTED:
                case Intent.ACTION_BATTERY_LOW:
                case Intent.ACTION_BATTERY_OKAY:
                  dispatch(context, intent, ModuleState.ModuleType.LOCATION);
                  break;
                case "com.nornera.android.QM7IBLWF3JWKRO7PWOZB":
                  // A missing "entering" extra reads as true, so only intents that explicitly
                  // carry false are dispatched; the others are dropped.
                  boolean entering = intent.getBooleanExtra("entering", true);

                  if (!entering)
                  {
                    dispatch(context, intent, ModuleState.ModuleType.LOCATION);
                  }
                  break;
                case "com.nornera.android.TZFJN0TP8SSVZ739B3I5":
                case "com.nornera.android.YX7U1M9MF8KLAKRJMY7A":
                  dispatch(context, intent, ModuleState.ModuleType.LOCATION);
                  break;
              }
            }
          }
        }, this);
      }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
      CriticalErrorManager.notifyError(logTag, e, ModuleState.ModuleType.LOCATION, true);
    }

    /**
     * The module is initialized even when tracking is disabled; only the hand-off to the
     * geofencing intent handler depends on the tracking option, whichever module was chosen.
     */
    private void dispatch(final Context context, @NonNull final Intent intent, final Module module)
    {
      ModuleInitializer.initialize(context, module);
      if (InLocoOptions.getInstance(context).isLocationTrackingEnabled())
      {
        GeofencingIntentHandler.handle(context, intent);
      }
    }
  }
}
