/*
 * Turns possibly encrypted configuration text into plain text. The steps are Base64 decoding, AES
 * decryption through AESUtils, UTF-8 decoding, then replacement of a fixed set of HTML named
 * entities.
 */
package com.garlavo.android.common.parser;

import android.text.TextUtils;

import com.garlavo.android.framework.application.config.ConfigManager;

import java.io.UnsupportedEncodingException;

public class ConfigDecryptUtil {

    /**
     * Text whose trimmed form ends with "}" is returned untouched. Anything else is decrypted with
     * the key stored under nmcDecryptKey. Because decrypt reports failure as an empty string, the
     * result can be empty.
     */
    public static String smartDecrypt(String data) {
        if (!TextUtils.isEmpty(data)) {
            String temp = data.trim();
            if (!TextUtils.isEmpty(temp) && !temp.endsWith("}")) {
                try {
                    data = decrypt(ConfigManager.getValue("nmcDecryptKey"), temp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Returns an empty string instead of throwing when Base64 decoding or AES decryption fails.
     */
    public static String decrypt(String decryptKey, String data) {
        byte[] descriptBytes = null;
        try {
            descriptBytes = Base64.decode(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] result = null;
        try {
            if (descriptBytes == null) {
                return "";
            }
            result = AESUtils.decrypt(descriptBytes, decryptKey);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String resultString = "";
        if (result != null) {
            try {
                resultString = new String(result, "UTF-8");
                resultString = formateText(resultString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return resultString;
    }

    private static String formateText(String data) {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        // Order matters: &amp; is replaced before &lt; and &gt;, so "&amp;lt;" becomes "&lt;" and
        // then "<".
        data = data.replace("&lsquo;", "\u2018")
                .replace("&rsquo;", "\u2019")
                .replace("&ldquo;", "\u201C")
                .replace("&rdquo;", "\u201D")
                .replace("&trade;", "?")
                .replace("&amp;", "&")
                .replace("&frasl;", "/")
                .replace("&lt;", "<")
                .replace("&gt;", ">")
                .replace("&hellip;", "\u2026")
                .replace("&ndash;", "\u2013")
                .replace("&quot;", "\"")
                .replace("&nbsp;", " ");
        return data;
    }
}
