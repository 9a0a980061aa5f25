package com.garlavo.android.theme.util;

import android.content.Context;
import android.os.Environment;

import com.garlavo.android.theme.skin.SkinManager;
import com.garlavo.android.theme.skin.bean.SkinInfo;
import com.garlavo.android.theme.skin.bean.SkinManagerBuilder;
import com.garlavo.android.theme.skin.interfaces.EveryFileListener;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Where skins are downloaded and installed, and the file walks over them. The paths come from the
 * SkinManagerBuilder; without one (or with a path left unset) they lie in the app's files dir.
 * <p>
 * An installed skin holds drawable/ (images, by resource name), values/ (color XMLs) and color/
 * (color state list XMLs, one per resource name).
 */
public class ThemeFileUtil {

    private static final String S_DEFAULT_INSTALL_DIR = "skin";
    private static final String S_DEFAULT_DOWNLOAD_DIR = "skin_download";
    private static final String S_COLOR_DIR = "values";
    private static final String S_COLOR_SLIST_DIR = "color";

    /**
     * Null when neither the builder nor the context gives a path.
     */
    public static File getSkinInstallStorage(Context context) {
        SkinManagerBuilder builder = SkinManager.getSkinManagerBuilder();
        if (builder != null && builder.getInstallPath() != null) {
            return builder.getInstallPath();
        }
        return context == null ? null : new File(context.getFilesDir(), S_DEFAULT_INSTALL_DIR);
    }

    public static File getSkinDownloadStorage(Context context) {
        SkinManagerBuilder builder = SkinManager.getSkinManagerBuilder();
        if (builder != null && builder.getDownloadPath() != null) {
            return builder.getDownloadPath();
        }
        return context == null ? null : new File(context.getFilesDir(), S_DEFAULT_DOWNLOAD_DIR);
    }

    /**
     * The downloaded zip of the skin: the download storage plus the zip name of its link.
     */
    public static File getSkinZipFile(Context context, SkinInfo skin) {
        File dir = getSkinDownloadStorage(context);
        String name = skin == null ? null : getZipName(skin.getLink());
        return dir == null || name == null ? null : new File(dir, name);
    }

    /**
     * The last path segment of the link, without query or fragment: http://h/skins/blue.zip?x=1
     * gives blue.zip. Null for a null link or one ending in '/'.
     */
    public static String getZipName(String link) {
        if (link == null) {
            return null;
        }
        String path = link;
        int end = path.indexOf('?');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        end = path.indexOf('#');
        if (end >= 0) {
            path = path.substring(0, end);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.length() > 0 ? name : null;
    }

    public static File getColorStorage(Context context) {
        File dir = getSkinInstallStorage(context);
        return dir == null ? null : new File(dir, S_COLOR_DIR);
    }

    public static File getColorSListStorage(Context context) {
        File dir = getSkinInstallStorage(context);
        return dir == null ? null : new File(dir, S_COLOR_SLIST_DIR);
    }

    /**
     * Deletes everything inside dir and keeps dir itself. A null or missing dir is ignored.
     */
    public static void deleteAllInDir(File dir) {
        if (dir == null) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteAllInDir(f);
                }
                f.delete();
            }
        }
    }

    /**
     * Hands file and then, in comparator order, what lies in it to the listener; a directory is
     * entered only when the listener returns true for it.
     */
    public static void everyFileIn(File file, Comparator<File> comparator, EveryFileListener listener) {
        if (file == null || !file.exists() || listener == null) {
            return;
        }
        if (listener.everyFileIn(file) && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                if (comparator != null) {
                    Arrays.sort(files, comparator);
                }
                for (File f : files) {
                    everyFileIn(f, comparator, listener);
                }
            }
        }
    }

    public static File getSdCardPath() {
        return Environment.getExternalStorageDirectory();
    }

    public static boolean checkSdCardReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
