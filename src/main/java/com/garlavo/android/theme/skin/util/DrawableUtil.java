/*
 * A read-only lookup from the state names XmlParser keeps after stripping the prefix to the
 * platform state attribute ids.
 */
package com.garlavo.android.theme.skin.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * State names as written in skin selector XMLs (without the "android:" prefix) mapped to their
 * android.R.attr ids.
 */
public class DrawableUtil {

    public static final Map<String, Integer> S_STATES_MAP;

    static {
        Map<String, Integer> map = new HashMap<String, Integer>();
        map.put("state_pressed", android.R.attr.state_pressed);
        map.put("state_focused", android.R.attr.state_focused);
        map.put("state_selected", android.R.attr.state_selected);
        map.put("state_checked", android.R.attr.state_checked);
        map.put("state_checkable", android.R.attr.state_checkable);
        map.put("state_enabled", android.R.attr.state_enabled);
        map.put("state_activated", android.R.attr.state_activated);
        map.put("state_window_focused", android.R.attr.state_window_focused);
        map.put("state_hovered", android.R.attr.state_hovered);
        // Wrapped so no caller can change the shared table. A name that is not listed, such as
        // state_first, gets null from get.
        S_STATES_MAP = Collections.unmodifiableMap(map);
    }
}
