/*
 * Posts QoS tracking parameters to a server as an HTTP form body on a background thread. connect
 * hands the URL and parameter map to a QosRunnable on a shared cached thread pool. The runnable's
 * constructor logs the request on the caller's thread. Later, run builds the form with OkHttp,
 * executes it synchronously on the pool thread, and then logs or closes the response. Keys wrapped
 * like (name)[n] are reduced to name, and four keys whose values hold '|' are sent as one form
 * field per piece.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import com.garlavo.android.tracking.core.assist.NLTHttpUtil;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * the QoS sender to post tracking data to the analytics server.
 */

class QoSHttpConnection {

  private static final String TAG = "QoS_HttpConnection";
  /**
   * Regex separating the multiple values of one key.
   */
  private final static String SEPERATOR_DATA_FORMATTED = "\\|";
  /**
   * The cached pool starts a thread for each concurrent request and reuses idle ones; every
   * connect call shares it.
   */
  private static ExecutorService sExecutorService
      = Executors.newCachedThreadPool();

  /**
   * Returns at once and the map is read later on a pool thread, so callers must not change the map
   * after handing it over.
   */
  static void connect(String serverUrl, Map<String, String> params) {
    sExecutorService.execute(new QosRunnable(serverUrl, params));
  }

  private static class QosRunnable implements Runnable {

    private String mServerUrl;
    private Map<String, String> mParams;

    QosRunnable(String serverUrl, Map<String, String> params) {
      mServerUrl = serverUrl;
      mParams = params;
      printHttpParamsLog(serverUrl, params);
    }

    @Override
    public void run() {
      // A missing URL or an empty map sends nothing; in debug mode the constructor has already
      // logged this case.
      if (TextUtils.isEmpty(mServerUrl) || mParams == null
          || mParams.size() == 0) {
        return;
      }
      /*QoS track*/
      long timeStamp = System.currentTimeMillis();
      Request.Builder builder = new Request.Builder();
      builder.url(mServerUrl);
      builder.post(getBodyIfExists(mParams));
      try {
        // Runs synchronously because run is already on a pool thread. An IOException from the
        // call, or from reading the body in printHttpResponse, is only printed and the request is
        // not retried.
        Response response =
            NLTHttpUtil.getOkHttpClient().newCall(builder.build())
                .execute();
        printHttpResponse(response, timeStamp);
      } catch (IOException e) {
        e.printStackTrace();
      }
    }

    /**
     * Each non-empty value becomes a form field, and null or empty values are dropped. For
     * example, {"(_bufferTime)[2]": "12|30", "cdnName": ""} yields the fields _bufferTime=12 and
     * _bufferTime=30 and nothing for cdnName.
     */
    private RequestBody getBodyIfExists(Map<String, String> postParams) {
      final FormBody.Builder builder = new FormBody.Builder();
      for (Map.Entry<String, String> entry : postParams.entrySet()) {
        String key = hackMultiValues(entry.getKey());
        String value = entry.getValue();
        if (!TextUtils.isEmpty(value)) {
          if (hackSeperatorData(key, value)) { // separator data keys
            String[] values = value.split(SEPERATOR_DATA_FORMATTED);
            for (String v : values) {
              builder.add(key, v);
            }
          } else { //normal keys
            builder.add(key, value);
          }
        }
      }
      return builder.build();
    }

    /**
     * multiple-values hack
     */
    private boolean hackSeperatorData(String key, String value) {
      // True only for the four listed keys, and only when the value actually contains '|', so a
      // single value for those keys is sent unsplit.
      boolean hit = (TextUtils.equals(key, "_bufferTime")
          || TextUtils.equals(key, "cdnName")
          || TextUtils.equals(key, "bytesLoaded")
          || TextUtils.equals(key, "bytesLoadedDelta"))
          && value.contains("|");
      return hit;
    }

    /**
     * hack internal for duplicated key like: (_bufferTime)[11] to normal
     * key.
     */
    private String hackMultiValues(String key) {
      // Takes the text between the leading '(' and the first ')', so (_bufferTime)[11] becomes
      // _bufferTime; keys that do not start with '(' and end with ']' are returned as given.
      if (!TextUtils.isEmpty(key) && key.startsWith("(") && key.endsWith("]")) {
        int rightParenthesisIndex = key.indexOf(")");
        if (rightParenthesisIndex > 0) {
          key = key.substring(1, rightParenthesisIndex);
        }
      }
      return key;
    }

    private void printHttpParamsLog(String serverUrl,
        Map<String, String> params) {
      // Only in debug mode: prints the request as url?key=value&... without encoding. Keys here
      // are the raw ones, before the (name)[n] reduction used for the body.
      if (NLTrackerLog.isDebugMode()) {
        if (TextUtils.isEmpty(serverUrl) || params == null
            || params.size() == 0) {
          NLTrackerLog.d(TAG, "qos track server and params can not be NULL!");
        } else {
          StringBuilder builder = new StringBuilder("\n");
          builder.append(serverUrl).append("?")
              .append(parseParams2String(params, false));
          NLTrackerLog.i(TAG, builder.toString());
        }
      }
    }

    private void printHttpResponse(Response response, long timeStamp) throws
        IOException {
      if (NLTrackerLog.isDebugMode()) {
        // Whole seconds, truncated: a 2500 ms round trip is logged as 2s.
        long duration = (System.currentTimeMillis() - timeStamp) / 1000;

        StringBuilder sb = new StringBuilder();
        // Reading the body as a string consumes and closes it, and the else branch closes it
        // unread, so the response body is released in both modes.
        sb.append("[").append(response.body().string()).append("]");
        sb.append("[").append(duration).append("s]");
        NLTrackerLog.i(TAG, sb.toString());
      } else {
        response.body().close();
      }
    }

    private String parseParams2String(
        Map<String, String> params, boolean encode) {
      if (params == null || params.size() == 0) {
        return "";
      }
      StringBuilder builder = new StringBuilder();
      Set<String> keySet = params.keySet();
      // The keys are copied to an array so the loop can skip the '&' after the last pair.
      String[] keys = keySet.toArray(new String[keySet.size()]);
      for (int i = 0, sizi = keys.length; i < sizi; i++) {
        String key = keys[i];
        String value = params.get(key);
        // Split keys expand to repeated pairs; for example, cdnName=a|b is written as
        // cdnName=a&cdnName=b.
        if (value == null || !hackSeperatorData(key, value)) {
          appendKeyValue(builder, key, value, encode);
        } else {
          String[] sValues = value.split(SEPERATOR_DATA_FORMATTED);
          appendKeyValue(builder, key, sValues, encode);
        }
        if (i < sizi - 1) {
          builder.append("&");
        }
      }
      return builder.toString();
    }

    private void appendKeyValue(StringBuilder builder, String key,
        String[] values, boolean encode) {
      if (values == null || values.length == 0) {
        return;
      }
      for (int i = 0, sizi = values.length; i < sizi; i++) {
        String item = values[i];
        appendKeyValue(builder, key, item, encode);
        // No '&' follows a null item, because the single-value overload writes nothing for it.
        if (item != null && i < sizi - 1) {
          builder.append("&");
        }
      }
    }

    private void appendKeyValue(StringBuilder builder, String key,
        String value, boolean encode) {
      if (value != null) {
        String encodedValue = value;
        if (encode) {
          try {
            // UTF-8 is always supported by the platform, so the catch only keeps the raw value.
            encodedValue = URLEncoder.encode(encodedValue, "UTF-8");
          } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
          }
        }
        builder.append(key).append("=").append(encodedValue);
      }
    }

  }
}
