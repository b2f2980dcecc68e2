/*
 * Opens an ad's click target as soon as its fragment is created and then finishes the activity, so
 * it never builds a view. newInstance stores the ad and the target serialized in the arguments,
 * and onCreate reads only the target. The deeplink wins when some installed app can handle it;
 * otherwise the URL is opened with ACTION_VIEW. Any throwable, such as no activity for the URI, is
 * reported as a critical error, which also finishes the activity.
 */
package com.nornera.android.ads.private_;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.profile.Device;

/**
 * The screen that follows an ad's click: it opens the deeplink when an app takes it, else the URL,
 * and finishes.
 */
public final class AdClickFragmentFactory
{
    private static final String ARG_AD = "ad";
    private static final String ARG_TARGET = "target";

    private AdClickFragmentFactory()
    {
    }

    public static AdFragment newInstance(Advertisement ad, AdClickTarget target)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AD, ad);
        args.putSerializable(ARG_TARGET, target);
        AdClickFragment fragment = new AdClickFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class AdClickFragment extends AdFragment
    {
        private static final String TAG = Logger.makeTag(AdClickFragment.class);

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            try
            {
                AdClickTarget target = (AdClickTarget) getArguments().getSerializable(ARG_TARGET);
                // For example, a deeplink that no installed app handles makes this pick the
                // target's URL.
                String uri = Device.canHandleIntentForUri(getActivity(), target.getDeeplink()) ? target.getDeeplink() : target.getUrl();
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                finishActivity();
            }
            catch (Throwable t)
            {
                notifyCriticalError(TAG, t);
            }
        }
    }
}
