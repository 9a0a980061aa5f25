// Replacement for mediarouter-v7's MediaRouteControllerDialog (not served here): shows the
// selected route and what it plays (from the route provider), with "Stop casting" (button1,
// stops the receiver) and "Disconnect" (button2, leaves it playing). Its layout is
// res/layout/cast_mr_controller_dialog.xml, found by name as a library's own resources would be.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.media.MediaRouter;
import android.support.v7.media.RouteMediaDescription;
import android.support.v7.media.RoutePlaybackState;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class MediaRouteControllerDialog extends AppCompatDialog {

    final MediaRouter mRouter;
    MediaRouter.RouteInfo mRoute;
    RouteMediaDescription mDescription;
    RoutePlaybackState mState;

    View mDefaultControlLayout;
    private ImageView mArtView;
    private TextView mRouteNameView;
    private TextView mTitleView;
    private TextView mSubtitleView;
    /**
     * The stand-in device has no volume to control, so the flag is only kept.
     */
    private boolean mVolumeControlEnabled = true;

    private Uri mArtUri;
    private Bitmap mArt;
    private ArtTask mArtTask;

    private final MediaRouter.Callback mCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteChanged(MediaRouter router, MediaRouter.RouteInfo route) {
            if (route == mRoute) {
                mDescription = route.getMediaDescription();
                mState = route.getPlaybackState();
                update(true);
            }
        }

        @Override
        public void onRouteUnselected(MediaRouter router, MediaRouter.RouteInfo route, int reason) {
            if (route == mRoute) {
                dismiss();
            }
        }
    };

    public MediaRouteControllerDialog(Context context) {
        this(context, 0);
    }

    public MediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
        mRouter = MediaRouter.getInstance(context);
        mRoute = mRouter.getSelectedRoute();
        if (mRoute != null) {
            mDescription = mRoute.getMediaDescription();
            mState = mRoute.getPlaybackState();
        }
    }

    public void setVolumeControlEnabled(boolean enable) {
        mVolumeControlEnabled = enable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId("layout", "cast_mr_controller_dialog"));
        mRouteNameView = (TextView) findViewById(resId("id", "cast_mr_route_name"));
        mDefaultControlLayout = findViewById(resId("id", "cast_mr_default_control"));
        mArtView = (ImageView) findViewById(resId("id", "mr_art"));
        mTitleView = (TextView) findViewById(resId("id", "mr_control_title"));
        mSubtitleView = (TextView) findViewById(resId("id", "mr_control_subtitle"));
        findViewById(android.R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRouter.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
                dismiss();
            }
        });
        findViewById(android.R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRouter.unselect(MediaRouter.UNSELECT_REASON_DISCONNECTED);
                dismiss();
            }
        });
        update(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mRouter.addCallback(mCallback);
        // once subclasses have set up their views too
        update(false);
    }

    @Override
    public void onDetachedFromWindow() {
        mRouter.removeCallback(mCallback);
        if (mArtTask != null) {
            mArtTask.cancel(true);
        }
        super.onDetachedFromWindow();
    }

    private int resId(String type, String name) {
        Context context = getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Shows the route and its media; a route no longer selected closes the dialog.
     */
    void update(boolean animate) {
        if (mRoute == null || !mRoute.isSelected()) {
            dismiss();
            return;
        }
        if (mTitleView == null) {
            return;
        }
        mRouteNameView.setText(mRoute.getName());
        mTitleView.setText(mDescription == null ? null : mDescription.getTitle());
        mSubtitleView.setText(mDescription == null ? null : mDescription.getSubtitle());
        updateArtIconIfNeeded();
        updateLayoutHeightInternal(animate);
    }

    /**
     * Loads the art of the media when its address changed.
     */
    void updateArtIconIfNeeded() {
        Uri uri = mDescription == null ? null : mDescription.getIconUri();
        if (uri == null || uri.toString().isEmpty()) {
            mArtUri = null;
            mArt = null;
            mArtView.setImageDrawable(null);
            mArtView.setVisibility(View.GONE);
            return;
        }
        if (!uri.equals(mArtUri)) {
            mArtUri = uri;
            if (mArtTask != null) {
                mArtTask.cancel(true);
            }
            mArtTask = new ArtTask(uri);
            mArtTask.execute();
        }
    }

    /**
     * The animate flag is ignored and the height is set at once, whereas mediarouter animates the
     * change.
     */
    void updateLayoutHeightInternal(boolean animate) {
        if (mDefaultControlLayout == null) {
            return;
        }
        ViewGroup.LayoutParams lp = mDefaultControlLayout.getLayoutParams();
        lp.height = mArt != null && mArtView.getVisibility() == View.VISIBLE
                ? getDesiredArtHeight(mArt.getWidth(), mArt.getHeight())
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        mDefaultControlLayout.setLayoutParams(lp);
    }

    /**
     * The art keeps its aspect ratio across the dialog's width (16:9 when unknown).
     */
    int getDesiredArtHeight(int originalWidth, int originalHeight) {
        int width = mDefaultControlLayout != null && mDefaultControlLayout.getWidth() > 0
                ? mDefaultControlLayout.getWidth()
                : getContext().getResources().getDisplayMetrics().widthPixels;
        if (originalWidth <= 0 || originalHeight <= 0) {
            return width * 9 / 16;
        }
        // Any aspect ratio is kept here, so art taller than wide grows past the width: at width
        // 600, 300x400 art gives 800, where mediarouter uses 16:9 for such art, about 338.
        return width * originalHeight / originalWidth;
    }

    private final class ArtTask extends AsyncTask<Void, Void, Bitmap> {
        private final Uri mUri;

        ArtTask(Uri uri) {
            mUri = uri;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            // Only schemes that java.net.URL knows are read, so a content or android.resource URI
            // fails and leaves the art empty, unlike mediarouter, which opens those through the
            // ContentResolver.
            try (InputStream in = new URL(mUri.toString()).openStream()) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (mArtTask != this) {
                return;
            }
            mArtTask = null;
            mArt = bitmap;
            mArtView.setImageBitmap(bitmap);
            mArtView.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
            updateLayoutHeightInternal(true);
        }
    }
}
