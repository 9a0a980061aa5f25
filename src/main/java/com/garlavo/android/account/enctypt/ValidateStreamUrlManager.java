/*
 * Prepares a stream url for playback in two optional stages, each turned on by its own config. The
 * first stage appends CDN tracking parameters such as network type, device id and, when given,
 * program, episode, group and user ids. The second stage signs the resulting url through an
 * asynchronous EnctyptUrlTask. The caller learns the final url only through ValidateUrlListener: a
 * signed url on success, or the tracked but unsigned url when signing fails or is disabled. An
 * optional progress dialog is shown while signing runs and is dismissed in each callback.
 */
package com.garlavo.android.account.enctypt;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.garlavo.android.account.enctypt.bean.CdnTrackerConfig;
import com.garlavo.android.account.enctypt.bean.CdnTrackerParameters;
import com.garlavo.android.account.enctypt.bean.EnctyptConfig;
import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.connection.util.ClearUriUtil;
import com.garlavo.android.common.util.StringUtil;
import com.garlavo.android.framework.application.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds the CDN tracking parameters to a stream url and enctypts it.
 *
 */
public class ValidateStreamUrlManager {
    private static final String S_LOG_TAG = "Enctypt&CdnTracking";

    /**
     * Either config may be null, and a null config counts as disabled.
     */
    private EnctyptConfig mEnctyptConfig;
    private CdnTrackerConfig mCdnTrackerConfig;

    private Context mContext;

    public ValidateStreamUrlManager(Context ctx, EnctyptConfig enCFG, CdnTrackerConfig cdnCFG) {
        mContext = ctx;
        mEnctyptConfig = enCFG;
        mCdnTrackerConfig = cdnCFG;
        Log.i(S_LOG_TAG, "Create the manager instance.");
    }

    public interface ValidateUrlListener {
        public void onValidatedUrl(String url);
    }

    public void validateStreamUrl(TaskContext taskContext, String stream, ValidateUrlListener validateUrlListener){
        validateStreamUrl(taskContext, stream,null, validateUrlListener);
    }
    
    public void validateStreamUrl(TaskContext taskContext, String stream, CdnTrackerParameters parameters, ValidateUrlListener validateUrlListener){
    	validateStreamUrl(taskContext, stream, parameters, validateUrlListener, null);
    }

    /**
     * Tracking parameters are added before signing, so they appear in both the signed url and the
     * fallback url. With signing on, the listener is called later from the task callbacks; with
     * signing off, it is called before this method returns.
     */
    public void validateStreamUrl(TaskContext taskContext, String stream, CdnTrackerParameters parameters, final ValidateUrlListener listener, final ProgressDialog dialog){
        Log.i(S_LOG_TAG, "Start to validate stream url.");
        // Get CDN Tracking parameter
        if(isEnableCdnTrack()){
            Log.i(S_LOG_TAG, "CdnTracking is enabled");
            stream = getCdnTrackerUrl(stream, parameters);
        }else{
            Log.i(S_LOG_TAG, "CdnTracking is disabled");
        }

        if(isEnableEnctypt()){
            Log.i(S_LOG_TAG, "Enctypt is enabled");
            // The dialog is shown only for the asynchronous signing path, and both callbacks
            // dismiss it before calling the listener.
            if(dialog != null && !dialog.isShowing()){
                dialog.show();
            }
            getEnctyptTask(taskContext, stream, mEnctyptConfig.getSlocUrl(), mEnctyptConfig.getNum1(), mEnctyptConfig.getSecretKeyPrefix(), new EnctyptListener() {
                @Override
                public void onSucess(String authUrl, String responce) {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Log.i(S_LOG_TAG, "Callback: onValidatedUrl[enctypted url]");
                    listener.onValidatedUrl(authUrl);
                }

                @Override
                public void onFailed(String notEnctyptedUrl) {
                    if(dialog != null && dialog.isShowing()){
                        dialog.dismiss();
                    }
                    Log.i(S_LOG_TAG, "Callback: onValidatedUrl[" + notEnctyptedUrl + "]");
                    // On failure the stream url is passed unchanged, including any tracking
                    // parameters already added.
                    listener.onValidatedUrl(notEnctyptedUrl);
                }
            }).execute();
        }else{
            Log.i(S_LOG_TAG, "Enctypt is disabled");
            if(dialog != null && dialog.isShowing()){
                dialog.dismiss();
            }
            Log.i(S_LOG_TAG, "Callback: onValidatedUrl[" + stream + "]");
            listener.onValidatedUrl(stream);
        }
    }

