package com.nornera.android.core.communication.requests.params;

import android.content.Context;
import android.net.Uri;

import com.nornera.android.core.communication.util.CacheConfig;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: its URL and URL parameters, headers and body, and how the cache serves it. A
 * request with a body is a POST, one without a GET.
 */
public class HttpRequestParams
{
  private final Context context;
  private final String url;
  private final Map<String, String> urlParams = new LinkedHashMap<>();
  private final Map<String, String> headers = new LinkedHashMap<>();
  private byte[] body;
  private CacheConfig cacheConfig;
  private boolean storeData;

  public HttpRequestParams(Context context, String url)
  {
    this.context = context;
    this.url = url;
  }

  public Context getContext()
  {
    return context;
  }

  public void addUrlParam(String name, String value)
  {
    urlParams.put(name, value);
  }

  public void addHeader(String name, String value)
  {
    headers.put(name, value);
  }

  /**
   * Adds a group of headers, such as those of {@link com.nornera.android.core.communication.util.HttpUtils}.
   */
  public void setHeaders(Map<String, String> headers)
  {
    this.headers.putAll(headers);
  }

  public Map<String, String> getHeaders()
  {
    return headers;
  }

  public void setBody(byte[] body)
  {
    this.body = body;
  }

  public byte[] getBody()
  {
    return body;
  }

  public String getMethod()
  {
    return body != null ? "POST" : "GET";
  }

  /**
   * The URL with the URL parameters added to its query.
   */
  public String getFullUrl()
  {
    Uri.Builder builder = Uri.parse(url).buildUpon();
    for (Map.Entry<String, String> param : urlParams.entrySet())
    {
      builder.appendQueryParameter(param.getKey(), param.getValue());
    }
    return builder.build().toString();
  }

  public void setCacheConfig(CacheConfig cacheConfig)
  {
    this.cacheConfig = cacheConfig;
  }

  public CacheConfig getCacheConfig()
  {
    return cacheConfig;
  }

  /**
   * Keeps the answer in the cache whatever the server says of caching it.
   */
  public void setStoreData(boolean storeData)
  {
    this.storeData = storeData;
  }

  public boolean isStoreData()
  {
    return storeData;
  }
}
