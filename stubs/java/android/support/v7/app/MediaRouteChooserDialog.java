// Replacement for mediarouter-v7's MediaRouteChooserDialog (not served here): lists the routes
// the router knows; choosing one selects it and closes the dialog.
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class MediaRouteChooserDialog extends AppCompatDialog {

    private final MediaRouter mRouter;
    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            refreshRoutes();
        }
    };
    private ArrayAdapter<String> mAdapter;
    private List<MediaRouter.RouteInfo> mRoutes;

    public MediaRouteChooserDialog(Context context, int theme) {
        super(context, theme);
        mRouter = MediaRouter.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Cast to");
        FrameLayout content = new FrameLayout(getContext());
        ListView list = new ListView(getContext());
        TextView empty = new TextView(getContext());
        empty.setText("No devices found");
        content.addView(list);
        content.addView(empty);
        list.setEmptyView(empty);
        mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaRouter.RouteInfo route = mRoutes.get(position);
                dismiss();
                route.select();
            }
        });
        setContentView(content);
        refreshRoutes();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRouter.addCallback(mCallback);
        refreshRoutes();
    }

    @Override
    public void onDetachedFromWindow() {
        mRouter.removeCallback(mCallback);
        super.onDetachedFromWindow();
    }

    private void refreshRoutes() {
        if (mAdapter == null) {
            return;
        }
        // Every route is listed in router order, unlike mediarouter's chooser, which filters
        // routes by its selector, drops the default route and sorts them by name.
        mRoutes = mRouter.getRoutes();
        mAdapter.clear();
        for (MediaRouter.RouteInfo route : mRoutes) {
            mAdapter.add(route.getName());
        }
        mAdapter.notifyDataSetChanged();
    }
}
