package com.nornera.android.ads.interstitial;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.content.pm.ActivityInfo;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdRequest;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdRequestOperation;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.private_.AdRequestConfig;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.profile.UserProfile;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.util.ScreenHelper;
import com.nornera.android.core.util.ThreadPool;
import com.nornera.android.core.util.Validator;

/**
 * Single-use interstitial whose state moves UNLOADED, LOADING, LOADED, FINISHED. Once it is
 * FINISHED, loadAd and show only report errors, so another ad needs a new object.
 */
public class InterstitialAd
{
    private static final int UNLOADED = 0;
    private static final int LOADING = 1;
    private static final int LOADED = 2;
    private static final int FINISHED = 3;

    /**
     * Kept as a MutableContextWrapper so onActivityAttached can later switch its base to the
     * displaying Activity. The view is built on this same wrapper.
     */
    private final MutableContextWrapper mContext;

    private InterstitialAdListener mListener;
    private InterstitialAdView mInterstitialAdView;

    private Advertisement mAd;

    private int mRequestTimeout;

    private int mScreenOrientation;

    private int mState;

    /**
     * Constructor
     *
     * @param context the Context
     */
    public InterstitialAd(Context context)
    {
        Validator.notNull(context, "Context");
        mContext = new MutableContextWrapper(context);
        // Default timeout in seconds. setRequestTimeout raises anything below 5.
        mRequestTimeout = 7;
        mScreenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        // If the ads module is not valid at construction, the object starts FINISHED and every
        // load reports an error.
        mState = AdsCore.AdsModules.ads.isValid() ? UNLOADED : FINISHED;
    }

    /**
     * Requests an Interstitial Advertisement
     * <p>
     * If the request background process finds an Advertisement, it will load an {@link InterstitialAdView}
     * and the Advertisement will be available via the {@link InterstitialAd#getAd()} method, otherwise it will
     * notify an error to the listener set by {@link InterstitialAd#setInterstitialAdListener(InterstitialAdListener)}
     */
    public void loadAd()
    {
        // Stays null when the module is invalid. The posted check below then reports the error.
        AdRequest request = null;
        if(AdsCore.AdsModules.ads.isValid())
        {
            request = new AdRequest();
            request.setUserProfile(UserProfile.getSavedProfile(mContext));
        }
        loadAd(request);
    }

