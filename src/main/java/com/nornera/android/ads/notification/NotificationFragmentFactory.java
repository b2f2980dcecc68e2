/*
 * Builds the fragment that shows a NotificationAd and reads that ad back from its arguments
 * Bundle. newInstance serializes the ad under ARG_AD, and onCreateView builds a vertical layout in
 * code from the ad's fields. When the ad has an image URL, the image is downloaded asynchronously
 * and filled in later. The Open button hands the ad and its click target to AdActivity and then
 * finishes the hosting activity. Any throwable while the view is built is reported as a critical
 * error, which also finishes the activity.
 */
package com.nornera.android.ads.notification;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.private_.AdFragment;
import com.nornera.android.ads.private_.NotificationAd;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.log.Logger;
import com.nornera.android.core.util.ThreadPool;

/**
 * The screen that shows a notification ad's content: its title, description and image, and a
 * button that opens its click target.
 */
public final class NotificationFragmentFactory
{
    /**
     * newInstance and onCreateView share this key; if they disagree, getSerializable returns null
     * and the first use of the ad throws inside the catch below.
     */
    private static final String ARG_AD = "ad";

    /**
     * Not instantiable; the fragment comes only from newInstance.
     */
    private NotificationFragmentFactory()
    {
    }

    public static AdFragment newInstance(NotificationAd notificationAd)
    {
        Bundle args = new Bundle();
        args.putSerializable(ARG_AD, notificationAd);
        NotificationFragment fragment = new NotificationFragment();
        // Passing the ad in arguments, not through a constructor, lets the system re-create the
        // fragment with its no-argument constructor and still find the ad.
        fragment.setArguments(args);
        return fragment;
    }

    public static class NotificationFragment extends AdFragment
    {
        private static final String TAG = Logger.makeTag(NotificationFragment.class);

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            try
            {
                final NotificationAd ad = (NotificationAd) getArguments().getSerializable(ARG_AD);
                LinearLayout content = new LinearLayout(getActivity());
                content.setOrientation(LinearLayout.VERTICAL);
                TextView title = new TextView(getActivity());
                title.setText(ad.getTitle());
                TextView description = new TextView(getActivity());
                description.setText(ad.getDescription());
                final ImageView image = new ImageView(getActivity());
                Button open = new Button(getActivity());
                open.setText("Open");
                open.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The ad's default click URL is passed as the fallback when building the
                        // click target.
                        AdActivity.startActivityToManageAdClick(getActivity(), ad, AdClickTarget.fromAdOrDefault(ad, ad.getDefaultClickUrl()));
                        // Finishing right after starting the click's activity takes this screen
                        // off the back stack.
                        finishActivity();
                    }
                });
                content.addView(title);
                content.addView(description);
                content.addView(image);
                content.addView(open);
                // Without an image URL the ImageView stays empty but is still in the layout.
                if (ad.getImageUrl() != null)
                {
                    AdsRequestManager.loadImage(getActivity(), ad.getImageUrl(), new RequestListener<Bitmap>()
                    {
                        @Override
                        public void onRequestFinished(final Bitmap bitmap)
                        {
                            // The bitmap is set on the main thread, as Android views require,
                            // whichever thread delivers the result.
                            ThreadPool.executeInMain(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    image.setImageBitmap(bitmap);
                                }
                            });
                        }

                        // A failed download leaves the image empty; the rest of the screen still
                        // shows.
                        @Override
                        public void onRequestFailed(NorneRaException e)
                        {
                        }
                    });
                }
                return content;
            }
            catch (Throwable t)
            {
                notifyCriticalError(TAG, t);
                // No view is returned; notifyCriticalError has already finished the activity.
                return null;
            }
        }
    }
}
