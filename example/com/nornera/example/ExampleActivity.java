package com.nornera.example;

import android.app.Activity;
import android.os.Bundle;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.NorneRa;
import com.nornera.android.ads.NorneRaOptions;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;
import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.core.Environment;

/**
 * An app that uses the SDK: it points the SDK at its server, stores its options with its ads key,
 * starts the SDK, turns on location tracking and notification ads, and shows an interstitial as
 * soon as it is ready. It prints each callback it gets.
 */
public class ExampleActivity extends Activity
{
    /** The server's address, which the launcher passes in. */
    public static final String EXTRA_SERVER = "server";

    private static final String ADS_KEY = "example-app:example-secret";

    private boolean closed;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        System.setProperty(Environment.SERVER_URL_PROPERTY, getIntent().getStringExtra(EXTRA_SERVER));

        NorneRaOptions options = NorneRaOptions.getInstance(this);
        options.setAdsKey(ADS_KEY);
        NorneRa.init(this, options);

        NorneRa.setLocationTrackingEnabled(this, true);
        NotificationAdRequest notificationAdRequest = new NotificationAdRequest();
        notificationAdRequest.setAdUnitId("example-push");
        NorneRa.Notification.setAdRequest(this, notificationAdRequest);
        NorneRa.Notification.setEnabled(this, true);

        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setInterstitialAdListener(new InterstitialAdListener()
        {
            @Override
            public void onAdReady(InterstitialAd ad)
            {
                print("onAdReady: a " + ad.getAd().getType() + " ad");
                ad.show();
            }

            @Override
            public void onAdError(InterstitialAd ad, AdError e)
            {
                print("onAdError: " + e);
            }

            @Override
            public void onAdOpened(InterstitialAd ad)
            {
                print("onAdOpened");
            }

            @Override
            public void onAdClosed(InterstitialAd ad)
            {
                print("onAdClosed");
                closed = true;
            }

            @Override
            public void onAdLeftApplication(InterstitialAd ad)
            {
                print("onAdLeftApplication");
            }
        });
        interstitialAd.loadAd();
    }

    /** Whether the app's interstitial has been shown and closed. */
    public boolean isInterstitialClosed()
    {
        return closed;
    }

    private static void print(String line)
    {
        System.out.println("[app] " + line);
    }
}
