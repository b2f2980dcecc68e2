package com.nornera.android.location;

import android.content.Context;
import android.location.Address;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.core.AppContext;
import com.nornera.android.core.annotations.AccessedByTests;
import com.nornera.android.core.communication.Communication;
import com.nornera.android.core.communication.DataConverter;
import com.nornera.android.core.communication.Request;
import com.nornera.android.core.communication.RequestOverview;
import com.nornera.android.core.communication.builders.HttpRequestBuilder;
import com.nornera.android.core.communication.builders.SimpleHttpRequestBuilder;
import com.nornera.android.core.communication.exception.NetworkUnavailableException;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.communication.requests.params.HttpRequestParams;
import com.nornera.android.core.communication.requests.params.JsonRequestParams;
import com.nornera.android.core.communication.util.NetworkAccessTools;
import com.nornera.android.core.exception.ErrorHandlerManager;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Holder;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;
import com.nornera.android.location.exception.LocationException;
import com.nornera.android.location.geofencing.GeofenceRequestJson;
import com.nornera.android.location.geofencing.GeofencesServerModel;
import com.nornera.android.location.models.SerializableAddress;
import com.nornera.android.location.private_.AddressCache;
import com.nornera.android.location.private_.AddressResolver;
import com.nornera.android.location.private_.Endpoints;
import com.nornera.android.location.private_.ManifestChecker;
import com.nornera.android.location.private_.TrackingSettings;
import com.nornera.android.location.private_.UsageReporter;
import com.nornera.android.location.private_.UserTrackingProtos;
import com.nornera.android.location.private_.VisitEvent;
import com.nornera.android.location.private_.VisitSerializer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Entry point for the location module's network calls. Each static method gets the shared
 * instance, which stores the context in AppContext, and then calls the matching instance method.
 */
public class LocationApi
{

    private static final String TAG = Logger.makeTag( LocationApi.class );

    private static final ErrorHandlerManager errorHandlerManager = new ErrorHandlerManager();

    static
    {
        // Runs once when the class loads. Only builders constructed with errorHandlerManager use
        // this handler: user tracking, URL registration and geofence fetching. The visit senders
        // use the builder's default constructor.
        errorHandlerManager.addErrorHandler( LocationException.ERROR_HANDLER );
    }

    @AccessedByTests
    private static LocationApi instance;

    /**
     * Shared by all callers. It is created on the first getAddress call and then kept for the life
     * of the process.
     */
    private static AddressCache addressCache;

    /**
     * Getting the instance first makes sure AppContext is set, because the geocoding step reads
     * it.
     */
    public static SerializableAddress getAddress( Context context, double latitude, double longitude )
    {
        LocationApi locationApi = getInstance( context );
        return locationApi.getAddress( latitude, longitude );
    }

    /**
     * A cached address for the same latitude and longitude wins. Otherwise the coordinates are
     * geocoded. Returns null when neither step gives an address.
     */
    @Nullable
    public SerializableAddress getAddress( double latitude, double longitude )
    {

        // Create cache
        if ( addressCache == null )
        {
            synchronized ( LocationApi.class )
            {
                if ( addressCache == null )
                {
                    addressCache = new AddressCache();
                }
            }
        }

        SerializableAddress address;
        boolean isOriginFromCache = false;

        address = addressCache.get( latitude, longitude );

        if ( address != null )
        {
            isOriginFromCache = true;
        } else
        {

            Address geocodedAddress = AddressResolver.resolve( AppContext.get(), latitude, longitude );

            if ( geocodedAddress != null )
            {
                address = new SerializableAddress( geocodedAddress );
            }
        }

        // Only freshly geocoded addresses are stored. A cache hit is never written back, and a
        // failed geocode (null) leaves the cache unchanged.
        if ( !isOriginFromCache && address != null )
        {
            if ( addressCache != null )
            {
                // Save on cache only addresses that doesn't come from cache
                addressCache.put( address, latitude, longitude );
            }
        }

        return address;
    }

    /**
     * Use this method to send the provided visit to our backend servers.
     *
     * @param visitEvent The visit of the device.
     */
    public static void sendVisitEvent( Context context, final VisitEvent visitEvent )
            throws NorneRaException
    {
        getInstance( context ).sendVisitEvent( visitEvent );
    }

