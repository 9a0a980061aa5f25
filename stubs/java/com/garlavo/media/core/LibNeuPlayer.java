/*
 * Stand-in for the loader of the native GarlaVo player library (libneuplayer.so), which can't be
 * had. The NeuPlayer stand-in is plain Java, so there is nothing to load.
 */
package com.garlavo.media.core;

import android.content.Context;

public class LibNeuPlayer {

    public static boolean loadLibrary(Context context) {
        return true;
    }
}
