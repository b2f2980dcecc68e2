package com.nornera.android.ads.notification;

import android.graphics.Bitmap;

import com.nornera.android.ads.private_.NotificationAd;

/**
 * A notification ad ready to be shown, with its icon and image downloaded.
 */
public class NotificationAdResponse
{
    private final NotificationAd notificationAd;
    private final Bitmap icon;
    private final Bitmap image;

    NotificationAdResponse(NotificationAd notificationAd, Bitmap icon, Bitmap image)
    {
        this.notificationAd = notificationAd;
        this.icon = icon;
        this.image = image;
    }

    public NotificationAd getNotificationAd()
    {
        return notificationAd;
    }

    public String getTitle()
    {
        return notificationAd.getTitle();
    }

    public String getDescription()
    {
        return notificationAd.getDescription();
    }

    /**
     * The large icon, or null when the ad has none.
     */
    public Bitmap getIcon()
    {
        return icon;
    }

    /**
     * The big picture, or null when the ad has none.
     */
    public Bitmap getImage()
    {
        return image;
    }
}
