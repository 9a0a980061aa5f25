/*
 * Hosts the expanded cast controller screen and adds a closed-caption toggle and a media route
 * button to it. onCreate first checks that a connected cast session exists and answers calls, and
 * otherwise ends the session and finishes. It then registers a remote media listener whose status,
 * preload and metadata callbacks refresh the caption button from the manager. Tapping the button
 * flips its selection at once and asks the manager to switch captions, then keeps or reverts the
 * flip from the result. Each selection change is also written to shared preferences, and finishing
 * the screen opens the configured parent activity when there is one.
 */
package com.garlavo.android.chromecast.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastManager;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.utils.CastUtil;

public class NLCastVideoControllerActivity extends ExpandedControllerActivity {

    private static final String TAG = "NLCastVideoControllerActivity";

    private NLCastManager mCastManager;

    private ImageButton mClosedCaptionIcon;

    private final View.OnClickListener mCCBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            NLCastManager castManager = getCastManager();
            if (castManager == null) {
                return;
            }

            // The button's selected state is the only record of the current caption setting here;
            // it is flipped before the request so the tap shows at once.
            final boolean currentEnable = mClosedCaptionIcon.isSelected();
            setClosedCaptionSelected(!currentEnable);

            castManager.setEnableCC608(!currentEnable, new ResultCallback<Status>() {
                @Override
                public void onResult(@NonNull Status status) {
                    // On success the new state is applied again; a failed or null status restores
                    // the previous state, which also writes that value back to preferences.
                    // Example: captions off (false), a tap selects true, and a failed result sets
                    // false again.
                    if (status != null && status.isSuccess()) {
                        setClosedCaptionSelected(!currentEnable);
                    } else {
                        setClosedCaptionSelected(currentEnable);
                    }
                }
            });

        }
    };

    private final RemoteMediaClient.Listener mCastListener = new RemoteMediaClient.Listener() {
        @Override
        public void onSendingRemoteMediaRequest() {
        }

        @Override
        public void onAdBreakStatusUpdated() {
        }

        @Override
        public void onQueueStatusUpdated() {
        }

        @Override
        public void onPreloadStatusUpdated() {
            updateClosedCaptionState();
        }

        @Override
        public void onStatusUpdated() {
            updateClosedCaptionState();
        }

        @Override
        public void onMetadataUpdated() {
            updateClosedCaptionState();
        }
    };

    /**
     * Looks up the shared manager on every call; the click listener and updateClosedCaptionState
     * use this rather than the field cached in onCreate.
     */
    @Deprecated
    protected NLCastManager getCastManager() {
        return NLCast.getManager();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A session that is missing, disconnected, or throws on isMute is ended with casting
        // stopped and the screen is finished; finish does not return, so the rest of onCreate
        // still runs.
        SessionManager sessionManager = null;
        try {
            sessionManager = CastContext.getSharedInstance(this).getSessionManager();
        } catch (Exception e) {
            Log.w(TAG, "onCreate() error -> finish");
            Log.w(TAG, e);
            // mCastManager is still null at this point, so the overridden finish does not open the
            // parent activity on any of these early paths.
            finish();
        }
        if (sessionManager != null) {
            if (sessionManager.getCurrentCastSession() == null || !sessionManager.getCurrentCastSession().isConnected()) {
                sessionManager.endCurrentSession(true);
                Log.w(TAG, "onCreate() error -> finish");
                finish();
            } else {
                try {
                    // Called only as a probe: the result is ignored, and an IllegalStateException
                    // is what marks the session as unusable.
                    sessionManager.getCurrentCastSession().isMute();
                } catch (IllegalStateException e) {
                    sessionManager.endCurrentSession(true);
                    Log.w(TAG, "onCreate() error -> finish");
                    Log.w(TAG, e);
                    finish();
                }
            }
        }
        super.onCreate(savedInstanceState);
        CastUtil.adjustOrientation(this);

        mCastManager = getCastManager();
        // Paired with the removal in onDestroy.
        if (mCastManager != null && mCastManager.getRemoteMediaClient() != null) {
            mCastManager.getRemoteMediaClient().addListener(mCastListener);
        }
        setupCCBtn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateClosedCaptionState();
    }

    /**
     * Every finish, including the ones from onCreate's checks, also tries to open the parent
     * screen.
     */
    @Override
    public void finish() {
        super.finish();
        toMainPage();
    }

    protected void toMainPage() {
        // Nothing is launched without a manager, a configuration and a parent activity class.
        if (mCastManager != null && mCastManager.getCastConfiguration() != null) {
            Class<? extends Activity> homeActivity = mCastManager.getCastConfiguration().getVideoControllerParentActivity();
            if (homeActivity != null) {
                startActivity(new Intent(this, homeActivity));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mCastManager != null) {
            getMenuInflater().inflate(R.menu.menu_cast_expanded_controller, menu);
            mCastManager.setupMediaRouterButton(this, menu);
        }
        // Returns true so the menu is shown even when no manager exists and nothing was inflated.
        return true;
    }

    protected void setupCCBtn() {
        mClosedCaptionIcon = (ImageButton) findViewById(R.id.button_closed_captions);
        if (mCastManager != null && mClosedCaptionIcon != null) {
            // The button starts disabled until updateClosedCaptionState reads a known caption
            // state; when captions are not offered it is hidden and gets no click listener.
            mClosedCaptionIcon.setEnabled(false);
            if (mCastManager.getCastConfiguration().isEnableCaptionsPreference()) {
                mClosedCaptionIcon.setVisibility(View.VISIBLE);
                mClosedCaptionIcon.setOnClickListener(mCCBtnListener);
            } else {
                mClosedCaptionIcon.setVisibility(View.GONE);
            }
        }
    }

    protected void updateClosedCaptionState() {
        if (mClosedCaptionIcon != null) {
            NLCastManager castManager = getCastManager();
            // A hidden button, meaning captions are not offered, is never updated. A null caption
            // state from the manager counts as unknown and disables the button; true or false
            // enables it and sets the selection, which also stores it.
            if (castManager != null && View.GONE != mClosedCaptionIcon.getVisibility()) {
                Boolean enabled = castManager.isEnableCC608();
                if (enabled == null) {
                    mClosedCaptionIcon.setEnabled(false);
                } else {
                    mClosedCaptionIcon.setEnabled(true);
                    setClosedCaptionSelected(enabled);
                }
            }
        }
    }

    protected void setClosedCaptionSelected(boolean enable) {
        if (mClosedCaptionIcon != null) {
            mClosedCaptionIcon.setSelected(enable);
            // Stores 1 for selected and 0 otherwise; apply writes to disk asynchronously.
            getSharedPreferences("_garlavo_default_media_configurator_audio", MODE_PRIVATE)
                    .edit()
                    .putInt("_closed_caption", enable ? 1 : 0)
                    .apply();
        }
    }

    @Override
    protected void onDestroy() {
        if (mCastManager != null && mCastManager.getRemoteMediaClient() != null) {
            mCastManager.getRemoteMediaClient().removeListener(mCastListener);
        }
        super.onDestroy();
    }
}
