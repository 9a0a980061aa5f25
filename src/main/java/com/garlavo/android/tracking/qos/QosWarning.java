/*
 * Buffers video warnings and errors that NLTracking's track-level check accepts, keyed by code,
 * message and url so that repeats collapse into one entry. addWarning and addError parse the
 * message text, rate its severity through NLTracking, and store the caller's collected map, which
 * they modify in place. getWarningList returns the buffered maps in insertion order and empties
 * the buffer. All three methods are synchronized, so adds and drains from different threads do not
 * interleave.
 */
package com.garlavo.android.tracking.qos;

import android.text.TextUtils;

import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.assist.BaseMediaCollector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * QoS Warning/Error data
 */

class QosWarning {

  /**
   * A LinkedHashMap keeps first-insertion order; putting an existing key again keeps that key's
   * original position.
   */
  private Map<String, Map<String, Object>> mWarningMap;

  QosWarning() {
    mWarningMap = new LinkedHashMap<>();
  }

  public synchronized void addWarning(String warning,
      Map<String, Object> collect) {
    String[] code = new String[3];
    parseCode(warning, code);
    String errorCode = code[0];
    int level = NLTracking.getInstance().getVideoErrorSeverity(errorCode,
        3);
    boolean track = NLTracking.getInstance().checkVideoErrorTrackLevel(level);
    if (track) {
      collect.put("_mediaAction", "ERROR");
      Map<String, Object> map = BaseMediaCollector.parseErrorMsg(warning);
      collect.putAll(map);
      collect.put("errorSeverity", String.valueOf(level));
      // The key is code, message and url joined together, and a missing part reads as "null"; for
      // example, code 12 with message timeout and no url gives "12timeoutnull".
      String errorMsg = errorCode + code[1] + code[2];
      Map<String, Object> previousMap = mWarningMap.get(errorMsg);
      if (previousMap != null) {
        //update error count;
        int errorCount = getErrorCount(previousMap);
        // On the first repeat, the earlier map has no errorCount and getErrorCount returns 1, so
        // the new map carries 2; a third repeat before the next drain carries 3.
        collect.put("errorCount", errorCount + 1);
      }
      mWarningMap.put(errorMsg, collect);
    }
  }

  private void parseCode(String input, String[] code) {
    if (!TextUtils.isEmpty(input)) {
      String regex = ",";
      String net = "code";
      String msg = "message";
      String domain = "url";
      // Drops the first and last characters, such as the braces of {code:12,message:timeout}, then
      // splits on commas. Each piece is matched against code, then message, then url, and the part
      // between its first and second ':' is kept.
      String substring = input.substring(1, input.length() - 1);
      String[] split = substring.split(regex);
      for (String s : split) {
        if (s.contains(net)) {
          code[0] = s.split(":")[1];
        } else if (s.contains(msg)) {
          code[1] = s.split(":")[1];
        } else if (s.contains(domain)) {
          code[2] = s.split(":")[1];
        }
      }
    }
  }

  public synchronized void addError(boolean isPrepared, String errorCode, String errorMsg,
      Map<String, Object> collect) {
    try {
      // A non-numeric code throws and is only printed, so nothing is stored.
      int i = Integer.parseInt(errorCode);
      if (isPrepared) {
        // After prepared, the code is shifted by 20 for the severity lookup only; for example, 3
        // becomes 23, but the buffer key still uses 3.
        i = i + 20;
      }
      String targetCode = String.valueOf(i);
      int targetLevel = !isPrepared ? 1 : 2;
      int level = NLTracking.getInstance().getVideoErrorSeverity(targetCode,
          targetLevel);
      // errorSeverity is written into collect even when the error is not tracked.
      collect.put("errorSeverity", String.valueOf(level));
      boolean track = NLTracking.getInstance().checkVideoErrorTrackLevel(
          level);
      if (track) {
        String[] code = new String[3];
        parseCode(errorMsg, code);
        String key = errorCode + code[1] + code[2];
        // Unlike addWarning, a repeat here replaces the earlier entry without counting.
        mWarningMap.put(key, collect);
      }
    } catch (NumberFormatException e) {
      e.printStackTrace();
    }
  }

  private int getErrorCount(Map<String, Object> previousData) {
    Object count = previousData.get("errorCount");
    if (count instanceof Integer) {
      return (int) count;
    } else {
      try {
        // A null or non-numeric value throws and is counted as 1.
        int c = Integer.valueOf((String) count);
        return c;
      } catch (Exception e) {
        return 1;
      }
    }
  }

  public synchronized List<Map<String, Object>> getWarningList() {
    List<Map<String, Object>> list = null;
    // Returns null, not an empty list, when nothing is buffered.
    if (mWarningMap != null && mWarningMap.size() != 0) {
      list = new ArrayList<>();
      Set<String> objectSet = mWarningMap.keySet();
      for (String key : objectSet) {
        Map<String, Object> warningData = mWarningMap.get(key);
        list.add(warningData);
      }
      mWarningMap.clear();
    }
    return list;
  }

}
