/*
 * Decides whether a tapped publish point may play, then starts its stream. playVideo checks the
 * input and wraps the stream start in a callback. checkAccess then does one of these: runs the
 * callback at once, logs in by token in the background and checks again, opens the login page, or
 * goes to prepareToPlay. prepareToPlay may offer to spend one of the account's remaining games and
 * runs the callback once that succeeds. The static fields refreshListener, mLoadingView and
 * mVideoTask are shared by all calls. parserType and buildVideoRequest turn schedule and program
 * beans into a game type or a player request.
 */
package com.garlavo.ahl.library.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.account.AHLLoginResult;
import com.garlavo.ahl.library.bean.access.AccessData;
import com.garlavo.ahl.library.bean.access.GameAccess;
import com.garlavo.ahl.library.bean.dl.CurrentTime;
import com.garlavo.ahl.library.bean.dl.Dl;
import com.garlavo.ahl.library.bean.dl.GameDate;
import com.garlavo.ahl.library.bean.dl.Sports;
import com.garlavo.ahl.library.bean.game.Game;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.interfaces.DataGetterListener;
import com.garlavo.ahl.library.interfaces.ERROR;
import com.garlavo.ahl.library.task.AHLTask;
import com.garlavo.ahl.library.util.DateUtil;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.ahl.library.util.DialogUtil;
import com.garlavo.ahl.phone.activity.AccountActivity;
import com.garlavo.ahl.tablet.activity.AccountActivityTablet;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

/**
 * Every member is static, so the loading dialog, the stream task and the refresh listener are
 * shared by every screen that calls in.
 */
public class VideoUtil {

    /**
     * Returned by parserType; only the date and result fields of a Dl choose among these values.
     */
    public enum GameType {
        GAME_TYPE_UPCOMING,
        GAME_TYPE_REPLAY,
        GAME_TYPE_LIVE
    }

    /**
     * When non-null, a finished token login calls this instead of continuing the access check;
     * only the five-argument playVideo sets it, and the four-argument form leaves any earlier
     * value in place.
     */
    private static OnRefreshListener refreshListener = null;

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Stores the listener before delegating, so it is already set if checkAccess starts a token
     * login.
     */
    public static void playVideo(final Activity activity, final TaskContext taskContext, final PublishPointSupport ppSupport, final AHLPlayerPlaySupport support, OnRefreshListener inRrefreshListener) {
        refreshListener = inRrefreshListener;
        playVideo(activity, taskContext, ppSupport, support);
    }

    public static void playVideo(final Activity activity, final TaskContext taskContext, final PublishPointSupport ppSupport, final AHLPlayerPlaySupport support) {
        // A null activity returns silently. A null ppSupport or a blank publish point ID shows the
        // unavailable message. French uses the string resource; other languages use the
        // "videoUnavailable" config value.
        if (activity == null) {
            return;
        }
        if (ppSupport == null || StringUtil.isBlankSpace(ppSupport.getPublishPointId())) {
            if (CommonUtil.isFrench()) {
                DialogUtil.showMessageDialog(activity, activity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), activity.getString(R.string.VIDEO_UNAVAILABLE), activity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
            } else {
                DialogUtil.showMessageDialog(activity, activity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), ConfigManager.getValue("videoUnavailable"), activity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
            }
            return;
        }
        // An "upcoming" gt type returns silently, with no dialog and no access check.
        if ("upcoming".equals(ppSupport.getPublishPointGtType())) {
            return;
        }
        // Wrapping the stream start lets each access path run it later, for example after a token
        // login finishes or a game is added to the account.
        Runnable excuteTaskCallback = new Runnable() {
            @Override
            public void run() {
                excuteStreamTask(activity, taskContext, support, ppSupport);
            }
        };
        checkAccess(activity, taskContext, excuteTaskCallback, ppSupport);
    }

