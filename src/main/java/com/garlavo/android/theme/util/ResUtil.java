package com.garlavo.android.theme.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.garlavo.android.theme.skin.bean.Res;
import com.garlavo.android.theme.skin.bean.ResType;
import com.garlavo.android.theme.skin.bean.SkinFile;
import com.garlavo.android.theme.skin.util.ColorStateListUtil;
import com.garlavo.android.theme.skin.util.ColorUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The installed skin's drawable files, keyed by short path ("/drawable/" plus the resource name),
 * and the bitmaps decoded from them.
 */
public class ResUtil {

    private static final Object S_SYNC_OBJ = new Object();
    private static final HashMap<String, SkinFile> S_RESOURCE_SET = new HashMap<String, SkinFile>();
    private static final HashMap<String, Bitmap> S_BITMAP_CACHE = new HashMap<String, Bitmap>();

    /**
     * Forgets the whole skin: files, decoded bitmaps, colors and color state lists.
     */
    public static void cleanData() {
        resetResourceSet();
        clearDrawableCache();
        ColorUtil.resetColorUtil();
        ColorStateListUtil.clear();
    }

    /**
     * Starts from an empty resource set; initCurrentSkin then loads the current skin.
     */
    public static void initData() {
        cleanData();
    }

    public static void clearDrawableCache() {
        synchronized (S_SYNC_OBJ) {
            S_BITMAP_CACHE.clear();
        }
    }

    public static void resetResourceSet() {
        synchronized (S_SYNC_OBJ) {
            S_RESOURCE_SET.clear();
        }
    }

    /**
     * Adds every file of dir under prefix + "/" + its resource name (the name without ".9.png" or
     * its extension). A missing dir adds nothing.
     */
    public static void uploadResources(File dir, String prefix) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        synchronized (S_SYNC_OBJ) {
            for (File f : files) {
                if (f.isFile()) {
                    SkinFile file = new SkinFile(f.getPath());
                    S_RESOURCE_SET.put(prefix + File.separator + getResName(file), file);
                }
            }
        }
    }

    private static String getResName(SkinFile file) {
        String name = file.getName();
        if (file.isNinePatch()) {
            return name.substring(0, name.length() - ".9.png".length());
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * A Res for a drawable or color id (recycle it after use); null for other types or an unknown
     * id.
     */
    public static Res getIdResource(Resources resources, int id) {
        if (resources == null || id == 0) {
            return null;
        }
        try {
            String type = resources.getResourceTypeName(id);
            if (ResType.drawable.toString().equals(type)) {
                return Res.obtain(ResType.drawable, resources.getResourceEntryName(id), id);
            } else if (ResType.color.toString().equals(type)) {
                return Res.obtain(ResType.color, resources.getResourceEntryName(id), id);
            }
        } catch (Resources.NotFoundException e) {
            ThemeLog.i("ResUtil", "getIdResource: unknown id " + id);
        }
        return null;
    }

    public static int getIdUseName(Context context, String type, String name, String pkg) {
        return context.getResources().getIdentifier(name, type, pkg);
    }

    /**
     * The skin's drawable for a drawable id, or a ColorDrawable of the skin's color for a color id;
     * null when the skin has neither.
     */
    public static Drawable getSkinDrawable(Context context, int id) {
        Res res = getIdResource(context.getResources(), id);
        if (res == null) {
            return null;
        }
        ResType type = res.getType();
        String name = res.getName();
        res.recycle();
        if (type == ResType.color) {
            return ColorUtil.isHadColor(name) ? new ColorDrawable(ColorUtil.getSkinColor(name)) : null;
        }
        String key = File.separator + ResType.drawable + File.separator + name;
        SkinFile file;
        Bitmap bitmap;
        synchronized (S_SYNC_OBJ) {
            file = S_RESOURCE_SET.get(key);
            if (file == null) {
                return null;
            }
            bitmap = S_BITMAP_CACHE.get(key);
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap == null) {
                    return null;
                }
                S_BITMAP_CACHE.put(key, bitmap);
            }
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        if (file.isNinePatch() && chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
