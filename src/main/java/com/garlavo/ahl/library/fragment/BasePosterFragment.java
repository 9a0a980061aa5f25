/*
 * Base for featured poster pages. In onCreate it reads the Sports and Dl objects from the fragment
 * arguments into fields that subclasses share. Once the view exists, it first sets up the
 * watch-button holder from the Dl's game, then calls the initComponent hook. Because onCreate runs
 * before the view is created, mDl and mSports are already set when initComponent reads them.
 */
package com.garlavo.ahl.library.fragment;

import android.os.Bundle;
import android.view.View;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLFragment;
import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.util.DateUtil;
import com.garlavo.ahl.library.util.FeedUtil;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.connection.image.ImageTaskContext;

public abstract class BasePosterFragment extends BaseAHLFragment {
    protected Sports mSports;
    protected Dl mDl;

    protected ImageTaskContext mImageTaskContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(getArguments());
    }

    /**
     * The image context is fetched even when there are no arguments. In that case mSports and mDl
     * stay null, and subclasses have to check for that.
     */
    protected void initData(Bundle bundle) {
        mImageTaskContext = this.getImageTaskContext();
        if (bundle != null) {
            mSports = (Sports) bundle.get(Extras.key(K.FRETURED.SPORTS));
            mDl = (Dl) bundle.get(Extras.key(K.FRETURED.DL));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(getArguments());
    }


    @Override
    protected void onFinishCreateView(View convertView, Bundle savedInstanceState) {
        super.onFinishCreateView(convertView, savedInstanceState);
        setWatchBtnEnable(convertView.findViewById(R.id.page_featured_poster_common_btn_holders));
        initComponent(convertView);
    }

    /**
     * Hook for subclasses. It runs after the watch-button holder is set up, and the default does
     * nothing.
     */
    protected void initComponent(View rootView) {
    }

    /**
     * Only runs DateUtil's visibility logic when FeedUtil finds a Game for mDl. Otherwise the
     * holder keeps the state set in the layout.
     */
    private void setWatchBtnEnable(View rootView) {
        Game game = FeedUtil.getDlGame(mDl);
        if (game != null) {
            DateUtil.setWatchBtnVisible(rootView, game);
        }
    }
}
