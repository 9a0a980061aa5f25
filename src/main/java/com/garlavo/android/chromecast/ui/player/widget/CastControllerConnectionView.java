/*
 * Shows what is being cast and to which device, and lets the user pick a queue action before
 * casting new content. It switches between a connection panel, a tab-to panel of queue buttons and
 * a loading indicator, with a separate toggle between full and mini content. cast() is the entry
 * point: it fills the content with setContent and then uses checkTabToView to choose between
 * playing at once through onPlay and offering the buttons through showTabToView. Each image slot
 * keeps one NLCastImageTask, and it destroys the old task before starting a new one. Status and
 * progress callbacks keep the loading indicator in step with buffering and bring back the
 * connection panel.
 */
package com.garlavo.android.chromecast.ui.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.NLCastManager.QueueButton;
import com.garlavo.android.chromecast.NLCastTextProvider;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.OnPlayNowListener;
import com.garlavo.android.chromecast.provider.NLCastImageTask;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.utils.CastUtil;

public class CastControllerConnectionView extends CastControllerBaseView {

    private View mConnectionPanel;

    private TextView mCastingTo;

    private View mTabToPanel;

    private TextView mTabTo;

    private View mBtnAddToQueue;

    private View mBtnPlayNow;

    private View mBtnPlayNext;

    private View mContentView;

    private View mMiniView;

    private View mLoadingView;

    /**
     * Records only the last value passed to setMinimized; nothing else in this class reads or
     * changes it.
     */
    private boolean isMinimized;

    private View mContentNormal;

    private ImageView mNormalImage;

    private TextView mNormalName;

    private TextView mNormalDescription;

    private View mContentTeam;

    private ImageView mTeamLeftLogo;

    private TextView mTeamLeftName;

    private ImageView mTeamRightLogo;

    private TextView mTeamRightName;

    /**
     * Each task is kept so that it can be destroyed before the next load for the same image view
     * starts.
     */
    private NLCastImageTask mLeftLogoTask;

    private NLCastImageTask mRightLogoTask;

    private NLCastImageTask mNormalImageTask;

    public CastControllerConnectionView(Context context) {
        super(context);
    }

    public CastControllerConnectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CastControllerConnectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CastControllerConnectionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once, after inflation. A missing id leaves its field null; the three
        // queue buttons and the tab-to text are used without null checks, so the layout must
        // contain them.
        mConnectionPanel = findViewById(R.id.cast_connection_panel);
        mContentView = findViewById(R.id.cast_connection_content_view);
        mMiniView = findViewById(R.id.cast_connection_mini_view);
        mLoadingView = findViewById(R.id.cast_loading_view);

        mContentNormal = findViewById(R.id.cast_connection_normal_root);
        mNormalImage = (ImageView) findViewById(R.id.cast_connection_normal_image);
        mNormalName = (TextView) findViewById(R.id.cast_connection_normal_name);
        mNormalDescription = (TextView) findViewById(R.id.cast_connection_normal_desc);

        mContentTeam = findViewById(R.id.cast_connection_team_root);
        mTeamLeftLogo = (ImageView) findViewById(R.id.cast_connection_team_left_img);
        mTeamLeftName = (TextView) findViewById(R.id.cast_connection_team_left_name);
        mTeamRightLogo = (ImageView) findViewById(R.id.cast_connection_team_right_img);
        mTeamRightName = (TextView) findViewById(R.id.cast_connection_team_right_name);

