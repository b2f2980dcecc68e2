/*
 * A closeable layout that shows one ad of any type by handing it to a single AdViewController at a
 * time. loadFrom picks the controller from the ad's type string and display flavour. It reuses the
 * current controller when it has the matching class, and otherwise destroys it and creates a new
 * one. Lifecycle, window, visibility, orientation, touch and back-press events go to that
 * controller whenever one exists. Click listeners given to setOnClickListener pile up in a set and
 * are called by one fan-out listener.
 */
package com.nornera.android.ads.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdType;
import com.nornera.android.ads.R;
import com.nornera.android.ads.mraid.MraidAdController;
import com.nornera.android.ads.nativeads.NativeAdController;
import com.nornera.android.ads.private_.Advertisement;
import com.nornera.android.ads.private_.DisplayAd;
import com.nornera.android.ads.private_.DisplayAdController;
import com.nornera.android.ads.private_.NativeAd2;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.video.VideoAdController;
import com.nornera.android.ads.views.CloseableLayout;
import com.nornera.android.core.log.CriticalErrorManager;
import com.nornera.android.core.log.Logger;

import java.util.concurrent.CopyOnWriteArraySet;

public class AdContentView extends CloseableLayout
{
  private static final String TAG = Logger.makeTag(AdContentView.class);

  /**
   * The single listener the view really holds; it calls each listener in mClickListenerSet in
   * turn.
   */
  private OnClickListener mOnClickListener;
  /**
   * Created on the first setOnClickListener call; copy-on-write lets listeners be added or cleared
   * while the fan-out loop is iterating.
   */
  private CopyOnWriteArraySet<OnClickListener> mClickListenerSet;
  /**
   * Comes from the layout attribute or setType; null means no type was requested.
   */
  private AdType mRequestedType;
  /**
   * The current controller; null until init or a load creates one. It is replaced rather than
   * reconfigured when an ad of another kind is loaded.
   */
  private AdViewController mAdViewController;

  public AdContentView(Context context)
  {
    super(context);
    init(context, null);
  }

