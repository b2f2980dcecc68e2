/*
 * Process-wide singleton that holds the current ad configuration and interstitial ad, and serves
 * as the entry point for starting ad request operations. getInstance creates the instance lazily
 * under the class lock; the getters and setters are not synchronized.
 */
package com.nornera.android.ads.core;

import android.support.annotation.Nullable;

import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.private_.AdConfig2;
import com.nornera.android.core.annotations.AccessedByTests;

public class AdManager
{

  @AccessedByTests
  private static AdManager INSTANCE;

  private AdConfig2 config;

  private InterstitialAd interstitialAd;

  private AdManager()
  {
  }

  public static synchronized AdManager getInstance()
  {
    if(INSTANCE == null)
    {
      INSTANCE = new AdManager();
    }
    return INSTANCE;
  }

  public static void startOperation(AdRequestOperation operation)
  {
    getInstance().execute(operation);
  }

  public void execute(AdRequestOperation operation)
  {
    // Starts the operation directly; the manager keeps no reference to it.
    operation.start();
  }

  @Nullable
  public InterstitialAd getInterstitialAd()
  {
    return interstitialAd;
  }


  public void setInterstitialAd(@Nullable InterstitialAd interstitialAd)
  {
    this.interstitialAd = interstitialAd;
  }

  public AdConfig2 getConfig()
  {
    return config;
  }

  public void setConfig(@Nullable AdConfig2 config)
  {
    this.config = config;
  }
}
