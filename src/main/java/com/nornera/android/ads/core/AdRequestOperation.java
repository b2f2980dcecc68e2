/*
 * Runs one ad request as an Operation and delivers its outcome through posted callbacks. onStart
 * initialises modules, checks the application state and the ad type, and records the start time,
 * tracker and a new request id before sending the request with a listener. A response is turned
 * into an optional config result and an ad, posted to onResultReceived and then onSuccess. Each
 * failure goes through fail, handleRequestError or handleError, which track the error when a
 * tracker exists and post onError. Every posted callback is skipped once the operation has
 * stopped.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.AdTracker;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.util.AdFactory;
import com.nornera.android.ads.util.AdFlags;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Operation;
import com.nornera.android.core.util.Utils;
import com.nornera.android.location.InLocoPrivate;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * T is the ad type handed to onSuccess; V is the result type handed to onResultReceived, which
 * handleResult casts to AdCacheModel.
 */
public abstract class AdRequestOperation<T extends Advertisement, V> extends Operation
{

  /**
   * Handle returned by AdsRequestManager; set only once the request has actually been sent.
   */
  @VisibleForTesting
  Request request;
  protected static final String TAG = Logger.makeTag(AdRequestOperation.class.getSimpleName());
  private Context context;
  private AdRequestConfig settings;
  private long startTime;
  private AdTracker tracker;
  private String requestId;

  public abstract void onError(AdError error);

  @Override
  protected void onStop()
  {

  }

  public void onResultReceived(V result)
  {

  }

  public abstract void onSuccess(T advertisement);

  public AdRequestOperation(Context context, AdRequestConfig settings)
  {
    // Only the application context is kept, so a pending request does not hold on to the caller's
    // context.
    this.context = context.getApplicationContext();
    this.settings = settings;
  }


  @Override
  public void onStart()
  {
    try
    {
      ModuleInitializer.initModules(getAppContext(), AdsCore.AdsModules.sdkModule);

      // This check runs before the tracker, start time and request id are set, so fail finds the
      // tracker null and only posts the error.
      if(!AdsCore.AdsModules.ads.isValid())
      {
        DevLogger.e("AdRequest has failed. Invalid application state. Check your log for more details");
        fail(AdError.INTERNAL_ERROR, "Invalid application state");
        return;
      }

      startTime = SystemClock.elapsedRealtime();
      tracker = AdTracker.getInstance(context);
      requestId = Utils.generateIdentifier();
      final String adType = getSettings().getAdType();
      if(adType == null)
      {
        DevLogger.e("AdRequest has failed. Missing AdType");
        fail(AdError.INVALID_REQUEST, "Missing AdType");
      }
      else
      {
        tracker.startRequest(requestId);
        if(AdFlags.isLocalizationEnabled())
        {
          InLocoPrivate.requestLocalizationRefresh(context);
        }
        // The operation may have been stopped since it started; then no request is sent and no
        // callback follows.
        if(!this.isStopped())
        {
          RequestListener listener = new RequestListener()
          {

            @Override
            public void onRequestFinished(Object result)
            {
              handleResponse((JSONObject) result);
            }


            public void handleResponse(JSONObject response)
            {
              try
              {
                // Measured on the monotonic clock, so wall-clock changes do not distort the
                // request duration.
                long timeMillis = SystemClock.elapsedRealtime() - startTime;
                String adUnit = settings.getAdUnitId();
                // A missing "ad_content_type" or "ad" throws and ends in handleError; the creative
                // and campaign ids are optional and tracked as null when absent.
                String adContentType = response.getString("ad_content_type");
                JSONObject jsonAd = response.getJSONObject("ad");
                String creativeId = jsonAd.has("creative_id") ? jsonAd.getString("creative_id") : null;
                String campaignId = jsonAd.has("campaign_id") ? jsonAd.getString("campaign_id") : null;

                tracker.trackRequest(requestId, timeMillis, adUnit, creativeId, campaignId);

                // The result may be null; the ad is built from the "ad" object using the requested
                // type and the response's content type.
                final Object result = AdFactory.createResult(context, response, settings);
                final Advertisement ad = AdFactory.createAd(context, jsonAd, adType, adContentType);
                ad.setTimestamp(System.currentTimeMillis());
                ad.setRequestId(requestId);


                // The result and the ad are delivered in one posted runnable, so onResultReceived
                // always runs before onSuccess.
                post(new Runnable()
                {
                  @Override
                  public void run()
                  {
                    /** Handle result */
                    if(result != null)
                    {
                      handleResult((V) result);
                    }

                    /** Handle ad */
                    handleAd((T) ad);
                  }
                });
              }
              catch(Throwable t)
              {
                handleError(t);
              }
            }

            @Override
            public void onRequestFailed(final NorneRaException e)
            {
              try
              {
                // A failed request can still yield a result; it is posted before
                // handleRequestError posts the error notification.
                final Object result = AdFactory.createResult(context, e, settings);
                if(result != null)
                {
                  post(new Runnable()
                  {
                    @Override
                    public void run()
                    {
                      handleResult((V) result);
                    }
                  });
                }
                handleRequestError(e);
              }
              catch(Throwable t)
              {
                handleError(t);
              }
            }
          };

          request = AdsRequestManager.requestAd(getAppContext(), getSettings(), listener);
        }
      }
    }
    catch(Throwable t)
    {
      handleError(t);
    }
  }

