/*
 * Holds QoS settings as strings in one map, converts them back on read, and supplies the base
 * parameters that each event starts from.
 */
package com.garlavo.android.tracking.qos;

import java.util.HashMap;
import java.util.Map;

class QoSConfig
{
  /**
   * One minute in milliseconds.
   */
  static final long DEFAULT_UPDATE_INTERVAL = 60 * 1000;

  private Map<String, String> mMap;

  QoSConfig()
  {
    mMap = new HashMap<String, String>();
    setUpdateInterval(DEFAULT_UPDATE_INTERVAL);
  }

  public long getUpdateInterval()
  {
    return getLong("updateInterval");
  }

  public void setUpdateInterval(long updateInterval)
  {
    mMap.put("updateInterval", String.valueOf(updateInterval));
  }

  public String getServerUrl()
  {
    return getString("serverUrl");
  }

  public void setServerUrl(String serverUrl)
  {
    mMap.put("serverUrl", serverUrl);
  }

  public void setSiteId(String id)
  {
    mMap.put("siteID", id);
  }

  public String getSiteId()
  {
    return getString("siteID");
  }

  public void setProductId(String id)
  {
    mMap.put("productID", id);
  }

  public String getProductId()
  {
    return getString("productID");
  }

  public Map<String, Object> getTrackingBasicParams()
  {
    HashMap<String, Object> trackingBasicParams = new HashMap<String, Object>();
    // Intervals above 1000 are sent in seconds and others unchanged: 60000 gives 60, but 1000
    // itself stays 1000 and 500 stays 500. Integer division drops any remainder, so 1500 gives 1.
    int scale = getUpdateInterval() > 1000 ? 1000 : 1;
    trackingBasicParams.put("updateInterval", getUpdateInterval() / scale);
    trackingBasicParams.put("siteID", getSiteId());
    trackingBasicParams.put("productID", getProductId());

    return trackingBasicParams;
  }

  private boolean getBoolean(String key)
  {
    String raw = mMap.get(key);
    return raw != null && Boolean.parseBoolean(raw);
  }

  private Long getLong(String key)
  {
    String raw = mMap.get(key);
    // An unset key reads as -1; a non-numeric value throws NumberFormatException.
    return raw != null ? Long.parseLong(raw) : -1;
  }

  private String getString(String key)
  {
    return mMap.get(key);
  }

}
