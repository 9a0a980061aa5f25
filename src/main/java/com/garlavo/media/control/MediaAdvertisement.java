package com.garlavo.media.control;

/**
 * An advertisement played around the media. The player tells it when media opens, is prepared and
 * is released; it reports its own start and stop through the registered callback.
 */
public interface MediaAdvertisement {

    /**
     * @param request the media being opened, or null when only an advertisement is asked for.
     */
    void onMediaOpen(MediaRequest request);

    /**
     * @param duration the media duration in milliseconds, -1 for live media.
     */
    void onMediaPrepared(MediaRequest request, long duration);

    void onMediaRelease();

    void registerCallback(Callback callback);

    void unregisterCallback();

    void resumeAdvertisement();

    void pauseAdvertisement();

    interface Callback {
        void onAdvertisementStart(MediaAdvertisement advertisement);

        void onAdvertisementPrepared(MediaAdvertisement advertisement);

        void onAdvertisementStop(MediaAdvertisement advertisement);
    }
}
