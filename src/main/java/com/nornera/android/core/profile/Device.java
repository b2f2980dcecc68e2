package com.nornera.android.core.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Identifiers of this device and what it can open.
 */
public final class Device
{
  private Device()
  {
  }

  /**
   * The Android id of the device.
   */
  public static String getDeviceId(Context context)
  {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * The id a developer lists to get test ads on this device: the MD5 of the device id in
   * upper-case hex, or null without a device id.
   */
  public static String getDevelopmentDeviceId(Context context)
  {
    String deviceId = getDeviceId(context);
    if (deviceId == null)
    {
      return null;
    }
    try
    {
      byte[] digest = MessageDigest.getInstance("MD5").digest(deviceId.getBytes("UTF-8"));
      return String.format(Locale.US, "%032X", new BigInteger(1, digest));
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * The Google advertising id, or null when Google Play services can't give it. It blocks, so it
   * must be called off the main thread.
   */
  public static String getGoogleAdvertisingId(Context context)
  {
    try
    {
      AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
      return info != null ? info.getId() : null;
    }
    catch (Exception e)
    {
      return null;
    }
  }

  /**
   * The Google advertising id, or the device id without one.
   */
  public static String getAdOrDeviceId(Context context)
  {
    String advertisingId = getGoogleAdvertisingId(context);
    return advertisingId != null ? advertisingId : getDeviceId(context);
  }

  /**
   * Whether an installed app opens the URI; false for null.
   */
  public static boolean canHandleIntentForUri(Context context, String uri)
  {
    if (uri == null)
    {
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }
}
