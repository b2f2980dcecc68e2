/*
 * Turns Android's view and window visibility callbacks into single shown or hidden events. Both
 * overrides call updateShown, which checks whether the view and its ancestors are shown and its
 * window is visible. Only a change from the last value kept in mShown reaches
 * onVisibilityChanged(boolean), which passes it on to the listener if one is set.
 */
package com.nornera.android.ads.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame an ad's content is shown in; it tells {@link #onVisibilityChanged(boolean)}, and its
 * listener, when it becomes shown on the screen and when it is hidden again.
 */
public class EnhancedView extends FrameLayout
{
    private VisibilityListener mListener;
    /**
     * The last state reported. It starts false, so nothing fires until the view is first shown.
     */
    private boolean mShown;

    public EnhancedView(Context context)
    {
        super(context);
    }

    public EnhancedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EnhancedView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EnhancedView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVisibilityListener(VisibilityListener listener)
    {
        mListener = listener;
    }

    /**
     * Called when the view becomes shown or hidden on the screen.
     */
    protected void onVisibilityChanged(boolean visible)
    {
        if (mListener != null)
        {
            if (visible)
            {
                mListener.onShown(this);
            }
            else
            {
                mListener.onHidden(this);
            }
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
        updateShown();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility)
    {
        super.onWindowVisibilityChanged(visibility);
        updateShown();
    }

    private void updateShown()
    {
        // isShown() covers this view and its ancestors but not the window, so a hidden window is
        // checked separately.
        boolean shown = isShown() && getWindowVisibility() == View.VISIBLE;
        // Repeated callbacks with no net change, such as both overrides firing for one event,
        // report nothing.
        if (shown != mShown)
        {
            mShown = shown;
            onVisibilityChanged(shown);
        }
    }

    public interface VisibilityListener
    {
        void onShown(EnhancedView view);

        void onHidden(EnhancedView view);
    }
}
