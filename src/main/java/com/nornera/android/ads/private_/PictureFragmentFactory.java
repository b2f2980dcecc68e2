/*
 * Saves an ad's picture after the user agrees. newInstance puts the picture URL in the arguments,
 * and onCreate shows a confirmation dialog. Save calls store, which downloads the bitmap through
 * AdsRequestManager.loadImage and inserts it into MediaStore. Cancel finishes at once, while both
 * download outcomes go through done, which finishes the activity on the main thread.
 */
package com.nornera.android.ads.private_;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.DevLogger;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

/**
 * The screen that stores an ad's picture: it asks the user, then downloads the picture and saves
 * it to the device's pictures, and finishes.
 */
public final class PictureFragmentFactory
{
    private static final String ARG_URL = "url";

    private PictureFragmentFactory()
    {
    }

    public static AdFragment newInstance(String url)
    {
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        PictureFragment fragment = new PictureFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static class PictureFragment extends AdFragment
    {
        private static final String TAG = Logger.makeTag(PictureFragment.class);

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            try
            {
                // The dialog is shown from onCreate, so the fragment needs no view of its own.
                // setCancelable(false) keeps back presses and outside taps from dismissing it,
                // which leaves Save or Cancel as the only ways out.
                new AlertDialog.Builder(getActivity())
                        .setMessage("Save this picture to your device?")
                        .setPositiveButton("Save", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // getActivity() is read when the button is tapped, and store
                                // captures that same Activity for its content resolver in the
                                // download callback.
                                store(getActivity(), getArguments().getString(ARG_URL));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                finishActivity();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
            catch (Throwable t)
            {
                notifyCriticalError(TAG, t);
            }
        }

        private void store(final Activity activity, final String url)
        {
            AdsRequestManager.loadImage(activity, url, new RequestListener<Bitmap>()
            {
                @Override
                public void onRequestFinished(Bitmap picture)
                {
                    // insertImage uses the URL as the picture's title with no description. It
                    // returns the new entry's URI string, or null when the insert fails, which
                    // decides the log line below.
                    String saved = MediaStore.Images.Media.insertImage(activity.getContentResolver(), picture, url, null);
                    DevLogger.i(saved != null ? "Picture saved: " + saved : "Picture could not be saved");
                    done();
                }

                @Override
                public void onRequestFailed(NorneRaException e)
                {
                    // A failed download is only logged; nothing is saved and the screen still
                    // finishes.
                    DevLogger.w("Picture could not be downloaded", e);
                    done();
                }
            });
        }

        private void done()
        {
            // Posting finishActivity through ThreadPool.executeInMain means finishing happens on
            // the main thread, whichever thread the request listener calls back on.
            ThreadPool.executeInMain(new Runnable()
            {
                @Override
                public void run()
                {
                    finishActivity();
                }
            });
        }
    }
}
