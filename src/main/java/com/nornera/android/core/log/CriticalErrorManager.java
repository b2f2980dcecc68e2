package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Records the SDK's internal failures against the module they hit and uploads them, with the extra
 * params, once started; errors recorded later are uploaded as they come. An upload that fails keeps
 * its errors for the next one.
 */
public final class CriticalErrorManager
{
  private static final String TAG = Logger.makeTag(CriticalErrorManager.class);
  private static final int MAX_ERRORS = 50;

  private static final List<JSONObject> errors = new ArrayList<>();
  private static final JSONObject extraParams = new JSONObject();
  private static Context context;
  private static CriticalErrorConfig config;
  private static boolean started;
  private static boolean uploading;

  private CriticalErrorManager()
  {
  }

  /**
   * Sets where errors go.
   */
  public static synchronized void init(Context context, CriticalErrorConfig config)
  {
    CriticalErrorManager.context = context.getApplicationContext();
    CriticalErrorManager.config = config;
  }

  /**
   * Adds a param sent with every upload.
   */
  public static synchronized void addExtraParam(Context context, String name, String value)
  {
    putParam(name, value);
  }

  public static synchronized void addExtraParam(Context context, String name, boolean value)
  {
    putParam(name, value);
  }

  /**
   * Records an error that is not critical.
   */
  public static void notifyError(String tag, Throwable error, Module module)
  {
    notifyError(tag, error, module, false);
  }

  /**
   * Logs and records the error against the module, marked critical or not.
   */
  public static void notifyError(String tag, Throwable error, Module module, boolean critical)
  {
    Log.e(tag, "Error in module " + module, error);
    synchronized (CriticalErrorManager.class)
    {
      try
      {
        errors.add(new JSONObject()
            .put("tag", tag)
            .put("module", String.valueOf(module))
            .put("critical", critical)
            .put("message", NorneRaException.getFormattedMessage(error))
            .put("stacktrace", Log.getStackTraceString(error))
            .put("timestamp", System.currentTimeMillis())
            .put("session", Environment.SESSION_IDENTIFIER));
      }
      catch (JSONException e)
      {
        Log.w(TAG, "Error could not be recorded", e);
      }
      while (errors.size() > MAX_ERRORS)
      {
        errors.remove(0);
      }
    }
    upload();
  }

  /**
   * Uploads the errors recorded so far, and from now on each new one.
   */
  public static void start(Context context)
  {
    synchronized (CriticalErrorManager.class)
    {
      if (CriticalErrorManager.context == null)
      {
        CriticalErrorManager.context = context.getApplicationContext();
      }
      started = true;
    }
    upload();
  }

  private static void putParam(String name, Object value)
  {
    try
    {
      extraParams.put(name, value);
    }
    catch (JSONException e)
    {
      Log.w(TAG, "Param could not be added", e);
    }
  }

  private static void upload()
  {
    final List<JSONObject> batch;
    final JSONObject body;
    final Context uploadContext;
    final String url;
    synchronized (CriticalErrorManager.class)
    {
      if (!started || uploading || errors.isEmpty() || config == null || config.getUploadUrl() == null)
      {
        return;
      }
      uploading = true;
      batch = new ArrayList<>(errors);
      uploadContext = context;
      url = config.getUploadUrl();
      try
      {
        body = new JSONObject().put("params", new JSONObject(extraParams.toString())).put("errors", new JSONArray(batch));
      }
      catch (JSONException e)
      {
        uploading = false;
        return;
      }
    }

    Communication.executeAsync(new SimpleHttpRequestBuilder<Void>()
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        JsonRequestParams params = new JsonRequestParams(uploadContext, url);
        params.setBody(body);
        return params;
      }

      @Override
      public Void convert(byte[] data) throws Throwable
      {
        return null;
      }
    }, new RequestListener<Void>()
    {
      @Override
      public void onRequestFinished(Void result)
      {
        finishUpload(batch);
      }

      @Override
      public void onRequestFailed(NorneRaException error)
      {
        Log.w(TAG, "Errors could not be uploaded: " + error.getFormattedMessage());
        finishUpload(null);
      }
    });
  }

  private static void finishUpload(List<JSONObject> uploaded)
  {
    boolean more;
    synchronized (CriticalErrorManager.class)
    {
      uploading = false;
      if (uploaded == null)
      {
        return;
      }
      errors.removeAll(uploaded);
      more = !errors.isEmpty();
    }
    if (more)
    {
      upload();
    }
  }
}
