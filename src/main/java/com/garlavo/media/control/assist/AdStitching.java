package com.garlavo.media.control.assist;

/**
 * A stitched advertisement the viewer can click through: the advertiser's page and a fallback.
 */
public class AdStitching {

    private final String mUrl;

    private final String mBackupUrl;

    AdStitching(String url, String backupUrl) {
        mUrl = url;
        mBackupUrl = backupUrl;
    }

    public static class AdStitchingUtil {

        public static AdStitching createAdStitching(String url, String backupUrl) {
            return new AdStitching(url, backupUrl);
        }
    }
}