    private static void checkAccess(Activity activity, TaskContext taskContext, Runnable excuteTaskCallback, PublishPointSupport ppSupport) {
        // Test mode skips every access and login check and starts the stream directly.
        if(DeviceTypeHelper.isTestMode()){
            excuteTaskCallback.run();
        }else if (hasAccessToGame(ppSupport)) {
            excuteTaskCallback.run();
        } else if (AHLAccountService.getInstance().isHasToken(activity) && AHLAccountService.getInstance().getLoginResult() == null) {
            // Dismissing first matters because showFethcingVideo hands back any dialog that is
            // still showing, so this always builds a fresh dialog on this activity.
            dissmissLoadingView();
            showLoadingView(activity);
            new LogInByTokenTask(taskContext, activity, excuteTaskCallback, ppSupport).execute();
        } else if (!AHLAccountService.getInstance().isAccountLogin()) {
            dissmissLoadingView();
            toLoginPage(activity);
        } else {
            // Reached when the user is logged in but this publish point reports no access.
            prepareToPlay(activity, taskContext, excuteTaskCallback, ppSupport);
        }
    }

    private static void showLoadingView(Activity activity) {
        // showFethcingVideo already assigns mLoadingView; it returns null for a null activity,
        // which dissmissLoadingView tolerates.
        mLoadingView = showFethcingVideo(activity);
    }


    private static void dissmissLoadingView() {
        // The field keeps pointing at the dismissed dialog; showFethcingVideo checks isShowing, so
        // that dialog is never reused.
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
    }

    /**
     * The token login runs off the UI thread. On completion the loading dialog is dismissed. A
     * refreshListener is notified and replays the tap; without one, a null login result opens the
     * login page and any other result runs the access check again.
     */
    private static class LogInByTokenTask extends AsyncTask<AHLLoginResult, Integer, AHLLoginResult> {

        private TaskContext taskContext;
        private Activity activity;
        private Runnable excuteTaskCallback;
        private PublishPointSupport ppSupport;

        public LogInByTokenTask(TaskContext taskContext, Activity inActivity, Runnable excuteTaskCallback, PublishPointSupport ppSupport) {
            this.taskContext = taskContext;
            this.activity = inActivity;
            this.excuteTaskCallback = excuteTaskCallback;
            this.ppSupport = ppSupport;
        }

        @Override
        protected void onPostExecute(AHLLoginResult loginResult) {
            super.onPostExecute(loginResult);
            dissmissLoadingView();
            if(refreshListener!=null){
                refreshListener.onRefresh();
            } else if (loginResult == null) {
                toLoginPage(activity);
            } else {
                checkAccess(activity, taskContext, excuteTaskCallback, ppSupport);
            }
        }

        @Override
        protected AHLLoginResult doInBackground(AHLLoginResult... params) {
            // The execute parameters are ignored; all inputs come from the constructor fields.
            AHLLoginResult loginResult = logInByToken(activity);
            return loginResult;
        }
    }

    /**
     * Returns null when GarlavoAccountException is thrown; the exception is only printed.
     */
    private static AHLLoginResult logInByToken(Activity activity) {
        AHLLoginResult logInResult = null;
        try {
            logInResult = AHLAccountService.getInstance().loginByToken(activity);
        } catch (GarlavoAccountException e) {
            e.printStackTrace();
        }
        return logInResult;
    }

    /**
     * Because && binds tighter than ||, a Game always enters the first branch, while a Dl enters
     * it only when both team IDs are non-null. Any other type, such as a Program, runs the
     * callback and plays without this check.
     */
    private static void prepareToPlay(Activity activity, TaskContext taskContext, Runnable excuteTaskCallback, PublishPointSupport ppSupport) {
        if (ppSupport instanceof Game || ppSupport instanceof Dl && ppSupport.getGameAwayTeamId() != null && ppSupport.getGameHomeTeamId() != null) {
            dissmissLoadingView();

            // Playoff games are never offered as an added game and go straight to the no-access
            // dialog.
            if (!ppSupport.isPlayOff()) {
                int leftGames = canAddGame();
                if (leftGames > 0) {
                    showAddGameDialog(activity, leftGames, taskContext, excuteTaskCallback, ppSupport.getPublishPointId());
                    // Returning here keeps the no-access dialog from appearing on top of the
                    // add-game offer.
                    return;
                }
            }
            showNoAccessDialog(activity);
        } else {
            excuteTaskCallback.run();
        }
    }

