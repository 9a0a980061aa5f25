/*
 * Loads skin color definitions from XML files under the skin color directory into a static
 * name-to-ARGB map, and answers color lookups that prefer those skin values over the app's own
 * resources. initColors empties the color state list cache and walks the directory with shorter
 * file names first, collecting each color element's name and raw value. It then resolves the raw
 * values in two passes: literal and system colors first, then @color/ references that may point at
 * colors from the first pass. resetColorUtil discards the map so every lookup falls back to
 * resources.
 */
package com.garlavo.android.theme.skin.util;

import android.content.Context;
import android.graphics.Color;

import com.garlavo.android.theme.parser.XmlParser;
import com.garlavo.android.theme.skin.bean.Res;
import com.garlavo.android.theme.skin.bean.ResType;
import com.garlavo.android.theme.skin.bean.SkinInfo;
import com.garlavo.android.theme.skin.interfaces.EveryFileListener;
import com.garlavo.android.theme.util.ResUtil;
import com.garlavo.android.theme.util.ThemeFileUtil;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ColorUtil {

    public static final String S_COLOR_HEADER = "#";
    public static final String S_COLOR_HEADER_ID = "@color/";
    public static final String S_COLOR_HEADER_ID_ANDROID = "@android:color/";

    public static final String S_PACKAGENAME_DEFAULT = "android";

    public static final String S_COLORFILTER_NAME = "color";

    public static final String S_COLORFILTER_ATTR = "name";

    public static final int S_HEX = 16;

    /**
     * Opaque black, returned by getSkinColor(String) when the name or the map is null.
     */
    public static final int S_COLOR_DEFAULT = 0xFF000000;

    /**
     * Null until the first non-empty parse and again after resetColorUtil; while null, isHadColor
     * is false for every name.
     */
    private static HashMap<String, Integer> sColorMap;

    public static boolean isHadColor(String colorName) {
        if (colorName != null && sColorMap != null) {
            return sColorMap.containsKey(colorName);
        }
        return false;
    }

    /**
     * Callers must check isHadColor first: for a name missing from an existing map, get returns
     * null and unboxing it throws NullPointerException.
     */
    public static int getSkinColor(String colorName) {
        if (colorName != null && sColorMap != null) {
            return sColorMap.get(colorName);
        }
        return S_COLOR_DEFAULT;
    }

    /**
     * The skin map wins when it holds the resource's name; otherwise, and when the id has no Res
     * entry, the value comes from Resources.getColor, which throws for an unknown id.
     */
    public static int getSkinColor(Context context, int id) {
        Res res = ResUtil.getIdResource(context.getResources(), id);
        int defaultColor = 0;
        if (res != null) {
            String colorName = res.getName();
            if (isHadColor(colorName)) {
                defaultColor = ColorUtil.getSkinColor(colorName);
            } else {
                defaultColor = context.getResources().getColor(id);
            }
        } else {
            defaultColor = context.getResources().getColor(id);
        }
        if (res != null) {
            res.recycle();
        }
        return defaultColor;
    }

    public static void initColors(Context context, SkinInfo skin) {
        // The cache is cleared first because cached state lists hold color values read from the
        // previous map.
        ColorStateListUtil.clear();
        parser(context, ThemeFileUtil.getColorStorage(context));
    }

    private static void parser(Context context, final File colorPath) {
        if (colorPath != null) {
            final HashMap<String, String> map = new HashMap<String, String>();
            ThemeFileUtil.everyFileIn(colorPath, getCompartor(), new EveryFileListener() {
                @Override
                public boolean everyFileIn(File colorfile) {
                    // A directory yields true only when its name equals the color root's name;
                    // each file is parsed into the shared map and yields true.
                    if (colorfile.isDirectory()) {
                        File pathFoult = colorPath;
                        return colorfile.getName().equals(pathFoult.getName());
                    } else {
                        XmlParser.parser(colorfile, S_COLORFILTER_NAME, S_COLORFILTER_ATTR, map);
                        return true;
                    }
                }
            });
            converMap(context, map);
        }
    }

    private static Comparator<File> getCompartor() {
        return new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Orders by name length, shorter first and nulls last; equal lengths compare as 0,
                // e.g. colors.xml (10) sorts before colors_dark.xml (15).
                if (lhs == null && rhs == null) {
                    return 0;
                } else {
                    if (lhs == null) {
                        return 1;
                    } else if (rhs == null) {
                        return -1;
                    } else {
                        if (lhs.getName().length() < rhs.getName().length()) {
                            return -1;
                        } else if (lhs.getName().length() > rhs.getName().length()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        };
    }

    private static void converMap(Context context, HashMap<String, String> map) {
        if (map != null) {
            int size = map.size();
            // An empty parse skips initMap, leaving sColorMap with whatever an earlier call
            // stored.
            if (size > 0) {
                initMap();

                // first pass: literal colors and android system colors
                Set<String> firstKeys = map.keySet();
                Iterator<String> firstIterator = firstKeys.iterator();
                while (firstIterator.hasNext()) {
                    String key = firstIterator.next();
                    String value = map.get(key);
                    // Color.parseColor throws IllegalArgumentException for malformed hex; such
                    // entries are skipped.
                    if (value.startsWith(S_COLOR_HEADER)) {
                        try {
                            sColorMap.put(key, converHexInt(value));
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                    } else if (value.startsWith(S_COLOR_HEADER_ID_ANDROID)) {
                        String colorName = ColorUtil.coverToResName(value);
                        int colorId = ResUtil.getIdUseName(context, ResType.color.toString(),
                                colorName, S_PACKAGENAME_DEFAULT);
                        // A system color name that does not resolve leaves the key out of the map.
                        if (colorId != 0) {
                            int colorValue = context.getResources().getColor(colorId);
                            sColorMap.put(key, colorValue);
                        }
                    }
                }
                // second pass: references to other colors
                Set<String> secondKeys = map.keySet();
                Iterator<String> secondIterator = secondKeys.iterator();
                while (secondIterator.hasNext()) {
                    String key = secondIterator.next();
                    String value = map.get(key);
                    if (value.startsWith(S_COLOR_HEADER_ID)) {
                        String colorName = ColorUtil.coverToResName(value);
                        int colorValue = 0;
                        // An app resource with the referenced name is read through getSkinColor,
                        // so a skin entry of that name still wins; without one the value is copied
                        // from a first-pass entry, e.g. accent = @color/primary with primary =
                        // #FF0000 gives accent 0xFFFF0000.
                        int colorId = ResUtil.getIdUseName(context, "color", colorName,
                                context.getPackageName());
                        if (colorId == 0) {
                            if (sColorMap != null && sColorMap.containsKey(colorName)) {
                                colorValue = sColorMap.get(colorName);
                            } else {
                                continue;
                            }
                        } else {
                            colorValue = ColorUtil.getSkinColor(context, colorId);
                        }
                        sColorMap.put(key, colorValue);
                    }
                }
            }
        }
    }

    public static String coverToResName(String colorValue) {
        if (colorValue != null) {
            if (colorValue.startsWith(S_COLOR_HEADER_ID)) {
                colorValue = colorValue.replace(S_COLOR_HEADER_ID, "");
            } else if (colorValue.startsWith(S_COLOR_HEADER_ID_ANDROID)) {
                colorValue = colorValue.replace(S_COLOR_HEADER_ID_ANDROID, "");
            }
        }
        return colorValue;
    }

    /**
     * Clears an existing map rather than replacing it.
     */
    private static void initMap() {
        if (sColorMap == null) {
            sColorMap = new HashMap<String, Integer>();
        } else {
            sColorMap.clear();
        }
    }

    public static void resetColorUtil() {
        if (sColorMap != null) {
            sColorMap = null;
        }
    }

    /**
     * Color.parseColor takes #RRGGBB or #AARRGGBB, e.g. #80FF0000 gives 0x80FF0000 and #FF0000
     * gets alpha FF; malformed input throws IllegalArgumentException.
     */
    public static int converHexInt(String hex) {
        return Color.parseColor(hex);
    }
}
