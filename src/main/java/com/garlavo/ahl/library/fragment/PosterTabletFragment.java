/*
 * Builds one tablet featured-poster page from the item mDl: a formatted date, a matchup or
 * description line, a poster image and one of two play buttons. initComponent does the binding;
 * for game items it looks up a Game through FeedUtil. When that lookup succeeds, changeStation
 * picks the buttons from the game's state; when it returns null, defaultStation asks
 * VideoUtil.parserType to classify the item instead. Every play listener starts
 * VideoUtil.playVideo with a PlayerSupporterSports and then records the tap through
 * TrackerUtil.trackFeatured. Poster images go through the overrides at the end, which send tasks
 * to the persistent fetcher with the disk cache mode set to DISABLED.
 */
package com.garlavo.ahl.library.fragment;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
 *
 * 文件描述: tablet poster page.
 *
 */

public final class PosterTabletFragment extends BasePosterFragment
{
    /**
     * Compared against mDl.getType() in initComponent; any other type leaves both buttons as the
     * layout inflated them.
     */
    private static final int DL_GAME = 0;
    private static final int DL_SHOW = 1;
    private static final int DL_OTHER = 2;
    
    /**
     * Taken from CustomData.getCurrentInstance() the first time initComponent gets past the
     * null-item check.
     */
    private CustomData mCustomData;
    
    /**
     * Built on every initComponent call from the COMP_FEATURE_DATE_FORMAT pattern and the
     * configured "timezone" value; getDate formats with it.
     */
    private DateFormat mDateFormater;
    
    private Resources mResources;
    
    /**
     * Must contain every id that PageHolder looks up.
     */
    @Override
    protected int getLayout()
    {
        return R.layout.page_featured_poster_tablet;
    }
    
