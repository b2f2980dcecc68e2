/*
 * All four constructors share init, which records the starting orientation and adds a text button,
 * hidden until setCloseEnabled(true). The button is placed by gravity, top end by default.
 * onViewAdded keeps it in front of later children. onConfigurationChanged compares each new
 * orientation with the recorded one and calls the hook only when it differs. onClose and
 * onOrientationChanged are empty here, for subclasses to override.
 */
package com.nornera.android.ads.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

/**
 * A layout with a close button on top of its content; a tap on the button calls {@link #onClose()}.
 * It also tells its subclasses when the orientation changes. The given Context goes to View
 * unchanged.
 */
public class CloseableLayout extends EnhancedView
{
    private Button mCloseButton;
    private int mCloseButtonGravity = Gravity.TOP | Gravity.END;
    private int mOrientation;

    public CloseableLayout(Context context)
    {
        super(context);
        init(context);
    }

    public CloseableLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CloseableLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CloseableLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context)
    {
        mOrientation = context.getResources().getConfiguration().orientation;
        mCloseButton = new Button(context);
        mCloseButton.setText("Close");
        mCloseButton.setVisibility(View.GONE);
        mCloseButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onClose();
            }
        });
        // The null check in onViewAdded covers children added before init has created the button.
        // The identity check skips this call, where the added child is the button itself.
        addView(mCloseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, mCloseButtonGravity));
    }

    @Override
    public void onViewAdded(View child)
    {
        super.onViewAdded(child);
        // The close button stays above the content added after it.
        if (mCloseButton != null && child != mCloseButton)
        {
            mCloseButton.bringToFront();
        }
    }

    public boolean isCloseEnabled()
    {
        // Only init and setCloseEnabled change the button's visibility, so it is always either
        // VISIBLE or GONE.
        return mCloseButton.getVisibility() == View.VISIBLE;
    }

    public void setCloseEnabled(boolean enabled)
    {
        mCloseButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public int getCloseButtonGravity()
    {
        return mCloseButtonGravity;
    }

    public void setCloseButtonGravity(int gravity)
    {
        mCloseButtonGravity = gravity;
        // New layout params are set, not just the field, so changing the gravity also moves a
        // button that is already added.
        mCloseButton.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
    }

    /**
     * Called when the close button is tapped.
     */
    protected void onClose()
    {
    }

    /**
     * Called after the screen orientation changed from oldOrientation.
     */
    public void onOrientationChanged(int oldOrientation)
    {
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Configuration changes that leave the orientation alone do not reach the hook.
        if (newConfig.orientation != mOrientation)
        {
            // The old value is kept before mOrientation is updated. For example, a portrait to
            // landscape turn passes ORIENTATION_PORTRAIT while the field already holds
            // ORIENTATION_LANDSCAPE.
            int oldOrientation = mOrientation;
            mOrientation = newConfig.orientation;
            onOrientationChanged(oldOrientation);
        }
    }
}
