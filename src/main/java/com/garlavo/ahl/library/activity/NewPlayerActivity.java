/*
 * Hosts a NewPlayerFragment full-screen and closes it when the fragment reports a back press or
 * video completion, or when an account session time-out broadcast arrives while no account is
 * logged in. onCreate builds the time-out receiver, registers it, copies the video request from
 * the launching intent into an argument bundle and only then attaches the fragment with that
 * bundle. The receiver, request and fragment fields are shared with sessionTimeOut, which decides
 * between a toast and stopping playback. onDestroy unregisters the receiver.
 */
package com.garlavo.ahl.library.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.player.AHLVideoResuest;
import com.garlavo.ahl.library.player.NewPlayerFragment;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.widget.ToastManager;

public class NewPlayerActivity extends BaseAHLActivity implements NewPlayerFragment.OnPlayerEventListener {
    public static final int S_VIDEO_PLAYER_CODE_REQUEST = 123;
    public static final int S_VIDEO_PLAYER_CODE_RESULT = 456;

    private BroadcastReceiver mTimeOutReceiver;
    private AHLVideoResuest videoRequest;
    private NewPlayerFragment playerFragment;

    @Override
    protected int getLayout() {
        return R.layout.new_player_activity;
    }

    private Bundle data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the result up front means the caller sees this code however the activity later
        // finishes.
        setResult(S_VIDEO_PLAYER_CODE_RESULT);
        // Built first because the next call registers whatever this field holds.
        initTimeOutReceiver();
        registerReceiver();
        // Must run before showPlayerFragment, which passes the data bundle built here as the
        // fragment's arguments.
        initVideoRequest();
        showPlayerFragment();
    }

    private void registerReceiver() {
        registerReceiver(mTimeOutReceiver, new IntentFilter(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT)));
    }

    private void showPlayerFragment() {
        playerFragment = new NewPlayerFragment();
        playerFragment.setArguments(data);
        playerFragment.setOnPlayerEventListener(this);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, playerFragment)
                .commit();
    }

    private void initTimeOutReceiver() {
        mTimeOutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reacts only when no account is logged in and the fragment has been created,
                // since sessionTimeOut calls into the fragment.
                if (!AHLAccountService.getInstance().isAccountLogin() && playerFragment != null) {
                    sessionTimeOut();
                }
            }
        };
    }

    /**
     * account session timeout
     */
    protected void sessionTimeOut() {
        // Program-type requests only get a toast and the fragment is left as is. Any other type,
        // including a null type, releases the video and shows a dialog whose OK button finishes
        // the activity.
        if (videoRequest.getType() != null && videoRequest.getType() == PublishPointSupport.TYPE.PROGRAM) {
            ToastManager.show(getString(R.string.ACCOUNT_CODE_NOACCESS), Toast.LENGTH_LONG);
        } else {
            playerFragment.releaseVideo();
            Dialog dialog = DialogHelper.showAlertDialog(NewPlayerActivity.this, R.string.COMMON_DIALOG_TITLE_ALERT,
                    R.string.ACCOUNT_CODE_NOACCESS, false, new int[]{R.string.COMMON_DIALOG_BUTTON_OK},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialog.show();
        }
    }


    private void initVideoRequest() {
        data = new Bundle();
        // The request is passed on as read, and autoplay is always set to true for the fragment.
        videoRequest = (AHLVideoResuest) getIntent().getSerializableExtra(Extras.key(K.VIDEO.VIDEO_REQUEST));
        data.putSerializable(Extras.key(K.VIDEO.VIDEO_REQUEST), videoRequest);
        data.putBoolean(Extras.key(K.VIDEO.VIDEO_ISAUTOPLAY), true);
    }

    @Override
    public void onBackButtonPressed() {
        finish();
    }

    @Override
    public void onVideoCompletion() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTimeOutReceiver != null) {
            unregisterReceiver(mTimeOutReceiver);
        }
        initOrientation();
    }
}
