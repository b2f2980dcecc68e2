package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.Fragment;

import com.nornera.android.ads.core.AdsCore;
import com.nornera.android.core.log.CriticalErrorManager;

/**
 * The base of AdActivity's screens: back and a critical error finish the activity.
 */
public abstract class AdFragment extends Fragment
{
    /**
     * Finishes the activity; returns true as the back press is handled.
     */
    public boolean onBackPressed()
    {
        finishActivity();
        return true;
    }

    protected void notifyCriticalError(String tag, Throwable t)
    {
        CriticalErrorManager.notifyError(tag, t, AdsCore.AdsModules.ads, true);
        finishActivity();
    }

    protected void finishActivity()
    {
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.finish();
        }
    }

    protected boolean isActivityFinishing()
    {
        return getActivity() == null || getActivity().isFinishing();
    }
}
