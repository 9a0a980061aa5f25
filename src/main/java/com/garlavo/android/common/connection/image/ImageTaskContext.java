package com.garlavo.android.common.connection.image;

/**
 * Follows the lifecycle of an activity or fragment for its image tasks: tasks wait while it is
 * paused, stopped or hidden, start again when it resumes or shows, and are cancelled when it is
 * destroyed.
 */
public class ImageTaskContext {

    private volatile boolean mPaused;
    private volatile boolean mHidden;
    private volatile boolean mDestroyed;

    public void create() {
        mDestroyed = false;
        mPaused = false;
        mHidden = false;
    }

    public void start() {
        resume();
    }

    public void resume() {
        mPaused = false;
        ImageFetcher.pokeAll();
    }

    public void pause() {
        mPaused = true;
    }

    public void stop() {
        mPaused = true;
    }

    public void hide() {
        mHidden = true;
    }

    public void show() {
        mHidden = false;
        ImageFetcher.pokeAll();
    }

    public void destroy() {
        mDestroyed = true;
        ImageFetcher.cancelAll(this);
    }

    /**
     * Whether its tasks may run now.
     */
    boolean isActive() {
        return !mPaused && !mHidden && !mDestroyed;
    }

    boolean isDestroyed() {
        return mDestroyed;
    }
}
