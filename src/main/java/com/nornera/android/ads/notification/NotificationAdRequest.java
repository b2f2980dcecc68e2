package com.nornera.android.ads.notification;

/**
 * How an app wants its notification ads: the ad unit to fill, the small icon of the notification
 * and whether the SDK asks the user for the location permission.
 */
public class NotificationAdRequest
{
    private String adUnitId;
    private int notificationIconResourceId = android.R.drawable.sym_def_app_icon;
    private boolean askForPermissionEnabled = true;

    public String getAdUnitId()
    {
        return adUnitId;
    }

    /**
     * Sets the ad unit the notification ads fill.
     */
    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public int getNotificationIconResourceId()
    {
        return notificationIconResourceId;
    }

    /**
     * Sets the notification's small icon, a drawable resource; the app's default icon otherwise.
     */
    public void setNotificationIconResourceId(int notificationIconResourceId)
    {
        this.notificationIconResourceId = notificationIconResourceId;
    }

    public boolean isAskForPermissionEnabled()
    {
        return askForPermissionEnabled;
    }

    /**
     * Sets whether enabling notification ads asks the user for the location permission; when not,
     * they are enabled only if it is already granted.
     */
    public void setAskForPermissionEnabled(boolean askForPermissionEnabled)
    {
        this.askForPermissionEnabled = askForPermissionEnabled;
    }
}
