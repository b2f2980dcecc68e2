/*
 * AdActivity is one host activity that shows one of several ad screens, chosen by an
 * ExecutionMode. Static start methods check their input and put the mode and payload into an
 * intent. For interstitial and expanded ads, the payload goes into the AdManager singleton
 * instead. Each start method reports whether a launch happened. onCreate reads the mode from saved
 * state or the intent, applies a matching theme, initialises the SDK modules and adds a
 * mode-specific AdFragment unless one survived a recreation. Back presses reach the fragment
 * first, and errors during setup or back handling are reported and close the screen.
 */
package com.nornera.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.ads.core.ModuleInitializer;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialFragment;
import com.nornera.android.ads.notification.NotificationFragmentFactory;
import com.nornera.android.ads.private_.AdClickFragmentFactory;
import com.nornera.android.ads.private_.AdClickValidator;
import com.nornera.android.ads.private_.AdConfig2;
import com.nornera.android.ads.private_.AdFragment;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.ExpandedAdFragmentFactory;
import com.nornera.android.ads.private_.MiniBrowserFragmentFactory;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.ads.private_.PictureFragmentFactory;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.Validator;

/**
 * Silences the lint check that flags activity classes not declared in the manifest.
 */
@SuppressLint("Registered")
public class AdActivity extends Activity
{
    /**
     * Serves as the log tag and also as the fragment tag that onCreate uses to find a fragment
     * restored after recreation.
     */
    private static final String TAG = Logger.makeTag(AdActivity.class);

    /**
     * The same key is used for intent extras and for the saved instance state, so getExecutionMode
     * can read either source.
     */
    private static final String EXTRA_PARAM_EXECUTION_MODE = "ExecutionMode";

    private static final String EXTRA_PARAM_ADVERTISEMENT = "advertisement";
    private static final String EXTRA_PARAM_AD_CLICK_URLS = "adClickUrls";
    private static final String EXTRA_PARAM_URL            = "url";

    /**
     * Set in onCreate, saved in onSaveInstanceState, and read in onDestroy to decide which
     * AdManager state to clear.
     */
    private ExecutionMode mMode;

    /**
     * Stays null when the ads module is invalid or setup threw, which is why onBackPressed checks
     * it before delegating.
     */
    private AdFragment mAdFragment;

    /**
     * Each constant picks a fragment, a theme and a log message in the switch methods below, so a
     * new constant must be handled in each of them.
     */
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    enum ExecutionMode
    {
        MANAGE_AD_CLICK,
        SHOW_AD_CONTENT_IN_MINI_BROWSER,
        SHOW_INTERSTITIAL_VIDEO,
        SHOW_INTERSTITIAL_DISPLAY,
        SHOW_EXPANDED_AD_BANNER,
        SHOW_NOTIFICATION_AD_BANNER,
        STORE_PICTURE
    }

    public static boolean startActivityToManageAdClick(Context context, Advertisement ad, AdClickTarget adClickUrls)
    {
        // The validator runs only when both arguments are non-null; a false result means nothing
        // was launched and the caller must handle the click itself.
        boolean started = ad != null && adClickUrls != null && AdClickValidator.canHandle(context, ad, adClickUrls);
        if (started)
        {
            final Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.MANAGE_AD_CLICK);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, ad);
            intent.putExtra(EXTRA_PARAM_AD_CLICK_URLS, adClickUrls);

