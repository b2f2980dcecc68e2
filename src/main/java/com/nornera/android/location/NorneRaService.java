/*
 * Runs the module's work as an unbound service through a ServiceHandler created in onCreate,
 * broadcasting when the service starts and when it is destroyed. Each start command is routed by
 * its action to one handler method while the location module is valid; otherwise the handler is
 * told to stop. Any Throwable in these lifecycle steps is reported as a critical location error
 * and followed by a stop attempt.
 */
package com.nornera.android.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.location.private_.ModuleState;

/**
 * The <code>Service</code> that really starts executing the functions available to the developer or
 * requested by the system.
 *
 * @see InLoco
 */
@SuppressLint("Registered")
public class NorneRaService extends Service
{
  private static final String TAG = Logger.makeTag(NorneRaService.class);

  private ServiceHandler mServiceHandler;

  @Override
  public void onCreate()
  {
    super.onCreate();

    try
    {
      // If creation throws, the started broadcast is skipped and the error goes to
      // uncaughtException.
      mServiceHandler = com.nornera.android.location.ServiceHandler.create(this);

      ServiceIntents.ServiceBroadcasts.broadcastStarted(getApplicationContext());
    } catch (Throwable t)
    {
      uncaughtException(t);
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    try
    {
      if (ModuleState.ModuleType.LOCATION.isValid())
      {
        // A null intent or one without an action does nothing, but the service keeps running.
        if (intent != null && intent.getAction() != null)
        {
          switch (intent.getAction())
          {
            case "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B":
              mServiceHandler.handleStartAction(intent);
              break;
            case "com.nornera.android.0C8IAB1C6YVYJBPGX6HF":
              mServiceHandler.handleStopAction(intent);
              break;
            case "com.nornera.android.location.WOWU9PITIJ3GUZ4438X0":
              mServiceHandler.handleUpdateAction(intent);
              break;
            case "com.nornera.android.JGIY1K1Z5SA4VTPSZ26F":
              mServiceHandler.handleRefreshAction(intent);
              break;
            // Any action not matched above goes to handleDefaultAction.
            default:
              mServiceHandler.handleDefaultAction(intent);
              break;
          }
        }
      } else
      {
        // An invalid location module stops the handler with a null intent instead of handling the
        // command.
        mServiceHandler.handleStopAction(null);
      }
    } catch (Throwable t)
    {
      uncaughtException(t);
    }

    // START_NOT_STICKY keeps the system from recreating the service after it is killed unless
    // start requests are still pending.
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy()
  {
    try
    {
      ServiceIntents.ServiceBroadcasts.broadcastStopped(getApplicationContext());
    } catch (Throwable t)
    {
      uncaughtException(t);
    }

    super.onDestroy();
  }

  @Override
  @Nullable
  public IBinder onBind(Intent intent)
  {
    // Returning null means no client can bind to this service.
    return null;
  }

  /**
   * The internal handler of the <code>Service</code>, this is responsible for processing the
   * received intents and executing the desired feature.
   */
  public interface ServiceHandler
  {
    void handleStartAction(Intent intent);

    void handleStopAction(Intent intent);

    void handleUpdateAction(Intent intent);

    /**
     * Handles an intent from a default or not recognized ACTION.
     *
     * @param intent The received intent.
     */
    void handleDefaultAction(Intent intent);

    void handleRefreshAction(Intent intent);
  }


  /**
   * Treats all unexpected exceptions.
   */
  public void uncaughtException(Throwable throwable)
  {
    // The stop call is wrapped so that a failure while stopping, including a handler that was
    // never created, cannot throw again from the error path.
    CriticalErrorManager.notifyError(TAG, throwable, ModuleState.ModuleType.LOCATION);
    try
    {
      mServiceHandler.handleStopAction(null);
    } catch (Throwable t)
    {
      // no-op
    }
  }
}
