package com.garlavo.media.controller.widget;

/**
 * A view that animates while a video loads.
 */
public interface ILoadingVideo {

    void startLoading(int delay);

    void stopLoading();

    void setVisibile(boolean visibile);

    void setVideoLoadingConfiguration(Configuration configuration);

    /**
     * How the loading text is drawn: a prefix, then between the minimum and maximum count of the
     * pattern.
     */
    class Configuration {
        private int mMinPointCount = 1;
        private int mMaxPointCount = 3;
        private String mStringPrefix = "";
        private String mStringPattern = ".";
        private boolean mPrintLog;

        public int getMinPointCount() {
            return mMinPointCount;
        }

        public int getMaxPointCount() {
            return mMaxPointCount;
        }

        public String getStringPrefix() {
            return mStringPrefix;
        }

        public String getStringPattern() {
            return mStringPattern;
        }

        public boolean isPrintLog() {
            return mPrintLog;
        }

        public Configuration setPrintLog(boolean printLog) {
            mPrintLog = printLog;
            return this;
        }

        /**
         * Null keeps an empty prefix.
         */
        public Configuration setStringPrefix(String stringPrefix) {
            mStringPrefix = stringPrefix != null ? stringPrefix : "";
            return this;
        }
    }
}