    @Override
    protected void initComponent(View view)
    {
        // Created before the item check, so getDate always has a formatter once this method has
        // run.
        mDateFormater = DateUtil.createDateFormater(getActivity().getResources()
                .getString(R.string.COMP_FEATURE_DATE_FORMAT), ConfigManager.getValue("timezone"));
        mResources = getResources();
        PageHolder pageHolder = new PageHolder(view);
        // With no item the page stays as inflated: no text, no image and no click listeners.
        if (null == mDl)
        {
            return;
        }

        // When there is no game date the time view keeps whatever the layout gave it.
        if (null != mDl.getGame_date() && !"".equals(mDl.getGame_date().getTime()))
        {
            Date date = new Date(mDl.getGame_date().getTime());
            pageHolder.mTime.setText(getDate(date));
        }
        
        // Team names win when both are present and neither is the literal text "null". For
        // example, away "A" and home "B" give "A  <vs>  B", with two spaces on each side.
        // Otherwise the description is used, and if that is missing too, the score-off string is
        // shown.
        if (mDl.getHome_team() != null && mDl.getAway_team() != null && !"null".equals(mDl.getHome_team())
                && !"null".equals(mDl.getAway_team()))
            pageHolder.mTeamVsInf.setText(mDl.getAway_team() + "  " + getString(R.string.PAGE_FEATURED_POSTER_VS)
                    + "  " + mDl.getHome_team());
        else if (mDl.getDescription() != null && !"null".equals(mDl.getDescription()))
        {
            pageHolder.mTeamVsInf.setText(mDl.getDescription());
        }
        else
        {
            pageHolder.mTeamVsInf.setText(mResources.getString(R.string.ITEM_SCHEDULE_SCORE_OFF));
        }
        
        // Passes the item's image as the "image" parameter when reading the configured dlImageUrl
        // value.
        String url = ConfigManager.getValue("dlImageUrl", null, new String[][]
        { new String[]
        { "image", mDl.getImage() } });
        // String.replace swaps every occurrence of the first resource string with the second, not
        // just the first one.
        url = url.replace(mResources.getString(R.string.POSTER_TABLET_FRAGMET_JPG),
                mResources.getString(R.string.POSTER_TABLET_FRAGMET_JPG_REPLACE));
        // Passes no progress bar and uses the default highlights drawable as the stub. The call
        // goes through this class's override below.
        fetchPersistentImage(url, pageHolder.mPoster, null, R.drawable.high_lights_video_default_bg);
        if (mCustomData == null)
            mCustomData = CustomData.getCurrentInstance();
        // The item type decides which button shows, what it says and what a tap does.
        switch (mDl.getType())
        {
        // A game is configured from its live state when FeedUtil finds one, and from VideoUtil's
        // classification of the item when it does not.
        case DL_GAME:
            Game game = FeedUtil.getDlGame(mDl);
            if (game == null)
            {
                defaultStation(pageHolder);
                
            }
            else
            {
                changeStation(pageHolder, game);
            }
            break;
        // Shows always get the common button labelled WATCH, which plays the item.
        case DL_SHOW:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH));
            pageHolder.mCommonPlayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VideoUtil.playVideo(PosterTabletFragment.this.getActivity(),
                            PosterTabletFragment.this.getTaskContext(), mDl, new PlayerSupporterSports(
                                    PosterTabletFragment.this.mDl));
                    TrackerUtil.trackFeatured(mDl);
                }
            });
            break;
        // Other items get the MORE button. A tap opens the item's link, and only when
        // StringUtil.isBlankSpace says the link is not blank.
        case DL_OTHER:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.ITEM_SCHEDULE_PLAY_STATE_MORE));
            View.OnClickListener listener = new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    String link = mDl.getLink();
                    if (!StringUtil.isBlankSpace(link))
                    {
                        SettingsUtil.openLink(getActivity(), link);
                    }
                }
            };
            pageHolder.mCommonPlayButton.setOnClickListener(listener);
            // The poster is also made clickable only when there is no usable description, i.e.
            // null, empty or "null" in any case.
            if (mDl.getDescription() == null || TextUtils.isEmpty(mDl.getDescription())
                    || mDl.getDescription().equalsIgnoreCase("null"))
            {
                pageHolder.mPoster.setOnClickListener(listener);
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Maps game.getGs() to button setup: 0 shows the upcoming label with no listener, 1 shows the
     * live button, 2 shows WATCH NOW and 3 shows WATCH REPLAY. Any other value leaves both buttons
     * untouched.
     */
    private void changeStation(PageHolder pageHolder, Game game)
    {
        switch (game.getGs())
        {
        // Only the label is set, so tapping an upcoming game does nothing here.
        case 0:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.UPCOMING));
            break;
        // Live uses the separate live button and hides the common one; the other states do the
        // opposite.
        case 1:
            pageHolder.mLivePlayButton.setVisibility(View.VISIBLE);
            pageHolder.mCommonPlayButton.setVisibility(View.GONE);
            pageHolder.mLivePlayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VideoUtil.playVideo(PosterTabletFragment.this.getActivity(),
                            PosterTabletFragment.this.getTaskContext(), mDl, new PlayerSupporterSports(
                                    PosterTabletFragment.this.mDl));
                    TrackerUtil.trackFeatured(mDl);
                }
            });
            break;
        case 2:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH_NOW));
            pageHolder.mCommonPlayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VideoUtil.playVideo(PosterTabletFragment.this.getActivity(),
                            PosterTabletFragment.this.getTaskContext(), mDl, new PlayerSupporterSports(
                                    PosterTabletFragment.this.mDl));
                    TrackerUtil.trackFeatured(mDl);
                }
            });
            break;
        case 3:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH_REPLAY));
            pageHolder.mCommonPlayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VideoUtil.playVideo(PosterTabletFragment.this.getActivity(),
                            PosterTabletFragment.this.getTaskContext(), mDl, new PlayerSupporterSports(
                                    PosterTabletFragment.this.mDl));
                    TrackerUtil.trackFeatured(mDl);
                }
            });
            break;
        default:
            break;
        }
    }
    
    /**
     * Fallback used when FeedUtil finds no Game. The classification comes from
     * VideoUtil.parserType(mSports, mDl); unmatched results leave the buttons as inflated.
     */
    private void defaultStation(PageHolder pageHolder)
    {
        
        switch (VideoUtil.parserType(mSports, mDl))
        {
        case GAME_TYPE_UPCOMING:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.UPCOMING));
            break;
        case GAME_TYPE_REPLAY:
            pageHolder.mCommonPlayButton.setVisibility(View.VISIBLE);
            pageHolder.mLivePlayButton.setVisibility(View.GONE);
            pageHolder.mCommonPlayButton.setText(mResources.getString(R.string.WATCH_REPLAY));
            pageHolder.mCommonPlayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VideoUtil.playVideo(PosterTabletFragment.this.getActivity(),
                            PosterTabletFragment.this.getTaskContext(), mDl, new PlayerSupporterSports(
                                    PosterTabletFragment.this.mDl));
                    TrackerUtil.trackFeatured(mDl);
                }
            });
            break;
        case GAME_TYPE_LIVE:
            pageHolder.mLivePlayButton.setVisibility(View.VISIBLE);
            pageHolder.mCommonPlayButton.setVisibility(View.GONE);
            pageHolder.mLivePlayButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    VideoUtil.playVideo(PosterTabletFragment.this.getActivity(),
                            PosterTabletFragment.this.getTaskContext(), mDl, new PlayerSupporterSports(
                                    PosterTabletFragment.this.mDl));
                    TrackerUtil.trackFeatured(mDl);
                }
            });
            break;
        default:
            break;
        }
    }
    
    /**
     * Depends on mDateFormater, which is only set in initComponent.
     */
    private CharSequence getDate(Date date)
    {
        return mDateFormater.format(date);
    }
    
    /**
     * Looks up the page's five views once, so the bind code works on fields instead of repeated
     * lookups.
     */
    private class PageHolder
    {
        private ImageView mPoster;
        
        private TextView mTime;
        
        private TextView mTeamVsInf;
        
        private TextView mCommonPlayButton;
        
        private TextView mLivePlayButton;
        
        /**
         * The casts assume each id is bound to an ImageView or TextView in the layout; any other
         * widget type throws ClassCastException.
         */
        public PageHolder(View view)
        {
            this.mPoster = (ImageView) view.findViewById(R.id.page_featured_poster_pic_tablet);
            this.mTime = (TextView) view.findViewById(R.id.page_featured_poster_date_tablet);
            this.mTeamVsInf = (TextView) view.findViewById(R.id.page_featured_poster_team_inf);
            this.mCommonPlayButton = (TextView) view.findViewById(R.id.page_featured_poster_common_play_btn_tablet);
            this.mLivePlayButton = (TextView) view.findViewById(R.id.page_featured_poster_live_play_btn_tablet);
        }
    }
    
    /**
     * 
     * 方法描述： 使用PersistentFetcher 获取图片
     */
    @Override
    public void fetchPersistentImage(ImageTask task)
    {
        // Every task from this fragment, including those built by the overload below, runs on the
        // persistent fetcher.
        ImageFetcher.getPersistentFetcher().execute(task);
    }
    
    /**
     * 
     * 方法描述： 使用PersistentFetcher 获取图片
     */
    @Override
    public void fetchPersistentImage(String url, View view, ProgressBar progressBar, int imageStub)
    {
        // The task uses the fragment's mImageTaskContext, and its disk cache mode is set to
        // DISABLED before it is handed on.
        ImageTask task = ImageTask.obtain(this.mImageTaskContext, url, view, progressBar, imageStub);
        task.discCacheMode = ImageTask.Mode.DISABLED;
        fetchPersistentImage(task);
    }
}
