// Stand-in for Google Play Services' cast framework MiniControllerFragment: a bar with the title
// of what the device plays, the device, and a play/pause toggle. It shows only while a session is
// connected and has media; a tap opens the expanded controller activity named in the
// CastMediaOptions. Its layout is res/layout/cast_mini_controller.xml, found by name as a
// library's own resources would be.
package com.google.android.gms.cast.framework.media.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.uicontroller.UIController;
import com.google.android.gms.cast.framework.media.uicontroller.UIMediaController;

/**
 * Starts hidden and becomes visible only when a bound controller sees a client with media info,
 * and it hides again when the session ends. Its UIMediaController lives from onCreateView to
 * onDestroyView. A tap does nothing unless CastMediaOptions name an expanded controller class.
 */
public class MiniControllerFragment extends Fragment {

    private UIMediaController mUIMediaController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        final View root = inflater.inflate(resId(context, "layout", "cast_mini_controller"), container, false);
        root.setVisibility(View.GONE);
        mUIMediaController = new UIMediaController(getActivity());
        mUIMediaController.bindTextViewToMetadataOfCurrentItem(
                (TextView) root.findViewById(resId(context, "id", "title_view")), MediaMetadata.KEY_TITLE);
        mUIMediaController.bindImageViewToPlayPauseToggle(
                (ImageView) root.findViewById(resId(context, "id", "cast_mini_play_pause")),
                context.getResources().getDrawable(resId(context, "drawable", "cast_play_resume_state")),
                context.getResources().getDrawable(resId(context, "drawable", "cast_play_pause_state")),
                null, null, false);
        mUIMediaController.bindViewToUIController(root, new UIController() {
            @Override
            public void onMediaStatusUpdated() {
                RemoteMediaClient client = getRemoteMediaClient();
                root.setVisibility(client != null && client.getMediaInfo() != null ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSessionEnded() {
                super.onSessionEnded();
                root.setVisibility(View.GONE);
            }
        });
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExpandedController();
            }
        });
        return root;
    }

    private void openExpandedController() {
        CastMediaOptions options = CastContext.getSharedInstance(getContext()).getCastOptions().getCastMediaOptions();
        String className = options == null ? null : options.getExpandedControllerActivityClassName();
        if (className != null && getActivity() != null) {
            startActivity(new Intent().setClassName(getActivity(), className));
        }
    }

    @Override
    public void onDestroyView() {
        if (mUIMediaController != null) {
            mUIMediaController.dispose();
            mUIMediaController = null;
        }
        super.onDestroyView();
    }

    private static int resId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