    /**
     * This factory can be overridden; validateStreamUrl calls execute() on whatever task it
     * returns.
     */
    protected Task<?> getEnctyptTask(TaskContext taskContext, String stream, String sLocUrl, String num1, String secretKeyPrefix, EnctyptListener listener){
        Log.i(S_LOG_TAG, "Create Enctypt Task");
        Task<?> task = new EnctyptUrlTask(taskContext, sLocUrl, num1, secretKeyPrefix, stream, listener);
        return task;
    }

    /**
     * Example: path "p" becomes "p?" and then "p?&nltid=..&nltdt=..&nltnt=1&did=.." before
     * ClearUriUtil.clearUri runs. A path that already has "?" gets no second one. A blank path is
     * returned unchanged, with no parameters added.
     */
    protected String getCdnTrackerUrl(String path, CdnTrackerParameters parameters) {
        if (!StringUtil.isBlankSpace(path)) {
            //append params into url
            if (!path.contains("?")) {
                path += "?";
            }
            StringBuffer sb = new StringBuffer(path);

            List<String> params = getNameValuePairs(mCdnTrackerConfig, parameters);
            // A null list is treated as empty, so the url keeps only the added '?'.
            int length = (params == null? 0: params.size());
            for (int i = 0; i < length; i++) {
                String param = params.get(i);
                if(!StringUtil.isBlankSpace(param)){
                    sb.append(param);
                }
            }
            String finalStream = sb.toString();
            finalStream = ClearUriUtil.clearUri(finalStream, true);
            Log.i(S_LOG_TAG, "Added CDN parameters for video url:" + finalStream);
            return finalStream;
        } else {
            return path;
        }
    }

    protected List<String> getNameValuePairs(CdnTrackerConfig config, CdnTrackerParameters parameters) {
        List<String> nameValuePairs = new ArrayList<String>();
        // Tracking id, tracking device id, network type and device id are appended without
        // encoding. The program, episode, group and user values below are encoded with Uri.encode.
        nameValuePairs.add("&nltid=" + checkNull(mCdnTrackerConfig.getTrackingId()));
        nameValuePairs.add("&nltdt=" + checkNull(mCdnTrackerConfig.getTrackingDeviceId()));
        nameValuePairs.add("&nltnt=" + checkNull(getNetworkTypeId()));
        nameValuePairs.add("&did=" + checkNull(getDeviceId()));

        // program, episode, group and user parameters

        if(parameters != null){
            nameValuePairs.add("&pid=" + Uri.encode(checkNull(parameters.getProgramId())));
            nameValuePairs.add("&eid=" + Uri.encode(checkNull(parameters.getEpisodeId())));
            nameValuePairs.add("&gid=" + Uri.encode(checkNull(parameters.getGroupId())));
            nameValuePairs.add("&uid=" + Uri.encode(checkNull(parameters.getUserName())));
        }

        return nameValuePairs;
    }

    private String checkNull(String str){
        // Maps null and blank values to an empty string, so the key still appears with no value,
        // for example "&pid=".
        return StringUtil.isBlankSpace(str) ? "" : str;
    }

    private boolean isEnableEnctypt() {
        return mEnctyptConfig != null && mEnctyptConfig.isEnable();
    }
    private boolean isEnableCdnTrack(){
        return mCdnTrackerConfig != null && mCdnTrackerConfig.isEnable();
    }

    public String getNetworkTypeId() {
        // Returns a string code because it is appended directly as the nltnt value.
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        // WIFI: "1", otherwise (WWAN or no connection): "2"
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
    }
    
   protected String getDeviceId( ) {
	   // Reads the device id from app configuration; a missing or blank value becomes an empty did
	   // through checkNull.
	   return ConfigManager.getValue("deviceId");
   }
}
