package com.nornera.android.core.communication;

/**
 * What one request did: where it went, its answer, its size, how long it took and how many attempts
 * it made, whether the cache answered it, and the error it ended with.
 */
public class RequestOverview
{
  private final String url;
  private final String method;
  private final long startTime = System.currentTimeMillis();
  private long duration;
  private int statusCode = -1;
  private long requestBytes;
  private long responseBytes;
  private int attempts;
  private boolean fromCache;
  private Throwable error;

  RequestOverview(String url, String method)
  {
    this.url = url;
    this.method = method;
  }

  public String getUrl()
  {
    return url;
  }

  public String getMethod()
  {
    return method;
  }

  public long getStartTime()
  {
    return startTime;
  }

  public long getDuration()
  {
    return duration;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public long getRequestBytes()
  {
    return requestBytes;
  }

  public long getResponseBytes()
  {
    return responseBytes;
  }

  public int getAttempts()
  {
    return attempts;
  }

  public boolean isFromCache()
  {
    return fromCache;
  }

  /**
   * The error the request ended with, or null when it succeeded.
   */
  public Throwable getError()
  {
    return error;
  }

  public boolean isSuccessful()
  {
    return error == null;
  }

  void attempt(int statusCode, long requestBytes, long responseBytes)
  {
    this.attempts++;
    this.statusCode = statusCode;
    this.requestBytes = requestBytes;
    this.responseBytes = responseBytes;
  }

  void fromCache(long responseBytes)
  {
    this.fromCache = true;
    this.responseBytes = responseBytes;
  }

  void finish(Throwable error)
  {
    this.error = error;
    this.duration = System.currentTimeMillis() - startTime;
  }
}
