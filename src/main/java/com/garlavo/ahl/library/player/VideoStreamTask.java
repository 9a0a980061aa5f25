/*
 * Resolves the stream URL of a publish point in the background and then starts playback.
 * onPreExecute shows a fetching dialog, and doInBackground builds a PublishPoint from the
 * PublishPointSupport and asks the account service for the URL. onPostExecute then either hands
 * the filled-in request to the supporter for in-place playback or launches NewPlayerActivity with
 * it. Outside test mode, failures become an alert whose text depends on whether the service
 * reported a 400 error, a connection problem or nothing usable. The fetching dialog is dismissed
 * on each of these paths.
 */
package com.garlavo.ahl.library.player;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.garlavo.ahl.K;
import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.activity.NewPlayerActivity;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.android.account.common.bean.PublishPoint;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.component.task.TaskError;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.util.CommonUtil;
import com.garlavo.android.common.util.DialogHelper;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.net.SocketException;

public class VideoStreamTask extends Task<String> {

    /**
     * Type strings sent in the PublishPoint, one for GAME and one for every other type.
     */
    private static final String S_PUBLISHPOINT_TYPE_GAME = "game";
    private static final String S_PUBLISHPOINT_TYPE_PROGRAM = "video";

    /**
     * Kept after doInBackground so the request can carry it through setPpt.
     */
    private PublishPoint publishPoint;
    private AHLAccountService mAccount;
    private AHLPlayerPlaySupport mSupporter;
    private Activity mActivity;
    private PublishPointSupport mPpSupport;
    /**
     * Set in doInBackground and read by onError to choose the unavailable message.
     */
    private boolean is400Error;
    private ProgressDialog mLoadingView;

    public VideoStreamTask(Activity activity, TaskContext taskContext, AHLPlayerPlaySupport supporter, PublishPointSupport ppSupport) {
        super(taskContext);
        mAccount = AHLAccountService.getInstance();
        mSupporter = supporter;
        mActivity = activity;
        mPpSupport = ppSupport;
    }

    @Override
    protected boolean onPreExecute(boolean refresh) {
        toggleLoading(true);
        return true;
    }

    /**
     * Keeps the dialog returned by VideoUtil so onPostExecute, showError and destroy can dismiss
     * it.
     */
    private void toggleLoading(boolean show) {
        mLoadingView = VideoUtil.showFethcingVideo(mActivity);
    }

    /**
     * Fetches the stream url of the publish point.
     *
     * @return the stream url, or an empty string when the account service fails
     * @throws com.garlavo.android.common.connection.exception.ConnectionException
     *          when the failure was caused by the connection
     */
    @Override
    protected String doInBackground() throws ConnectionException {
        // Reset on every run so a previous 400 does not affect this one.
        is400Error = false;
        try {
            publishPoint = new PublishPoint();
            // The publish point carries the network type, the id and a type of game or video; the
            // gt value is sent only when the support provides one.
            publishPoint.setNt(getNetworkTypeId());
            publishPoint.setId(mPpSupport.getPublishPointId());
            if(mPpSupport.getPublishPointType() == PublishPointSupport.TYPE.GAME){
                publishPoint.setType(S_PUBLISHPOINT_TYPE_GAME);
            }else{
                publishPoint.setType(S_PUBLISHPOINT_TYPE_PROGRAM);
            }
            if(mPpSupport.getPublishPointGtType() != null){
                publishPoint.setGt(mPpSupport.getPublishPointGtType());
            }
            return mAccount.fetchStreamsUrl(publishPoint);
        } catch (GarlavoAccountException e) {
            // A cause whose message contains 400 error is remembered for onError. Socket or
            // connection causes are rethrown as ConnectionException, and any other account failure
            // yields an empty string, which onPostExecute treats as unavailable.
            Throwable cause = e.getCause();
            if (cause != null && cause.getMessage() != null) {
                if (cause.getMessage().contains("400 error")) {
                    is400Error = true;
                }
            }
            if (cause instanceof SocketException || cause instanceof ConnectionException) {
                throw new ConnectionException();
            }
            return "";
        }
    }

