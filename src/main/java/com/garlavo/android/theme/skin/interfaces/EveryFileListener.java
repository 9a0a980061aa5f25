/*
 * Per-file callback for a directory walk; each visited file yields a boolean.
 */
package com.garlavo.android.theme.skin.interfaces;

import java.io.File;

public interface EveryFileListener {
    public boolean everyFileIn(File file);
}
