/*
 * Binds an advertisement model to a view built by the subclass and routes clicks on it through a
 * listener. attach must run first: it creates the view, holds it only weakly, stores the model and
 * listener, and calls onBindAd. getContext, handleAdClick and notifyAdEvent all read those fields.
 * On a click, handleAdClick asks the listener whether the click opens externally or should go to
 * AdActivity, then reports the click to AdTracker along with whether it was handled.
 */
package com.nornera.android.ads.core;

import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.private_.AdTracker;
import com.nornera.android.ads.private_.Advertisement;

import java.lang.ref.WeakReference;

/**
 * Base class for ad view binders. {@link #attach} creates the view and binds the ad to it;
 * subclasses handle clicks through {@link #handleAdClick}.
 *
 * @param <T> the type of advertisement bound to the view
 */
public abstract class AdViewBinder<T extends Advertisement>
{

    /**
     * Held weakly, so the binder does not keep the view alive; once the view is collected,
     * getContext returns null and onAdShown receives a null view.
     */
    private WeakReference<View> viewRef;

    private T model;

    protected abstract void onBindAd(@NonNull T ad);

    protected abstract View createView();

    private AdViewListener2 listener;

    private PointF touchPoint;

    public AdViewBinder()
    {
    }

    public void attach(T model, AdViewListener2 listener)
    {
        viewRef = new WeakReference<>(createView());
        touchPoint = new PointF(0, 0);

        // If model is null or createView returned null, onBindAd is skipped and any model and
        // listener from an earlier attach stay in place.
        if (model != null && viewRef.get() != null)
        {
            this.model = model;
            this.listener = listener;
            onBindAd(this.model);
        }
    }

    @Nullable
    protected Context getContext()
    {
        View view = viewRef.get();
        if (view != null)
        {
            return view.getContext();
        }
        else
        {
            return null;
        }
    }

    public T getModel()
    {
        return model;
    }

    protected boolean handleAdClick(Advertisement adv, AdClickTarget target)
    {

        // Without a listener the click is neither handled nor tracked.
        if (listener == null)
            return false;

        // A click counts as handled when the listener opens externally, or when it claims the
        // click and AdActivity starts it. Because of short-circuiting, AdActivity is tried only
        // when shouldOpenExternally is false and shouldHandleClick is true. Handled clicks are
        // tracked with true, the rest with false.
        if(listener.shouldOpenExternally() || (listener.shouldHandleClick(adv) && AdActivity.startActivityToManageAdClick(getContext(), adv, target)))
        {
            if (listener != null)
            {
                listener.onClickHandled();

                if(touchPoint != null)
                    AdTracker.getInstance(getContext()).trackClick(adv, touchPoint, true, System.currentTimeMillis());
            }

            return true;
        }
        else
        {
            if(touchPoint != null)
                AdTracker.getInstance(getContext()).trackClick(adv, touchPoint, false, System.currentTimeMillis());
        }

        return false;
    }

    protected boolean shouldInterceptClick(Advertisement adv)
    {
        return listener != null && listener.shouldHandleClick(adv);
    }

    protected void notifyAdEvent(Advertisement adv)
    {
        if (listener != null)
            listener.onAdShown(adv, viewRef.get());
    }

    public abstract boolean shouldOverrideUrl(String url);

    public void onViewShown()
    {

    }

    public void onViewHidden()
    {

    }

    /**
     * The defaults claim no clicks and never open externally, so with an unmodified listener
     * handleAdClick tracks every click as unhandled and returns false.
     */
    public static abstract class AdViewListener2
    {
        public boolean shouldHandleClick(Advertisement adv)
        {
            return false;
        }

        public void onClickHandled()
        {

        }

        public boolean shouldOpenExternally()
        {
            return false;
        }

        public void onAdShown(Advertisement adv, View adView)
        {

        }
    }

}
