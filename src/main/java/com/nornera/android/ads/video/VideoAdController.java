/*
 * Plays a video ad inside an AdContentView. bindAd adds a full-size frame with a VideoView the
 * first time it runs, then for each ad resets the prepared flag, sets the listeners and the URI,
 * and reports the ad loaded before the video is prepared. onVisibilityChanged starts or pauses
 * playback only once the player is prepared. The prepared listener replays the last visibility, so
 * a video that became visible early starts as soon as it can.
 */
package com.nornera.android.ads.video;

import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.core.AdClickTarget;
import com.nornera.android.ads.core.AdContentView;
import com.nornera.android.ads.core.AdViewController;
import com.nornera.android.ads.private_.VideoAd;
import com.nornera.android.ads.views.EnhancedView;

/**
 * Plays a video creative in a {@link VideoView}. The ad has loaded once its video is bound to the
 * view; it plays once prepared while shown, and a tap on it is a click on the ad.
 */
public class VideoAdController extends AdViewController<VideoAd>
{
    private EnhancedView mFrame;
    private VideoView mVideoView;
    private boolean mPrepared;

    public VideoAdController(AdContentView view)
    {
        super(view);
    }

    @Override
    protected void bindAd(@NonNull AdContentView view, @NonNull final VideoAd ad)
    {
        // The frame and VideoView are created once and reused when another ad is bound.
        if (mFrame == null)
        {
            mFrame = addContentFrame(view, ViewGroup.LayoutParams.MATCH_PARENT);
            mVideoView = new VideoView(view.getContext());
            mFrame.addView(mVideoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // The flag is reset before the new URI is set, so playback of the new video waits for its
        // own onPrepared.
        mPrepared = false;
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mp)
            {
                mPrepared = true;
                onVisibilityChanged(adVisible);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
        {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra)
            {
                notifyError(AdError.INTERNAL_ERROR);
                return true;
            }
        });
        mVideoView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Only ACTION_UP can count as a click. Returning false for other actions, or when
                // handleClick declines, leaves the touch to the VideoView.
                return event.getAction() == MotionEvent.ACTION_UP
                        && handleClick(ad, AdClickTarget.fromAdOrDefault(ad, null));
            }
        });
        mVideoView.setVideoURI(Uri.parse(ad.getVideoUrl()));
        notifyLoaded(ad);
    }

    @Override
    public void onVisibilityChanged(boolean visible)
    {
        setAdVisible(visible);
        // Before onPrepared this only records visibility through setAdVisible, and the prepared
        // listener applies it later.
        if (mVideoView != null && mPrepared)
        {
            if (visible)
            {
                mVideoView.start();
            }
            else
            {
                mVideoView.pause();
            }
        }
    }

    @Override
    public void resume()
    {
        onVisibilityChanged(adVisible);
    }

    @Override
    public void onPause(boolean isFinishing)
    {
        if (mVideoView != null)
        {
            mVideoView.pause();
        }
    }

    @Override
    public void destroy()
    {
        if (mVideoView != null)
        {
            mVideoView.stopPlayback();
        }
    }
}
