/*
 * Fetches a notification ad's icon and then its image, and reports the result through the
 * LoadCallback given at construction. The image request starts only after the icon request
 * finishes, so a failed icon means the image is never requested. A null URL counts as a finished
 * request with a null bitmap, so an ad with neither URL gets a response at once with both bitmaps
 * null.
 */
package com.nornera.android.ads.notification;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;

/**
 * Downloads a notification ad's icon, then its image, and calls exactly one of its callback's
 * methods.
 */
class NotificationAdLoader
{
    private final LoadCallback callback;

    NotificationAdLoader(LoadCallback callback)
    {
        this.callback = callback;
    }

    void load(final Context context, final NotificationAd ad)
    {
        loadImage(context, ad.getIconUrl(), new RequestListener<Bitmap>()
        {
            @Override
            public void onRequestFinished(final Bitmap icon)
            {
                // The icon is captured from the enclosing callback so the response can carry both
                // bitmaps; the image is requested here, not in parallel.
                loadImage(context, ad.getImageUrl(), new RequestListener<Bitmap>()
                {
                    @Override
                    public void onRequestFinished(Bitmap image)
                    {
                        // Either bitmap is null when its URL was missing.
                        callback.onLoaded(new NotificationAdResponse(ad, icon, image));
                    }

                    @Override
                    public void onRequestFailed(NorneRaException e)
                    {
                        // A failure ends the chain with no response, even though the icon already
                        // arrived.
                        callback.onFailed(e);
                    }
                });
            }

            @Override
            public void onRequestFailed(NorneRaException e)
            {
                callback.onFailed(e);
            }
        });
    }

    /**
     * An ad without the image's URL goes on without it.
     */
    private static void loadImage(Context context, String url, RequestListener<Bitmap> listener)
    {
        // This branch finishes on the caller's thread before loadImage returns, so the next step
        // also runs inside load.
        if (url == null)
        {
            listener.onRequestFinished(null);
        }
        else
        {
            AdsRequestManager.loadImage(context, url, listener);
        }
    }

    interface LoadCallback
    {
        void onLoaded(NotificationAdResponse response);

        void onFailed(NorneRaException e);
    }
}