    /**
     * Use this method to send the provided visit to our backend servers.
     *
     * @param visitEvent The visit of the device.
     */
    public void sendVisitEvent( final VisitEvent visitEvent )
            throws NorneRaException
    {
        // Blocks the calling thread until the request completes. Failures reach the caller as the
        // declared NorneRaException.
        Communication.executeSync( new SimpleHttpRequestBuilder<Void>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                // These checks run while the request is built. A null visit or a missing
                // authentication id fails the call before anything is sent.
                Validator.notNull( visitEvent, "Visit Event" );
                Validator.authenticationIdAccess( TrackingSettings.getAuthenticationId( AppContext.get() ) );
                HttpRequestParams params = new HttpRequestParams( AppContext.get(), Endpoints.visitUrl() );
                params.addHeader( "Content-Type", "application/json" );
                params.setBody( VisitSerializer.serialize( AppContext.get(), visitEvent ) );
                return params;
            }

            @Override
            public Void convert( byte[] data ) throws Throwable { return null; }

            @Override
            public void handleRequestOverview( RequestOverview overview )
            {
                // Every finished request is forwarded to usage reporting, whether it succeeded or
                // failed.
                reportOverview( overview );
            }
        } );
    }

    /**
     * Use this method to send the provided visits to our backend servers.
     *
     * @param visitEvents Visits of the device
     */
    public static void sendVisitEvents( Context context, final Collection<VisitEvent> visitEvents )
            throws NorneRaException
    {
        getInstance( context ).sendVisitEvents( visitEvents );
    }

    /**
     * Use this method to send the provided visits to our backend servers.
     *
     * @param visitEvents Visits of the device
     */
    public void sendVisitEvents( final Collection<VisitEvent> visitEvents )
            throws NorneRaException
    {
        Communication.executeSync( new SimpleHttpRequestBuilder<Void>()
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                Validator.notNull( visitEvents, "Visit Event" );
                Validator.authenticationIdAccess( TrackingSettings.getAuthenticationId( AppContext.get() ) );
                HttpRequestParams params = new HttpRequestParams( AppContext.get(), Endpoints.visitsUrl() );
                params.addHeader( "Content-Type", "application/json" );
                params.setBody( VisitSerializer.serialize( AppContext.get(), visitEvents ) );
                return params;
            }

            @Override
            public Void convert( byte[] data ) throws Throwable { return null; }

            @Override
            public void handleRequestOverview( RequestOverview overview )
            {
                reportOverview( overview );
            }
        } );
    }

    /**
     * Use this method to send the provided user tracking to our backend servers.
     *
     * @param userTracking The user tracking payload.
     */
    public static void sendUserTracking( Context context, final UserTrackingProtos.UserTracking userTracking )
            throws NorneRaException
    {
        getInstance( context ).sendUserTracking( userTracking );
    }

    /**
     * Use this method to send the provided user tracking to our backend servers.
     *
     * @param userTracking The user tracking payload.
     */
    private void sendUserTracking( final UserTrackingProtos.UserTracking userTracking )
            throws NorneRaException
    {
        // Passing errorHandlerManager lets the LocationException handler see failures of this
        // request.
        Communication.executeSync( new SimpleHttpRequestBuilder<Void>(errorHandlerManager)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                Validator.notNull( userTracking, "UserTracking" );
                Validator.authenticationIdAccess( TrackingSettings.getAuthenticationId( AppContext.get() ) );
                JsonRequestParams params = new JsonRequestParams( AppContext.get(), Endpoints.userTrackingUrl() );
                // The body is the protobuf binary encoding of the message.
                params.setBody( userTracking.toByteArray() );

                return params;
            }

            @Override
            public Void convert( byte[] data ) throws Throwable { return null; }

            @Override
            public void handleRequestOverview( RequestOverview overview ) throws Throwable
            {
                reportOverview( overview );
            }
        } );
    }

    /**
     * Use this method to register a collection of urls to our backend server.
     *
     * @param urls the urls to request
     * @param listener notified once all requests have ended
     */
    public static void registerUrls( Context context, final Collection<String> urls, final RequestListener<Void> listener )
    {
        getInstance( context ).registerUrls( urls, listener );
    }

    /**
     * Use this method to register a collection of urls to our backend server.
     *
     * @param urls the urls to request
     * @param listener notified once all requests have ended
     */
    @VisibleForTesting( otherwise = VisibleForTesting.PRIVATE )
    public List<Request> registerUrls( final Collection<String> urls, final RequestListener<Void> listener )
    {
        // Counts the requests still outstanding, and the listener is called once this reaches
        // zero. With an empty collection and the network up, no request runs and the listener is
        // told at once that the batch finished.
        final AtomicInteger remaining = new AtomicInteger( urls.size() );
        // Holds the most recent failure. A batch with any failed URL is therefore reported as
        // failed, even if the last request to finish succeeded. Example: A fails, then B and C
        // succeed; when C finishes, the listener gets A's exception.
        final Holder<NorneRaException> errorHolder = new Holder<>();

        List<Request> requests = new ArrayList<Request>();

        // Check network availability
        if ( !NetworkAccessTools.isNetworkAvailable( AppContext.get() ) )
        {
            // The network failure is delivered from the thread pool, so the listener is called
            // asynchronously, the same way per-URL results arrive.
            ThreadPool.execute( new Runnable() {
                @Override
                public void run() {

                    if ( listener != null )
                    {
                        listener.onRequestFailed( new NetworkUnavailableException() );
                    }

                }
            } );

            //block registering when network is unavailable
            return new ArrayList<Request>();
        }

        if ( urls.isEmpty() && listener != null )
        {
            listener.onRequestFinished( null );
        }

        //EXECUTE REQUESTS
        for ( final String url : urls )
        {
            final Request<Void> baseRequest = Communication.executeAsync( new HttpRequestBuilder<Void>( errorHandlerManager )
            {
                @Override
                public HttpRequestParams build() throws Throwable
                {
                    Validator.notNull( url, "Register url" );
                    return new HttpRequestParams( AppContext.get(), url );
                }

                @Override
                public Void convert( byte[] data ) throws Throwable { return null; }

                @Override
                public void handleRequestOverview( RequestOverview overview )
                {
                    reportOverview( overview );
                }
            }, new RequestListener<Void>()
            {
                @Override
                public void onRequestFinished( Void result )
                {
                    // Counting only happens when a listener exists. Without one, these callbacks
                    // do nothing.
                    if ( listener != null )
                    {
                        if ( remaining.decrementAndGet() == 0 )
                        {
                            final NorneRaException exception = errorHolder.get();
                            if ( exception == null )
                            {
                                listener.onRequestFinished( null );
                            } else
                            {
                                listener.onRequestFailed( exception );
                            }
                        }
                    }
                }

                @Override
                public void onRequestFailed( NorneRaException exception )
                {
                    if ( listener != null )
                    {
                        errorHolder.set( exception );

                        if ( remaining.decrementAndGet() == 0 )
                        {
                            // When the last request to finish is the failing one, its own
                            // exception is passed on.
                            listener.onRequestFailed( exception );
                        }
                    }
                }
            } );

            requests.add( Request.get( baseRequest ) );
        }

        return requests;
    }

    /**
     * Use this method to fetch the geofences to be monitored from our backend servers.
     *
     * @param request The geofence request sent to the server.
     * @return The geofences to be monitored
     */
    public static GeofencesServerModel fetchGeofences( Context context, final GeofenceRequestJson request )
            throws NorneRaException
    {
        return getInstance( context ).fetchGeofences( request );
    }

    /**
     * Use this method to fetch the geofences to be monitored from our backend servers.
     *
     * @param request The geofence request sent to the server.
     * @return The geofences to be monitored
     */
    public GeofencesServerModel fetchGeofences( final GeofenceRequestJson request )
            throws NorneRaException
    {
        // Blocks until the geofences arrive. The response body is parsed from JSON into the server
        // model.
        return Communication.executeSync( new SimpleHttpRequestBuilder<GeofencesServerModel>(errorHandlerManager)
        {
            @Override
            public HttpRequestParams build() throws Throwable
            {
                // Runs before the request is built, so the check happens on every fetch.
                ManifestChecker.check( AppContext.get() );

                JsonRequestParams params = new JsonRequestParams( AppContext.get(), Endpoints.geofencesUrl() );
                params.setBody( request.toJson( AppContext.get() ) );
                // The app id goes in the query string; the request object goes in the JSON body.
                params.addUrlParam( "app_id", TrackingSettings.getAppId( AppContext.get() ) );
                return params;
            }

            @Override
            public GeofencesServerModel convert( byte[] data ) throws Throwable
            {
                return GeofencesServerModel.fromJson( DataConverter.JSON.convert( data ) );
            }

            @Override
            public void handleRequestOverview( RequestOverview overview )
            {
                reportOverview( overview );
            }
        } );
    }

    private static void reportOverview( RequestOverview overview ) {
        UsageReporter.getInstance(AppContext.get()).reportRequest(overview);
    }

    /**
     * Use this method to get an instance of location api
     * to be used by all developer API public calls.
     *
     * @return the shared location api instance
     */
    public static synchronized LocationApi getInstance( Context context )
    {
        // The method is synchronized, so only one instance is created. Only the first caller's
        // context is stored; contexts passed to later calls are ignored.
        if ( instance == null )
        {
            instance = new LocationApi( context );
        }
        return instance;
    }

    /**
     * Location api constructor.
     * It is private, in order to prevent new instantiation
     * from outside clients.
     */
    private LocationApi( Context context )
    {
        // Every request built here reads the context back through AppContext.get().
        AppContext.set( context );
    }
}
