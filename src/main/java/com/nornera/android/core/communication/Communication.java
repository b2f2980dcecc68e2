package com.nornera.android.core.communication;

import android.content.Context;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends the SDK's HTTP requests. A request is built by its {@link HttpRequestBuilder}, answered
 * from its cache when it has a fresh entry, else sent (again, for a timeout, an I/O failure or a
 * server failure, as many times as its retries allow). An error answer becomes the exception its
 * builder's error handlers give for the answer's code; HTTP 401 and 403 are an
 * {@link UnauthorizedException}. Each request hands its {@link RequestOverview} to its builder,
 * then its result or error to its listener, once.
 */
public final class Communication
{
  /**
   * The timeout of a request that gives none, in milliseconds.
   */
  public static final long DEFAULT_TIMEOUT = 15000;

  private static final int THREAD_LIMIT = 4;
  private static final Pattern MAX_AGE = Pattern.compile("max-age=(\\d+)");

  private static final ExecutorService POOL = Executors.newCachedThreadPool(daemons("ILMRequest"));
  private static final ExecutorService LIMITED_POOL = Executors.newFixedThreadPool(THREAD_LIMIT, daemons("ILMLimitedRequest"));

  private Communication()
  {
  }

  /**
   * Sends the request on the calling thread.
   *
   * @return the converted answer
   * @throws NorneRaException how the request failed
   */
  public static <T> T executeSync(HttpRequestBuilder<T> builder) throws NorneRaException
  {
    return perform(builder, DEFAULT_TIMEOUT, 0);
  }

  public static <T> Request<T> executeAsync(HttpRequestBuilder<T> builder, RequestListener<T> listener)
  {
    return executeAsync(builder, listener, DEFAULT_TIMEOUT, 0);
  }

  /**
   * @param timeout of each attempt, in milliseconds
   */
  public static <T> Request<T> executeAsync(HttpRequestBuilder<T> builder, RequestListener<T> listener, long timeout)
  {
    return executeAsync(builder, listener, timeout, 0);
  }

  /**
   * @param timeout of each attempt, in milliseconds
   * @param retries how many more attempts a failed one may be followed by
   */
  public static <T> Request<T> executeAsync(HttpRequestBuilder<T> builder, RequestListener<T> listener, long timeout, int retries)
  {
    return submit(POOL, builder, listener, timeout, retries);
  }

  /**
   * Sends the request on a pool of a few threads, so that many such requests queue up.
   */
  public static <T> Request<T> executeWithThreadLimit(HttpRequestBuilder<T> builder, RequestListener<T> listener)
  {
    return submit(LIMITED_POOL, builder, listener, DEFAULT_TIMEOUT, 0);
  }

  /**
   * Authenticates a request with the access token, as a bearer token.
   */
  public static AuthRequestBuilder<?> getBaseAuthenticationBuilder(Context context, AuthenticationToken token)
  {
    return new AuthRequestBuilder<AuthenticationToken>(token)
    {
      @Override
      public void authenticate(HttpRequestParams params)
      {
        params.addHeader("Authorization", "Bearer " + credentials.getAccessToken());
      }
    };
  }

  private static <T> Request<T> submit(ExecutorService executor, final HttpRequestBuilder<T> builder,
      final RequestListener<T> listener, final long timeout, final int retries)
  {
    final Request<T> request = new Request<>();
    request.setFuture(executor.submit(new Runnable()
    {
      @Override
      public void run()
      {
        T result;
        try
        {
          result = perform(builder, timeout, retries);
        }
        catch (NorneRaException e)
        {
          if (listener != null && !request.isCancelled())
          {
            listener.onRequestFailed(e);
          }
          return;
        }
        if (listener != null && !request.isCancelled())
        {
          listener.onRequestFinished(result);
        }
      }
    }));
    return request;
  }

  private static <T> T perform(HttpRequestBuilder<T> builder, long timeout, int retries) throws NorneRaException
  {
    HttpRequestParams params;
    try
    {
      params = builder.build();
      AuthRequestBuilder<?> authentication = builder.getAuthenticationBuilder();
      if (authentication != null)
      {
        authentication.authenticate(params);
      }
    }
    catch (Throwable e)
    {
      throw asNorneRaException(e);
    }

    RequestOverview overview = new RequestOverview(params.getFullUrl(), params.getMethod());
    NorneRaException failure = null;
    try
    {
      return convert(builder, fetch(builder, params, overview, timeout, retries));
    }
    catch (NorneRaException e)
    {
      failure = e;
      throw e;
    }
    finally
    {
      overview.finish(failure);
      try
      {
        builder.handleRequestOverview(overview);
      }
      catch (Throwable ignored)
      {
        // An overview that can't be handled does not change the request's outcome.
      }
    }
  }

  private static byte[] fetch(HttpRequestBuilder<?> builder, HttpRequestParams params, RequestOverview overview,
      long timeout, int retries) throws NorneRaException
  {
    CacheConfig cacheConfig = params.getCacheConfig();
    if (cacheConfig != null)
    {
      byte[] cached = cacheConfig.getCacheManager().get(cacheConfig.getKey());
      if (cached != null)
      {
        overview.fromCache(cached.length);
        return cached;
      }
    }
    if (!NetworkAccessTools.isNetworkAvailable(params.getContext()))
    {
      throw new NetworkUnavailableException("No network connection");
    }

    for (int attempt = 0; ; attempt++)
    {
      try
      {
        return send(builder, params, overview, timeout);
      }
      catch (RetryableException e)
      {
        if (attempt >= retries)
        {
          throw e.error;
        }
      }
    }
  }

