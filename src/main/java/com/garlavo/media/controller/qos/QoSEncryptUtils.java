/*
 * Turns a user ID into a dash-separated string of hex numbers, one per character. Each character
 * code is shifted by a fixed offset plus an amount that depends on its position.
 */
package com.garlavo.media.controller.qos;

@Deprecated
public class QoSEncryptUtils {
    
    public static String encryptUserID(final String originalUserID) {
        String encryptedUserID = "";
        if (originalUserID != null && originalUserID.length() > 0) {
            int strLegth = originalUserID.length();
            encryptedUserID += fromCharToHexString(originalUserID.charAt(0), 0);
            for (int i = 1; i < strLegth; i++) {
                encryptedUserID += ("-" + fromCharToHexString(originalUserID.charAt(i), i));
            }
        }
        return encryptedUserID;
    }

    private static String fromCharToHexString(char character, int indexOfCharacter) {
        int asciiOfC = (int) character;
        // The shift is index + index % 3 - 13. For example, 'a' (97) at index 2 gives 97 - 13 + 2
        // + 2 = 88, which is hex "58". Null or empty input returns an empty string.
        int transformedCode = asciiOfC - 13 + indexOfCharacter + (indexOfCharacter % 3);
        return Integer.toHexString(transformedCode);
    }

}
