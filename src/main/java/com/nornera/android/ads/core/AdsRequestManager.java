/*
 * Sends the ad SDK's network calls through Communication: ad requests, back-to-app reports, token
 * posting, ad events, text, HTML and image fetches, and URL registration. Each call wraps an
 * anonymous request builder whose build() assembles the HttpRequestParams and whose convert()
 * turns the response bytes into the listener's result type. Static entry points reach one lazily
 * created instance through getInstance(context). That instance stores the context in AppContext
 * and owns two CacheManagers, one for text files and one for images and HTML. Most builders share
 * one ErrorHandlerManager and pass each RequestOverview to RequestOverviewTracker through
 * reportOverview.
 */
package com.nornera.android.ads.core;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.widget.ImageView;

import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.exception.AdvertisementException;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.AdsInitializer;
import com.nornera.android.ads.private_.AdsServerUrls;
import com.nornera.android.ads.private_.RequestOverviewTracker;
import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.AuthRequestBuilder;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleJsonHttpRequestBuilder;
import com.nornera.android.core.communication.cache.CacheManager;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.communication.util.CacheConfig;
import com.nornera.android.core.communication.util.HttpUtils;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaAPIException;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ImageHelper;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class AdsRequestManager
{

    private static final String logTag = Logger.makeTag(AdsRequestManager.class);

    /**
     * The single shared instance, created on the first getInstance call and then reused; tests
     * reach it directly, so it can be replaced or cleared there.
     */
    @AccessedByTests
    private static AdsRequestManager instance;
    /**
     * Error mapping shared by every builder here except the one in fetchCachedText, which is
     * constructed without it.
     */
    private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

    /**
     * Runs once when the class loads, so the AdvertisementException handler is registered before
     * any builder can use the shared manager.
     */
    static
    {
        // Add custom errors here if necessary
        errorHandlerManager.addErrorHandler(AdvertisementException.ERROR_HANDLER);
    }

    /* File cache */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public CacheManager fileCache;

    /* General cache for other content types (images, html) */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public CacheManager generalCache;

    /* Ad Request */

    static Request requestAd(final Context context, final AdRequestConfig config, final RequestListener<JSONObject> requestListener)
    {
        // Package-private entry point: it resolves or creates the singleton, then delegates; the
        // returned Request comes from the async execution.
        return getInstance(context).sendAdRequest(config, requestListener);
    }

    /**
     * Timeout and retry count both come from the config and are passed to executeAsync alongside
     * the builder and listener.
     */
    private Request sendAdRequest(final AdRequestConfig config, final RequestListener<JSONObject> requestListener)
    {
        return Request.get(Communication.executeAsync(new SimpleJsonHttpRequestBuilder<JSONObject>(errorHandlerManager)
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                // Initialization is triggered inside build(), so every ad request makes sure the
                // SDK is initialized before the config is serialized into the body.
                AdsInitializer.initialize(AppContext.get());

                JSONObject jsonBody = config.toJson(AppContext.get());


                JsonRequestParams requestParams = new JsonRequestParams(AppContext.get(), AdsServerUrls.getAdRequestUrl());
                requestParams.setBody(jsonBody);

                // An ad unit id takes priority; app_uid is added only when it is null. For
                // example, a config with ad unit "A1" sends ad_unit_id=A1 and no app_uid, while a
                // config without one sends the client id as app_uid instead.
                if (config.getAdUnitId() != null)
                    requestParams.addUrlParam("ad_unit_id", config.getAdUnitId());
                else
                    requestParams.addUrlParam("app_uid", AuthenticationHolder.getAuthenticationId(AppContext.get()).getClientId());

                return requestParams;
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, requestListener, config.getTimeout(), config.getRetries()));
    }

    /* Report back to application */

    public static Request reportBackToApp(final Context context, final String url, final long duration, final RequestListener<Void> requestListener)
    {
        // Static wrapper that returns the Request so callers can keep a handle on the report.
        return getInstance(context).sendBackToApp(url, duration, requestListener);
    }

    public Request sendBackToApp(final String url, final long duration, final RequestListener<Void> requestListener)
    {
        return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder<Void>(errorHandlerManager)
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                // The null check sits in build(), so a missing url is reported when the request is
                // built, not when sendBackToApp is called.
                Validator.notNull(url, "Missing back to application url");

                HttpRequestParams requestParams = new HttpRequestParams(AppContext.get(), url);
                requestParams.setHeaders(HttpUtils.getHeaderGroupForAnything());
                // The duration is sent as its decimal string; a value of 1500 becomes
                // duration=1500.
                requestParams.addUrlParam("duration", String.valueOf(duration));

                return requestParams;
            }

            // The response body is ignored, so on success the listener receives null.
            @Override
            public Void convert(byte[] data) throws Throwable
            {
                return null;
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, requestListener));
    }

    /* Token posting */

    public static void sendToken(final Context context, final String token, final RequestListener<Void> listener) throws NorneRaException
    {
        // Unlike most entry points, this one returns nothing, so the caller cannot hold on to the
        // request.
        getInstance(context).postToken(token, listener);
    }

    private void postToken(final String token, final RequestListener<Void> listener) throws NorneRaException
    {
        Communication.executeAsync(new SimpleHttpRequestBuilder<Void>(errorHandlerManager)
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                // Rejects both a null and an empty token before any params are built, so the
                // request fails instead of posting an empty value.
                Validator.notNullNorEmpty(token, "token");

                HttpRequestParams requestParams = new HttpRequestParams(AppContext.get(), AdsServerUrls.getTokenUrl());
                // The token travels as a URL parameter on the token endpoint rather than in a
                // body.
                requestParams.addUrlParam("token", token);

                return requestParams;
            }

            @Override
            public Void convert(byte[] data) throws Throwable
            {
                return null;
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, listener);
    }

    /* Ad Event reporting  */

    public static void reportAdEvent(final Context context,
                                     final String packageName,
                                     final String adId,
                                     final String placementId,
                                     final String token,
                                     final RequestListener<Void> requestListener)
    {
        // placementId is passed in the ilmId position and ends up sent as ilm_id.
        getInstance(context).sendAdEvent(packageName, adId, placementId, token, requestListener);
    }

    /**
     * No validation happens here; the three values are added as URL parameters exactly as given.
     */
    @VisibleForTesting
    protected void sendAdEvent(final String packageName,
                               final String adId,
                               final String ilmId,
                               final String token,
                               final RequestListener<Void> requestListener)
    {
        Communication.executeAsync(new SimpleHttpRequestBuilder<Void>(errorHandlerManager)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {

                // The endpoint comes from AdsServerUrls, and each value becomes its own query
                // parameter on it.
                HttpRequestParams requestParams = new HttpRequestParams(AppContext.get(), AdsServerUrls.getAdEventUrl());
                requestParams.addUrlParam("package_name", packageName);
                requestParams.addUrlParam("ad_id", adId);
                requestParams.addUrlParam("ilm_id", ilmId);

                return requestParams;
            }

            @Override
            public Void convert(byte[] data) throws Throwable
            {
                return null;
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, requestListener);
    }

    /* Generic text fetching */

    public static Request fetchText(final Context context, final String url, final RequestListener<String> requestListener, final long timeout)
    {
        // The url serves both as the address and as the cache key, so two fetches of the same url
        // share one cache entry.
        return getInstance(context).fetchCachedText(url, url, requestListener, timeout);
    }

    /**
     * This builder is created without the shared error handler manager and does not override
     * handleRequestOverview, so these fetches are not passed to reportOverview.
     */
    private Request fetchCachedText(final String url, final String cacheKey, final RequestListener<String> requestListener, final long timeout)
    {
        return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder<String>()
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                HttpRequestParams requestParams = new HttpRequestParams(AppContext.get(), url);
                requestParams.setHeaders(HttpUtils.getHeaderGroupForAnything());
                // Text is cached in fileCache, the cache whose auto-trim frequency the constructor
                // sets, and setStoreData(true) asks for the fetched data to be stored.
                requestParams.setCacheConfig(new CacheConfig(cacheKey, CacheConfig.Type.DEFAULT, fileCache));
                requestParams.setStoreData(true);
                return requestParams;
            }

            @Override
            public String convert(byte[] data) throws Throwable
            {
                // The bytes are decoded as UTF-8 regardless of any charset the server declares.
                return new String(data, "UTF-8");
            }

        }, requestListener, timeout));
    }

    /* Generic URL Registering tracking */

    public static Request registerUrl(final Context context, final String url, final RequestListener<Void> requestListener)
    {
        // Single-url variant; the listener gets that one request's outcome directly.
        return getInstance(context).sendRegisterRequest(url, requestListener);
    }

    public static List<Request> registerUrls(final Context context, final Collection<String> urls, final RequestListener<Void> requestListener)
    {
        // Batch variant: one listener covers every url, and the returned list holds one Request
        // per url sent.
        return getInstance(context).sendRegisterRequests(urls, requestListener);
    }

    public Request sendRegisterRequest(final String url, final RequestListener<Void> requestListener)
    {
        return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder<Void>(errorHandlerManager)
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                Validator.notNull(url, "Register url");
                return new HttpRequestParams(AppContext.get(), url);
            }

            @Override
            public Void convert(byte[] data) throws Throwable
            {
                return null;
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, requestListener));
    }

    // Exposed for testing
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    public List<Request> sendRegisterRequests(final Collection<String> urls, final RequestListener<Void> requestListener)
    {
        // One count per url. The caller's listener fires when the count reaches zero, so it runs
        // at most once per batch. With an empty collection the count starts at zero, no request is
        // sent, and the listener is told at once that the batch finished.
        final AtomicInteger counter = new AtomicInteger(urls.size());
        // Holds the error from the most recent failed request in the batch, so a later success can
        // still report it.
        final Holder<NorneRaException> errorHolder = new Holder<>();

        final List<Request> requests = new ArrayList<>();

        // Connectivity is checked once for the whole batch. When offline, no request is sent, an
        // empty list is returned, and the failure reaches the listener later on a ThreadPool
        // thread rather than on the caller's thread.
        if (!NetworkAccessTools.isNetworkAvailable(AppContext.get()))
        {
            ThreadPool.execute(new Runnable()
            {

                @Override
                public void run()
                {
                    if (requestListener != null)
                    {
                        requestListener.onRequestFailed(new NetworkUnavailableException());
                    }
                }

            });

            return new ArrayList<>();
        }

        // This call happens on the caller's thread, before this method returns, unlike the offline
        // failure above.
        if (urls.isEmpty() && requestListener != null)
        {
            requestListener.onRequestFinished(null);
        }

        for (final String url : urls)
        {
            // Uses the plain HttpRequestBuilder rather than the Simple variant the single-url
            // method uses.
            final Request registerRequest = Request.get(Communication.executeAsync(new HttpRequestBuilder<Void>(errorHandlerManager)
            {
                @Override
                public HttpRequestParams build() throws Throwable
                {
                    Validator.notNull(url, "Register url");
                    return new HttpRequestParams(AppContext.get(), url);
                }

                @Override
                public Void convert(byte[] data) throws Throwable
                {
                    return null;
                }

                @Override
                public void handleRequestOverview(RequestOverview overview)
                {
                    reportOverview(overview);
                }
            }, new RequestListener<Void>()
            {
                @Override
                public void onRequestFinished(Void result)
                {
                    // With no caller listener the counter is never decremented, since nobody waits
                    // for the total.
                    if (requestListener != null)
                    {
                        // A success that completes the batch still reports the stored error if any
                        // earlier request failed. With three urls where the second fails, the
                        // count goes 3→2→1→0, and the last success reports the second url's error.
                        int count = counter.decrementAndGet();
                        // Send result only once
                        if (count == 0)
                        {
                            NorneRaException requestError = errorHolder.get();
                            if (requestError == null)
                            {
                                requestListener.onRequestFinished(null);
                            }
                            else
                            {
                                requestListener.onRequestFailed(requestError);
                            }
                        }
                    }
                }

                @Override
                public void onRequestFailed(NorneRaException error)
                {
                    if (requestListener != null)
                    {
                        // Storing the error before decrementing means that whichever request
                        // finishes last can see it.
                        errorHolder.set(error);
                        // Send result only once
                        if (counter.decrementAndGet() == 0)
                        {
                            // When a failure is the last to complete, this failure's error is
                            // reported, which is also the value just stored.
                            requestListener.onRequestFailed(error);
                        }
                    }
                }
            }));
            // Requests are collected in the order their urls were iterated.
            requests.add(registerRequest);
        }

        // Returned immediately; the requests may still be in flight.
        return requests;
    }

    /* Image fetching */

    public static Request loadImage(final Context context, final String imageUrl, final RequestListener<Bitmap> requestListener)
    {
        // Uses the url as the cache key, with no token, no target view and no size, so the image
        // decodes at its natural size.
        return getInstance(context).fetchImage(imageUrl, requestListener, imageUrl, null, null, null, null);
    }

    public static Request loadImageInto(final Context context,
                                        final String imageUrl,
                                        final RequestListener<Bitmap> requestListener,
                                        final String cacheKey,
                                        final ImageView imageView,
                                        final Integer width,
                                        final Integer height)
    {
        // The caller chooses the cache key, so several urls can share one entry, or one url can be
        // kept under separate keys.
        return getInstance(context).fetchImage(imageUrl, requestListener, cacheKey, null, imageView, width, height);
    }

    public Request fetchImage(final String imageUrl,
                              final RequestListener<Bitmap> requestListener,
                              final String cacheKey,
                              final AuthenticationToken token,
                              final ImageView imageView,
                              final Integer width,
                              final Integer height)
    {
        // Runs through executeWithThreadLimit instead of executeAsync, which keeps image downloads
        // on a separate path from the other requests.
        return Request.get(Communication.executeWithThreadLimit(new SimpleHttpRequestBuilder<Bitmap>(errorHandlerManager)
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                Validator.notNullNorEmpty(imageUrl, "url");

                if (token != null)
                {
                    // The token is checked only when one is supplied; anonymous image fetches skip
                    // this step.
                    Validator.tokenAccess(token);
                }

                HttpRequestParams requestParams = new HttpRequestParams(AppContext.get(), imageUrl);
                requestParams.setHeaders(HttpUtils.getHeaderGroupForAnything());
                // Images are cached in generalCache under the caller's key, separate from the text
                // fetches that use fileCache.
                requestParams.setCacheConfig(new CacheConfig(cacheKey, CacheConfig.Type.DEFAULT, generalCache));
                return requestParams;
            }

            // Bitmap.getByteCount needs API level 12, which is what the annotation declares.
            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public Bitmap convert(byte[] data) throws Throwable
            {
                // A null body is turned into an API exception, so the listener gets a failure
                // instead of a null Bitmap.
                if (data == null)
                {
                    // Throw an exception when there's missing data
                    throw new NorneRaAPIException("Null response for image request at url " + imageUrl);
                }

                Bitmap bitmap;

                // Without a target view, decoding gets null and zero sizes.
                if (imageView == null) // Get with regular parameters
                {
                    bitmap = ImageHelper.decode(data, null, 0, 0);
                }
                else
                {
                    // With a view, the caller's width and height are passed along with it so
                    // ImageHelper can size the result to them.
                    bitmap = ImageHelper.decode(data, imageView, width, height);
                }

                // A failed decode (null) or an empty bitmap both count as errors for this url.
                if (bitmap == null || bitmap.getByteCount() == 0)
                {
                    throw new NorneRaAPIException("The bitmap could not be decoded for url " + imageUrl);
                }

                return bitmap;
            }

            @Override
            public AuthRequestBuilder<?> getAuthenticationBuilder()
            {
                // Authentication is attached only when a token was given; otherwise the request
                // goes out without it.
                return (token != null ? Communication.getBaseAuthenticationBuilder(AppContext.get(), token) : null);
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, requestListener));
    }

    public static Request fetchHtml(final Context context, final String url, final RequestListener<String> requestListener)
    {
        // Static wrapper for requestHtml on the shared instance.
        return getInstance(context).requestHtml(url, requestListener);
    }

    /* HTML fetching */

    public Request requestHtml(final String url, final RequestListener<String> requestListener)
    {
        return Request.get(Communication.executeAsync(new SimpleHttpRequestBuilder<String>(errorHandlerManager)
        {

            @Override
            public HttpRequestParams build() throws Throwable
            {
                // Rejects a null or empty url before building params.
                Validator.notNullNorEmpty(url, "url");
                HttpRequestParams params = new HttpRequestParams(AppContext.get(), url);
                // HTML requests use a header group built from the app context, not the generic one
                // used for text and images.
                params.setHeaders(HttpUtils.getHeaderGroupForHtml(AppContext.get()));
                // HTML is cached in generalCache keyed by the url, so it shares storage and size
                // limits with images.
                params.setCacheConfig(new CacheConfig(url, CacheConfig.Type.DEFAULT, generalCache));

                return params;
            }

            @Override
            public String convert(byte[] data) throws Throwable
            {
                // The page bytes are decoded as UTF-8.
                return new String(data, "UTF-8");
            }

            @Override
            public void handleRequestOverview(RequestOverview overview)
            {
                reportOverview(overview);
            }

        }, requestListener));
    }


    /**
     * Every overview goes to the tracker for the current AppContext, whichever request produced
     * it.
     */
    private static void reportOverview(final RequestOverview overview)
    {
        RequestOverviewTracker.getInstance(AppContext.get()).track(overview);
    }

    /**
     * Synchronized so concurrent first calls create only one instance; any context passed after
     * that is ignored.
     */
    public static synchronized AdsRequestManager getInstance(final Context context)
    {
        if (instance == null)
        {
            instance = new AdsRequestManager(context);
        }

        return instance;
    }

    /**
     * Private, so getInstance is the only way to create an instance.
     */
    private AdsRequestManager(final Context context)
    {
        // AppContext is set before the caches are created, so the AppContext.get() calls made
        // later by the builders find it.
        AppContext.set(context);

        generalCache = new CacheManager(context, "general");
        // Each cache's size limit is read from NorneRaOptions for the same context once, when the
        // instance is created.
        generalCache.setSizeLimit(NorneRaOptions.getInstance(context).getGeneralCacheSize());

        fileCache = new CacheManager(context, "file");
        fileCache.setSizeLimit(NorneRaOptions.getInstance(context).getFilesCacheSize());
        // Only the file cache gets an auto-trim frequency, set to 1; the general cache keeps the
        // CacheManager default.
        fileCache.setAutoTrimFrequency(1);
    }

}
