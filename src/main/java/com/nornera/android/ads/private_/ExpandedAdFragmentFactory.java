/*
 * Builds the expanded-ad screen in two layers. newInstance returns an ExpandedAdFragment. Its
 * onCreateView reads the current config from the AdManager singleton and passes that config's ad
 * to a new ExpandedAdView, which loads it with a listener holding the fragment. Closing and ad
 * errors call back into that fragment's finishActivity, and shouldInterceptClick answers true for
 * every ad. The fragment holds the view only from onCreateView until onDestroyView, where the view
 * is destroyed and dropped.
 */
package com.nornera.android.ads.private_;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdManager;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.core.log.Logger;

/**
 * The screen that shows an expanded ad full screen, from the AdConfig2 held by AdManager. Its
 * close button, or an error, finishes it.
 */
public final class ExpandedAdFragmentFactory
{
    private ExpandedAdFragmentFactory()
    {
    }

    public static AdFragment newInstance()
    {
        return new ExpandedAdFragment();
    }

    public static class ExpandedAdFragment extends AdFragment
    {
        private static final String TAG = Logger.makeTag(ExpandedAdFragment.class);

        private ExpandedAdView view;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            try
            {
                AdConfig2 config = AdManager.getInstance().getConfig();
                // With no config there is nothing to show, so the hosting activity is finished and
                // no view is returned.
                if (config == null)
                {
                    finishActivity();
                    return null;
                }
                view = new ExpandedAdView(getActivity());
                view.show(config.getAd(), this);
                return view;
            }
            catch (Throwable t)
            {
                // Any Throwable, including one thrown inside show, is reported under this
                // fragment's tag, so no exception escapes onCreateView and no view is returned.
                notifyCriticalError(TAG, t);
                return null;
            }
        }

        @Override
        public void onDestroyView()
        {
            // The null check covers a view that was never created, because the config was missing
            // or creation threw.
            if (view != null)
            {
                view.destroy();
                view = null;
            }
            super.onDestroyView();
        }
    }

    /**
     * An ad view with its close button.
     */
    static class ExpandedAdView extends AdContentView
    {
        ExpandedAdView(Context context)
        {
            super(context);
            setCloseEnabled(true);
        }

        void show(DisplayAd ad, final AdFragment fragment)
        {
            loadFrom(ad, new AdViewController.AdViewListener2()
            {
                @Override
                public boolean shouldInterceptClick(Advertisement ad)
                {
                    return true;
                }

                @Override
                public void onClosed()
                {
                    fragment.finishActivity();
                }

                @Override
                public void onAdError(AdError error)
                {
                    fragment.finishActivity();
                }
            });
        }
    }
}
