/*
 * Polls a check-games endpoint on its own looper thread and keeps a cached scoreboard fresh. Each
 * run checks the login session, then refetches the scoreboard feed when the server asks, on the
 * first run, or once about thirty minutes of intervals have accumulated. It then reposts itself
 * after the session interval. The ids of live, pending and other games from the last scoreboard
 * are sent with the next check. Callers get the shared instance, call initialize before
 * startCheck, and use endCheck, resumeCheckIfStoped and disabledCheckGames to pause, resume or
 * shut it down.
 */
package com.garlavo.ahl.library.component;

import android.content.Context;
import android.content.Intent;

import com.garlavo.ahl.K;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.bean.CheckGamesResult;
import com.garlavo.ahl.library.bean.CustomData;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.game.GameScoreBoard;
import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.component.LooperThread;
import com.garlavo.android.common.connection.util.ClearUriUtil;
import com.garlavo.android.common.parser.CommonParser;
import com.garlavo.android.common.util.ParseUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

public class CheckScoreboardService implements Runnable {

    private final static String S_TAG = "CHECKGAMES_CheckScoreboardService";

    /**
     * Poll period in milliseconds, used as the handler delay and added to the refresh counter
     * after each run.
     */
    private int mSessionInterval;

    private CustomData mCustomData;

    private AHLAccountService mAccountService;

    private boolean isEnabled = true;

    private boolean mIsStopedCheck;

    private String[] mRefreshIds;

    /**
     * Milliseconds counted since the last timed refresh; -1 forces a refresh on the next run.
     */
    private int mRefreshScoreboard = -1;

    /**
     * Thirty minutes in milliseconds. With the default 60 s interval, the counter goes -1, 59999,
     * 119999 and so on, and first exceeds this after 31 runs, so a timed refresh comes every 31
     * polls.
     */
    private static final int SCOREBOARD_REFRESH_TIME = 30 * 60 * 1000;
    private Context mContext;

    private static CheckScoreboardService sService;

    private LooperThread mLooperThread;

    /**
     * Quitting the looper stops any pending run. Clearing the singleton makes the next getInstance
     * create a fresh, enabled service that needs initialize again.
     */
    public void disabledCheckGames() {
        isEnabled = false;
        sService = null;
        if (mLooperThread != null) {
            mLooperThread.getHandler().getLooper().quit();
        }
    }

    public static CheckScoreboardService getInstance() {
        if (sService == null) {
            Log.i(S_TAG, "newInstance");
            sService = new CheckScoreboardService();
        }
        return sService;
    }

