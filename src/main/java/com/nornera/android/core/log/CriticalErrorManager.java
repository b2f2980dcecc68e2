package com.nornera.android.core.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.core.Environment;
import com.nornera.android.core.Module;
import com.nornera.android.core.communication.JsonBatchUpload;
import com.nornera.android.core.exception.NorneRaException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records the SDK's internal failures against the module they hit and uploads them, with the extra
 * params, once started; errors recorded later are uploaded as they come. An upload that fails keeps
 * its errors for the next one.
 */
public final class CriticalErrorManager
{
  private static final String TAG = Logger.makeTag(CriticalErrorManager.class);
  private static final int MAX_ERRORS = 50;

  private static final JSONObject extraParams = new JSONObject();
  private static volatile CriticalErrorConfig config;
  private static final JsonBatchUpload errors = new JsonBatchUpload(TAG, "Errors", MAX_ERRORS, new JsonBatchUpload.Destination()
  {
    @Override
    public String getUrl()
    {
      return config != null ? config.getUploadUrl() : null;
    }

    @Override
    public JSONObject getBody(JSONArray items) throws JSONException
    {
      synchronized (CriticalErrorManager.class)
      {
        return new JSONObject().put("params", new JSONObject(extraParams.toString())).put("errors", items);
      }
    }
  });

  private CriticalErrorManager()
  {
  }

  /**
   * Sets where errors go.
   */
  public static synchronized void init(Context context, CriticalErrorConfig config)
  {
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
  }

  /**
   * Uploads the errors recorded so far, and from now on each new one.
   */
  public static void start(Context context)
  {
    errors.start(context);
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
}
