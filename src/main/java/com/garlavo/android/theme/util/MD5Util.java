package com.garlavo.android.theme.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * MD5 of a file or of an installed skin directory, as lowercase hex.
 * <p>
 * A file's MD5 is that of its bytes. A directory's MD5 is one digest over every regular file
 * below it, taken in the order of their relative paths ('/'-separated, compared as Strings); for
 * each file the digest is fed the UTF-8 bytes of the relative path, one 0 byte, then the file's
 * bytes. A skin publisher computes the same over the folder it zips.
 */
public class MD5Util {

    private static final Charset S_UTF8 = Charset.forName("UTF-8");

    /**
     * False for a null file or md5, or when the file cannot be read; the md5 is compared ignoring
     * case.
     */
    public static boolean checkFileMD5(File file, String md5) {
        if (file == null || md5 == null || !file.exists()) {
            return false;
        }
        String result = getMD5(file);
        return result != null && result.equalsIgnoreCase(md5.trim());
    }

    private static String getMD5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            if (file.isDirectory()) {
                List<String> paths = new ArrayList<String>();
                listFiles(file, "", paths);
                Collections.sort(paths);
                for (String path : paths) {
                    digest.update(path.getBytes(S_UTF8));
                    digest.update((byte) 0);
                    update(digest, new File(file, path));
                }
            } else {
                update(digest, file);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    private static void listFiles(File dir, String prefix, List<String> out) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                listFiles(f, prefix + f.getName() + "/", out);
            } else {
                out.add(prefix + f.getName());
            }
        }
    }

    private static void update(MessageDigest digest, File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }
}
