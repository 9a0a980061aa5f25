package com.garlavo.android.theme.interfaces;

/**
 * Task that can be executed, cancelled and queried for its running state.
 * 
 */
public interface MuitlTaskSupport {
    void execute();

    void cancel();

    /**
     * Lets callers check state before calling execute or cancel again.
     */
    boolean isRunning();
}
