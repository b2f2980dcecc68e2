package com.nornera.android.ads.mraid;

import android.net.Uri;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.exception.MraidException;
import com.nornera.android.ads.private_.AdConfig2;
import com.nornera.android.ads.private_.DisplayAd;
import com.nornera.android.ads.private_.DisplayAdController;
import com.nornera.android.core.log.DevLogger;

/**
 * An MRAID creative: shown as a display ad, whose "mraid://" requests (close, open, expand,
 * storePicture) go to the ad's close and to AdActivity's screens.
 */
public class MraidAdController extends DisplayAdController
{
    private static final String SCHEME = "mraid";

    public MraidAdController(AdContentView view)
    {
        super(view);
    }

    @Override
    protected boolean onUrl(DisplayAd ad, String url, boolean tapped)
    {
        Uri uri = Uri.parse(url);
        if (!SCHEME.equals(uri.getScheme()))
        {
            return super.onUrl(ad, url, tapped);
        }
        try
        {
            handleRequest(ad, uri);
        }
        catch (MraidException e)
        {
            DevLogger.w("MRAID request refused: " + e.getMessage());
        }
        // Returns true even after a refused command, so the parent's onUrl never sees an mraid
        // URL.
        return true;
    }

    private void handleRequest(DisplayAd ad, Uri uri) throws MraidException
    {
        String command = uri.getHost();
        if ("close".equals(command))
        {
            // Hides the view when there is one, then reports the close in either case.
            AdContentView view = getView();
            if (view != null)
            {
                view.setVisibility(View.GONE);
            }
            notifyClose();
        }
        else if ("open".equals(command))
        {
            AdActivity.startActivityToShowAdContentInMiniBrowser(getContext(), requireParam(uri, "url"));
        }
        else if ("expand".equals(command))
        {
            // The expanded screen gets an AdConfig2 built from the ad currently shown.
            AdActivity.startActivityToShowExpandedAd(getContext(), new AdConfig2(ad));
        }
        else if ("storePicture".equals(command))
        {
            // A false result from startActivityToStorePicture counts as a refusal and is reported
            // as an invalid picture URL.
            if (!AdActivity.startActivityToStorePicture(getContext(), requireParam(uri, "uri")))
            {
                throw new MraidException("Invalid picture URL: " + uri.getQueryParameter("uri"));
            }
        }
        else
        {
            throw new MraidException("Unknown command: " + command);
        }
    }

    private static String requireParam(Uri uri, String name) throws MraidException
    {
        // getQueryParameter gives null only when the parameter is absent; an empty value is
        // returned as it is.
        String value = uri.getQueryParameter(name);
        if (value == null)
        {
            throw new MraidException("Missing parameter " + name + " in " + uri);
        }
        return value;
    }
}
