/*
 * Wraps the object a JavaScript module exports and exposes its tracking functions to Java. The
 * constructor checks the export once and keeps the optional settings object and the required track
 * and trackMedia functions; anything else throws JSTrackingException. On each call a Java map is
 * copied into a fresh NativeObject and the chosen function runs through the engine's Rhino
 * context. The returned object is then flattened into a sorted map of strings. The engine's strict
 * flag decides whether a failed call is rethrown or becomes a null result.
 */
package com.garlavo.android.tracking.js;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.UniqueTag;

/**
 * JSTrackingModule is a common representation of JavaScript tracker. <p/>
 * It wraps a JavaScript module exposing {@code settings}, {@code track} and
 * {@code trackMedia}; the tracking functions take a single data object.
 */
public class JSTrackingModule
{
  private final Scriptable mRaw;
  private final Scriptable mSettings;
  private final Function mTrack;
  private final Function mTrackMedia;
  private final JSTrackingEngine mEngine;

  JSTrackingModule(JSTrackingEngine engine, Object trackerRaw) throws JSTrackingException
  {
    super();
    mEngine = engine;
    if (!(trackerRaw instanceof Scriptable))
      throw new JSTrackingException("Raw object should be an instance of Scriptable.");
    mRaw = (Scriptable) trackerRaw;
    Object settingsRaw = mRaw.get("settings", mRaw);
    // A missing or null settings property leaves mSettings null, so getSetting then returns null
    // for every name instead of failing.
    if (settingsRaw != null && settingsRaw != Scriptable.NOT_FOUND)
    {
      if (!(settingsRaw instanceof Scriptable))
        throw new JSTrackingException("settings should be an instance of Scriptable.");
      mSettings = (Scriptable) settingsRaw;
    }
    else
    {
      mSettings = null;
    }
    Object track = mRaw.get("track", mRaw);
    // Rhino reports an absent property as Scriptable.NOT_FOUND rather than null, so a missing
    // function ends in the Function type check below.
    if (track == null)
    {
      throw new JSTrackingException("No track function.");
    }
    else if (!(track instanceof Function))
    {
      throw new JSTrackingException("track should be a native function.");
    }
    mTrack = (Function) track;

    Object trackMedia = mRaw.get("trackMedia", mRaw);
    if (trackMedia == null)
    {
      throw new JSTrackingException("No trackMedia function.");
    }
    else if (!(trackMedia instanceof Function))
    {
      throw new JSTrackingException("trackMedia should be a native function.");
    }
    mTrackMedia = (Function) trackMedia;
  }

  public Scriptable raw()
  {
    return mRaw;
  }

  public Scriptable getSettings()
  {
    return mSettings;
  }

  public String getSetting(String name)
  {
    if (mSettings != null && mSettings.has(name, mSettings))
    {
      Object setting = mSettings.get(name, mSettings);
      // Null, undefined and Rhino tag values read as null; a number such as 30.0 comes back as
      // "30" through toString.
      return setting != null && !(setting instanceof Undefined) && !(setting instanceof UniqueTag) ? toString(setting) : null;
    }
    else
    {
      return null;
    }
  }

  public Map<String, String> track(Map<String, ?> data) throws JSTrackingException
  {
    return track(mTrack, data);
  }

  public Map<String, String> trackMedia(Map<String, ?> data) throws JSTrackingException
  {
    return track(mTrackMedia, data);
  }

  private Map<String, String> track(Function function, Map<String, ?> data) throws JSTrackingException
  {
    Map<String, String> result = null;
    try
    {
      // The module object is passed as both scope and this, so the script can reach its own
      // settings. On any exception the result is null, or the exception is rethrown in strict mode.
      Object returnValue = function.call(mEngine.getRhino(), mRaw, mRaw, new Object[]{generateData(data)});
      result = generateResult(returnValue);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      if (mEngine.isStrict())
      {
        throw new JSTrackingException(e.toString());
      }
    }
    return result;
  }

  private static NativeObject generateData(Map<String, ?> data)
  {
    NativeObject json = new NativeObject();
    if (data != null && !data.isEmpty())
    {
      for (Map.Entry<String, ?> entry : data.entrySet())
      {
        // Values go in as the given Java objects, unconverted; a null or empty map yields an empty
        // object.
        json.put(entry.getKey(), json, entry.getValue());
      }
    }
    return json;
  }

  private static Map<String, String> generateResult(Object returnValue)
  {
    Map<String, String> result = null;
    // Anything other than a plain object, such as a string, array or undefined, gives null, and so
    // does an object with no properties, rather than an empty map.
    if (!(returnValue instanceof NativeObject))
    {
      return null;
    }
    NativeObject rv = (NativeObject) returnValue;
    int entityCount = rv.size();
    if (entityCount == 0) return null;

    // A TreeMap keeps the keys in sorted order; entries whose value is null are left out.
    result = new TreeMap<String, String>();
    for (Map.Entry<Object, Object> entry : rv.entrySet())
    {
      Object value = entry.getValue();
      if (value != null)
      {
        result.put(entry.getKey().toString(), toString(value));
      }
    }

    return result;
  }

  private static String toString(Object object)
  {
    if (object instanceof Double)
    {
      // Whole doubles lose the fraction in the text: 42.0 gives "42", while 2.5 fails the equality
      // check and keeps "2.5". Arrays render like [a, b].
      long tempLong = ((Double) object).longValue();
      return tempLong == ((Double) object).doubleValue() ? String.valueOf(tempLong) : object.toString();
    }
    else if (object instanceof NativeArray)
    {
      return Arrays.toString(((NativeArray) object).toArray());
    }
    else
    {
      return object.toString();
    }
  }
}