    /**
     * Requests an Interstitial Advertisement with the given {@link AdRequest} set.
     * <p>
     * If the request background process finds an Advertisement, it will load an {@link InterstitialAdView}
     * and the Advertisement will be available via the {@link InterstitialAd#getAd()} method, otherwise it will
     * notify an error to the listener set by {@link InterstitialAd#setInterstitialAdListener(InterstitialAdListener)}
     * Upon a successfully received ad, the InterstitialAd will notify its listener that it is ready to be shown
     * by the implementation of {@link InterstitialAdListener#onAdReady(InterstitialAd)}
     *
     * @param request The ad request object
     */
    public void loadAd(final AdRequest request)
    {
        // All state reads and writes happen inside this posted runnable, not on the caller's
        // thread.
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                DevLogger.i("Loading InterstitialAd" + (request != null ? ". " + request : ""));

                // A failed SDK version check ends the object: it becomes FINISHED whatever its
                // state was.
                if(!Validator.isValidSDKVersion())
                {
                    DevLogger.w("InterstitialAd.loadAd() failed. Invalid SDK Version");
                    mState = FINISHED;
                    notifyOnAdError(AdError.INVALID_SDK_VERSION);
                    return;
                }

                // While LOADING the module is not rechecked, and the call falls through to the
                // already-loading warning.
                if(mState != LOADING && !AdsCore.AdsModules.ads.isValid())
                {
                    DevLogger.w("InterstitialAd.loadAd() failed. Invalid sdk state");
                    mState = FINISHED;
                    notifyOnAdError(AdError.INTERNAL_ERROR);
                    return;
                }

                if(mState == UNLOADED)
                {
                    mState = LOADING;
                    // A caller-set orientation is kept. Only an unspecified one is read from the
                    // current screen.
                    if(mScreenOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    {
                        mScreenOrientation = ScreenHelper.getScreenOrientation(mContext);
                    }

                    AdRequestConfig requestConfig = new AdRequestConfig(
                            "interstitial",
                            request,
                            mRequestTimeout);

                    // Success only stores the ad. The state becomes LOADED later, once the view
                    // reports it has loaded.
                    AdManager.startOperation(new AdRequestOperation<Advertisement, Void>(mContext, requestConfig)
                    {
                        @Override
                        public void onSuccess(Advertisement advertisement)
                        {
                            mAd = advertisement;
                            loadInterstitialAdView();
                        }

                        @Override
                        public void onError(AdError error)
                        {
                            mState = FINISHED;
                            notifyOnAdError(error);
                        }
                    });
                }
                else if(mState == LOADING)
                {
                    DevLogger.w("InterstitialAd load error: The InterstitialAd is already loading");
                }
                else if(mState == LOADED)
                {
                    // Loading again after success sends onAdReady again rather than an error.
                    DevLogger.w("InterstitialAd load error: The InterstitialAd is loaded. Call the show method if you want to open it");
                    notifyOnAdReady();
                }
                else if(mState == FINISHED)
                {
                    DevLogger.w("InterstitialAd load error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * LOADED is set only from the view's onAdLoaded callback, not when the request succeeds.
     */
    private void loadInterstitialAdView()
    {
        mInterstitialAdView = new InterstitialAdView(mContext);
        // The listener is set before load so that no view event is dropped.
        mInterstitialAdView.setAdListener(new InterstitialAdViewListener()
        {
            @Override
            public void onAdLoaded(InterstitialAdView adView)
            {
                mState = LOADED;
                notifyOnAdReady();
            }

            @Override
            public void onAdError(InterstitialAdView adView, AdError error)
            {
                mState = FINISHED;
                notifyOnAdError(error);
            }
        });
        mInterstitialAdView.load(mAd);
    }

    /**
     * Inject activity context so that InterstitialView resources can be loaded properly.
     *
     * @param activity The Activity to inject on InterstitialAdView's context
     */
    protected void onActivityAttached(final Activity activity)
    {
        // The cast holds because the view was created with mContext. Since it is the same wrapper,
        // this also changes the base of mContext itself. This needs a loaded view; before one
        // exists, getInterstitialAdView() returns null.
        MutableContextWrapper contextWrapper = (MutableContextWrapper) getInterstitialAdView().getContext();
        contextWrapper.setBaseContext(activity);
    }

    @VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
    protected InterstitialAdView getInterstitialAdView()
    {
        return mInterstitialAdView;
    }

    /**
     * Displays the current {@link InterstitialAd} if it is loaded. Otherwise, notifies an {@link AdError#INVALID_REQUEST}
     * error to the {@link InterstitialAdListener}
     */
    public void show()
    {
        ThreadPool.executeInMain(new Runnable()
        {
            @Override
            public void run()
            {
                if(mState == LOADED)
                {
                    // FINISHED is set only after the activity starts. On ActivityNotFoundException
                    // the state stays LOADED.
                    try
                    {
                        AdActivity.startActivityToShowInterstitialAd(mContext, InterstitialAd.this);
                        mState = FINISHED;
                    }
                    catch(ActivityNotFoundException e)
                    {
                        DevLogger.e("InterstitialAd show error: Missing " + AdActivity.class.getName());
                        notifyOnAdError(AdError.INVALID_REQUEST);
                    }
                }
                else if(mState == FINISHED)
                {
                    DevLogger.w("InterstitialAd show error: The InterstitialAd is finished. Create another InterstitialAd object if you wish to show interstitials");
                    notifyOnAdError(AdError.INVALID_REQUEST);
                }
                else
                {
                    DevLogger.w("InterstitialAd show error: The InterstitialAd needs to be loaded before trying to show it");
                    notifyOnAdError(AdError.INVALID_REQUEST);
                }
            }
        });
    }

    /**
     * Sets the listener that will be notified when the lifecycle of the {@link InterstitialAd} happens
     */
    public void setInterstitialAdListener(InterstitialAdListener listener)
    {
        mListener = listener;
    }

    /**
     * Sets the request timeout threshold for loading the {@link InterstitialAd}
     */
    public void setRequestTimeout(int timeoutInSeconds)
    {
        // For example, 3 becomes 5 and 10 stays 10. There is no upper limit.
        mRequestTimeout = (timeoutInSeconds < 5) ? 5 : timeoutInSeconds;
    }

    /**
     * Indicates if an {@link InterstitialAd} is already loaded and is ready to be shown
     *
     * @return True if an Ad is already loaded, false otherwise
     */
    public boolean isLoaded()
    {
        return mState == LOADED;
    }

    /**
     * Gets the {@link InterstitialAd}'s current loaded {@link Advertisement}. Will return
     * null if there is no loaded Ad
     *
     * @return the Loaded Advertisement, or null if there isn't any
     */
    public Advertisement getAd()
    {
        // Set as soon as the request succeeds, before the view has loaded. It can therefore be
        // non-null while isLoaded() is false.
        return mAd;
    }

    /**
     * Gets the current screen orientation for the Ad
     *
     * @return the screen orientation for the InterstitialAd
     */
    public int getScreenOrientation()
    {
        return mScreenOrientation;
    }

    /**
     * Sets the {@link InterstitialAd} screen orientation
     *
     * @param screenOrientation the orientation for the InterstitialAd screen
     */
    public void setScreenOrientation(int screenOrientation)
    {
        // The display fragment reads this when it attaches, so a value set after loading still
        // applies. Setting it before loading also skips the screen lookup.
        mScreenOrientation = screenOrientation;
    }

    /**
     * Notify the listener that the InterstitialAd has been opened
     */
    protected void notifyOnAdOpened()
    {
        // Listener calls are skipped when no listener is set. The same holds for every notify
        // method below.
        if(mListener != null)
        {
            mListener.onAdOpened(this);
        }
    }

    /**
     * Notify the listener that the InterstitialAd is ready to be shown
     */
    protected void notifyOnAdReady()
    {
        DevLogger.i("The InterstitialAd is ready to be shown");
        if(mListener != null)
        {
            mListener.onAdReady(this);
        }
    }

    /**
     * Notify the listener that the InterstitialAd has incurred an error
     */
    protected void notifyOnAdError(AdError adError)
    {
        DevLogger.w("InterstitialAd error: " + adError);
        if(mListener != null)
        {
            mListener.onAdError(this, adError);
        }
    }

    /**
     * Notify the listener that the InterstitialAd has entered another Application
     */
    protected void notifyOnAdLeftApplication()
    {
        DevLogger.i("InterstitialAd has left application");
        if(mListener != null)
        {
            mListener.onAdLeftApplication(this);
        }
    }

    /**
     * Notify the listener that the InterstitialAd is closed
     */
    protected void notifyOnAdClosed()
    {
        DevLogger.i("InterstitialAd is closed");
        if(mListener != null)
        {
            mListener.onAdClosed(this);
        }
    }
}
