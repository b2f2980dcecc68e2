package com.nornera.android.core.communication;

import android.content.Context;
import android.util.Log;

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
 * Items recorded as JSON and posted in batches once started: one upload at a time, with every item
 * recorded so far, and items recorded later follow as they come. A failed upload keeps its items for
 * the next one; beyond the limit the oldest items are dropped.
 */
public class JsonBatchUpload
{
  /**
   * Where a batch goes and the body that carries it.
   */
  public interface Destination
  {
    /**
     * The address, or null while there is none; the items are kept until there is one.
     */
    String getUrl();

    JSONObject getBody(JSONArray items) throws JSONException;
  }

  private final String tag;
  private final String description;
  private final int maxItems;
  private final Destination destination;
  private final List<JSONObject> items = new ArrayList<>();
  private Context context;
  private boolean started;
  private boolean uploading;

  /**
   * @param description what the items are, for the log of a failed upload
   */
  public JsonBatchUpload(String tag, String description, int maxItems, Destination destination)
  {
    this.tag = tag;
    this.description = description;
    this.maxItems = maxItems;
    this.destination = destination;
  }

  public void add(JSONObject item)
  {
    synchronized (this)
    {
      items.add(item);
      while (items.size() > maxItems)
      {
        items.remove(0);
      }
    }
    upload();
  }

  /**
   * Uploads the items recorded so far, and from now on each new one.
   */
  public void start(Context context)
  {
    synchronized (this)
    {
      this.context = context.getApplicationContext();
      started = true;
    }
    upload();
  }

  /**
   * Posts a JSON body to the address; the answer's body is not read.
   */
  public static void post(final Context context, final String url, final JSONObject body, RequestListener<Void> listener)
  {
    Communication.executeAsync(new SimpleHttpRequestBuilder<Void>()
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        JsonRequestParams params = new JsonRequestParams(context, url);
        params.setBody(body);
        return params;
      }

      @Override
      public Void convert(byte[] data) throws Throwable
      {
        return null;
      }
    }, listener);
  }

  private void upload()
  {
    final List<JSONObject> batch;
    final JSONObject body;
    final String url;
    synchronized (this)
    {
      url = destination.getUrl();
      if (!started || uploading || items.isEmpty() || url == null)
      {
        return;
      }
      batch = new ArrayList<>(items);
      try
      {
        body = destination.getBody(new JSONArray(batch));
      }
      catch (JSONException e)
      {
        return;
      }
      uploading = true;
    }
    post(context, url, body, new RequestListener<Void>()
    {
      @Override
      public void onRequestFinished(Void result)
      {
        finishUpload(batch);
      }

      @Override
      public void onRequestFailed(NorneRaException error)
      {
        Log.w(tag, description + " could not be uploaded: " + error.getFormattedMessage());
        finishUpload(null);
      }
    });
  }

  private void finishUpload(List<JSONObject> uploaded)
  {
    boolean more;
    synchronized (this)
    {
      uploading = false;
      if (uploaded == null)
      {
        return;
      }
      items.removeAll(uploaded);
      more = !items.isEmpty();
    }
    if (more)
    {
      upload();
    }
  }
}