            startActivity(context, intent);
        }

        return started;
    }

    public static boolean startActivityToShowAdContentInMiniBrowser(Context context, String url)
    {
        boolean started = url != null;
        if (started)
        {
            final Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_AD_CONTENT_IN_MINI_BROWSER);
            intent.putExtra(EXTRA_PARAM_URL, url);

            startActivity(context, intent);
        }

        return started;
    }

    public static boolean startActivityToShowInterstitialAd(Context context, InterstitialAd interstitialAd)
    {

        // A null or not yet loaded ad returns false without touching AdManager.
        boolean started = interstitialAd != null && interstitialAd.isLoaded();

        if (started)
        {
            // The ad goes through the AdManager singleton rather than the intent, and onDestroy
            // clears it again for both interstitial modes, unless a rotation recreates the screen.
            AdManager.getInstance().setInterstitialAd(interstitialAd);

            // The ad type string picks the screen, and "native" and "display" share the display
            // path; any other type makes the method return false and starts nothing.
            switch (interstitialAd.getAd().getType())
            {
                case "native":
                case "display":
                    startActivityToShowInterstitialDisplay(context);
                    break;

                case "video":
                    startActivityToShowInterstitialVideo(context);
                    break;

                default:
                    started = false;
                    break;
            }
        }

        return started;
    }

    private static void startActivityToShowInterstitialDisplay(Context context)
    {
        final Intent intent = new Intent(context, AdActivity.class);
        intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_INTERSTITIAL_DISPLAY);

        startActivity(context, intent);
    }

    private static void startActivityToShowInterstitialVideo(Context context)
    {
        // The video case targets VideoAdActivity rather than this class, still carrying the mode
        // extra.
        final Intent intent = new Intent(context, VideoAdActivity.class);
        intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_INTERSTITIAL_VIDEO);

        startActivity(context, intent);
    }

    public static boolean startActivityToShowExpandedAd(Context context, AdConfig2 expandableAd)
    {
        boolean started = expandableAd != null;
        if (started)
        {
            // The config is handed over through AdManager instead of the intent, and onDestroy
            // clears it for the expanded mode, unless a rotation recreates the screen.
            AdManager.getInstance().setConfig(expandableAd);

            final Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_EXPANDED_AD_BANNER);

            startActivity(context, intent);
        }

        return started;
    }

    public static boolean startActivityToShowNotificationAd(Context context, NotificationAd notificationAd)
    {
        boolean started = notificationAd != null;
        if (started)
        {
            final Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.SHOW_NOTIFICATION_AD_BANNER);
            intent.putExtra(EXTRA_PARAM_ADVERTISEMENT, notificationAd);

            startActivity(context, intent);
        }

        return started;
    }

    public static boolean startActivityToStorePicture(Context context, String url)
    {
        // Unlike the mini browser path, which only rejects null, storing a picture requires the
        // URL to pass the HTTP URL check.
        boolean isValidUrl = Validator.isValidHttpUrl(url);
        if (isValidUrl)
        {
            Intent intent = new Intent(context, AdActivity.class);
            intent.putExtra(EXTRA_PARAM_EXECUTION_MODE, ExecutionMode.STORE_PICTURE);
            intent.putExtra(EXTRA_PARAM_URL, url);

            startActivity(context, intent);
        }

        return isValidUrl;
    }

    private static void startActivity(Context context, Intent intent)
    {
        // Starting an activity from a non-activity context requires a new task
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }

    private static ExecutionMode getExecutionMode(Bundle savedInstanceState, Intent intent)
    {
        ExecutionMode mode = null;

        // Saved state wins over the intent, so a recreated activity keeps the mode it was saved
        // with; if neither source holds the key, the mode is null.
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_PARAM_EXECUTION_MODE))
        {
            mode = (ExecutionMode) savedInstanceState.getSerializable(EXTRA_PARAM_EXECUTION_MODE);
        }
        else if (intent != null && intent.hasExtra(EXTRA_PARAM_EXECUTION_MODE))
        {
            mode = (ExecutionMode) intent.getSerializableExtra(EXTRA_PARAM_EXECUTION_MODE);
        }

        return mode;
    }

    private static AdFragment newAdFragmentByMode(@NonNull ExecutionMode mode, @NonNull Intent intent)
    {
        AdFragment fragment;

        // All three extras are read whatever the mode, and absent ones come back null. Each
        // factory uses only its own value; for example, STORE_PICTURE uses just the URL.
        Advertisement advertisement = (Advertisement) intent.getSerializableExtra(EXTRA_PARAM_ADVERTISEMENT);
        AdClickTarget adClickTarget = (AdClickTarget) intent.getSerializableExtra(EXTRA_PARAM_AD_CLICK_URLS);
        String url = intent.getStringExtra(EXTRA_PARAM_URL);

        switch (mode)
        {
            case MANAGE_AD_CLICK:
                fragment = AdClickFragmentFactory.newInstance(advertisement, adClickTarget);
                break;

            case STORE_PICTURE:
                fragment = PictureFragmentFactory.newInstance(url);
                break;

            case SHOW_AD_CONTENT_IN_MINI_BROWSER:
                fragment = MiniBrowserFragmentFactory.newInstance(url);
                break;

            case SHOW_INTERSTITIAL_DISPLAY:
            case SHOW_INTERSTITIAL_VIDEO:
                // No arguments are passed because startActivityToShowInterstitialAd already placed
                // the ad in AdManager.
                fragment = InterstitialFragment.newInstance();
                break;

            case SHOW_EXPANDED_AD_BANNER:
                // Likewise takes no arguments, since startActivityToShowExpandedAd stored the
                // config in AdManager.
                fragment = ExpandedAdFragmentFactory.newInstance();
                break;

            case SHOW_NOTIFICATION_AD_BANNER:
                // The cast depends on startActivityToShowNotificationAd having stored a
                // NotificationAd under the advertisement key.
                fragment = NotificationFragmentFactory.newInstance(((NotificationAd)advertisement).getNotificationData());
                break;

            // An unhandled mode yields a null fragment.
            default:
                fragment = null;
                break;
        }

        return fragment;
    }

    private static String getLogMessageByMode(@NonNull ExecutionMode mode, boolean isAlreadyOpened)
    {
        // For example, a first launch in STORE_PICTURE mode gives "Creating AdActivity to store
        // picture".
        String message = (isAlreadyOpened ? "Restarting" : "Creating") + " AdActivity ";
        switch (mode)
        {
            case MANAGE_AD_CLICK:
                message += "for managing ad click";
                break;
            case STORE_PICTURE:
                message += "to store picture";
                break;
            case SHOW_AD_CONTENT_IN_MINI_BROWSER:
                message += "to show content using web view";
                break;
            case SHOW_INTERSTITIAL_DISPLAY:
            case SHOW_INTERSTITIAL_VIDEO:
                message += "to show interstitial ad";
                break;
            case SHOW_EXPANDED_AD_BANNER:
                message += "to show expanded ad";
                break;
            case SHOW_NOTIFICATION_AD_BANNER:
                message += "to show notification ad";
                break;
        }

        return message;
    }

    private static int getThemeResIdByMode(@NonNull ExecutionMode mode)
    {
        int resId;
        // The mini browser gets an action bar, picture storing gets no action bar, video gets a
        // video fullscreen theme, and every other mode falls back to fullscreen without an action
        // bar.
        switch (mode)
        {
            case SHOW_AD_CONTENT_IN_MINI_BROWSER:
                resId = R.style.Theme_NorneRa_ActionBar;
                break;
            case STORE_PICTURE:
                resId = R.style.Theme_NorneRa_NoActionBar;
                break;
            case SHOW_INTERSTITIAL_VIDEO:
                resId = R.style.Theme_NorneRa_Video_Fullscreen;
                break;
            default:
                resId = R.style.Theme_NorneRa_NoActionBar_Fullscreen;
                break;
        }

        return resId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        mMode = getExecutionMode(savedInstanceState, getIntent());
        // The theme is set before super.onCreate so it applies to the window being created.
        setTheme(getThemeResIdByMode(mMode));
        super.onCreate(savedInstanceState);

        try
        {
            // Modules are initialised on every creation; when the ads module is not valid, no
            // fragment is added and onResume then finishes the activity.
            ModuleInitializer.initModules(this, AdsCore.AdsModules.sdkModule);
            if (AdsCore.AdsModules.ads.isValid())
            {
                // After a configuration change the framework restores the fragment under TAG, so
                // looking it up first avoids adding a second copy.
                mAdFragment = (AdFragment) getFragmentManager().findFragmentByTag(TAG);
                boolean alreadyOpened = mAdFragment != null;

                if (!alreadyOpened)
                {
                    mAdFragment = newAdFragmentByMode(mMode, getIntent());

                    getFragmentManager()
                            .beginTransaction()
                            .add(android.R.id.content, mAdFragment, TAG)
                            .commit();
                }
            }
        } catch (Throwable e)
        {
            // Any throwable during setup, including one from a factory, ends up here.
            onError(e);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Checked on each resume so the screen closes if the ads module has become invalid while
        // it was in the background.
        if (!AdsCore.AdsModules.ads.isValid())
        {
            finish();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Shared state in AdManager is cleared so it does not outlive the activity that showed it.
        // A recreation for a configuration change, such as a rotation, keeps it for the restored
        // fragment.
        boolean ending = !isChangingConfigurations();
        if (ending && (mMode == ExecutionMode.SHOW_INTERSTITIAL_VIDEO || mMode == ExecutionMode.SHOW_INTERSTITIAL_DISPLAY))
        {
            AdManager.getInstance().setInterstitialAd(null);
        }
        else if (ending && mMode == ExecutionMode.SHOW_EXPANDED_AD_BANNER)
        {
            AdManager.getInstance().setConfig(null);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed()
    {
        boolean handled = false;
        try
        {
            // The fragment gets the first chance; when it returns true, the default back handling,
            // which closes the activity, is skipped.
            if (mAdFragment != null)
                handled = mAdFragment.onBackPressed();

            if (!handled)
                super.onBackPressed();
        } catch (Throwable e)
        {
            onError(e);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState)
    {
        // Saved so getExecutionMode can restore the mode ahead of the intent after recreation.
        outState.putSerializable(EXTRA_PARAM_EXECUTION_MODE, mMode);
        super.onSaveInstanceState(outState);
    }

    private void onError(Throwable e)
    {
        // Reports the failure with the ads module through CriticalErrorManager, then closes the
        // activity so a half-built screen is not left open.
        CriticalErrorManager.notifyError(TAG, e, AdsCore.AdsModules.ads, true);
        finish();
    }

}
