/*
 * Builds a fixed column of views for native ads and fills it from a NativeAd2. bindAd creates the
 * views on first use, sets one click listener that passes the ad and its click target to
 * handleClick, sets the texts and calls notifyLoaded. The icon and image are requested through
 * AdsRequestManager and their bitmaps are set on the main thread whenever the requests finish,
 * which can be after notifyLoaded. setChildClickEnabled may be called before any ad is bound; its
 * stored choice is applied at the next bind.
 */
package com.nornera.android.ads.nativeads;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.core.AdsRequestManager;
import com.nornera.android.ads.private_.NativeAd2;
import com.nornera.android.ads.views.EnhancedView;
import com.nornera.android.core.communication.interfaces.RequestListener;
import com.nornera.android.core.exception.NorneRaException;
import com.nornera.android.core.util.ThreadPool;

/**
 * Binds a native ad's assets (icon, title, description, image, call to action) into the view. The
 * ad has loaded once its texts are bound; its images follow as they arrive. A tap on the ad, or on
 * the call to action while child clicks are enabled, is a click on the ad.
 */
public class NativeAdController extends AdViewController<NativeAd2>
{
    /**
     * Null until the first bindAd; later binds reuse the same frame and child views.
     */
    private EnhancedView mFrame;
    private ImageView mIcon;
    private TextView mTitle;
    private TextView mDescription;
    private ImageView mImage;
    private Button mCallToAction;
    /**
     * Replaced at each bind; null until the first one, which is how setChildClickEnabled tells
     * whether the views exist yet.
     */
    private View.OnClickListener mClick;
    /**
     * Defaults to true, so the call to action takes clicks unless it is turned off.
     */
    private boolean mChildClickEnabled = true;

    /**
     * @param attrs the ad view's layout attributes, or null
     */
    public NativeAdController(AdContentView view, AttributeSet attrs)
    {
        super(view);
    }

    @Override
    protected void bindAd(@NonNull AdContentView view, @NonNull final NativeAd2 ad)
    {
        if (mFrame == null)
        {
            createViews(view);
        }
        // A new listener per bind captures the ad being bound, so clicks after a rebind go to the
        // newest ad.
        mClick = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleClick(ad, AdClickTarget.fromAdOrDefault(ad, null));
            }
        };
        mFrame.setOnClickListener(mClick);
        applyChildClick();
        mTitle.setText(ad.getTitle());
        mDescription.setText(ad.getDescription());
        mCallToAction.setText(ad.getCallToAction());
        loadImage(view.getContext(), ad.getIconUrl(), mIcon);
        loadImage(view.getContext(), ad.getImageUrl(), mImage);
        // Reported right after the texts are set; the icon and image may still be loading.
        notifyLoaded(ad);
    }

    private void createViews(AdContentView view)
    {
        Context context = view.getContext();
        mFrame = addContentFrame(view, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mDescription = new TextView(context);
        mImage = new ImageView(context);
        mCallToAction = new Button(context);
        column.addView(mIcon);
        column.addView(mTitle);
        column.addView(mDescription);
        column.addView(mImage);
        column.addView(mCallToAction);
        mFrame.addView(column);
    }

    private static void loadImage(Context context, String url, final ImageView into)
    {
        // A null URL starts no request and leaves the ImageView's current bitmap in place.
        if (url == null)
        {
            return;
        }
        AdsRequestManager.loadImage(context, url, new RequestListener<Bitmap>()
        {
            @Override
            public void onRequestFinished(final Bitmap bitmap)
            {
                // The bitmap is set on the main thread through ThreadPool, whatever thread
                // finishes the request.
                ThreadPool.executeInMain(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        into.setImageBitmap(bitmap);
                    }
                });
            }

            // A failed image leaves its view unchanged, and the ad stays reported as loaded.
            @Override
            public void onRequestFailed(NorneRaException e)
            {
            }
        });
    }

    /**
     * Whether the call to action takes clicks of its own.
     */
    public void setChildClickEnabled(boolean enabled)
    {
        mChildClickEnabled = enabled;
        // Before the first bind the button does not exist yet; bindAd applies the stored choice
        // then.
        if (mClick != null)
        {
            applyChildClick();
        }
    }

    private void applyChildClick()
    {
        // When turned off, the button has no listener and is not clickable.
        mCallToAction.setOnClickListener(mChildClickEnabled ? mClick : null);
        mCallToAction.setClickable(mChildClickEnabled);
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        setAdVisible(visible);
    }
}
