package com.nornera.android.location;

import android.content.Context;
import android.content.Intent;

import com.nornera.android.core.communication.AuthenticationId;

/**
 * Builds the intents that start and stop NorneRaService and reads the extras they carry.
 */
public final class ServiceIntents
{
    // Service starter which makes the system start creating a service
    public static class ServiceStarter
    {

        // Starts the service by authenticationId id
        public static void start( Context context, AuthenticationId authenticationId )
        {
            Intent serviceIntent = new Intent( context, NorneRaService.class );
            serviceIntent.setAction( "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B" );
            // Same extra key as getAuthenticationId reads below. Change both together.
            serviceIntent.putExtra( "com.nornera.android.JWV1TK0SGGR4Q6I61OY9", authenticationId );
            context.startService( serviceIntent );
        }

        // Starts the service without an authentication id
        static void startInternal( Context context )
        {
            Intent serviceIntent = new Intent( context, NorneRaService.class );
            serviceIntent.setAction( "com.nornera.android.location.WOWU9PITIJ3GUZ4438X0" );
            context.startService( serviceIntent );
        }


        public static void stop( Context context )
        {
            Intent serviceIntent = new Intent( context, NorneRaService.class );
            serviceIntent.setAction( "com.nornera.android.0C8IAB1C6YVYJBPGX6HF" );
            // Stopping is also delivered through startService, as an action the service receives
            // like any other command.
            context.startService( serviceIntent );
        }

        // Asks the running service to refresh its settings and resend its data
        public static void refresh( Context context )
        {
            Intent serviceIntent = new Intent( context, NorneRaService.class );
            serviceIntent.setAction( "com.nornera.android.JGIY1K1Z5SA4VTPSZ26F" );
            context.startService( serviceIntent );
        }
    }

    // Sends the service state broadcasts and reads the service intent extras
    static class ServiceBroadcasts
    {

        static void broadcastStarted( Context context )
        {
            Intent broadcastIntent = new Intent();
            // The intent has no component or package set, so it is delivered by action only.
            broadcastIntent.setAction( "com.nornera.android.location.service_started" );
            context.sendBroadcast( broadcastIntent );
        }

        static void broadcastStopped( Context context )
        {
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction( "com.nornera.android.location.service_stopped" );
            context.sendBroadcast( broadcastIntent );
        }

        static AuthenticationId getAuthenticationId( Intent serviceIntent )
        {
            // Returns null when the extra is missing. The cast fails if the extra holds another
            // serializable type.
            return (AuthenticationId) serviceIntent.getSerializableExtra( "com.nornera.android.JWV1TK0SGGR4Q6I61OY9" );
        }
    }
}