        mCastingTo = (TextView) findViewById(R.id.cast_casting_to_text);
        mTabToPanel = findViewById(R.id.cast_connection_tab_to_panel);
        mTabTo = (TextView) findViewById(R.id.cast_tab_to_cast);
        mBtnAddToQueue = findViewById(R.id.cast_btn_add_to_playlist_img);
        mBtnPlayNow = findViewById(R.id.cast_btn_play_now_img);
        mBtnPlayNext = findViewById(R.id.cast_btn_play_next_img);
        CastUtil.setText(this, R.id.cast_connection_team_vs, R.string.nl_cast_vs);
        // Fills the device labels at once rather than waiting for the first connection change;
        // NLCast.getManager() must already return a manager here.
        setDeviceName();
    }

    public void showConnectionView() {
        showView(this);
        hideView(mTabToPanel);
        showView(mConnectionPanel);
        // Re-evaluates the loading indicator against the current playback state, because it may
        // have been left showing.
        onStatusUpdated();
    }

    public boolean isMinimized() {
        return isMinimized;
    }

    public void setMinimized(boolean minimized) {
        this.isMinimized = minimized;
        if (minimized) {
            showView(mMiniView);
            hideView(mContentView);
        } else {
            showView(mContentView);
            hideView(mMiniView);
        }
    }

    public void showTabToView(final NLCastProvider castProvider, final OnPlayNowListener listener) {
        showView(this);
        hideView(mConnectionPanel);
        showView(mTabToPanel);
        // All three buttons are hidden first, so only the buttons in the current list end up
        // visible. For example, {ADD_TO_QUEUE, PLAY_NOW} shows two buttons and leaves PLAY_NEXT
        // gone.
        mBtnAddToQueue.setVisibility(GONE);
        mBtnPlayNow.setVisibility(GONE);
        mBtnPlayNext.setVisibility(GONE);
        QueueButton[] buttons;
        // With the playlist enabled, the manager decides which buttons appear; otherwise only
        // PLAY_NOW is offered.
        if (NLCast.getManager().isEnablePlaylist()) {
            buttons = NLCast.getManager().getQueueButtonStatus();
        } else {
            buttons = new QueueButton[] {QueueButton.PLAY_NOW};
        }
        // With no provider or an empty button list there is nothing to choose, so playback goes
        // ahead at once and the connection view is shown.
        if (castProvider != null && buttons != null && buttons.length > 0) {
            // Each visible button gets a new click listener that captures this call's provider and
            // listener, replacing any set by an earlier call. A duplicate entry only sets the same
            // listener again.
            for (QueueButton btn : buttons) {
                if (QueueButton.ADD_TO_QUEUE == btn) {
                    mBtnAddToQueue.setVisibility(VISIBLE);
                    mBtnAddToQueue.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onAddToQueueClicked(castProvider);
                        }
                    });

                } else if (QueueButton.PLAY_NOW == btn) {
                    mBtnPlayNow.setVisibility(VISIBLE);
                    mBtnPlayNow.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPlayNowClicked(castProvider, listener);
                        }
                    });
                } else if (QueueButton.PLAY_NEXT == btn) {
                    mBtnPlayNext.setVisibility(VISIBLE);
                    mBtnPlayNext.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onPlayNextClicked(castProvider);
                        }
                    });
                }
            }
        } else {
            // onPlay goes through showConnectionView, which hides the tab-to panel that was just
            // shown.
            onPlay(listener);
        }
    }

    protected void onAddToQueueClicked(NLCastProvider castProvider) {
        // The tab-to panel stays on screen after this; only Play Now switches back to the
        // connection panel.
        NLCast.getManager().addToQueue(castProvider);
        showMessage(0, castProvider);
    }

    protected void onPlayNowClicked(NLCastProvider castProvider, OnPlayNowListener listener) {
        // The panel switch and the listener run before the toast.
        onPlay(listener);
        showMessage(1, castProvider);
    }

    protected void onPlayNextClicked(NLCastProvider castProvider) {
        NLCast.getManager().playNext(castProvider);
        showMessage(2, castProvider);
    }

    public void showLoading() {
        // The indicator lives inside this view, so the view itself must be visible too.
        showView(this);
        showView(mLoadingView);
    }

    public void hideLoading() {
        // Only the indicator is hidden; this view keeps its visibility.
        hideView(mLoadingView);
    }

    protected void showMessage(int flag, NLCastProvider castProvider) {
        // A null provider shows nothing, even for flag 1, whose text does not use the name.
        if (castProvider == null)
            return;
        // The flags passed are 0 for add to queue, 1 for play now and 2 for play next; any other
        // value shows nothing. Cases 0 and 2 prefix the provider name and a space to the localized
        // text.
        switch (flag) {
            case 0:
                Toast.makeText(getContext(), castProvider.getName() + " " + NLCast.getManager().getString(R.string.nl_cast_addedtoqueue), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(getContext(), NLCast.getManager().getString(R.string.nl_cast_queueplaynow), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(getContext(), castProvider.getName() + " " + NLCast.getManager().getString(R.string.nl_cast_queueplaynext), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public void onConnectionChange(boolean isConnected) {
        super.onConnectionChange(isConnected);
        // The device name may change on connect or disconnect, so both labels are rebuilt.
        setDeviceName();
    }

    public void setDeviceName() {
        String deviceName = NLCast.getManager().getDeviceName();
        // A name such as "Living Room" is appended after the localized prefix and a space. A null
        // or empty name clears both labels instead of leaving the prefix alone.
        if (!TextUtils.isEmpty(deviceName)) {
            CastUtil.setText(mCastingTo, NLCastTextProvider.getInstance().getString(getContext(), R.string.nl_cast_castingto) + " " + deviceName);
            CastUtil.setText(mTabTo, NLCastTextProvider.getInstance().getString(getContext(), R.string.nl_cast_tabtocast) + " " + deviceName);
        } else {
            CastUtil.setText(mCastingTo, null);
            CastUtil.setText(mTabTo, null);
        }
    }

    /**
     * Returns true only when the tab-to panel was left showing for the user to choose, and false
     * when playback went ahead or no cast was possible.
     */
    public boolean cast(NLCastProvider castProvider, boolean forcePlay, OnPlayNowListener listener) {
        boolean flag = false;
        NLCastManager manager = NLCast.getManager();
        // Without a connected manager or a provider, only the listener is notified; the view is
        // left untouched.
        if (manager == null || !manager.isConnected() || castProvider == null) {
            if (listener != null)
                listener.onPlay();
            return flag;
        }
        // Content is filled before the casting check, so the panel describes this provider even
        // when it goes straight to play.
        setContent(castProvider);
        if (!manager.isCasting(castProvider.getContentId())) {
            // checkTabToView returns false only when the buttons are waiting for a choice, which
            // becomes true here.
            if (!checkTabToView(castProvider, forcePlay, listener)) {
                flag = true;
            }
        } else {
            onPlay(listener);
        }
        return flag;
    }

    public void setContent(NLCastProvider provider) {
        if (provider != null) {
            if (provider.isGame()) {
                // When isSportHomeFirst is true, the home logo and name go on the left and the
                // away ones on the right; when it is false, they swap sides. Null names are shown
                // as empty text.
                String leftImage = provider.isSportHomeFirst() ? provider.getHomeTeamLogo() : provider.getAwayTeamLogo();

                String leftName = provider.isSportHomeFirst() ? provider.getHomeTeamName() : provider.getAwayTeamName();

                String rightImage = provider.isSportHomeFirst() ? provider.getAwayTeamLogo() : provider.getHomeTeamLogo();

                String rightName = provider.isSportHomeFirst() ? provider.getAwayTeamName() : provider.getHomeTeamName();
                setTeamLogo(leftImage, rightImage);
                if (mTeamLeftName != null) {
                    mTeamLeftName.setText(leftName == null ? "" : leftName);
                }
                if (mTeamRightName != null) {
                    mTeamRightName.setText(rightName == null ? "" : rightName);
                }
                showView(mContentTeam);
                hideView(mContentNormal);
            } else {
                if (mNormalName != null) {
                    mNormalName.setText(provider.getName() == null ? "" : provider.getName());
                }
                if (mNormalDescription != null) {
                    mNormalDescription.setText(provider.getDescription() == null ? "" : provider.getDescription());
                }
                if (mNormalImage != null) {
                    // Clearing first keeps the previous content's picture from showing while the
                    // new one loads.
                    mNormalImage.setImageDrawable(null);
                    if (mNormalImageTask != null)
                        mNormalImageTask.destroy();
                    mNormalImageTask = new NLCastImageTask(getContext(), provider.getImage(), mNormalImageListener);
                    mNormalImageTask.execute();
                }
                showView(mContentNormal);
                hideView(mContentTeam);
            }
        }
    }

    /**
     * For each side, the old picture is cleared and the previous task destroyed before the new
     * load starts, so no stale logo stays while the new one loads. A failed load ends with a
     * placeholder through the listeners below.
     */
    protected void setTeamLogo(String leftUri, String rightUri) {
        if (mTeamLeftLogo != null) {
            mTeamLeftLogo.setImageDrawable(null);
            if (mLeftLogoTask != null)
                mLeftLogoTask.destroy();
            mLeftLogoTask = new NLCastImageTask(getContext(), leftUri, mLeftLogoListener);
            mLeftLogoTask.execute();
        }
        if (mTeamRightLogo != null) {
            mTeamRightLogo.setImageDrawable(null);
            if (mRightLogoTask != null)
                mRightLogoTask.destroy();
            mRightLogoTask = new NLCastImageTask(getContext(), rightUri, mRightLogoListener);
            mRightLogoTask.execute();
        }
    }

    @Override
    public void onStatusUpdated() {
        super.onStatusUpdated();
        // The indicator shows only in the buffering state; every other state hides it. This needs
        // NLCast.getManager() to return a manager.
        if (NLCast.getManager().getPlaybackStatus() == MediaStatus.PLAYER_STATE_BUFFERING) {
            showView(mLoadingView);
        } else {
            hideView(mLoadingView);
        }
    }

    @Override
    public void onProgressUpdated(long progressMs, long durationMs) {
        super.onProgressUpdated(progressMs, durationMs);
        // Each progress tick while the current video is casting switches back to the connection
        // panel, which replaces any tab-to panel showing at that moment.
        if (isCastingCurrentVideo()) {
            showConnectionView();
        }
    }

    @Override
    public void onMetadataUpdated() {
        super.onMetadataUpdated();
    }

    /**
     * Returns true when playback went ahead and false when the user must pick a button. The checks
     * run in order: not connected notifies only the listener with no view change; forcePlay plays;
     * nothing casting or no media info plays; the same content id already casting plays; otherwise
     * the buttons are offered.
     */
    public boolean checkTabToView(final NLCastProvider castProvider, boolean forcePlay, final OnPlayNowListener listener) {
        boolean flag = true;
        if (!NLCast.getManager().isConnected()) {
            if (listener != null)
                listener.onPlay();
        } else if (forcePlay) {
            onPlay(listener);
        } else {
            MediaInfo mediaInfo = NLCast.getManager().getMediaInfo();
            if (!NLCast.getManager().isCastingVideo() || mediaInfo == null) {
                onPlay(listener);
            } else if (NLCast.getManager().isCasting(castProvider.getContentId())) {
                onPlay(listener);
            } else {
                showTabToView(castProvider, listener);
                // Visibility is read after showTabToView because that method may fall through to
                // onPlay and hide the panel. For example, an empty button list leaves the panel
                // hidden, giving true. A null panel gives false.
                flag = mTabToPanel != null && mTabToPanel.getVisibility() != VISIBLE;
            }
        }
        return flag;
    }

    protected void onPlay(OnPlayNowListener listener) {
        // The panel switches before the listener runs, so the listener sees the connection panel.
        showConnectionView();
        if (listener != null)
            listener.onPlay();
    }

    /**
     * The two logo listeners and the normal-image listener set the bitmap when it loaded and a
     * placeholder drawable when it is null.
     */
    private final NLCastImageTask.OnImageLoadedListener mLeftLogoListener = new NLCastImageTask.OnImageLoadedListener() {
        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                mTeamLeftLogo.setImageBitmap(bitmap);
            } else {
                mTeamLeftLogo.setImageResource(R.drawable.cast_icon_controller_dialog_team_placeholder);
            }
        }
    };

    private final NLCastImageTask.OnImageLoadedListener mRightLogoListener = new NLCastImageTask.OnImageLoadedListener() {
        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                mTeamRightLogo.setImageBitmap(bitmap);
            } else {
                mTeamRightLogo.setImageResource(R.drawable.cast_icon_controller_dialog_team_placeholder);
            }
        }
    };

    private final NLCastImageTask.OnImageLoadedListener mNormalImageListener = new NLCastImageTask.OnImageLoadedListener() {
        @Override
        public void onImageLoaded(Bitmap bitmap) {
            if (bitmap != null) {
                mNormalImage.setImageBitmap(bitmap);
            } else {
                mNormalImage.setImageResource(R.drawable.cast_album_art_placeholder);
            }
        }
    };
}
