/*
 * Builds color state lists for skinned color resources from selector XML files in the skin's color
 * state list directory, one file per color name. A lookup by resource id passes the skin module
 * check, turns the id into a resource name and hands off to the name-based lookup. That lookup
 * first consults a weak-reference cache; on a miss it parses the file, resolves each item's color
 * and states, and caches the result. The cache is static state guarded by one lock, and clear()
 * empties it when ColorUtil reloads skin colors.
 */
package com.garlavo.android.theme.skin.util;

import android.content.Context;
import android.util.SparseArray;

import com.garlavo.android.theme.parser.XmlParser;
import com.garlavo.android.theme.skin.SkinManager;
import com.garlavo.android.theme.skin.bean.Res;
import com.garlavo.android.theme.skin.bean.ResType;
import com.garlavo.android.theme.skin.bean.Selector;
import com.garlavo.android.theme.skin.bean.StateListItem;
import com.garlavo.android.theme.skin.bean.StatesParam;
import com.garlavo.android.theme.skin.widget.NLColorStateList;
import com.garlavo.android.theme.util.ResUtil;
import com.garlavo.android.theme.util.ThemeFileUtil;

import java.io.File;
import java.lang.ref.WeakReference;

public class ColorStateListUtil {

    /**
     * Color state list directory, looked up once and then reused for the life of the class;
     * clear() does not reset it.
     */
    private static File sColorSListPat;
    /**
     * Appended to a color name to form the file name, e.g. btn_text becomes <dir>/btn_text.xml.
     */
    private static final String S_FILE_END = ".xml";
    private static final String S_ELEMENTNAMELIMIT = "item";
    private static final String S_ATTRNAMELIMIT = "android:color";

    /**
     * Restricts parsing to item elements and their android:color attribute.
     */
    private static final XmlParser.XmlParserBuilder S_COLOR_STATE_LIST_BUILDER = new XmlParser.XmlParserBuilder(
            S_ELEMENTNAMELIMIT, S_ATTRNAMELIMIT);

    private static final Object S_SYNC_OBJ = new Object();

    /**
     * Keyed by the name's hash code; weak references let unused lists be collected, after which
     * the next lookup removes the stale entry.
     */
    private static final SparseArray<WeakReference<NLColorStateList>> mColorStateListCache = new SparseArray<WeakReference<NLColorStateList>>();

    public static boolean isHadColorSList(Context context, String drawableName) {
        boolean is = false;
        File file = getColorSListPath(context);
        // True only when the directory exists, is not a regular file, and <name>.xml exists as a
        // regular file.
        if (file != null && file.exists() && !file.isFile()) {
            String fullFileName = getFullPath(file, drawableName);
            if (fullFileName != null && fullFileName.trim().length() > 0) {
                File statePath = new File(fullFileName);
                if (statePath != null && statePath.exists() && statePath.isFile()) {
                    is = true;
                }
            }
        }
        return is;
    }

    private static File getColorSListPath(Context context) {
        if (sColorSListPat == null) {
            sColorSListPat = ThemeFileUtil.getColorSListStorage(context);
        }
        return sColorSListPat;
    }

    private static String getFullPath(File colorSListPath, String colorSListName) {
        if (colorSListPath != null && colorSListPath.exists() && colorSListName != null) {
            String fullPath = colorSListPath.getPath() + File.separator + colorSListName
                    + S_FILE_END;
            return fullPath;
        } else {
            return null;
        }
    }

    public static NLColorStateList getColorStateList(Context context, int id) {
        if (SkinManager.isUseSkinModule()) {
            // Null is returned when the skin module is off, the id is not a color resource, or no
            // selector file exists; the name is read before recycle() releases the Res.
            Res res = ResUtil.getIdResource(context.getResources(), id);
            if (res != null && ResType.color == res.getType()) {
                String name = res.getName();
                res.recycle();
                if (isHadColorSList(context, name)) {
                    return getColorStateList(context, name);
                }
            } else if (res != null) {
                res.recycle();
            }
        }
        return null;
    }

    public static NLColorStateList getColorStateList(Context context, String colorSListName) {
        // A null build result is stored as an empty weak reference, which the next lookup deletes,
        // so such a file is parsed again on every call.
        NLColorStateList colorstatelist = getCachedColorStateList(getKey(colorSListName));
        if (colorstatelist != null) {
            return colorstatelist;
        } else {
            File file = getColorSListPath(context);
            if (file != null && file.exists()) {
                String fullFileName = getFullPath(file, colorSListName);
                if (fullFileName != null && fullFileName.trim().length() > 0) {
                    File colorpath = new File(fullFileName);
                    if (colorpath.exists()) {
                        // parse
                        Selector selector = XmlParser.parser(colorpath, S_COLOR_STATE_LIST_BUILDER);
                        colorstatelist = buildColorStateList(context, selector);
                        putCachedNLColorStateList(getKey(colorSListName), colorstatelist);
                        return colorstatelist;
                    }
                }
            }
            return null;
        }
    }

