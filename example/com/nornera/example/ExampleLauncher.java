/*
 * Runs ExampleActivity under Robolectric and acts as the device around it. One loop alternates
 * main-looper idling with draining the activity and service start queues. Ad screens are built,
 * laid out and dismissed through their Close button, and service commands go to one NorneRaService
 * controller made from the first command. After the loop, every request the server recorded is
 * printed and the server is stopped.
 */
package com.nornera.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.location.NorneRaService;
import com.nornera.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/**
 * The least host for the example: Robolectric plays Android. It starts the stand-in server, runs
 * the example Activity and the main looper, starts the activities and services the app asks for,
 * taps the interstitial's close button as a user would, then prints what the server received.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher
{
    @Test
    public void run() throws Exception
    {
        StandInServer server = StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The user grants the location permission when the app asks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class,
                new Intent(app, ExampleActivity.class).putExtra(ExampleActivity.EXTRA_SERVER, server.baseUrl())).setup().get();

        ServiceController<NorneRaService> service = null;
        int startId = 0;
        // Each round sleeps 25 ms, so 800 rounds cap the wait at about 20 seconds plus the work
        // done in each round. The loop ends early only when both conditions hold together.
        for (int i = 0; i < 800 && !(example.isInterstitialClosed() && NorneRa.Notification.isEnabled(app)); i++)
        {
            // Running queued main-thread tasks first lets SDK callbacks, such as onAdReady and its
            // show() call, run before the start queues are read.
            shadowOf(Looper.getMainLooper()).idle();
            // The queue is drained in one round, and each intent is built as an AdActivity
            // whatever component it names.
            for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity())
            {
                System.out.println("[host] starts " + started.getComponent().getShortClassName());
                Activity screen = Robolectric.buildActivity(AdActivity.class, started).setup().get();
                // Idling again lets the new screen's posted work run before the Close button is
                // searched for.
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println("[host] the user taps Close");
                // The screen must hold a Button whose text is exactly "Close". Otherwise
                // findCloseButton returns null and this call throws.
                findCloseButton(screen.getWindow().getDecorView()).performClick();
            }
            for (Intent command = shadowOf(app).getNextStartedService(); command != null; command = shadowOf(app).getNextStartedService())
            {
                // One running service gets every later command, as on a device.
                if (service == null)
                {
                    service = Robolectric.buildService(NorneRaService.class, command).create();
                    System.out.println("[host] service started: " + command.getComponent().getShortClassName());
                }
                // startId rises by one per command across all rounds, starting at 1.
                service.withIntent(command).startCommand(0, ++startId);
            }
            Thread.sleep(25);
        }
        System.out.println("[app] notification ads enabled: " + NorneRa.Notification.isEnabled(app));
        // The pause and the final idle let requests sent after the loop reach the server before
        // its log is read.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("[server] received:");
        for (StandInServer.RecordedRequest request : server.requests())
        {
            // The query appears only when it is non-empty, and the body text only when the body
            // has at least one byte.
            System.out.println("[server]   " + request.method + " " + request.path + (request.query.isEmpty() ? "" : " " + request.query)
                    + (request.body.length > 0 ? " " + request.bodyText() : ""));
        }
        server.stop();
    }

    /**
     * Searches the view tree depth first and returns the first Button, in child order, whose text
     * equals "Close", or null.
     */
    private static Button findCloseButton(View view)
    {
        if (view instanceof Button && "Close".contentEquals(((Button) view).getText()))
        {
            return (Button) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                Button found = findCloseButton(((ViewGroup) view).getChildAt(i));
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }
}
