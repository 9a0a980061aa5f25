/*
 * Installs a downloaded skin by unpacking its zip, found through the SkinInfo's link, into the
 * install storage, which is emptied first. An entry whose resolved path leaves that storage stops
 * the whole unpacking with a ZipException.
 */
package com.garlavo.android.theme.util;

import android.content.Context;

import com.garlavo.android.theme.skin.bean.SkinInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Unzips the skin's downloaded zip into the install storage, after emptying it, and returns
     * that directory; null when a storage path is missing or cannot be made.
     */
    public static File upZipSkin(Context context, SkinInfo skin) throws ZipException, IOException {
        File zip = ThemeFileUtil.getSkinZipFile(context, skin);
        File outDir = ThemeFileUtil.getSkinInstallStorage(context);
        if (zip == null || outDir == null) {
            return null;
        }
        if (!zip.isFile()) {
            throw new FileNotFoundException(zip.getPath());
        }
        // The old skin is removed before any entry is read, so an unpacking that fails partway
        // leaves a partly filled directory, not the previous skin.
        ThemeFileUtil.deleteAllInDir(outDir);
        if (!outDir.isDirectory() && !outDir.mkdirs()) {
            return null;
        }
        // The trailing separator makes the prefix test exact: with outPath "/files/skin/", an
        // entry "../skin2/a.png" resolves to "/files/skin2/a.png" and is rejected.
        String outPath = outDir.getCanonicalPath() + File.separator;
        ZipFile zipFile = new ZipFile(zip);
        try {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(outDir, entry.getName());
                // An entry may not write outside the install storage.
                if (!target.getCanonicalPath().startsWith(outPath)) {
                    throw new ZipException("Bad entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // A zip may list files without separate directory entries, so each file's parent
                // is made here.
                File parent = target.getParentFile();
                if (!parent.isDirectory() && !parent.mkdirs()) {
                    return null;
                }
                copy(zipFile.getInputStream(entry), new FileOutputStream(target));
            }
        } finally {
            // Closes the zip on every exit, including an exception or an early null return.
            zipFile.close();
        }
        return outDir;
    }

    /**
     * Owns both streams and closes them whether copying succeeds or throws.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