  public AdContentView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    init(context, attrs);
  }

  public AdContentView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    init(context, attrs);
  }

  @SuppressLint ("NewApi")
  public AdContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
    init(context, attrs);
  }

  private void init(Context context, @Nullable AttributeSet attrs)
  {
    mOnClickListener = new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // The set stays null until setOnClickListener has run once, so until then clicks reach no
        // listener.
        if(mClickListenerSet != null)
        {
          for(OnClickListener listener : mClickListenerSet)
          {
            listener.onClick(v);
          }
        }
      }
    };

    if(attrs != null)
    {
      TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ilmBaseAdView);

      // -1 marks an absent attribute and leaves mRequestedType null.
      int requestedTypeAttr = a.getInt(R.styleable.ilmBaseAdView_ilmAdType, -1);
      if(requestedTypeAttr != -1)
      {
        mRequestedType = AdType.getByAttr(requestedTypeAttr);
      }

      // Each attribute falls back to the current value, so leaving it out of the layout keeps the
      // layout's existing setting.
      setCloseEnabled(a.getBoolean(R.styleable.ilmBaseAdView_ilmCloseEnabled, isCloseEnabled()));
      setCloseButtonGravity(a.getInt(R.styleable.ilmBaseAdView_ilmCloseButtonGravity, getCloseButtonGravity()));

      a.recycle();
    }

    // With no requested type or a native one, a native controller is built up front with the XML
    // attributes; other types get a controller only when an ad is loaded.
    if(mRequestedType == null || mRequestedType.isNative())
    {
      mAdViewController = new NativeAdController(this, attrs);
    }
  }

  /**
   * Any throwable from loading is reported as critical and turned into INTERNAL_ERROR on the
   * listener, so callers learn of failures only through the listener.
   */
  protected void loadFrom(Advertisement ad, @NonNull AdViewController.AdViewListener2 listener)
  {
    try
    {
      loadFromAdvertisement(ad, listener);
    }
    catch(Throwable t)
    {
      CriticalErrorManager.notifyError(TAG, t, AdsCore.AdsModules.ads, true);
      listener.onAdError(AdError.INTERNAL_ERROR);
    }
  }

  private void loadFromAdvertisement(Advertisement ad, @NonNull AdViewController.AdViewListener2 listener)
  {
    // A type string other than these three matches no case, so the controller is left as it is and
    // the listener gets no callback.
    switch(ad.getAdType())
    {
      case "display":
        // Each cast relies on the type string matching the concrete class; a mismatch throws
        // ClassCastException, which loadFrom turns into INTERNAL_ERROR.
        loadFromDisplayAd((DisplayAd) ad, listener);
        break;
      case "native":
        loadFromNativeAd((NativeAd2) ad, listener);
        break;
      case "video":
        loadFromVideoAd((VideoAd) ad, listener);
        break;
    }
  }

  private void loadFromVideoAd(VideoAd ad,
                               @NonNull AdViewController.AdViewListener2 listener)
  {
    VideoAdController adController;

    // All load methods follow the same rule: reuse a controller of the matching class, otherwise
    // destroy the old one before building a fresh one.
    if(mAdViewController == null)
    {
      adController = new VideoAdController(this);
    }
    else if(mAdViewController instanceof VideoAdController)
    {
      adController = (VideoAdController) mAdViewController;
    }
    else
    {
      mAdViewController.destroy();
      adController = new VideoAdController(this);
    }

    adController.load(ad, listener);
    mAdViewController = adController;
  }

  private void loadFromDisplayAd(DisplayAd ad,
                                 @NonNull AdViewController.AdViewListener2 listener)
  {
    // MRAID and plain display ads share DisplayAd but need different controllers, so moving
    // between them also destroys the old controller.
    if(ad.isMraid())
    {
      MraidAdController adController;

      if(mAdViewController == null)
      {
        adController = new MraidAdController(this);
      }
      else if(mAdViewController instanceof MraidAdController)
      {
        adController = (MraidAdController) mAdViewController;
      }
      else
      {
        mAdViewController.destroy();
        adController = new MraidAdController(this);
      }

      adController.load(ad, listener);
      mAdViewController = adController;
    }
    else
    {
      DisplayAdController adController;

      if(mAdViewController == null)
      {
        adController = new DisplayAdController(this);
      }
      else if(mAdViewController instanceof DisplayAdController)
      {
        adController = (DisplayAdController) mAdViewController;
      }
      else
      {
        mAdViewController.destroy();
        adController = new DisplayAdController(this);
      }

      adController.load(ad, listener);
      mAdViewController = adController;
    }
  }

  private void loadFromNativeAd(NativeAd2 nativeAd,
                                @NonNull AdViewController.AdViewListener2 listener)
  {
    NativeAdController adController;
    if(mAdViewController == null)
    {
      // Built without layout attributes, unlike the native controller created in init.
      adController = new NativeAdController(this, null);
    }
    else if(mAdViewController instanceof NativeAdController)
    {
      adController = (NativeAdController) mAdViewController;
    }
    else
    {
      mAdViewController.destroy();
      adController = new NativeAdController(this, null);
    }

    adController.load(nativeAd, listener);
    mAdViewController = adController;
  }

  @Override
  public void setOnClickListener(OnClickListener l)
  {
    // Listeners accumulate rather than replace each other. Re-adding the same listener has no
    // effect because the set drops duplicates, and null clears them all. The view itself always
    // holds the fan-out listener.
    super.setOnClickListener(mOnClickListener);
    if(mClickListenerSet == null)
    {
      mClickListenerSet = new CopyOnWriteArraySet<>();
    }
    if(l == null)
    {
      mClickListenerSet.clear();
    }
    else
    {
      mClickListenerSet.add(l);
    }
  }

  public final AdType getType()
  {
    return mRequestedType;
  }

  public final void setType(AdType type)
  {
    mRequestedType = type;
  }

  @Override
  protected final void onClose()
  {
    // The view is hidden first; the controller then passes onClosed on to its listener.
    setVisibility(View.GONE);
    if(mAdViewController != null)
    {
      mAdViewController.notifyClose();
    }
  }

  /* lifecycle methods */

  public boolean onBackPressed()
  {
    // Returns false when there is no controller, so the caller handles the back press itself.
    return mAdViewController != null && mAdViewController.handleBackPressed();
  }

  /**
   * Resumes the ad
   */
  public void resume()
  {
    if(mAdViewController != null)
    {
      mAdViewController.resume();
    }
  }

  public void pause(boolean isFinishing)
  {
    if(mAdViewController != null)
    {
      mAdViewController.onPause(isFinishing);
    }
  }

  public void destroy()
  {
    if(mAdViewController != null)
    {
      mAdViewController.destroy();
    }
  }

  @Override
  public void onOrientationChanged(int oldOrientation)
  {
    super.onOrientationChanged(oldOrientation);
    if(mAdViewController != null)
    {
      mAdViewController.onOrientationChanged(oldOrientation);
    }
  }

  @Override
  protected void onAttachedToWindow()
  {
    super.onAttachedToWindow();
    if(mAdViewController != null)
    {
      mAdViewController.onWindowAttached(true);
    }
  }

  @Override
  protected void onDetachedFromWindow()
  {
    super.onDetachedFromWindow();
    if(mAdViewController != null)
    {
      mAdViewController.onWindowAttached(false);
    }
  }

  @Override
  protected void onVisibilityChanged(final boolean visible)
  {
    super.onVisibilityChanged(visible);

    if(mAdViewController != null)
    {
      mAdViewController.onVisibilityChanged(visible);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(@NonNull MotionEvent ev)
  {
    if(mAdViewController != null)
    {
      // Each touch position is stored before normal interception, so a later click can be tracked
      // together with where it happened.
      mAdViewController.setTouchPoint(new PointF(ev.getX(), ev.getY()));
    }
    return super.onInterceptTouchEvent(ev);
  }

  public boolean isAdPlaying()
  {
    // True only when a controller exists and its ad either needs no visibility or has been marked
    // visible.
    return mAdViewController != null && mAdViewController.isAdDisplayable();
  }

  public void onVisualizationRegistered()
  {
    if(mAdViewController != null)
    {
      mAdViewController.onViewRegistered(this);
    }
  }

  public void setActivity(Activity activity)
  {
    if(mAdViewController != null)
    {
      mAdViewController.setActivity(activity);
    }
  }

  protected void setChildClickEnabled(boolean enabled)
  {
    // Only a native controller supports this; with any other controller the call does nothing.
    if(mAdViewController != null && mAdViewController instanceof NativeAdController)
    {
      ((NativeAdController) mAdViewController).setChildClickEnabled(enabled);
    }
  }


  /**
   * Reserved for testing purpose.
   */
  @VisibleForTesting
  protected final AdViewController getAdViewController()
  {
    return mAdViewController;
  }

  @VisibleForTesting
  protected final void setAdViewController(AdViewController adViewController) {

    // Replaces the controller without destroying the previous one.
    mAdViewController = adViewController;
  }
}