    private static void showNoAccessDialog(Activity activity) {
        DialogHelper.showMessageDialog(activity, activity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), activity.getString(R.string.VIDEO_NEED_ACCESS),
                activity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
    }

    /**
     * The %GAMELEFT placeholder becomes the count as text, so 3 gives "3". Only the positive
     * button does anything; choosing No just leaves the stream unstarted.
     */
    private static void showAddGameDialog(final Context context, int leftGames, final TaskContext taskContext, final Runnable playVideoCallBask, final String gameId) {
        DialogHelper.showAlertDialog(context, null, context.getString(R.string.COMMON_DIALOG_TITLE_ALERT),
                context.getString(R.string.COMP_CHECK_VIDEO_ACCESS_GAME_LEFT).replace("%GAMELEFT", "" + leftGames), false,
                new String[]{context.getString(R.string.COMMON_DIALOG_BUTTON_YES), context.getString(R.string.COMMON_DIALOG_BUTTON_NO)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (i == DialogInterface.BUTTON_POSITIVE) {
                            addGameToAccess(context, taskContext, playVideoCallBask, gameId);
                        }
                    }
                });
    }

    /**
     * 添加一场比赛
     */
    private static void addGameToAccess(Context context, TaskContext taskContext, Runnable excuteTaskCallback, String gameId) {
        // gameId is the publish point ID passed by prepareToPlay; the request runs on AHLTask, and
        // its result arrives through AddGameTaskCallBack.
        new AHLTask(taskContext, getAddGameFeed(gameId), new AddGameTaskCallBack(context, excuteTaskCallback), new GameAccess()).execute();
    }

    /**
     * 获取添加一场比赛的请求路径
     */
    private static String getAddGameFeed(String gameId) {
        // Fills the gameId placeholder of the configured "addGameUrl" template with the given ID.
        return ConfigManager.getValue("addGameUrl", null, new String[][]{{"gameId", gameId}});
    }


    /**
     * 添加一场比赛的回调
     */
    private static class AddGameTaskCallBack implements DataGetterListener {

        /**
         * A response code equal to this counts as success; any other code, including null, is
         * handled as a failure.
         */
        private final static String S_ADD_GAME_ACCESS_SUCCESS_STRING = "ordered";

        private Context mContext;
        private Runnable mPlayVideoCallBack;
        /**
         * Created in onStart; the null checks in onError and onAccess cover a result that arrives
         * without onStart having run.
         */
        private ProgressDialog mLoadingDialog;

        public AddGameTaskCallBack(Context context, Runnable playVideoCallBack) {
            mContext = context;
            mPlayVideoCallBack = playVideoCallBack;
        }

        @Override
        public void onStart() {
            mLoadingDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.COMP_CHECK_VIDEO_ACCESS_GAME_LEFT_LOADING));
        }

        @Override
        public void onError(ERROR aError, String aExtra) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }
            showError();
        }

        @Override
        public void onAccess(Object aData, String aExtra) {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
            }

            // The cast requires the data to be a GameAccess; any other type throws
            // ClassCastException.
            GameAccess accessBean = (GameAccess) aData;
            if (S_ADD_GAME_ACCESS_SUCCESS_STRING.equals(accessBean.getCode())) {
                // Updates the cached login result in place, so later checks in this session use
                // the new access; skipped when no login result is cached.
                updateLoginResultAccess(accessBean.getData());
                showSuccess();
            } else {
                showError();
            }
        }

        private void showSuccess() {
            // The account-state broadcast is sent before the dialog, so listeners refresh whether
            // or not the user taps OK.
            mContext.sendBroadcast(new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED)));
            DialogHelper.showAlertDialog(mContext, R.string.COMMON_DIALOG_TITLE_ALERT, R.string.COMP_CHECK_VIDEO_ACCESS_GAME_LEFT_SUCCESS, false,
                    new int[]{R.string.COMMON_DIALOG_BUTTON_OK}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (mPlayVideoCallBack != null) {
                                // Tapping OK starts the stream directly through the saved
                                // callback, without running checkAccess again.
                                mPlayVideoCallBack.run();
                            }
                        }
                    });
        }

        private void showError() {
            DialogHelper.showAlertDialog(mContext, R.string.COMMON_DIALOG_TITLE_ALERT, R.string.COMP_CHECK_VIDEO_ACCESS_GAME_LEFT_FAILED, false,
                    new int[]{R.string.COMMON_DIALOG_BUTTON_OK}, null);
        }

        private void updateLoginResultAccess(AccessData accessData) {
            AHLLoginResult loginResult = AHLAccountService.getInstance().getLoginResult();
            if (loginResult != null) {
                loginResult.updateGameAccess(accessData);
            }
        }
    }

    /**
     * The 10-game allowance is used first; the 5-game count is read only when the 10-game count is
     * zero or below. For example, 10-left 0 and 5-left 2 gives 2, and both 0 gives 0, which leads
     * to the no-access dialog.
     */
    private static int canAddGame() {
        int leftGames = 0;
        AHLLoginResult loginResult = AHLAccountService.getInstance().getLoginResult();
        if (loginResult != null) {
            if (loginResult.getSessionUser10GameLeft() > 0) {
                leftGames = loginResult.getSessionUser10GameLeft();
            } else if (loginResult.getSessionUser5GameLeft() > 0) {
                leftGames = loginResult.getSessionUser5GameLeft();
            }
        }
        return leftGames;
    }

    /**
     * The argument must be non-null; playVideo returns early on a null ppSupport before
     * checkAccess can reach this.
     */
    private static boolean hasAccessToGame(PublishPointSupport video) {
        return !video.isNoAccess();
    }

    private static void toLoginPage(Activity activity) {
        // Phones get AccountActivity and other devices get AccountActivityTablet, both started
        // from the given activity.
        activity.startActivity(new Intent(activity, DeviceTypeHelper.isPhone(activity) ? AccountActivity.class : AccountActivityTablet.class));
    }


    /**
     * Only one stream task is tracked; starting a new stream replaces whatever this field held.
     */
    private static VideoStreamTask mVideoTask;

    private static void excuteStreamTask(Activity activity, TaskContext taskContext, AHLPlayerPlaySupport support, PublishPointSupport ppSupport) {
        if (activity == null || ppSupport == null) {
            return;
        }
        // A task that is still running is destroyed before the new one starts.
        if (mVideoTask != null && mVideoTask.isTaskRunning()) {
            mVideoTask.destroy();
        }
        mVideoTask = new VideoStreamTask(activity, taskContext, support, ppSupport);
        mVideoTask.execute();
    }

    /**
     * Shared by showLoadingView, dissmissLoadingView and showFethcingVideo, so at most one of
     * these fetching dialogs is tracked at a time.
     */
    private static ProgressDialog mLoadingView;

    public static ProgressDialog showFethcingVideo(Activity acitivity) {
        if (acitivity == null) {
            return null;
        }
        // An already showing dialog is returned as it is, even if it belongs to another activity.
        if (mLoadingView != null && mLoadingView.isShowing()) {
            return mLoadingView;
        }
        mLoadingView = new ProgressDialog(acitivity);
        mLoadingView.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mLoadingView.setMessage(acitivity.getString(R.string.COMMON_DIALOG_MESSAGE_FETCHVIDEOS));
        mLoadingView.setCanceledOnTouchOutside(false);
        // The dialog cannot be cancelled by the back key or an outside touch, so only an explicit
        // dismiss closes it.
        mLoadingView.setCancelable(false);
        mLoadingView.show();
        return mLoadingView;
    }

    /**
     * Defaults to LIVE when sports, dl or the current time is missing. Integer dates are compared.
     * A game date above the current date gives UPCOMING; otherwise a non-null result gives REPLAY;
     * otherwise LIVE.
     */
    public static GameType parserType(Sports sports, Dl dl) {
        GameType result = GameType.GAME_TYPE_LIVE;
        if (sports == null || dl == null) {
            return result;
        }
        CurrentTime currentTime = sports.getCurrentTime();
        if (currentTime == null) {
            return result;
        }
        int currentDate = currentTime.getDate();
        GameDate gameTime = dl.getGame_date();
        // Example: a game date of 5 and a current date of 4 gives UPCOMING. Equal dates, or a
        // missing game date, fall through to the result check.
        if (gameTime != null && gameTime.getDate() > currentDate) {
            result = GameType.GAME_TYPE_UPCOMING;
        } else if (dl.getResult() != null) {
            result = GameType.GAME_TYPE_REPLAY;
        } else {
            result = GameType.GAME_TYPE_LIVE;
        }
        return result;
    }

    /**
     * Program is tested first, then Game, then Dl. Any other PublishPointSupport gives null, which
     * callers must handle.
     */
    public static <T extends PublishPointSupport> AHLVideoResuest buildVideoRequest(T t) {

        if (t instanceof Program) {
            return buildRequest((Program) t);
        } else if (t instanceof Game) {
            return buildRequest((Game) t);
        } else if (t instanceof Dl) {
            return buildRequest((Dl) t);
        }

        return null;
    }

    private static AHLVideoResuest buildRequest(Program t) {

        AHLVideoResuest request = new AHLVideoResuest();

        // The live flag is true only for gt type "live"; "replay" and a null type both give false.
        request.setVideoIsLive("live".equals(t.getPublishPointGtType()));
        // The description is the id and name joined by a colon, so id 7 and name "Recap" give
        // "7:Recap".
        request.setVideoDescription(t.getId() + ":" + t.getName());
        request.setGameDate(DateUtil.parserDateForRequest(t.getReleaseDate()));
        request.setFullscreen(true);
        request.setProgramID(t.getId());
        // Concatenating with "" turns a null gt type into the text "null" rather than a null
        // value.
        request.setProgramType("" + t.getPublishPointGtType());

        return request;
    }

    private static AHLVideoResuest buildRequest(Game t) {
        AHLVideoResuest request = new AHLVideoResuest();

        request.setVideoIsLive("live".equals(t.getPublishPointGtType()));
        request.setVideoDescription(t.getVideoDescription());
        request.setGameDate(DateUtil.parserDateForRequest(t.getDate()));
        request.setFullscreen(true);
        request.setGameID(t.getId());

        // Team names are set only when present, so a null name leaves the request's own default.
        String awayName = t.getAwayTeam();
        if (awayName != null) {
            request.setAwayTeamName(awayName);
        }

        String homeName = t.getHomeTeam();
        if (homeName != null) {
            request.setHomeTeamName(homeName);
        }

        return request;
    }

    private static AHLVideoResuest buildRequest(Dl t) {
        AHLVideoResuest request = new AHLVideoResuest();

        request.setVideoIsLive("live".equals(t.getPublishPointGtType()));

        request.setVideoDescription(t.getDescription());
        GameDate gameTime = t.getGame_date();
        // The game date is set only when game_date exists; otherwise the request keeps its default
        // date.
        if (gameTime != null) {
            request.setGameDate(DateUtil.parserDateForRequest(gameTime.getTime()));
        }
        request.setFullscreen(true);
        request.setGameID(t.getGame_id());

        String awayName = t.getAway_team();
        if (awayName != null) {
            request.setAwayTeamName(awayName);
        }

        String homeName = t.getHome_team();
        if (homeName != null) {
            request.setHomeTeamName(homeName);
        }

        return request;
    }

}
