/*
 * A layout container that hosts one playback surface and an optional controller view, and forwards
 * playback calls to the surface. Each setter stores its value and also pushes it to the current
 * surface, if there is one. createVideoSurfaceView copies all stored values into every new
 * surface. openVideo needs a media provider set first; it asks the provider for a surface type and
 * rebuilds the surface only when that type changes. Outside code cannot add children unless
 * setAllowAddingView(true) has been called, while internal additions go through super.addView and
 * skip that guard.
 */
package com.garlavo.media.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garlavo.media.core.bean.MediaInformation;
import com.garlavo.media.core.bean.MediaStatus;
import com.garlavo.media.core.logger.ILogger;
import com.garlavo.media.core.provider.IMediaProvider;
import com.garlavo.media.core.widget.controller.AbstractVideoControllerView;
import com.garlavo.media.core.widget.surface.VideoSurfaceView;

import java.util.Map;

public class VideoView extends RelativeLayout
{
    /**
     * Opaque black in ARGB form, applied by both constructors.
     */
    public static final int VIDEO_BACKGROUND_COLOR = 0xff000000;

    private VideoSurfaceView mVideoSurfaceView;

    private AbstractVideoControllerView mVideoControllerView;

    /**
     * False by default, so the public addView overloads throw until it is enabled.
     */
    private boolean mAllowAddingView;

    private IMediaProvider mMediaProvider;

    private Map<String, String> mHeaders;

    /**
     * When true, detaching from the window keeps the controller attached and bound.
     */
    private boolean mTemporaryDetach;

    private boolean mSupportScrolling;

    private int mBandwidth;

    /**
     * Held until a surface exists, then passed to it by createVideoSurfaceView.
     */
    private int mBandwidthThreshold = 64001;

    private ILogger mLogger;

    private boolean mLooping = false;

    private boolean mVideoEnabled = true;

    private boolean mScreenOnWhilePlaying = false;

    public VideoView(Context context)
    {
        super(context);
        setBackgroundColor(VIDEO_BACKGROUND_COLOR);
    }

