// Stand-in for Google Play Services' cast framework ExpandedControllerActivity: the full-screen
// remote for what the device plays (title, device, position, seek bar, play/pause, stop) with a
// toolbar for the app's menu. It closes when the session ends. Its layout is
// res/layout/cast_expanded_controller.xml, found by name as a library's own resources would be.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/**
 * Builds its views from a layout and ids looked up by name and binds them to a UIMediaController
 * that lives from onCreate to onDestroy. The controller bound with the stop view writes the
 * device's name when a session connects and finishes the activity when the session ends. onResume
 * also finishes the activity if no session is connected by then.
 */
public class ExpandedControllerActivity extends AppCompatActivity {

    private UIMediaController mUIMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId("layout", "cast_expanded_controller"));
        Toolbar toolbar = (Toolbar) findViewById(resId("id", "cast_expanded_toolbar"));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        mUIMediaController = new UIMediaController(this);
        mUIMediaController.bindTextViewToMetadataOfCurrentItem(
                (TextView) findViewById(resId("id", "cast_expanded_title")), MediaMetadata.KEY_TITLE);
        mUIMediaController.bindTextViewToMetadataOfCurrentItem(
                (TextView) findViewById(resId("id", "cast_expanded_subtitle")), MediaMetadata.KEY_SUBTITLE);
        mUIMediaController.bindTextViewToStreamPosition((TextView) findViewById(resId("id", "cast_expanded_position")), true);
        mUIMediaController.bindTextViewToStreamDuration((TextView) findViewById(resId("id", "cast_expanded_duration")));
        mUIMediaController.bindSeekBar((SeekBar) findViewById(resId("id", "cast_expanded_seek_bar")));
        mUIMediaController.bindImageViewToPlayPauseToggle(
                (ImageView) findViewById(resId("id", "cast_expanded_play_pause")),
                getResources().getDrawable(resId("drawable", "cast_play_resume_state")),
                getResources().getDrawable(resId("drawable", "cast_play_pause_state")),
                null, null, false);

        final TextView castingTo = (TextView) findViewById(resId("id", "cast_expanded_device"));
        final View stop = findViewById(resId("id", "cast_expanded_stop"));
        mUIMediaController.bindViewToUIController(stop, new UIController() {
            @Override
            public void onSessionConnected(CastSession castSession) {
                super.onSessionConnected(castSession);
                castingTo.setText(castSession.getCastDevice().getFriendlyName());
            }

            @Override
            public void onMediaStatusUpdated() {
                RemoteMediaClient client = getRemoteMediaClient();
                stop.setEnabled(client != null && client.hasMediaSession());
            }

            @Override
            public void onSessionEnded() {
                super.onSessionEnded();
                finish();
            }
        });
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteMediaClient client = mUIMediaController.getRemoteMediaClient();
                if (client != null) {
                    client.stop();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        if (session == null || !session.isConnected()) {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mUIMediaController != null) {
            mUIMediaController.dispose();
            mUIMediaController = null;
        }
        super.onDestroy();
    }

    private int resId(String type, String name) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
