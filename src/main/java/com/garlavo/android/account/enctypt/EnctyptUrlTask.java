/*
 * Builds a signed request url from the service url, the key formed from the prefix and num1, the
 * current time and an MD5 hash of those values, then fetches that url and turns the response into
 * query parameters for the video url. The blank check runs first, the fetch fills mResponce, and
 * the post step validates and encodes the response before calling the listener. Every failure
 * path, whether a blank input, a bad response, a task error or an exception, ends in onFailed with
 * the unsigned video url. The listener therefore always has some url to play.
 */
package com.garlavo.android.account.enctypt;

import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.component.task.TaskError;
import com.garlavo.android.common.connection.HttpDataService;
import com.garlavo.android.common.connection.exception.ConnectionException;
import com.garlavo.android.common.connection.exception.NotFoundException;
import com.garlavo.android.common.util.StringUtil;

import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * A task that requests the enctypt parameters for a video url.
 *
 */
public class EnctyptUrlTask extends Task<String> {

    private static final String S_LOG_TAG = "Enctypt";

    /**
     * Enctypt parameters
     */
    private String mSlocUrl, mNum1, mSecretKeyPrefix;

    /**
     * Auth url(not enctypted)
     */
    private String mVideoUrl;

    /**
     * The raw server response, stored by doInBackground so notifySuccess can pass it to the
     * listener unchanged next to the built url.
     */
    private String mResponce;

    /**
     * The listener for the result
     */
    private EnctyptListener mListener;

    /**
     * Constructor
     *
     * @param task_Context
     * @param slocUrl
     * @param num1
     * @param secretKeyPrefix
     * @param videoUrl
     * @param listener
     */
    public EnctyptUrlTask(TaskContext task_Context, String slocUrl,String num1, String secretKeyPrefix, String videoUrl, EnctyptListener listener) {
        super(task_Context);

        mSlocUrl = slocUrl;
        mNum1 = num1;
        mSecretKeyPrefix = secretKeyPrefix;
        mVideoUrl =videoUrl;

        mListener = listener;
    }

    /**
     * check if the url is not correct
     */
    @Override
    protected boolean onPreExecute(boolean reExecute) {
        boolean result = true;

        // A blank service url or video url fails at once: the listener gets onFailed with the
        // video url, and false is returned.
        if(StringUtil.isBlankSpace(mSlocUrl)||StringUtil.isBlankSpace(mVideoUrl)){
            notifyError("Url is not correct");
            result = false;
        }else{
            result = true;
        }
        return result;
    }

    /**
     * Do the sync process in the background
     */
    @Override
    protected String doInBackground() throws NotFoundException, ConnectionException {
        // Each run signs with the current clock time, so two runs build different urls;
        // NotFoundException and ConnectionException from the fetch propagate out of this method.
        mResponce = HttpDataService.getRemoteData(getEnctyptUrl(mSlocUrl, mSecretKeyPrefix, mNum1, mVideoUrl));
        return mResponce;
    }

    private String getEnctyptUrl(String slocUrl, String secretKeyPrefix, String num1, String url) {
        String enctyptUrl = null;
        // The same timestamp string is both hashed and sent as the t parameter.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String secretKey = secretKeyPrefix + num1;

        // Example: prefix "P", num1 "1", time "1000", slocUrl "S" and url "v" hash "P11000S?url=v"
        // and build "S?url=v&t=1000&h=" followed by 32 hex characters; the hashed url is not
        // encoded.
        String secretHashString = secretKey + timeStamp + slocUrl + "?url="+ url;
        String secretHashMd5 = getMD5(secretHashString);

        enctyptUrl = buildEnctyptUrl(slocUrl, url, timeStamp, secretHashMd5);
        return enctyptUrl;
    }