    @Override
    public void run() {
        // A disabled instance returns before rescheduling, so its polling chain ends here.
        if (!isEnabled) {
            return;
        }
        Log.i(S_TAG, "start");
        try {

            CheckGamesResult result = new CheckGamesResult();
            Log.i(S_TAG, "URL:" + getCheckGameUrl());
            CommonParser.parse(getCheckGameUrl(), result);

            // Session TimeOut
            if (mAccountService.isAccountLogin() && !result.isLoggedIn()) {
                mAccountService.doSessionTimeOut(mContext);
                mContext.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_SESSION_TIME_OUT)));
            }

            // Refresh on request, on the first check, or once the refresh time has passed
            if (result.isRefresh() || mRefreshScoreboard == -1 || mRefreshScoreboard > SCOREBOARD_REFRESH_TIME) {
                Log.i(S_TAG, "REFRESH-------------");

                String url = ConfigManager.getValue("scoreboardFeedUrl");
                Log.i(S_TAG, "FeedUrl:" + url);

                GameScoreBoard gameScoreBoard = new GameScoreBoard();
                CommonParser.parse(ClearUriUtil.clearUri(url), gameScoreBoard);
                final Game[] games = gameScoreBoard.getGames();
                if (games != null && games.length > 0) {
                    if (mCustomData == null) {
                        mCustomData = CustomData.getCurrentInstance();
                    }
                    // Save GameState
                    mCustomData.setGames(mContext, games);
                    mContext.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_SCOREBOARD_REFRESH)));
                    Log.i(S_TAG, "Broadcast:" + K.BROADCAST.ACTION_SCOREBOARD_REFRESH);
                }

                // Ids for the next check are rebuilt only when the check response carries a
                // non-blank current date; otherwise the previous ids are sent again.
                if (!StringUtil.isBlankSpace(result.getCurrentDate())) {
                    resetIds(games, gameScoreBoard.getCurrentDate());
                }

                // Only a timed refresh resets the counter; a server-requested refresh leaves it
                // running.
                if (mRefreshScoreboard > SCOREBOARD_REFRESH_TIME) {
                    mRefreshScoreboard = 0;
                }
            } else {
                Log.i(S_TAG, "No Need To Refresh");
            }

        } catch (Exception e) {

            // Any network or parse failure is only printed, and the code below still schedules the
            // next poll, so one bad response does not stop polling.
            e.printStackTrace();
        }

        mRefreshScoreboard += mSessionInterval;
        // Removing first keeps at most one pending post of this runnable.
        mLooperThread.getHandler().removeCallbacks(CheckScoreboardService.this);
        mLooperThread.getHandler().postDelayed(this, mSessionInterval);

    }

    public void initialize(Context context) {
        mAccountService = AHLAccountService.getInstance();
        // Config value in seconds, 60 when ParseUtil falls back to its default, e.g. "30" gives
        // 30000 ms.
        mSessionInterval = ParseUtil.parseInt(ConfigManager.getValue("sessionPollInterval"), 60) * 1000;
        if (mLooperThread == null) {
            mLooperThread = new LooperThread(null);
        }
        if (mRefreshIds == null) {
            // Slots 0, 1 and 2 hold the "lids", "pids" and "oids" values sent with the check
            // request. Kept, like the looper thread, so a later initialize keeps the ids a check set.
            mRefreshIds = new String[3];
        }
        mContext = context;
    }

    public void resumeCheckIfStoped() {
        if (mIsStopedCheck) {
            startCheck();
        }
    }

    public void startCheck() {
        // A fresh start sends empty id lists on the first check and forces a scoreboard fetch. It
        // relies on initialize having created mRefreshIds and mLooperThread.
        mRefreshIds[0] = mRefreshIds[1] = mRefreshIds[2] = "";
        mRefreshScoreboard = -1;
        mLooperThread.getHandler().removeCallbacks(CheckScoreboardService.this);
        mLooperThread.getHandler().post(CheckScoreboardService.this);
        mIsStopedCheck = false;
        Log.i(S_TAG, "startCheck");
    }

    /**
     * A run already in progress on the looper thread still posts its next run when it finishes.
     */
    public void endCheck() {
        mIsStopedCheck = true;
        if (mLooperThread != null) {
            mLooperThread.getHandler().removeCallbacks(CheckScoreboardService.this);
        }
    }

    /**
     * Builds the check URL from the configured template, passing the current id lists as the lids,
     * pids and oids values.
     */
    private String getCheckGameUrl() {
        String url = ConfigManager.getValue("checkGamesStateUrl", null, new String[]{"lids", mRefreshIds[0]},
                new String[]{"pids", mRefreshIds[1]}, new String[]{"oids", mRefreshIds[2]});

        return ClearUriUtil.clearUri(url, true);
    }

    /**
     * Groups program ids by game state into comma-separated lists: state 1 goes to lids, 0 to pids
     * and 2 to oids, and other states are dropped. Games with states 1, 1, 0 and ids 7, 8, 9 give
     * lids "7,8", pids "9" and oids "".
     */
    private void resetIds(Game[] games, String currentDate) {
        if (games == null || games.length == 0) {
            mRefreshIds[0] = mRefreshIds[1] = mRefreshIds[2] = "";
            return;
        }

        String lids = "";
        String pids = "";
        String oids = "";

        for (Game g : games) {
            if (g.getGs() == 1) {
                lids += (lids == "" ? "" : ",") + g.getProgramId();
            } else if (g.getGs() == 0) {
                pids += (pids == "" ? "" : ",") + g.getProgramId();
            } else if (g.getGs() == 2) {
                oids += (oids == "" ? "" : ",") + g.getProgramId();
            }
        }

        mRefreshIds[0] = lids;
        mRefreshIds[1] = pids;
        mRefreshIds[2] = oids;
    }

}
