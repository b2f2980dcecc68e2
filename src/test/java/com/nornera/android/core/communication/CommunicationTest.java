/*
 * Exercises Communication against a test server that is started before and stopped after each
 * test. Requests are built as anonymous builder subclasses, and each test checks both the result
 * and what the server recorded. The request helper builds params for a path, with an optional JSON
 * body, cache config and bearer token. It decodes every answer as UTF-8 text and appends each
 * RequestOverview it receives to the shared overviews list, which tests index in request order.
 * assertFails runs a builder synchronously and demands one exact exception class.
 */
package com.nornera.android.core.communication;

import android.content.Context;
import android.net.ConnectivityManager;

import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.exception.TimeoutException;
import com.nornera.android.core.communication.exception.UnauthorizedException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.exception.NorneRaUnhandledException;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.exception.LocationRequestException;
import com.nornera.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Requests through Communication against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunicationTest
{
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * Filled by handleRequestOverview in call order, so index n holds the overview of the n-th
   * request made in the current test; JUnit builds a new test instance, and so a new list, for
   * each test method.
   */
  private final List<RequestOverview> overviews = new ArrayList<>();
  private StandInServer server;

  @Before
  public void startServer() throws Exception
  {
    server = StandInServer.start();
  }

  @After
  public void stopServer()
  {
    server.stop();
  }

  /** A request to the path, with the JSON body when one is given. */
  private <T> HttpRequestBuilder<T> request(final String path, final JSONObject body, final ErrorHandlerManager errors,
      final CacheConfig cache, final AuthenticationToken token)
  {
    return new SimpleHttpRequestBuilder<T>(errors)
    {
      @Override
      public HttpRequestParams build()
      {
        // A body switches to JsonRequestParams, which the first test shows goes out as a POST with
        // Content-Type application/json; without a body a plain HttpRequestParams is used.
        HttpRequestParams params = body == null ? new HttpRequestParams(context, server.baseUrl() + path)
            : new JsonRequestParams(context, server.baseUrl() + path);
        if (body != null)
        {
          ((JsonRequestParams) params).setBody(body);
        }
        // Every request from this helper carries app_id=client 1 in the query, which the
        // credentials test reads back from the server's record.
        params.addUrlParam("app_id", "client 1");
        // The cache config is passed through as given; only the caching test passes a non-null
        // one.
        params.setCacheConfig(cache);
        return params;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T convert(byte[] data) throws Throwable
      {
        // The raw answer bytes become a String, so callers must ask for T as String and can
        // compare body text directly.
        return (T) new String(data, "UTF-8");
      }

      @Override
      public AuthRequestBuilder<?> getAuthenticationBuilder()
      {
        // With a token, Communication's base authentication builder is attached, which the
        // credentials test shows adds "Authorization: Bearer <token>"; null means no
        // authentication step.
        return token != null ? Communication.getBaseAuthenticationBuilder(context, token) : null;
      }

      @Override
      public void handleRequestOverview(RequestOverview overview)
      {
        overviews.add(overview);
      }
    };
  }

  /**
   * Builds an upload with params.app_id and one error tagged "t"; the error test passes an empty
   * app id to get a 401 from /errors.
   */
  private static JSONObject upload(String appId) throws Exception
  {
    return new JSONObject().put("params", new JSONObject().put("app_id", appId))
        .put("errors", new org.json.JSONArray().put(new JSONObject().put("tag", "t")));
  }

  /**
   * Comparing getClass() rejects subclasses, so the exception must be exactly the expected one;
   * the AssertionError from fail is not a NorneRaException and so escapes the catch and fails the
   * test.
   */
  private static void assertFails(Class<? extends NorneRaException> expected, HttpRequestBuilder<?> builder)
  {
    try
    {
      Communication.executeSync(builder);
      fail("expected " + expected.getSimpleName());
    }
    catch (NorneRaException e)
    {
      assertEquals(expected, e.getClass());
    }
  }

  @Test
  public void jsonAnswerReachesTheListenerOnceWithItsOverview() throws Exception
  {
    final List<Object> results = new ArrayList<>();
    final CountDownLatch done = new CountDownLatch(1);
    Communication.executeAsync(new SimpleJsonHttpRequestBuilder<JSONObject>(new ErrorHandlerManager())
    {
      @Override
      public HttpRequestParams build() throws Throwable
      {
        JsonRequestParams params = new JsonRequestParams(context, server.baseUrl() + "/errors");
        params.setBody(upload("app-1"));
        return params;
      }

      @Override
      public void handleRequestOverview(RequestOverview overview)
      {
        overviews.add(overview);
      }
    }, new RequestListener<JSONObject>()
    {
      @Override
      public void onRequestFinished(JSONObject result)
      {
        results.add(result);
        done.countDown();
      }

      @Override
      public void onRequestFailed(NorneRaException error)
      {
        results.add(error);
        done.countDown();
      }
    });
    // Waits up to 20 seconds for either callback, since the listener is called off the test
    // thread.
    assertTrue(done.await(20, TimeUnit.SECONDS));
    // The short pause after the latch gives a second, unwanted callback time to land, so a size of
    // 1 proves the listener fired only once.
    Thread.sleep(100);
    assertEquals(1, results.size());
    // The server answers /errors with a count of the errors received; the upload held one.
    assertEquals(1, ((JSONObject) results.get(0)).getInt("received"));
    assertEquals(200, overviews.get(0).getStatusCode());
    assertEquals("POST", server.requests("/errors").get(0).method);
    assertEquals("application/json", server.requests("/errors").get(0).header("Content-Type"));
  }

  @Test
  public void errorAnswersMapToTheirExceptions() throws Exception
  {
    ErrorHandlerManager locationErrors = new ErrorHandlerManager();
    locationErrors.addErrorHandler(LocationException.ERROR_HANDLER);
    // The same failing path maps to LocationRequestException only while LocationException's
    // handler is registered; with an empty ErrorHandlerManager it surfaces as
    // NorneRaUnhandledException.
    assertFails(LocationRequestException.class, request("/location/nowhere", null, locationErrors, null, null));
    assertFails(NorneRaUnhandledException.class, request("/location/nowhere", null, new ErrorHandlerManager(), null, null));
    assertFails(UnauthorizedException.class, request("/errors", upload(""), locationErrors, null, null));
    // The third request of this test sits at index 2, which shows an overview is recorded even for
    // a failed request.
    assertFalse(overviews.get(2).isSuccessful());
    assertEquals(401, overviews.get(2).getStatusCode());
  }

  @Test
  public void slowAnswersTimeOutAfterEveryRetry()
  {
    // Each answer is delayed by 1000 ms while the request below allows 200 ms, so every attempt
    // times out.
    server.setLatency(1000);
    final NorneRaException[] failure = new NorneRaException[1];
    final CountDownLatch done = new CountDownLatch(1);
    Communication.executeAsync(this.<String>request("/files/slow", null, new ErrorHandlerManager(), null, null),
        new RequestListener<String>()
        {
          @Override
          public void onRequestFinished(String result)
          {
            done.countDown();
          }

          @Override
          public void onRequestFailed(NorneRaException error)
          {
            failure[0] = error;
            done.countDown();
          }
        }, 200, 2);
    try
    {
      assertTrue(done.await(20, TimeUnit.SECONDS));
    }
    catch (InterruptedException e)
    {
      // The interruption is rethrown as an AssertionError because this test method declares no
      // checked exceptions.
      throw new AssertionError(e);
    }
    assertEquals(TimeoutException.class, failure[0].getClass());
    assertEquals(3, overviews.get(0).getAttempts());
    assertEquals(3, server.requests("/files/slow").size());
  }

  @Test
  public void offlineRequestsFailWithoutSending()
  {
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Clearing the shadow's active network makes the device look offline; the request must fail
    // with NetworkUnavailableException before sending, so the server's log stays empty.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    assertFails(NetworkUnavailableException.class, request("/files/a", null, new ErrorHandlerManager(), null, null));
    assertTrue(server.requests().isEmpty());
  }

  @Test
  public void cachedAnswersAreServedWithoutAskingTheServer() throws Exception
  {
    CacheManager cache = new CacheManager(context, "general");
    cache.setSizeLimit(-1);
    // Both requests share this config keyed "a", so the second answer comes from the cache: the
    // server sees one request and the second overview reports isFromCache.
    CacheConfig config = new CacheConfig("a", CacheConfig.Type.DEFAULT, cache);
    assertEquals("Contents of a", Communication.executeSync(this.<String>request("/files/a", null, new ErrorHandlerManager(), config, null)));
    assertEquals("Contents of a", Communication.executeSync(this.<String>request("/files/a", null, new ErrorHandlerManager(), config, null)));
    assertEquals(1, server.requests("/files/a").size());
    assertTrue(overviews.get(1).isFromCache());
  }

  @Test
  public void cacheDropsExpiredAndLeastRecentlyUsedEntries() throws Exception
  {
    CacheManager cache = new CacheManager(context, "file");
    cache.setSizeLimit(40);
    // Every entry expires a minute from now, so expiry plays no part until the last put.
    long later = System.currentTimeMillis() + 60_000;
    cache.put("old", new byte[10], later);
    // The pause gives the two puts different times, so their recency order is clear.
    Thread.sleep(20);
    cache.put("new", new byte[10], later);
    // Reading old makes new the least recently used entry, so putting third evicts new and keeps
    // old.
    cache.get("old");
    cache.put("third", new byte[10], later);
    assertEquals(null, cache.get("new"));
    assertEquals(10, cache.get("old").length);
    // An entry whose expiry is already past is gone when read, and get returns null.
    cache.put("gone", new byte[1], System.currentTimeMillis() - 1);
    assertEquals(null, cache.get("gone"));
  }

  @Test
  public void credentialsGoOnTheRequestAndTheirChecksHold() throws Exception
  {
    Communication.executeSync(request("/files/b", null, new ErrorHandlerManager(), null, new AuthenticationToken("token-1")));
    assertEquals("Bearer token-1", server.requests("/files/b").get(0).header("Authorization"));
    assertEquals("client 1", server.requests("/files/b").get(0).query.get("app_id"));

    // clientId is false when the secret is empty.
    assertTrue(Validator.clientId(new AuthenticationId("id", "secret")));
    assertFalse(Validator.clientId(new AuthenticationId("id", "")));
    // Both access checks throw the checked UnauthorizedException: the first for a null id, the
    // second for an empty token. sneaky wraps it so it can run inside a Runnable, and the catch
    // checks the cause.
    for (Runnable check : new Runnable[]{
        () -> sneaky(() -> Validator.authenticationIdAccess(new AuthenticationId(null, "secret"))),
        () -> sneaky(() -> Validator.tokenAccess(new AuthenticationToken("")))})
    {
      try
      {
        check.run();
        fail();
      }
      catch (IllegalStateException e)
      {
        assertTrue(e.getCause() instanceof UnauthorizedException);
      }
    }
  }

  private interface Check
  {
    void run() throws Exception;
  }

  /**
   * Any exception from check is rethrown as an IllegalStateException with the original as its
   * cause; unchecked ones are wrapped too, since RuntimeException is an Exception.
   */
  private static void sneaky(Check check)
  {
    try
    {
      check.run();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e);
    }
  }
}
