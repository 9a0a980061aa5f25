/*
 * Fills the featured poster page from mDl: the game date, the team names or a description, the
 * poster image, and one of two play buttons. The base class calls initComponent once the view
 * exists. It looks up the views through PageHolder, fills in the text and image, then switches on
 * the Dl type. For a game it picks button states from the feed's Game through changeStation, or
 * from VideoUtil.parserType through defaultStation when no Game is found. Button clicks either
 * start VideoUtil.playVideo with a PlayerSupporterSports for mDl or open mDl's link.
 */
package com.garlavo.ahl.library.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.googletracker.TrackerUtil;
import com.garlavo.ahl.library.player.VideoUtil;
import com.garlavo.ahl.library.player.impl.PlayerSupporterSports;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.ahl.library.util.SettingsUtil;
import com.garlavo.android.common.connection.image.ImageFetcher;
import com.garlavo.android.common.connection.image.ImageTask;
import com.garlavo.android.common.util.DateUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.text.DateFormat;
import java.util.Date;

/**
 * 判断当前Dl类型
 * <p/>
 * 0-game 1-show 2-other
 */
public final class PosterFragment extends BasePosterFragment {

    /**
     * These codes are matched against mDl.getType(). Any other type leaves the play buttons as the
     * layout sets them.
     */
    private static final int DL_GAME = 0, DL_SHOW = 1, DL_OTHER = 2;
    private CustomData mCustomData;
    private Resources mResources;
    private DateFormat mDateFormater;

