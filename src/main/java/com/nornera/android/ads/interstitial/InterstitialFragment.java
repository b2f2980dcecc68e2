/*
 * Hosts the interstitial held by AdManager. onAttach fetches it, points its view at the activity
 * and locks orientation. onCreate finishes the activity when there is nothing to show.
 * onCreateView takes over the view's listener and returns the view, later callbacks forward to it,
 * and onDestroyView releases both references. Every Throwable goes to notifyCriticalError instead
 * of escaping the lifecycle call.
 */
package com.nornera.android.ads.interstitial;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.private_.AdFragment;
import com.nornera.android.core.log.Logger;

public class InterstitialFragment
        extends AdFragment
{
    public static final String LOG_TAG = Logger.makeTag(InterstitialFragment.class);

    private InterstitialAd interstitialAd;
    private InterstitialAdView interstitialAdView;

    public static InterstitialFragment newInstance()
    {
        return new InterstitialFragment();
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            interstitialAd = AdManager.getInstance().getInterstitialAd();
            // Only a view with no parent is set up, so a view already placed elsewhere is left
            // untouched.
            if(hasUnattachedAd())
            {
                interstitialAd.onActivityAttached(activity);
                // A landscape value locks to sensor landscape; any other value, including an unset
                // one, locks to sensor portrait.
                if(interstitialAd.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
                else
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
        }
        catch (Throwable t)
        {
            notifyCriticalError(LOG_TAG, t);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try
        {
            // onAttach has run by now, so a null ad, or a view that already has a parent, means
            // there is nothing to show.
            if(!hasUnattachedAd())
            {
                finishActivity();
            }
        }
        catch(Throwable throwable)
        {
            notifyCriticalError(LOG_TAG, throwable);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState)
    {
        try
        {
            if (hasUnattachedAd())
            {
                interstitialAdView = interstitialAd.getInterstitialAdView();
                interstitialAdView.setActivity(getActivity());
                // This replaces the listener InterstitialAd installed while loading, so from here
                // on the view's events reach this fragment.
                interstitialAdView.setAdListener(new InterstitialAdViewListener()
                {
                    @Override
                    public void onAdClosed(InterstitialAdView adView)
                    {
                        interstitialAd.notifyOnAdClosed();
                        finishActivity();
                    }

                    @Override
                    public void onAdError(InterstitialAdView adView, AdError error)
                    {
                        interstitialAd.notifyOnAdError(error);
                        finishActivity();
                    }

                    @Override
                    public void onAdLeftApplication(InterstitialAdView adView)
                    {
                        // Unlike close and error, leaving the application keeps the activity open.
                        interstitialAd.notifyOnAdLeftApplication();
                    }
                });
                return interstitialAdView;
            }
        }
        catch (Throwable t)
        {
            notifyCriticalError(LOG_TAG, t);
        }

        // Reached when there is no unattached ad or setup threw; the fragment then has no view.
        return null;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if(interstitialAd != null)
        {
            // Android calls this only after onCreateView returned a view, so opened is reported
            // only when the interstitial view was handed over.
            interstitialAd.notifyOnAdOpened();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            if (interstitialAdView != null)
            {
                interstitialAdView.resume();
            }
        }
        catch (Throwable t)
        {
            notifyCriticalError(LOG_TAG, t);
        }
    }

    @Override
    public void onPause()
    {
        try
        {
            if (interstitialAdView != null)
            {
                interstitialAdView.pause(isActivityFinishing());
            }
        }
        catch (Throwable t)
        {
            notifyCriticalError(LOG_TAG, t);
        }
        finally
        {
            // The base call runs in finally so the Fragment contract holds even when pausing the
            // view throws.
            super.onPause();
        }
    }

    @Override
    public void onDestroyView()
    {
        try
        {
            if (interstitialAdView != null)
            {
                interstitialAdView.destroy();
            }

            interstitialAdView = null;
            // Clearing both references makes later onResume, onPause and onBackPressed calls skip
            // the ad, and makes hasUnattachedAd return false.
            interstitialAd = null;
        }
        catch (Throwable t)
        {
            notifyCriticalError(LOG_TAG, t);
        }
        finally
        {
            super.onDestroyView();
        }
    }

    @Override
    public boolean onBackPressed()
    {
        // The view gets the first chance to consume back; if it does, nothing else runs.
        if(interstitialAdView != null && interstitialAdView.onBackPressed())
        {
            return true;
        }
        else
        {
            if(interstitialAd != null)
            {
                // Otherwise back counts as closing the ad, which is reported before the base class
                // handles it.
                interstitialAd.notifyOnAdClosed();
            }
        }
        return super.onBackPressed();
    }

    private boolean hasUnattachedAd()
    {
        // Once the returned view is added to the activity's layout, getParent is no longer null,
        // so this returns false.
        return interstitialAd != null && interstitialAd.getInterstitialAdView() != null && interstitialAd.getInterstitialAdView().getParent() == null;
    }
}
