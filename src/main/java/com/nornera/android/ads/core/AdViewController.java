/*
 * Base for the per-type controllers that bind an ad into an AdContentView and pass its events to
 * an AdViewListener2. load stores the ad and listener and then calls the subclass's bindAd; each
 * notify method forwards to the listener when one is set. handleClick decides whether the listener
 * consumes a click, AdActivity opens it, or the caller must handle it, and tracks the click with
 * the last touch point. The view is held weakly, so getView and getContext return null once it has
 * been collected. The lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.nornera.android.ads.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.view.View;
import android.view.ViewGroup;

import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdError;
import com.nornera.android.ads.private_.AdTracker;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.views.EnhancedView;

import java.lang.ref.WeakReference;

public abstract class AdViewController<T extends Advertisement>
{

  @VisibleForTesting
  public AdViewListener2 listener;
  /**
   * Set by subclasses through setAdVisible and read by isAdDisplayable.
   */
  @VisibleForTesting
  public boolean adVisible;
  private WeakReference<AdContentView> viewRef;
  private T ad;
  /**
   * The last touch position, set by AdContentView when it intercepts a touch; a click is tracked
   * only when this is non-null.
   */
  private PointF touchPoint;

  protected AdViewController(AdContentView view)
  {
    viewRef = new WeakReference<>(view);
  }

  public void load(T ad, @NonNull AdViewListener2 listener)
  {
    AdContentView view = viewRef.get();
    // A null ad or a collected view leaves the previous ad and listener in place, and bindAd is
    // not called.
    if(ad == null || view == null)
    {
      return;
    }
    this.ad = ad;
    this.listener = listener;
    bindAd(view, this.ad);
  }

  @Nullable
  protected Context getContext()
  {
    View view = viewRef.get();
    return view != null ? view.getContext() : null;
  }

  @Nullable
  protected AdContentView getView()
  {
    return viewRef.get();
  }

  protected void setAdVisible(boolean visible)
  {
    adVisible = visible;
  }

  public T getAd()
  {
    return ad;
  }

  boolean isAdDisplayable()
  {
    // Needs a loaded ad, since ad is null before the first load. Ads that need no visibility count
    // as displayable at once; others only after setAdVisible(true).
    return !ad.isVisibilityRequired() || adVisible;
  }

  protected boolean handleClick(Advertisement ad, AdClickTarget clickTarget)
  {
    final boolean handled;

    // The checks run in order: no listener, a listener intercepting every click, a listener
    // claiming this ad with an activity opened for it, and otherwise not handled.
    if(this.listener == null)
    {
      handled = false;
    }
    else if(this.listener.isInterceptingClicks())
    {
      // The listener takes the click itself, so no activity is started; the click is tracked as
      // handled.
      this.listener.onClickAccepted();
      if(touchPoint != null)
      {
        AdTracker.getInstance(getContext())
                 .trackClick(ad, touchPoint, true, System.currentTimeMillis());
      }
      handled = true;
    }
    else if(this.listener.shouldInterceptClick(ad) &&
            AdActivity.startActivityToManageAdClick(getContext(), ad, clickTarget))
    {
      if(this.listener != null)
      {
        this.listener.onClickAccepted();
      }
      if(touchPoint != null)
      {
        AdTracker.getInstance(getContext()).trackClick(ad, touchPoint, true, System.currentTimeMillis());
      }
      handled = true;
    }
    else
    {
      // Reached when the listener does not claim the ad or no activity could be started; the click
      // is tracked as not handled, and false tells the caller to open the target itself.
      if(touchPoint != null)
      {
        AdTracker.getInstance(getContext()).trackClick(ad, touchPoint, false, System.currentTimeMillis());
      }
      handled = false;
    }
    return handled;
  }

  void setTouchPoint(PointF touchPoint)
  {
    this.touchPoint = touchPoint;
  }

  protected boolean hasClickHandler(Advertisement ad)
  {
    return this.listener != null && this.listener.shouldInterceptClick(ad);
  }

  protected void notifyClick(Advertisement ad)
  {
    if(this.listener != null)
    {
      this.listener.onAdClicked(ad);
    }
  }

  protected void notifyLoaded(Advertisement ad)
  {
    if(this.listener != null)
    {
      this.listener.onAdLoaded(ad);
    }
  }

  protected void notifyError(AdError error)
  {
    if(this.listener != null)
    {
      this.listener.onAdError(error);
    }
  }

  protected void notifyClose()
  {
    if(this.listener != null)
    {
      this.listener.onClosed();
    }
  }

  protected void notifyViewShown(EnhancedView view)
  {
    if(this.listener != null)
    {
      this.listener.onViewShown(view);
    }
  }

  protected void notifyViewHidden(EnhancedView view)
  {
    if(this.listener != null)
    {
      this.listener.onViewHidden(view);
    }
  }

  /**
   * Adds the frame the ad's content goes in, under the view's close button; its showing and hiding
   * reach the listener.
   */
  protected EnhancedView addContentFrame(AdContentView view, int height)
  {
    EnhancedView frame = new EnhancedView(view.getContext());
    frame.setVisibilityListener(new EnhancedView.VisibilityListener()
    {
      @Override
      public void onShown(EnhancedView shown)
      {
        notifyViewShown(shown);
      }

      @Override
      public void onHidden(EnhancedView hidden)
      {
        notifyViewHidden(hidden);
      }
    });
    // Index 0 puts the frame behind the views already in the layout, such as the close button; it
    // spans the full width with the given height.
    view.addView(frame, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    return frame;
  }

  protected abstract void bindAd(@NonNull AdContentView view, @NonNull T ad);

  public void resume()
  {

  }

  public void onPause(boolean isFinishing)
  {

  }

  public void destroy()
  {

  }

  public boolean handleBackPressed()
  {
    return false;
  }

  public void onVisibilityChanged(boolean visible)
  {

  }

  public void onWindowAttached(boolean attached)
  {

  }

  public void onOrientationChanged(int orientation)
  {

  }

  public void setActivity(Activity activity)
  {

  }

  public void onViewRegistered(AdContentView view)
  {

  }

  /**
   * Every callback defaults to a no-op and both click queries default to false, so a listener that
   * overrides nothing never takes over a click.
   */
  public abstract static class AdViewListener2
  {
    public boolean shouldInterceptClick(Advertisement ad)
    {
      return false;
    }

    public boolean isInterceptingClicks()
    {
      return false;
    }

    public void onAdClicked(Advertisement ad)
    {

    }

    /**
     * Called once the ad's creative has loaded into the view.
     */
    public void onAdLoaded(Advertisement ad)
    {

    }

    public void onClosed()
    {

    }

    public void onAdError(AdError error)
    {

    }

    public void onClickAccepted()
    {

    }

    public void onViewShown(EnhancedView view)
    {

    }

    public void onViewHidden(EnhancedView view)
    {

    }
  }

}