    @Override
    protected void initComponent(View rootView) {
        // The formatter uses the app's date-format string and the configured timezone. It has to
        // exist before getDate is called a few lines below.
        mDateFormater = DateUtil.createDateFormater(this.getActivity().getResources().getString(R.string.COMP_FEATURE_DATE_FORMAT),ConfigManager.getValue("timezone"));
        mResources = this.getResources();
        PageHolder holder = new PageHolder(rootView);
        // Without a Dl, nothing on the page is filled in.
        if (mDl != null) {
            if (mDl.getGame_date() != null) {
                if (!"".equals(mDl.getGame_date().getTime())) {
                    Date date = new Date(mDl.getGame_date().getTime());
                    holder.mTime.setText(getDate(date));
                }
            }
            // The literal string "null" counts as missing. With a home team, its name and the "vs"
            // label are shown. Without one, the description goes into the away-team field, and if
            // there is no description either, the off-schedule text goes into the home field.
            if (mDl.getHome_team() != null && !"null".equals(mDl.getHome_team())) {
                holder.mHomeTeam.setText(mDl.getHome_team());
                holder.mVs.setVisibility(View.VISIBLE);
            } else if (mDl.getDescription() != null && !"null".equals(mDl.getDescription())) {
                holder.mAwayTeam.setText(mDl.getDescription());
            } else {
                holder.mHomeTeam.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
            }
            // This runs after the home-team branch, so an away team overwrites a description
            // written just above. For example, with no home team, a description of "Final" and an
            // away team of "Bears", the field ends up showing "Bears". A missing away team hides
            // "vs" even if it was made visible above.
            if (mDl.getAway_team() != null && !"null".equals(mDl.getAway_team())) {
                holder.mAwayTeam.setText(mDl.getAway_team());
            } else {
                holder.mVs.setVisibility(View.GONE);

            }

            // The URL comes from the "dlImageUrl" config template filled with the Dl's image name.
            // The string resources then swap one image-name fragment for another.
            String imgURL  = ConfigManager.getValue("dlImageUrl", null, new String[][]{{"image", mDl.getImage()}});
            imgURL = imgURL.replace(mResources.getString(R.string.POSTER_TABLET_FRAGMET_JPG),mResources.getString(R.string.POSTER_FRAGMET_JPG_REPLACE));

            fetchPersistentImage(imgURL, holder.mPoster, null, R.drawable.high_lights_video_default_bg);
            if (null == mCustomData) {
                mCustomData = CustomData.getCurrentInstance();
            }
            // Each branch decides which of the two buttons is visible and what a click does. The
            // live button is used only for a game that is in progress.
            switch (mDl.getType()) {
                case DL_GAME:
                    // The feed's Game takes priority. defaultStation is only the fallback when
                    // FeedUtil finds no Game for this Dl.
                    Game game = FeedUtil.getDlGame(mDl);
                    if (game != null) {
                        changeStation(holder, game);
                    } else {
                        defaultStation(holder);
                    }
                    break;
                case DL_SHOW:
                    holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                    holder.mLivePlayButton.setVisibility(View.GONE);
                    holder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH));
                    holder.mCommonPlayButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoUtil.playVideo(PosterFragment.this.getActivity(), PosterFragment.this.getTaskContext(), PosterFragment.this.mDl, new PlayerSupporterSports(PosterFragment.this.mDl));
                        }
                    });
                    break;
                case DL_OTHER:
                    // With no usable description, the info overlay is hidden and tapping the
                    // poster itself opens mDl's link. Otherwise a "more" button opens the same
                    // link.
                    if (mDl.getDescription() == null || TextUtils.isEmpty(mDl.getDescription()) || mDl.getDescription().equalsIgnoreCase("null")) {
                        holder.mInfoContainer.setVisibility(View.GONE);
                        holder.mPoster.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SettingsUtil.openLink(getActivity(), mDl.getLink());
                            }
                        });
                    } else {
                        holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                        holder.mLivePlayButton.setVisibility(View.GONE);
                        holder.mCommonPlayButton.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_MORE));
                        holder.mCommonPlayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SettingsUtil.openLink(getActivity(), mDl.getLink());
                            }
                        });
                    }
                    break;
            }
        }
    }

    /**
     * Maps the game state: 0 shows "upcoming" with no click action, 1 shows the live button, 2
     * shows "watch now", and 3 shows "replay". Any other value leaves both buttons unchanged.
     */
    private void changeStation(PageHolder holder, Game game) {
        switch (game.getGs()) {
            case 0:
                holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                holder.mLivePlayButton.setVisibility(View.GONE);
                holder.mCommonPlayButton.setText(mResources.getString(R.string.UPCOMING));
                break;
            case 1:
                holder.mLivePlayButton.setVisibility(View.VISIBLE);
                holder.mCommonPlayButton.setVisibility(View.GONE);
                holder.mLivePlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only the live path records a featured-tracking event, and it does so
                        // after starting playback.
                        VideoUtil.playVideo(PosterFragment.this.getActivity(), PosterFragment.this.getTaskContext(), PosterFragment.this.mDl, new PlayerSupporterSports(PosterFragment.this.mDl));
                        TrackerUtil.trackFeatured(mDl);
                    }
                });
                break;
            case 2:
                holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                holder.mLivePlayButton.setVisibility(View.GONE);
                holder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH_NOW));
                holder.mCommonPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoUtil.playVideo(PosterFragment.this.getActivity(), PosterFragment.this.getTaskContext(), PosterFragment.this.mDl, new PlayerSupporterSports(PosterFragment.this.mDl));
                    }
                });
                break;
            case 3:
                holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                holder.mLivePlayButton.setVisibility(View.GONE);
                holder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH_REPLAY));
                holder.mCommonPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoUtil.playVideo(PosterFragment.this.getActivity(), PosterFragment.this.getTaskContext(), PosterFragment.this.mDl, new PlayerSupporterSports(PosterFragment.this.mDl));
                    }
                });
                break;
        }

    }

    /**
     * Same button layout as changeStation, but the state is worked out by VideoUtil.parserType
     * from mSports and mDl. Here there is no "watch now" case, and other results leave the buttons
     * untouched.
     */
    private void defaultStation(PageHolder holder) {
        switch (VideoUtil.parserType(mSports, mDl)) {
            case GAME_TYPE_UPCOMING:
                holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                holder.mLivePlayButton.setVisibility(View.GONE);
                holder.mCommonPlayButton.setText(mResources.getString(R.string.UPCOMING));
                break;
            case GAME_TYPE_LIVE:
                holder.mLivePlayButton.setVisibility(View.VISIBLE);
                holder.mCommonPlayButton.setVisibility(View.GONE);
                holder.mLivePlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoUtil.playVideo(PosterFragment.this.getActivity(), PosterFragment.this.getTaskContext(), PosterFragment.this.mDl, new PlayerSupporterSports(PosterFragment.this.mDl));
                        TrackerUtil.trackFeatured(mDl);
                    }
                });
                break;
            case GAME_TYPE_REPLAY:
                holder.mCommonPlayButton.setVisibility(View.VISIBLE);
                holder.mLivePlayButton.setVisibility(View.GONE);
                holder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH_REPLAY));
                holder.mCommonPlayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoUtil.playVideo(PosterFragment.this.getActivity(), PosterFragment.this.getTaskContext(), PosterFragment.this.mDl, new PlayerSupporterSports(PosterFragment.this.mDl));
                    }
                });
                break;
        }
    }

    /**
     * Looks up every poster view once from the root view so that initComponent and the state
     * methods share the same references. The ids come from the page_featured_poster layout.
     */
    private class PageHolder {

        private ImageView mPoster;
        private TextView mTime, mHomeTeam, mAwayTeam, mCommonPlayButton, mLivePlayButton, mVs;
        private RelativeLayout mInfoContainer;

        public PageHolder(View rootView) {
            mPoster = (ImageView) rootView.findViewById(R.id.page_featured_poster_pic);
            mTime = (TextView) rootView.findViewById(R.id.page_featured_poster_date_time);
            mHomeTeam = (TextView) rootView.findViewById(R.id.page_featured_poster_home_team);
            mAwayTeam = (TextView) rootView.findViewById(R.id.page_featured_poster_away_team);
            mCommonPlayButton = (TextView) rootView.findViewById(R.id.page_featured_poster_common_play_btn);
            mLivePlayButton = (TextView) rootView.findViewById(R.id.page_featured_poster_live_play_btn);
            mVs = (TextView) rootView.findViewById(R.id.page_featured_poster_vs);
            mInfoContainer = (RelativeLayout) rootView.findViewById(R.id.page_feature_poster_inf_container);
        }
    }

    /**
     * Relies on mDateFormater, which initComponent sets, so this must not be called before it.
     */
    private String getDate(Date date) {
        return mDateFormater.format(date);
    }

    /**
     * Does nothing for a blank key. Otherwise it opens the URI stored under that config key in a
     * viewing activity. Any exception from the lookup, the parse or the start is caught and
     * ignored, so a failure is silent.
     */
    protected void openLink(String configKey) {
        if (!StringUtil.isBlankSpace(configKey)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ConfigManager.getValue(configKey)));
                startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.page_featured_poster;
    }

    @Override
    public void fetchPersistentImage(ImageTask task) {
        ImageFetcher.getPersistentFetcher().execute(task);
    }

    @Override
    public void fetchPersistentImage(String url, View bindView, ProgressBar progress, int stubImageId) {
        fetchPersistentImage(ImageTask.obtain(mImageTaskContext, url, bindView, progress, stubImageId));
    }
}