    private static NLColorStateList buildColorStateList(Context context, Selector selector) {
        // Items are resolved in order into parallel arrays: colors[i] and states[i] belong to the
        // same item.
        StateListItem[] stateListItems = selector.getItems();
        int stateListItemCount = stateListItems.length;
        if (stateListItemCount <= 0) {
            return null;
        } else {
            NLColorStateList colorStateList = null;
            int[] colors = new int[stateListItemCount];
            int[][] states = new int[stateListItemCount][];

            for (int i = 0; i < stateListItemCount; i++) {
                StateListItem stateListItem = stateListItems[i];
                String drawableNameOrColor = stateListItem.getDrawableName();
                String colorName = ColorUtil.coverToResName(drawableNameOrColor);
                int colorValue = 0;
                // A color is chosen by prefix: '#' is parsed as hex, '@android:color/' is looked
                // up in the android package, and anything else, with any '@color/' prefix
                // stripped, comes from the skin color map or else from the app's color resource.
                if (drawableNameOrColor.startsWith(ColorUtil.S_COLOR_HEADER)) {
                    try {
                        colorValue = ColorUtil.converHexInt(drawableNameOrColor);
                    } catch (Exception ex) {
                        // Items whose color value cannot be read are skipped like unresolved ones.
                        continue;
                    }
                } else if (drawableNameOrColor.startsWith(ColorUtil.S_COLOR_HEADER_ID_ANDROID)) {
                    int id = ResUtil.getIdUseName(context, ResType.color.toString(), colorName,
                            ColorUtil.S_PACKAGENAME_DEFAULT);
                    if (id != 0) {
                        colorValue = context.getResources().getColor(id);
                    } else {
                        continue;
                    }
                } else {
                    if (ColorUtil.isHadColor(colorName)) {
                        colorValue = ColorUtil.getSkinColor(colorName);
                    } else {
                        int id = ResUtil.getIdUseName(context, ResType.color.toString(), colorName,
                                context.getPackageName());
                        if (id != 0) {
                            colorValue = context.getResources().getColor(id);
                        } else {
                            continue;
                        }
                    }
                }
                // Items skipped above by continue keep colors[i] at 0 and states[i] null, e.g.
                // three items whose second resolves nowhere give colors {c0, 0, c2} and states
                // {s0, null, s2}.
                colors[i] = colorValue;
                StatesParam[] statesParams = stateListItem.getStates();
                int[] state = new int[statesParams.length];
                for (int j = 0; j < statesParams.length; j++) {
                    boolean switcher = false;
                    // State names missing from S_STATES_MAP leave 0 in their slot.
                    Integer currentState = DrawableUtil.S_STATES_MAP.get(statesParams[j].getState());
                    try {
                        // Boolean.valueOf does not throw; only a case-insensitive "true" turns the
                        // state on, and anything else, null included, yields false.
                        switcher = Boolean.valueOf(statesParams[j].getSwitcher());
                    } catch (Exception ex) {
                        switcher = false;
                    }
                    if (currentState != null) {
                        // Negative ids mark states that must be off, e.g. a pressed state with
                        // switcher false is stored as its negated id.
                        state[j] = switcher ? currentState : -currentState;
                    }
                }
                states[i] = state;
            }
            colorStateList = new NLColorStateList(states, colors);
            return colorStateList;
        }
    }

    private static NLColorStateList getCachedColorStateList(int key) {
        synchronized (S_SYNC_OBJ) {
            WeakReference<NLColorStateList> ref = mColorStateListCache.get(key);
            NLColorStateList value = null;
            if (ref != null) {
                value = ref.get();
                if (value != null) {
                    return value;
                } else {
                    mColorStateListCache.delete(key);
                }
            }
            return null;
        }
    }

    private static void putCachedNLColorStateList(int key, NLColorStateList value) {
        synchronized (S_SYNC_OBJ) {
            mColorStateListCache.put(key, new WeakReference<NLColorStateList>(value));
        }
    }

    /**
     * Drops every cached list, so the next lookup reparses its file against the current skin
     * colors.
     */
    public static void clear() {
        synchronized (S_SYNC_OBJ) {
            mColorStateListCache.clear();
        }
    }

    private static int getKey(String key) {
        // A null name maps to key 0.
        return key != null ? key.hashCode() : 0;
    }
}