    public VideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setBackgroundColor(VIDEO_BACKGROUND_COLOR);
    }

    /**
     * All four addView overloads share the same guard.
     */
    @Override
    public void addView(View child)
    {
        if (mAllowAddingView)
        {
            super.addView(child);
        }
        else
        {
            throw new IllegalStateException("Don't add child to VideoView.");
        }
    }

    @Override
    public void addView(View child, int index)
    {
        if (mAllowAddingView)
        {
            super.addView(child, index);
        }
        else
        {
            throw new IllegalStateException("Don't add child to VideoView.");
        }
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params)
    {
        if (mAllowAddingView)
        {
            super.addView(child, params);
        }
        else
        {
            throw new IllegalStateException("Don't add child to VideoView.");
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        if (mAllowAddingView)
        {
            super.addView(child, index, params);
        }
        else
        {
            throw new IllegalStateException("Don't add child to VideoView.");
        }
    }

    public void setAllowAddingView(boolean allowAddingView)
    {
        mAllowAddingView = allowAddingView;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // On a real detach, setController(null) unbinds and removes the controller and clears it
        // from the surface. A temporary detach skips this step.
        if (!mTemporaryDetach)
        {
            setController(null);
        }
    }

    public void openVideo(String dataSource)
    {
        // The source type defaults to 0, which MediaInformation renders as "unknown".
        openVideo(new MediaInformation(dataSource));
    }

    public void openVideo(String dataSource, int dataSourceType)
    {
        openVideo(new MediaInformation(dataSource, dataSourceType));
    }

    public void openVideo(MediaInformation information) throws IllegalStateException, IllegalArgumentException
    {
        if (mMediaProvider == null)
        {
            throw new IllegalStateException("The media player adapter provider has not been set.");
        }

        // The provider is initialized with the information before its surface type is read, so the
        // type it reports can depend on the source.
        mMediaProvider.initialize(information);
        int surfaceType = mMediaProvider.getSurfaceType();

        if (mVideoSurfaceView != null)
        {
            // A surface of a different type is released, unhooked from its logger and controller,
            // removed, and rebuilt with the stored settings. A surface of the same type is reused.
            if (mVideoSurfaceView.surfaceType != surfaceType)
            {
                mVideoSurfaceView.release();
                mVideoSurfaceView.setLogger(null);
                mVideoSurfaceView.setController(null);
                removeView(mVideoSurfaceView);

                mVideoSurfaceView = createVideoSurfaceView(surfaceType);
            }
        }
        else
        {
            mVideoSurfaceView = createVideoSurfaceView(surfaceType);
        }

        mVideoSurfaceView.openVideo(information);
    }

    public void resume()
    {
        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.resume();
        }
    }

    public void pause()
    {
        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.pause();
        }
    }

    public void seekTo(int millsec)
    {
        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.seekTo(millsec);
        }
    }

    /**
     * Unlike releaseCompletely, this keeps the surface in the layout, so the next openVideo reuses
     * it when the type matches.
     */
    public void release()
    {
        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.release();
        }
    }

    /**
     * Drops the surface entirely, so the next openVideo always creates a fresh one.
     */
    public void releaseCompletely()
    {
        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.release();
            mVideoSurfaceView.setLogger(null);
            mVideoSurfaceView.setController(null);
            removeView(mVideoSurfaceView);
            mVideoSurfaceView = null;
        }
    }

    /**
     * With no surface, the getters return null, 0 or false instead of forwarding.
     */
    public MediaInformation getMediaInformation()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getMediaInformation() : null;
    }

    public MediaStatus getMediaStatus()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getMediaStatus() : null;
    }

    public int getDataSourceType()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getDataSourceType() : 0;
    }

    public boolean isInPlaybackState()
    {
        return mVideoSurfaceView != null && mVideoSurfaceView.isInPlaybackState();
    }

    public boolean isPlaying()
    {
        return mVideoSurfaceView != null && mVideoSurfaceView.isPlaying();
    }

    /**
     * These three call the surface with no null check. They therefore need a prior openVideo, and
     * no releaseCompletely since then.
     */
    public boolean isSupportAutoMbr()
    {
        return mVideoSurfaceView.isSupportAutoMbr();
    }

    public boolean isSupportClosedCaption()
    {
        return mVideoSurfaceView.isSupportClosedCaption();
    }

    public boolean isSupportLiveSeek()
    {
        return mVideoSurfaceView.isSupportLiveSeek();
    }

    public int getCurrentPosition()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getCurrentPosition() : 0;
    }

    public String getClosedCaption()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getClosedCaption() : null;
    }

    public int getDuration()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getDuration() : 0;
    }

    public SurfaceView getVideoSurfaceView()
    {
        return mVideoSurfaceView;
    }

    public long[] getTimestampRange()
    {
        return mVideoSurfaceView != null ? mVideoSurfaceView.getTimestampRange() : null;
    }

    /**
     * Stores the provider for openVideo and for later surfaces, and also updates any current
     * surface.
     */
    public void setMediaProvider(IMediaProvider provider)
    {
        mMediaProvider = provider;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setMediaProvider(provider);
        }
    }

    public void setHeaders(Map<String, String> headers)
    {
        mHeaders = headers;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setHeaders(headers);
        }
    }

    public void setTemporaryDetach(boolean temporaryDetach)
    {
        mTemporaryDetach = temporaryDetach;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setTemporaryDetach(temporaryDetach);
        }
    }

    public void setSupportScrolling(boolean supportScrolling)
    {
        mSupportScrolling = supportScrolling;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setSupportScrolling(supportScrolling);
        }
    }

    public void setBandwidth(int bandwidth)
    {
        mBandwidth = bandwidth;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setBandwidth(bandwidth);
        }
    }

    /**
     * Kept as an alias that simply calls setBandwidth.
     */
    @Deprecated
    public void switchTo(int bandwidth)
    {
        setBandwidth(bandwidth);
    }

    public void setBandwidthThreshold(int threshold)
    {
        mBandwidthThreshold = threshold;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setBandwidthThreshold(threshold);
        }
    }

    /**
     * The old controller's layout params carry over to the new one, so its placement is kept. The
     * old controller is unbound and removed before the new one is bound. Passing null only removes
     * the current controller.
     */
    public void setController(AbstractVideoControllerView view)
    {
        RelativeLayout.LayoutParams params = null;

        if (mVideoControllerView != null)
        {
            params = (RelativeLayout.LayoutParams) mVideoControllerView.getLayoutParams();
            mVideoControllerView.onBindVideoView(null);
            removeView(mVideoControllerView);
        }

        mVideoControllerView = view;

        if (view != null)
        {
            if (params == null)
            {
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // Used only when there was no previous controller: it fills the parent and is
                // centered.
                params.addRule(CENTER_IN_PARENT);
            }
            view.setLayoutParams(params);
            view.onBindVideoView(this);
            // Calls super.addView to skip the mAllowAddingView guard. Index -1 appends the
            // controller, so it is drawn above the surface.
            super.addView(view, -1, params);
        }

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setController(view);
        }
    }

    public void setLogger(ILogger logger)
    {
        mLogger = logger;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setLogger(logger);
        }
    }

    public void setLooping(boolean looping)
    {
        mLooping = looping;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setLooping(looping);
        }
    }

    public void setScreenOnWhilePlaying(boolean screenOnWhilePlaying)
    {
        mScreenOnWhilePlaying = screenOnWhilePlaying;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setScreenOnWhilePlaying(screenOnWhilePlaying);
        }
    }

    public void setVideoEnabled(boolean videoEnabled)
    {
        mVideoEnabled = videoEnabled;

        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.setVideoEnabled(videoEnabled);
        }
    }

    public void selectClosedCaption(int format)
    {
        if (mVideoSurfaceView != null)
        {
            mVideoSurfaceView.selectClosedCaption(format);
        }
    }

    private VideoSurfaceView createVideoSurfaceView(int surfaceType)
    {
        // The surface is sized to its content and centered in the container.
        VideoSurfaceView view = new VideoSurfaceView(getContext(), surfaceType);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        view.setLayoutParams(params);
        // Copying every stored setting makes a rebuilt surface match the configuration of the one
        // it replaces.
        view.setController(mVideoControllerView);
        view.setMediaProvider(mMediaProvider);
        view.setHeaders(mHeaders);
        view.setTemporaryDetach(mTemporaryDetach);
        view.setSupportScrolling(mSupportScrolling);
        view.setBandwidth(mBandwidth);
        view.setBandwidthThreshold(mBandwidthThreshold);
        view.setLogger(mLogger);
        view.setLooping(mLooping);
        view.setScreenOnWhilePlaying(mScreenOnWhilePlaying);
        view.setVideoEnabled(mVideoEnabled);
        // Index 0 keeps the surface beneath any controller added earlier.
        super.addView(view, 0, params);

        return view;
    }
}
