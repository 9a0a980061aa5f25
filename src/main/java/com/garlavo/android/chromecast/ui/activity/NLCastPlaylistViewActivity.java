/*
 * Shows the cast queue as a plain list of titles. While the activity is in front, it listens to
 * the current RemoteMediaClient. On each status or queue update, and on resume, it rebuilds the
 * list from the manager's NLQueueDataProvider and puts "> " in front of the current item.
 */
package com.garlavo.android.chromecast.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.interfaces.CastRemoteListenerImpl;
import com.garlavo.android.chromecast.provider.NLQueueDataProvider;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * The cast queue: the titles of the items in NLQueueDataProvider, the current one marked.
 */
public class NLCastPlaylistViewActivity extends AppCompatActivity {

    private ArrayAdapter<String> mAdapter;

    /**
     * Both callbacks rebuild the whole list from the provider rather than applying the change.
     */
    private final RemoteMediaClient.Listener mQueueListener = new CastRemoteListenerImpl() {
        @Override
        public void onQueueStatusUpdated() {
            refresh();
        }

        @Override
        public void onStatusUpdated() {
            refresh();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code: a single ListView fed by a one-line text adapter, with no
        // layout resource.
        ListView listView = new ListView(this);
        mAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        setContentView(listView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // There is no client when nothing is connected; the list is then drawn once from the
        // provider's last items and gets no updates.
        RemoteMediaClient client = NLCast.getManager().getRemoteMediaClient();
        if (client != null) {
            client.addListener(mQueueListener);
        }
        refresh();
    }

    @Override
    protected void onPause() {
        // The listener is removed from the client that is current now, so updates stop while the
        // activity is not in front.
        RemoteMediaClient client = NLCast.getManager().getRemoteMediaClient();
        if (client != null) {
            client.removeListener(mQueueListener);
        }
        super.onPause();
    }

    private void refresh() {
        NLQueueDataProvider queue = NLCast.getManager().getQueueDataProvider();
        // The adapter is cleared and refilled each time, so its rows follow the provider's items
        // in order.
        mAdapter.clear();
        for (MediaQueueItem item : queue.getItems()) {
            MediaInfo media = item.getMedia();
            MediaMetadata metadata = media == null ? null : media.getMetadata();
            String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
            // Example: items titled A and B, with B current, show "A" and "> B". An item without
            // media, metadata or title shows as an empty row, or as "> " when it is current.
            mAdapter.add((item.getItemId() == queue.getCurrentItemId() ? "> " : "") + (title == null ? "" : title));
        }
        mAdapter.notifyDataSetChanged();
    }
}
