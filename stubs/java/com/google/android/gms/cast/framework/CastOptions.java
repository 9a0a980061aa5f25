// Stand-in for Google Play Services' cast framework CastOptions: what the app's OptionsProvider
// sets; the stand-in framework reads the media options and whether ending a session stops the
// receiver.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {

    /**
     * The receiver id, volume delta and reconnection setting are only stored here; no getter
     * exposes them, unlike the real options, which the framework reads.
     */
    private String mReceiverApplicationId;
    private CastMediaOptions mCastMediaOptions;
    private double mVolumeDelta;
    private boolean mStopReceiverApplicationWhenEndingSession;
    private boolean mEnableReconnectionService;

    public CastMediaOptions getCastMediaOptions() {
        return mCastMediaOptions;
    }

    public boolean getStopReceiverApplicationWhenEndingSession() {
        return mStopReceiverApplicationWhenEndingSession;
    }

    public static class Builder {
        private final CastOptions mOptions = new CastOptions();

        public Builder setReceiverApplicationId(String id) {
            mOptions.mReceiverApplicationId = id;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions options) {
            mOptions.mCastMediaOptions = options;
            return this;
        }

        public Builder setVolumeDeltaBeforeIceCreamSandwich(double delta) {
            mOptions.mVolumeDelta = delta;
            return this;
        }

        public Builder setStopReceiverApplicationWhenEndingSession(boolean stop) {
            mOptions.mStopReceiverApplicationWhenEndingSession = stop;
            return this;
        }

        public Builder setEnableReconnectionService(boolean enable) {
            mOptions.mEnableReconnectionService = enable;
            return this;
        }

        public CastOptions build() {
            return mOptions;
        }
    }
}