    /**
     * Only the video url is encoded, and slocUrl is used as given. A null timestamp or hash drops
     * its parameter, which is what happens to h when getMD5 returns null.
     */
    protected String buildEnctyptUrl(String slocUrl, String url, String timeStamp,
            String secretHashMd5) {
        String enctyptUrl;
        enctyptUrl = slocUrl + "?url=" + URLEncoder.encode(url);
        if (timeStamp != null) {
            enctyptUrl += "&t=" + timeStamp;
        }

        if (secretHashMd5 != null) {
            enctyptUrl += "&h=" + secretHashMd5;
        }
        return enctyptUrl;
    }

    /**
     * post progress the result.
     * the value after the first '=' of the result is url-encoded before it is appended to the video url.
     */
    @Override
    protected void onPostExecute(String result, boolean reExecute) {
        // Bodies that are blank or look like HTML are rejected, and so is a body with no '='.
        // Example: "k=a/b" splits at index 1 into "a/b", which encodes to "a%2Fb", giving
        // "k=a%2Fb" for notifySuccess.
        if(!checkResult(result)){
            notifyError("Responce is not correct");
        }else{
        	int index = result.indexOf('=');
        	if(index<0){
        		notifyError("Responce is not correct");
        	}else{
	        	try {
	        		String enctyptParameterStr = result.substring(index+1);
	        		String encodeParameterStr = URLEncoder.encode(enctyptParameterStr);
	        		String realReturnedStr = result.replace(enctyptParameterStr, encodeParameterStr);
					notifySuccess(realReturnedStr);
				} catch (Exception e) {
					notifyError("Responce is not correct");
				}
        	}
        }
    }

    /**
     * if the enctypt url is failed; will use the original url to do video
     */
    @Override
    protected void onError(TaskError error, boolean reExecute) {
        // The task error is only logged, and the listener still falls back to the unsigned video
        // url.
        notifyError(String.valueOf(error));
    }

    protected boolean checkResult(String result){
        // Bodies that contain "HTTP Status", "<html>" or "<head>" are treated as error pages and
        // not as parameters.
        return !StringUtil.isBlankSpace(result)&&!result.contains("HTTP Status")&&!result.contains("<html>")&&!result.contains("<head>");
    }

    /**
     * Call the listener with the not enctypted url
     *
     * @param error
     */
    private void notifyError(String error) {
        // The error text is only logged, and onFailed always receives mVideoUrl as it was given to
        // the constructor.
        Log.e(S_LOG_TAG, "Ecctypt url failed !!!");
        Log.e(S_LOG_TAG, "Error: "+error);
        if (mListener != null) {
            mListener.onFailed(mVideoUrl);
        }
    }

    private void notifySuccess(String enctyptParameterStr) {
        Log.i(S_LOG_TAG, "Ecctypt url success.");
        if (mListener != null) {
            // authUrl is the video url plus the encoded parameters.
            mListener.onSucess(buildEnctyptedUrl(enctyptParameterStr), mResponce);
        }
    }

    protected String buildEnctyptedUrl(String enctyptParameterStr) {
        // Joins with '&' when the video url already has a query and with '?' otherwise: "a?b=1"
        // gives "a?b=1&k=v", and "a" gives "a?k=v".
        return mVideoUrl + (mVideoUrl.contains("?")?"&":"?") + enctyptParameterStr ;
    }

    private String getMD5(String message) {
        String messageDigest = null;
        try {
            // Hex-encodes the 16-byte digest of the UTF-8 bytes into 32 lowercase characters; on
            // any exception the trace is printed and null is returned.
            MessageDigest digest= MessageDigest.getInstance("MD5");
            digest.reset();
            byte[] byteArray = message.getBytes("UTF-8");
            digest.update(byteArray);
            byte[] md5Bytes = digest.digest();
            StringBuffer hexValue = new StringBuffer();
            for (int i = 0; i < md5Bytes.length; i++) {
                int val = ((int) md5Bytes[i] & 0xff);
                // Pads single-digit values, so 0x0a becomes "0a" and not "a", which keeps every
                // byte two characters wide.
                if (Integer.toHexString(val).length() == 1) {
                    hexValue.append("0");
                }
                hexValue.append(Integer.toHexString(val));
            }
            messageDigest = hexValue.toString();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return messageDigest;
    }

}
