/*
 * Maps an object to preferences by reflection. Each field of the object's own class that isSaved
 * accepts becomes a key equal to the field name, so renaming a field leaves its old value unread.
 * saveObj clears the file and writes the fields; parse reads back only the keys present and leaves
 * other fields as emptyObj had them. Both use isSaved, so they agree on which fields count.
 * Inherited fields are not included, since only getDeclaredFields is read.
 */
package com.garlavo.android.theme.parser;

import android.content.SharedPreferences;

import com.garlavo.android.theme.util.ThemeLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Saves an object's own instance fields (String, int, long, float, boolean) in a preferences file,
 * one key per field name, and reads them back.
 */
public class SharedPreferencesParser {

    private static final String S_TAG = "SharedPreferencesParser";

    /**
     * Fills emptyObj from the preferences and returns it; null when the preferences hold none of
     * its fields (nothing was saved).
     */
    public static <T> T parse(SharedPreferences sharePre, T emptyObj) {
        if (sharePre == null || emptyObj == null) {
            return null;
        }
        boolean found = false;
        try {
            for (Field field : emptyObj.getClass().getDeclaredFields()) {
                String key = field.getName();
                // A field with no key keeps emptyObj's value, so defaults set by its constructor
                // survive.
                if (!isSaved(field) || !sharePre.contains(key)) {
                    continue;
                }
                // Needed because the fields are usually private.
                field.setAccessible(true);
                Class<?> type = field.getType();
                if (type == String.class) {
                    field.set(emptyObj, sharePre.getString(key, null));
                } else if (type == int.class) {
                    field.setInt(emptyObj, sharePre.getInt(key, 0));
                } else if (type == long.class) {
                    field.setLong(emptyObj, sharePre.getLong(key, 0L));
                } else if (type == float.class) {
                    field.setFloat(emptyObj, sharePre.getFloat(key, 0f));
                } else {
                    field.setBoolean(emptyObj, sharePre.getBoolean(key, false));
                }
                // Set only when at least one key was read, so a never-saved file gives null
                // instead of an object full of defaults.
                found = true;
            }
        } catch (IllegalAccessException e) {
            ThemeLog.i(S_TAG, "parse:" + e);
            return null;
        }
        return found ? emptyObj : null;
    }

    /**
     * Replaces what the preferences hold with obj's fields; a null obj only clears them. Null
     * String fields are not written.
     */
    public static void saveObj(SharedPreferences sharePre, Object obj) {
        if (sharePre == null) {
            return;
        }
        // Clearing first removes keys left over from fields since removed or from Strings that are
        // now null. The editor applies the clear before the puts on commit, whatever the call
        // order.
        SharedPreferences.Editor editor = sharePre.edit().clear();
        if (obj != null) {
            try {
                for (Field field : obj.getClass().getDeclaredFields()) {
                    if (!isSaved(field)) {
                        continue;
                    }
                    field.setAccessible(true);
                    String key = field.getName();
                    Class<?> type = field.getType();
                    if (type == String.class) {
                        String value = (String) field.get(obj);
                        // A null String is not written, so parse later leaves that field as
                        // emptyObj had it.
                        if (value != null) {
                            editor.putString(key, value);
                        }
                    } else if (type == int.class) {
                        editor.putInt(key, field.getInt(obj));
                    } else if (type == long.class) {
                        editor.putLong(key, field.getLong(obj));
                    } else if (type == float.class) {
                        editor.putFloat(key, field.getFloat(obj));
                    } else {
                        editor.putBoolean(key, field.getBoolean(obj));
                    }
                }
            } catch (IllegalAccessException e) {
                ThemeLog.i(S_TAG, "saveObj:" + e);
            }
        }
        // Runs even for a null obj or a failed field read, writing the clear and whatever was put;
        // commit writes synchronously.
        editor.commit();
    }

    private static boolean isSaved(Field field) {
        int modifiers = field.getModifiers();
        // Static and transient fields are left out, e.g. serialVersionUID, as are synthetic fields
        // such as an inner class's outer reference.
        if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
            return false;
        }
        Class<?> type = field.getType();
        return type == String.class || type == int.class || type == long.class || type == float.class
                || type == boolean.class;
    }
}