    /**
     * Returns 1 when the active network is Wi-Fi and 2 otherwise, including when there is no
     * active network.
     */
    public String getNetworkTypeId() {
        ConnectivityManager conn = (ConnectivityManager) mActivity
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conn.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "1"; // wifi
        } else {
            return "2";// others
        }
    }

    protected void onError(TaskError error, boolean refresh) {
        // The 400 case wins over the task error. Its text comes from resources for French and from
        // the config value videoUnavailable otherwise; a connection error without a 400 gets the
        // network message.
        String message = mActivity.getString(R.string.VIDEO_ERR_DEFAULT);
        if (is400Error) {
            if (CommonUtil.isFrench()) {
                message = mActivity.getString(R.string.VIDEO_UNAVAILABLE);
            } else {
                message = ConfigManager.getValue("videoUnavailable");
            }
        } else {
            if (error == TaskError.CONNECTION_ERROR) {
                message = mActivity.getString(R.string.VIDEO_ERR_NETWORK);
            }
        }
        showError(message);
    }

    private void showError(String message) {
        // In test mode no dialog is shown; onPostExecute runs with a null result, which it
        // replaces with its fixed test playlist.
        if (DeviceTypeHelper.isTestMode()) {
            onPostExecute(null, true);
        } else {
            if (mLoadingView != null) {
                mLoadingView.dismiss();
            }
            DialogHelper.showMessageDialog(mActivity,
                    mActivity.getString(R.string.COMMON_DIALOG_TITLE_ALERT), message,
                    mActivity.getString(R.string.COMMON_DIALOG_BUTTON_OK), null);
        }
    }

    @Override
    protected void onPostExecute(String result, boolean refresh) {
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
        if (DeviceTypeHelper.isTestMode()) {
            // Test mode plays the fixed sample playlist whatever the service returned.
            result = "http://cdn.example/vod/mobile/sample.mp4/ipad/v1/playlist.m3u8";
        }
        if (!StringUtil.isBlankSpace(result)) {
            // The supporter's request is reused when present; with no supporter the request is
            // marked full screen.
            AHLVideoResuest request = mSupporter == null ? null : mSupporter.getVideoRequest();
            if (request == null) {
                request = new AHLVideoResuest();
            }
            request.setFullscreen(mSupporter == null ? true : mSupporter.isFullScreen());
            request.setVideoUrl(result);
            // Only a supporter that is not full screen plays in place; otherwise, including when
            // there is no supporter, a new player activity is launched.
            if (mSupporter != null && !mSupporter.isFullScreen()) {
                request.setType(mPpSupport.getPublishPointType());
                request.setSupport(mPpSupport);
                request.setPpt(publishPoint);
                mSupporter.play(request);
            } else {
                play(request);
            }
        } else {
            // A blank result, such as the empty string returned after a non-connection account
            // failure, is shown as unavailable.
            if (CommonUtil.isFrench()) {
                showError(mActivity.getString(R.string.VIDEO_UNAVAILABLE));
            } else {
                showError(ConfigManager.getValue("videoUnavailable"));
            }
        }
    }


    /**
     * Attaches the publish point type, the support and the PublishPoint, then starts
     * NewPlayerActivity for a result with request code 123.
     */
    private void play(AHLVideoResuest request) {
        if (request == null) {
            request = new AHLVideoResuest();
        }
        request.setType(mPpSupport.getPublishPointType());
        request.setSupport(mPpSupport);
        request.setPpt(publishPoint);
        Intent intent = new Intent(mActivity, NewPlayerActivity.class);
        intent.putExtra(Extras.key(K.VIDEO.VIDEO_REQUEST), request);
        mActivity.startActivityForResult(intent, 123);
    }

    @Override
    public void destroy() {
        // Dismisses a still-showing fetch dialog before the base task is destroyed.
        if (mLoadingView != null) {
            mLoadingView.dismiss();
        }
        super.destroy();
    }
}
