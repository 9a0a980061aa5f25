/*
 * Holds string names used by the theme code: the Android XML namespace URI and the view attribute
 * names it looks up.
 */
package com.garlavo.android.theme;

/**
 * Resource names of Theme library.
 * 
 */
public class S {

    public static final String S_ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    /**
     * all views attr name
     * 
     */
    public static final class ATTR {
        public static final String TEXT = "text";
        public static final String TEXTCOLOR = "textColor";
        public static final String SRC = "src";
        public static final String BACKGROUND = "background";
    }

}
