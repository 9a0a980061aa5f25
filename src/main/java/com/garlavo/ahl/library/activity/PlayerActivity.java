/*
 * Plays the video request from the launching intent inside a PlayerFragment and finishes on back
 * press. onCreate sets the result code, then creates and registers a receiver for the account
 * session time-out broadcast. It then reads the request and builds the fragment directly from that
 * request with a true flag. On a time-out while logged out, sessionTimeOut either shows a toast
 * for program-type requests or stops the video and shows a dialog whose OK button finishes the
 * activity. onDestroy unregisters the receiver before the base teardown.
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
import com.garlavo.ahl.library.player.PlayerFragment;
import com.garlavo.ahl.library.player.PublishPointSupport;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.widget.ToastManager;

public class PlayerActivity extends BaseAHLActivity {
    public static final int S_VIDEO_PLAYER_CODE_REQUEST = 123;
    public static final int S_VIDEO_PLAYER_CODE_RESULT = 456;
    private PlayerFragment mPlayerFragment;
    private AHLVideoResuest mVideoRequest;
    private BroadcastReceiver mTimeOutReceiver;

    @Override
    protected int getLayout() {
        return R.layout.page_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(S_VIDEO_PLAYER_CODE_RESULT);
        mTimeOutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Ignored while an account is still logged in or before the fragment exists,
                // because sessionTimeOut dereferences it.
                if (!AHLAccountService.getInstance().isAccountLogin() && mPlayerFragment != null) {
                    sessionTimeOut();
                }
            }
        };
        registerReceiver(mTimeOutReceiver, new IntentFilter(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT)));
        initVideoRequest();
        initPlayerFragment();
    }

    /**
     * account session timeout
     */
    protected void sessionTimeOut() {
        // A null type falls to the else branch, so only an explicit PROGRAM type is answered with
        // just a toast.
        if (mVideoRequest.getType() != null && mVideoRequest.getType() == PublishPointSupport.TYPE.PROGRAM) {
            ToastManager.show(getString(R.string.ACCOUNT_CODE_NOACCESS), Toast.LENGTH_LONG);
        } else {
            mPlayerFragment.stopVideo();
            Dialog dialog = DialogHelper.showAlertDialog(PlayerActivity.this, R.string.COMMON_DIALOG_TITLE_ALERT,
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


    private void initPlayerFragment() {
        // Reads mVideoRequest, so initVideoRequest must run first; with no intent the fragment
        // gets a null request.
        mPlayerFragment = new PlayerFragment(mVideoRequest, true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.player_fragment_holder, mPlayerFragment)
                .commit();
    }

    private void initVideoRequest() {
        Intent intent = getIntent();
        if (intent != null) {
            mVideoRequest = (AHLVideoResuest) intent.getSerializableExtra(Extras.key(K.VIDEO.VIDEO_REQUEST));
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    protected void onDestroy() {
        if (mTimeOutReceiver != null) {
            unregisterReceiver(mTimeOutReceiver);
        }
        super.onDestroy();
    }

}