  private static byte[] send(HttpRequestBuilder<?> builder, HttpRequestParams params, RequestOverview overview,
      long timeout) throws NorneRaException, RetryableException
  {
    HttpURLConnection connection = null;
    try
    {
      connection = (HttpURLConnection) new URL(params.getFullUrl()).openConnection();
      connection.setConnectTimeout((int) timeout);
      connection.setReadTimeout((int) timeout);
      connection.setRequestMethod(params.getMethod());
      for (Map.Entry<String, String> header : params.getHeaders().entrySet())
      {
        connection.setRequestProperty(header.getKey(), header.getValue());
      }
      byte[] body = params.getBody();
      if (body != null)
      {
        connection.setDoOutput(true);
        connection.setFixedLengthStreamingMode(body.length);
        try (OutputStream out = connection.getOutputStream())
        {
          out.write(body);
        }
      }

      int status = connection.getResponseCode();
      boolean ok = status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_MULT_CHOICE;
      byte[] data = read(ok ? connection.getInputStream() : connection.getErrorStream());
      overview.attempt(status, body != null ? body.length : 0, data.length);
      if (ok)
      {
        store(params, connection.getHeaderField("Cache-Control"), data);
        return data;
      }
      if (status >= HttpURLConnection.HTTP_INTERNAL_ERROR)
      {
        throw new RetryableException(errorOf(builder, status, data));
      }
      throw errorOf(builder, status, data);
    }
    catch (SocketTimeoutException e)
    {
      overview.attempt(-1, 0, 0);
      throw new RetryableException(new TimeoutException("No answer from " + params.getFullUrl() + " within " + timeout + " ms"));
    }
    catch (IOException e)
    {
      overview.attempt(-1, 0, 0);
      throw new RetryableException(new NorneRaAPIException("Request to " + params.getFullUrl() + " failed", e));
    }
    finally
    {
      if (connection != null)
      {
        connection.disconnect();
      }
    }
  }

  /**
   * Caches an answer for the time the server allows, or for good when the request stores its
   * data.
   */
  private static void store(HttpRequestParams params, String cacheControl, byte[] data)
  {
    CacheConfig cacheConfig = params.getCacheConfig();
    if (cacheConfig == null)
    {
      return;
    }
    long expiresAt = 0;
    if (params.isStoreData())
    {
      expiresAt = Long.MAX_VALUE;
    }
    else if (cacheControl != null)
    {
      Matcher maxAge = MAX_AGE.matcher(cacheControl);
      if (maxAge.find() && !cacheControl.contains("no-store"))
      {
        expiresAt = System.currentTimeMillis() + Long.parseLong(maxAge.group(1)) * 1000;
      }
    }
    if (expiresAt > 0)
    {
      cacheConfig.getCacheManager().put(cacheConfig.getKey(), data, expiresAt);
    }
  }

  /**
   * The error an answer stands for: its {"error": code} through the builder's handlers, else its
   * status.
   */
  private static NorneRaException errorOf(HttpRequestBuilder<?> builder, int status, byte[] data)
  {
    if (status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN)
    {
      return new UnauthorizedException("HTTP " + status);
    }
    String code = null;
    try
    {
      code = new JSONObject(new String(data, "UTF-8")).optString("error", null);
    }
    catch (Exception e)
    {
      // An answer that is not JSON carries no code.
    }
    if (code == null)
    {
      return new NorneRaAPIException("HTTP " + status);
    }
    try
    {
      builder.getErrorHandlerManager().handleError(code);
      return new NorneRaUnhandledException("Unhandled server error: " + code);
    }
    catch (NorneRaException e)
    {
      return e;
    }
  }

  private static <T> T convert(HttpRequestBuilder<T> builder, byte[] data) throws NorneRaException
  {
    try
    {
      return builder.convert(data);
    }
    catch (Throwable e)
    {
      throw asNorneRaException(e);
    }
  }

  private static NorneRaException asNorneRaException(Throwable e)
  {
    return e instanceof NorneRaException ? (NorneRaException) e
        : new NorneRaUnhandledException(NorneRaException.getFormattedMessage(e), e);
  }

  private static byte[] read(InputStream in) throws IOException
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (in != null)
    {
      try (InputStream stream = in)
      {
        byte[] buffer = new byte[8192];
        for (int count; (count = stream.read(buffer)) != -1; )
        {
          out.write(buffer, 0, count);
        }
      }
    }
    return out.toByteArray();
  }

  private static ThreadFactory daemons(final String name)
  {
    return new ThreadFactory()
    {
      private int count;

      @Override
      public synchronized Thread newThread(Runnable runnable)
      {
        Thread thread = new Thread(runnable, name + (++count));
        thread.setDaemon(true);
        return thread;
      }
    };
  }

  /**
   * A failed attempt that a retry may mend.
   */
  private static final class RetryableException extends Exception
  {
    private static final long serialVersionUID = 1L;

    final NorneRaException error;

    RetryableException(NorneRaException error)
    {
      this.error = error;
    }
  }
}
