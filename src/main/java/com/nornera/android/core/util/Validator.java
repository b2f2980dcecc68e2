package com.nornera.android.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.nornera.android.core.communication.AuthenticationId;
import com.nornera.android.core.communication.AuthenticationToken;
import com.nornera.android.core.communication.exception.UnauthorizedException;

import java.util.Collection;

/**
 * Checks shared by the SDK. The checks that do not answer with a boolean throw an unchecked
 * exception.
 */
public final class Validator
{
  private static final int MIN_SDK_VERSION = Build.VERSION_CODES.ICE_CREAM_SANDWICH;

  private static final String[] REQUIRED_CLASSES = {
      "android.support.v4.app.NotificationCompat",
      "android.support.v4.content.LocalBroadcastManager"
  };

  private Validator()
  {
  }

  /**
   * @throws IllegalArgumentException when the value is null
   */
  public static void notNull(Object value, String name)
  {
    if (value == null)
    {
      throw new IllegalArgumentException(name + " must not be null");
    }
  }

  /**
   * @throws IllegalArgumentException when the value is null or empty
   */
  public static void notNullNorEmpty(String value, String name)
  {
    if (isNullOrEmpty(value))
    {
      throw new IllegalArgumentException(name + " must not be null nor empty");
    }
  }

  public static boolean isNullOrEmpty(String value)
  {
    return value == null || value.isEmpty();
  }

  public static boolean isNullOrEmpty(Collection<?> values)
  {
    return values == null || values.isEmpty();
  }

  /**
   * Whether the credentials have a client id and a secret.
   */
  public static boolean clientId(AuthenticationId authenticationId)
  {
    return authenticationId != null && !isNullOrEmpty(authenticationId.getClientId())
        && !isNullOrEmpty(authenticationId.getClientSecret());
  }

  /**
   * @throws UnauthorizedException when the credentials lack a client id or a secret
   */
  public static void authenticationIdAccess(AuthenticationId authenticationId) throws UnauthorizedException
  {
    if (!clientId(authenticationId))
    {
      throw new UnauthorizedException("Missing client credentials");
    }
  }

  /**
   * @throws UnauthorizedException when there is no access token
   */
  public static void tokenAccess(AuthenticationToken token) throws UnauthorizedException
  {
    if (token == null || isNullOrEmpty(token.getAccessToken()))
    {
      throw new UnauthorizedException("Missing access token");
    }
  }

  /**
   * Whether this device runs the oldest supported API level or a newer one.
   */
  public static boolean isValidSDKVersion()
  {
    return Build.VERSION.SDK_INT >= MIN_SDK_VERSION;
  }

  /**
   * @throws IllegalStateException when a library the SDK needs is not in the app
   */
  public static void libraryDependencies()
  {
    for (String className : REQUIRED_CLASSES)
    {
      try
      {
        Class.forName(className);
      }
      catch (ClassNotFoundException e)
      {
        throw new IllegalStateException("Missing library dependency: " + className, e);
      }
    }
  }

  /**
   * Whether the text is an http or https URL with a host.
   */
  public static boolean isValidHttpUrl(String url)
  {
    if (isNullOrEmpty(url))
    {
      return false;
    }
    Uri uri = Uri.parse(url);
    return ("http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme()))
        && !isNullOrEmpty(uri.getHost());
  }

  /**
   * Whether the permission is granted to the app.
   */
  public static boolean isPermissionEnabled(Context context, String permission)
  {
    return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid())
        == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Whether the app's manifest asks for the permission, so that it can be granted.
   */
  public static boolean isPermissionGrantable(Context context, String permission)
  {
    try
    {
      PackageInfo info = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
      if (info.requestedPermissions != null)
      {
        for (String requested : info.requestedPermissions)
        {
          if (permission.equals(requested))
          {
            return true;
          }
        }
      }
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // An app that can't be found asks for nothing.
    }
    return false;
  }

  /**
   * @throws IllegalStateException with the message when called on the main thread
   */
  public static void notMainThread(String message)
  {
    if (Looper.myLooper() == Looper.getMainLooper())
    {
      throw new IllegalStateException(message);
    }
  }
}