  /**
   * Handles failures found before the request is sent; the message given here is what gets
   * tracked.
   */
  private void fail(AdError error, String message)
  {
    // the tracker may not be initialized yet
    if(tracker != null)
    {
      long timeMillis = SystemClock.elapsedRealtime() - startTime;
      String adUnit = getSettings().getAdUnitId();
      tracker.trackError(requestId, timeMillis, message, adUnit);
    }
    notifyError(error);
  }


  private void handleRequestError(Throwable t)
  {
    // Handles failures reported by the request layer: the throwable is mapped to an AdError,
    // logged, and tracked with its formatted message.
    AdError error = AdError.fromThrowable(t);
    AdError.logError(t);
    if(tracker != null)
    {
      long timeMillis = SystemClock.elapsedRealtime() - startTime;
      String adUnit = getSettings().getAdUnitId();
      tracker.trackError(requestId, timeMillis, NorneRaAPIException.getFormattedMessage
          (t), adUnit);
    }
    notifyError(error);
  }


  private void handleError(Throwable t)
  {
    if(tracker != null)
    {
      long timeMillis = SystemClock.elapsedRealtime() - startTime;
      String adUnit = getSettings().getAdUnitId();
      tracker.trackError(requestId, timeMillis, NorneRaAPIException.getFormattedMessage(t), adUnit);
    }
    AdError error = AdError.fromThrowable(t);
    AdError.logError(t);
    // Only unexpected throwables, meaning unhandled SDK exceptions or anything that is not an SDK
    // exception, are reported as critical; other SDK exceptions are only logged and tracked.
    if(t instanceof NorneRaUnhandledException || !(t instanceof NorneRaException))
    {
      CriticalErrorManager.notifyError(TAG, t, AdsCore.AdsModules.ads, true);
    }
    notifyError(error);
  }


  private void notifyError(@NonNull final AdError error)
  {
    // Every error reaches onError through post and is dropped if the operation has stopped by the
    // time the runnable runs; anything thrown by onError is swallowed.
    post(new Runnable()
    {
      @Override
      public void run()
      {
        try
        {
          if(!isStopped())
          {
            onError(error);
          }
        }
        catch(Throwable ignored)
        {
        }
      }
    });
  }


  private void handleAd(@NonNull T ad)
  {
    try
    {
      if(!this.isStopped())
      {
        onSuccess(ad);
      }
    }
    catch(Throwable t)
    {
      // An exception thrown by onSuccess goes to handleError, so a subclass can receive onError
      // after onSuccess.
      handleError(t);
    }
  }


  private void handleResult(@NonNull V result)
  {
    try
    {
      //Only handle the result while the operation is not stopped
      if(!this.isStopped())
      {
        // Every V is assumed to be an AdCacheModel; any failure here or in onResultReceived only
        // logs a warning and never reaches onError.
        logLastUpdated(getAppContext(), (AdCacheModel) result, getSettings().getAdUnitId());
        onResultReceived(result);
      }
    }
    catch(Throwable t)
    {
      DevLogger.w("AdConfig could not be loaded." + NorneRaException.getFormattedMessage(t));
    }
  }


  private static void logLastUpdated(Context context, AdCacheModel result, String adUnit)
  {
    // Skipped in development mode and when the settings carry no ad unit id.
    if(AdsCore.isDevelopment(context) || adUnit == null)
    {
      return;
    }
    Date resultDate = new Date(result.getTimestamp());
    // The pattern gives the date, then the time and the zone, rendered in the device's default
    // time zone.
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd - HH:mm:ss z", Locale.US);
    format.setTimeZone(TimeZone.getDefault());
    DevLogger.i("The Ad Unit " + adUnit + " was last updated on: " + format.format(resultDate));
  }

  protected AdRequestConfig getSettings()
  {
    return settings;
  }

  protected Context getAppContext()
  {
    return context;
  }
}
