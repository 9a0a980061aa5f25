/*
 * Route controller dialog for video that, during a game, hides the single art image and shows two
 * team logos side by side. On each update it asks the cast manager for the current provider and
 * picks one of three layouts: no provider, a game, or other content. Logos load asynchronously and
 * each side remembers the URI it last loaded successfully, so repeated updates do not reload the
 * same image. The team area is resized to match the content area whenever the base class
 * recomputes the layout height.
 */
package com.garlavo.android.chromecast.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.NLMediaRouteControllerDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.provider.NLCastImageTask;
import com.garlavo.android.chromecast.provider.NLCastProvider;
import com.garlavo.android.chromecast.utils.CastUtil;

/**
 * The dialog for the videos
 * customise the controller as necessary.
 * <p>
 * This dialog shows the team logos on the center area of the dialog
 */
public class NLVideoMediaRouteControllerDialog extends NLMediaRouteControllerDialog {

    private ImageView mArtView;
    private ImageView mLeftLogo;
    private ImageView mRightLogo;
    private ViewGroup mTeamContainer;

    /**
     * Set only after a logo loads successfully and cleared when a load fails, so the next update
     * tries that side again.
     */
    protected String mLeftUri;
    protected String mRightUri;

    /**
     * Only stored and returned here; the dialog itself never reads it.
     */
    private boolean enableCastTargetActivity;

    /**
     * Tapping the team area forwards the tap to the art view, so both areas react the same way.
     */
    private final View.OnClickListener mTeamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mArtView.performClick();
        }
    };

    public NLVideoMediaRouteControllerDialog(Context context, int theme) {
        super(context, theme);
    }

    public boolean isEnableCastTargetActivity() {
        return enableCastTargetActivity;
    }

    public void setEnableCastTargetActivity(final boolean enableCastTargetActivity) {
        this.enableCastTargetActivity = enableCastTargetActivity;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any of these views may be missing from the layout; every later use checks for null
        // first.
        mArtView = findViewById(R.id.mr_art);
        mTeamContainer = findViewById(R.id.icon_container_team);
        if (mTeamContainer != null) {
            mTeamContainer.setOnClickListener(mTeamClickListener);
            mLeftLogo = mTeamContainer.findViewById(R.id.icon_view_left);
            mRightLogo = mTeamContainer.findViewById(R.id.icon_view_right);
            CastUtil.setText(mTeamContainer, R.id.vs_view, R.string.nl_cast_vs);
        }
    }

    @Override
    protected void updateArtIconIfNeeded() {
        // Only load the art icon when there is a provider without team ids.
        NLCastProvider castProvider = NLCast.getManager().getCastProvider();
        // Team ids mean the logos take the art's place, so the base art loading is skipped; with
        // no provider nothing is loaded at all.
        if (castProvider == null || castProvider.getHomeTeamId() != null || castProvider.getAwayTeamId() != null) return;
        super.updateArtIconIfNeeded();
    }

    @Override
    protected void update(final boolean animate) {
        super.update(animate);
        // Runs after the base update so the team layout chosen here overrides the art visibility
        // the base class set.
        updateVideoInfo();
    }

    protected void updateVideoInfo() {
        final NLCastProvider cp = NLCast.getManager().getCastProvider();
        if (cp == null) {
            if (mTeamContainer != null) mTeamContainer.setVisibility(View.GONE);
        } else if (cp.isGame()) {
            final String awayImageUrl = cp.getAwayTeamLogo();
            final String homeImageUrl = cp.getHomeTeamLogo();
            if (mArtView != null) {
                mArtView.setImageDrawable(null);
                mArtView.setVisibility(View.GONE);
            }
            if (mTeamContainer != null) mTeamContainer.setVisibility(View.VISIBLE);

            // The provider decides which team goes on the left: home first gives (home, away),
            // otherwise (away, home).
            if (cp.isSportHomeFirst()) {
                setIcon(homeImageUrl, awayImageUrl);
            } else {
                setIcon(awayImageUrl, homeImageUrl);
            }
        } else if (mTeamContainer != null) {
            mTeamContainer.setVisibility(View.GONE);
        }
    }

    protected void setIcon(final String leftUri, final String rightUri) {
        // A load starts only when the side has no remembered URI or a different one, e.g. the same
        // logo URI passed twice after a success loads once.
        if (mLeftLogo != null && (mLeftUri == null || !mLeftUri.equals(leftUri))) {
            new NLCastImageTask(getContext(), leftUri, new NLCastImageTask.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        mLeftUri = leftUri;
                        mLeftLogo.setImageBitmap(bitmap);
                    } else {
                        mLeftUri = null;
                        mLeftLogo.setImageResource(R.drawable.cast_icon_controller_dialog_team_placeholder);
                    }
                }
            }).execute();
        }
        if (mRightLogo != null && (mRightUri == null || !mRightUri.equals(rightUri))) {
            new NLCastImageTask(getContext(), rightUri, new NLCastImageTask.OnImageLoadedListener() {
                @Override
                public void onImageLoaded(Bitmap bitmap) {
                    if (bitmap != null) {
                        mRightUri = rightUri;
                        mRightLogo.setImageBitmap(bitmap);
                    } else {
                        mRightUri = null;
                        mRightLogo.setImageResource(R.drawable.cast_icon_controller_dialog_team_placeholder);
                    }
                }
            }).execute();
        }
    }

    @Override
    protected void updateLayoutHeightInternal(final boolean animate) {
        super.updateLayoutHeightInternal(animate);
        // Uses the content view height when it is positive; at zero it falls back to a fixed
        // dimension resource.
        if (getContentViewHeight() > 0) {
            setLayoutHeight(mTeamContainer, getContentViewHeight());
        } else {
            setLayoutHeight(mTeamContainer, getContext().getResources().getDimensionPixelOffset(
                    R.dimen.cast_common_button_width_center_panel));
        }
    }

    /**
     * A null view is ignored, which covers layouts without a team container.
     */
    protected static void setLayoutHeight(final View view, final int height) {
        if (view != null) {
            final ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
            view.setLayoutParams(lp);
        }
    }
}
