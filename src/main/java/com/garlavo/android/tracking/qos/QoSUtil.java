/*
 * Keeps QoS state in the SharedPreferences file named after the app's package: a session id, a
 * pause marker that decides when the session expires, and the last seen app version code.
 * resetSessionIfNeeded records when the app is paused and clears that record if it resumes within
 * 30 minutes. getSessionID then keeps the stored id, or after a longer pause replaces it with the
 * current epoch time in seconds. initTrackingParameters adds the network type and session id to a
 * parameter set and writes an encrypted form of a string userId. QoSParamUtil wraps a parameter
 * check with debug separator lines.
 */
package com.garlavo.android.tracking.qos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;

import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;
import com.garlavo.android.tracking.core.tracker.NLTrackerLog;
import com.garlavo.android.tracking.core.tracker.NLTrackerUtil;

import java.util.Map;

/**
 * QoS tracker utility.
 */

class QoSUtil {

  private static final String KEY_FIRST_LAUNCH =
      "com.garlavo.android.tracking.qos.key.app_version_code";
  private static final String KEY_SESSION_ID =
      "com.garlavo.android.tracking.qos.key.session_id";
  private static final String KEY_RESET_SESSION =
      "com.garlavo.android.tracking.qos.key.session_reset";
  /**
   * Thirty minutes in milliseconds: a pause at least this long starts a new session.
   */
  private static final long SESSION_INVALID_DURATION = 30 * 60 * 1000;

  /**
   * init basic parameters for QoS NLTrackingBasicParams
   *
   * @param context       application context
   * @param trackerParams tracking parameters.
   */
  public static void initTrackingParameters(final Context context,
      final NLTrackingBasicParams trackerParams) {
    if (trackerParams == null) {
      return;
    }
    trackerParams.put("_networkType",
        NLTrackerUtil.getNetworkType(context));
    // Even with reset false, this call can roll the session over if the pause marker has expired.
    trackerParams.put("_sessionID", QoSUtil.getSessionID(context, false));

    Object obUserId = trackerParams.get("userId");
    if (obUserId != null && obUserId instanceof String) {
      String userId = (String) obUserId;
      String md5UserId =
          NLTrackerUtil.NLTrackerParamUtil.encryptUserId(userId);
      // Only a non-empty encrypted value is written back under userId.
      if (!TextUtils.isEmpty(md5UserId)) {
        trackerParams.put("userId",
            md5UserId);
      } else {
        Map<String, Object> keyMaps = trackerParams.toMap();
        keyMaps.remove("userId");
        NLTrackingBasicParams newParams = new NLTrackingBasicParams();
        newParams.putAll(keyMaps);
      }
    }
  }

  /**
   * Clears the stored session id.
   *
   * @param context application context
   */
  public static void clearSession(Context context) {
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(
          context.getPackageName(), Context.MODE_PRIVATE);
      // Storing null removes the key from SharedPreferences, so the next getSessionID creates a
      // new id.
      sp.edit().putString(KEY_SESSION_ID, null).apply();
    }
  }

  public static void resetSessionIfNeeded(final Context context,
      final boolean isPause) {
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(
          context.getPackageName(), Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sp.edit();
      // On pause, records the current uptime as the marker.
      if (isPause) {
        editor.putLong(KEY_RESET_SESSION, SystemClock.uptimeMillis());
      } else {
        // A resume within 30 minutes of the recorded pause clears the marker so the session
        // continues; after a longer pause the marker stays for getSessionID to act on.
        long sessionReset = sp.getLong(KEY_RESET_SESSION, -1);
        if ((SystemClock.uptimeMillis() - sessionReset)
            < SESSION_INVALID_DURATION) {
          editor.putLong(KEY_RESET_SESSION, -1);
        }
      }
      editor.apply();
    }
  }

  public static String getSessionID(Context context, boolean reset) {
    if (context == null) {
      return null;
    }
    String sessionID;
    // reset true forces a new id on this call.
    if (reset) {
      clearSession(context);
    }

    SharedPreferences sp = context.getSharedPreferences(
        context.getPackageName(), Context.MODE_PRIVATE);
    sessionID = sp.getString(KEY_SESSION_ID, null);
    if (TextUtils.isEmpty(sessionID)) {
      // A new id is the current epoch time in whole seconds, so two ids made within the same
      // second are equal.
      sessionID = String.valueOf(System.currentTimeMillis() / 1000);
      sp.edit().putString(KEY_SESSION_ID, sessionID).apply();
    } else {
      long sessionReset = sp.getLong(KEY_RESET_SESSION, -1);
      // The id expires only when a pause was recorded (marker above 0) and at least 30 minutes of
      // uptime have passed since. The marker is cleared together with the new id, so the rollover
      // happens once.
      if (sessionReset > 0
          && ((SystemClock.uptimeMillis() - sessionReset)
          >= SESSION_INVALID_DURATION)) {
        Long time = System.currentTimeMillis() / 1000;
        sessionID = String.valueOf(time);
        sp.edit().putString(KEY_SESSION_ID, sessionID)
            .putLong(KEY_RESET_SESSION, -1).apply();
      }
    }

    return sessionID;
  }

  public static String checkInstallOrUpgrade(Context context) {
    String result = null;
    if (context != null) {
      SharedPreferences sp = context.getSharedPreferences(
          context.getPackageName(), Context.MODE_PRIVATE);
      int lastCode = sp.getInt(KEY_FIRST_LAUNCH, -1);
      int currentCode = NLTrackerUtil.getAppVersioCode(context);
      // With no stored code (-1) or an older stored code, the current code is saved. No stored
      // code gives FIRSTLAUNCH, and a positive older code gives UPGRADE. An equal or lower current
      // code returns null. For example, stored 12 with current 13 gives UPGRADE.
      if (currentCode > lastCode) {
        sp.edit().putInt(KEY_FIRST_LAUNCH, currentCode).apply();
        result = lastCode > 0 ? "UPGRADE" : "FIRSTLAUNCH";
      }
    }
    return result;
  }

  static class QoSParamUtil {

    private final static String TAG_EVENT = "QoS_Tracker";
    private final static String TAG_MEDIA = "QoS_MediaTracker";

    /**
     * Checks the collected parameters against the required ones.
     */
    static boolean checkQoSEvent(Map<String, String> required,
        Map<String, Object> collect) {
      // Writes one separator line to the debug log before the delegated check and one after; the
      // check's result is returned unchanged.
      NLTrackerLog.d(TAG_EVENT,
          "===================================================================");
      boolean result = NLTrackerUtil.NLTrackerParamUtil.checkParamsMapValid(
          TAG_EVENT, TAG_MEDIA, required, collect);
      NLTrackerLog.d(TAG_EVENT,
          "===================================================================");
      return result;
    }

  }

}
