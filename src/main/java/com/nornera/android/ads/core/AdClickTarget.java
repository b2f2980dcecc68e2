/*
 * Resolves where an ad click should lead, as an immutable pair of URL and deeplink. fromAd checks
 * whether the given string is a click link that carries a "key" query parameter. If it is, the
 * ad's click URL and deeplink for that key are used, and the ad's defaults are used when no click
 * URL exists for the key. Otherwise the string itself becomes the URL, with no deeplink. Instances
 * are serializable values compared on both fields.
 */
package com.nornera.android.ads.core;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

import java.io.Serializable;

public final class AdClickTarget implements Serializable
{

  private static final String TAG = Logger.makeTag(AdClickTarget.class);

  private final String url;
  private final String deeplink;

  @VisibleForTesting
  protected AdClickTarget(String url, String deeplink)
  {
    this.url = url;
    this.deeplink = deeplink;
  }

  public static AdClickTarget fromAd(Advertisement ad, String key)
  {
    String extractedKey = extractKey(key);
    if(extractedKey == null)
    {
      return new AdClickTarget(key, null);
    }
    return fromAdOrDefault(ad, extractedKey);
  }
  public static AdClickTarget fromAdOrDefault(Advertisement ad, String key)
  {
    // Only the click URL decides here; when it is null, the default URL and default deeplink are
    // used together, even if a deeplink exists for the key.
    if(ad.getClickUrl(key) != null)
    {
      return new AdClickTarget(ad.getClickUrl(key), ad.getClickDeeplink(key));
    }

    return new AdClickTarget(ad.getDefaultUrl(), ad.getDefaultDeeplink());
  }

  @Nullable
  private static String extractKey(String key)
  {
    try
    {
      // This is a substring test, so the click prefix may appear anywhere in the string.
      if(Validator.isNullOrEmpty(key) ||
         !key.contains("adclick://ads.example/clicks"))
      {
        return null;
      }

      return Uri.parse(key).getQueryParameter("key");
    }
    catch(Exception e)
    {
      // A parsing failure is treated like a non-click link, so the caller uses the raw string as
      // the URL.
      return null;
    }
  }

  public String getUrl()
  {
    return url;
  }

  public String getDeeplink()
  {
    return deeplink;
  }


  @Override
  public boolean equals(Object o)
  {
    if(this == o)
    {
      return true;
    }
    if(o == null || getClass() != o.getClass())
    {
      return false;
    }

    AdClickTarget that = (AdClickTarget)o;

    if(deeplink != null ? !deeplink.equals(that.deeplink) : that.deeplink != null)
    {
      return false;
    }
    if(url != null ? !url.equals(that.url) : that.url != null)
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result = url != null ? url.hashCode() : 0;
    result = 31 * result + (deeplink != null ? deeplink.hashCode() : 0);
    return result;
  }

  @Override
  public String toString()
  {
    return "{url: " + url + ", deeplink: " + deeplink + "}";
  }
}
