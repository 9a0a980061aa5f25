/*
 * Defines playback preferences in two layers, stored defaults and per-session values, with
 * DefaultMediaConfigurator as an implementation backed by shared preferences. beginSession copies
 * the stored bandwidth, language pair and closed caption channel into fields, and the session
 * getters return those fields. Session setters change only the fields, while default setters write
 * to storage and also update the session value. The decoder strategy has no session layer and goes
 * to or from storage on every call.
 */
package com.garlavo.media.control;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Playback preferences. The defaults persist across sessions; beginSession copies them into the
 * session values, which a user's choice during playback changes without touching the defaults.
 */
public interface MediaConfigurator {

    void setMediaStrategy(MediaStrategy strategy);

    MediaStrategy getMediaStrategy();

    /**
     * Any session value set before this call is replaced by the stored default.
     */
    void beginSession();

    /**
     * @param kbps 0 means automatic bitrate selection.
     */
    void setDefaultBandwidth(int kbps);

    int getDefaultBandwidth();

    void setSessionDefaultBandwidth(int kbps);

    int getSessionBandwidth();

    void setDefaultLanguage(String language, String languageName);

    void setSessionDefaultLanguage(String language, String languageName);

    String getSessionLanguage();

    String getSessionLanguageName();

    /**
     * @param channel 0 means closed captions off.
     */
    void setDefaultClosedCaption(int channel);

    int getDefaultClosedCaption();

    void setSessionDefaultClosedCaption(int channel);

    int getSessionClosedCaption();

    boolean isAdStitchingEnabled();

    /**
     * Keeps the defaults in shared preferences, one file for video and one for audio.
     */
    class DefaultMediaConfigurator implements MediaConfigurator {

        /**
         * Preference keys; the last four hold the MediaStrategy fields, and setMediaStrategy
         * always writes all four together.
         */
        private static final String KEY_BANDWIDTH = "bandwidth";
        private static final String KEY_LANGUAGE = "language";
        private static final String KEY_LANGUAGE_NAME = "language_name";
        private static final String KEY_CLOSED_CAPTION = "closed_caption";
        private static final String KEY_PREFERRED_DECODER = "preferred_decoder";
        private static final String KEY_MIN_HARDWARE_SDK = "min_hardware_decoder_sdk";
        private static final String KEY_MAX_HARDWARE_SDK = "max_hardware_decoder_sdk";
        private static final String KEY_SOFTWARE_THRESHOLD = "software_bandwidth_threshold";

        /**
         * Only this preferences object is kept, not the Context passed to the constructor.
         */
        private final SharedPreferences mPreferences;

        /**
         * Session values live only in memory; a new instance or a call to beginSession reloads
         * them from storage.
         */
        private int mSessionBandwidth;
        private String mSessionLanguage;
        private String mSessionLanguageName;
        private int mSessionClosedCaption;

        /**
         * Each call makes a new instance. Two instances over the same file share stored defaults
         * but keep separate session values, so a default set through one reaches the other's
         * session only after that one's beginSession.
         */
        public static DefaultMediaConfigurator newVideoInstance(Context context) {
            return new DefaultMediaConfigurator(context, "m_media_configurator_video");
        }

        public static DefaultMediaConfigurator newAudioInstance(Context context) {
            return new DefaultMediaConfigurator(context, "m_media_configurator_audio");
        }

        protected DefaultMediaConfigurator(Context context, String name) {
            mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
            // Fills the session fields before any getter can read them; without this call
            // bandwidth and channel would read 0 and language null, whatever is stored.
            beginSession();
        }

        @Override
        public void setMediaStrategy(MediaStrategy strategy) {
            // Null stores the MediaStrategy field defaults: decoder 2, SDK range 16 to
            // Integer.MAX_VALUE, threshold -1.
            final MediaStrategy value = strategy != null ? strategy : new MediaStrategy();
            // A single editor and a single apply keep the four values together. apply writes to
            // disk in the background, but a later getMediaStrategy on the same preferences already
            // sees the new values.
            mPreferences.edit()
                    .putInt(KEY_PREFERRED_DECODER, value.preferredDecoder)
                    .putInt(KEY_MIN_HARDWARE_SDK, value.minHardwareDecoderSDK)
                    .putInt(KEY_MAX_HARDWARE_SDK, value.maxHardwareDecoderSDK)
                    .putInt(KEY_SOFTWARE_THRESHOLD, value.softwareBandwidthThreshold)
                    .apply();
        }

        @Override
        public MediaStrategy getMediaStrategy() {
            // Starting from a default MediaStrategy makes any key never written fall back to that
            // field's default. The result is a fresh copy, so editing it changes storage only when
            // it is passed back to setMediaStrategy.
            final MediaStrategy strategy = new MediaStrategy();
            strategy.preferredDecoder = mPreferences.getInt(KEY_PREFERRED_DECODER, strategy.preferredDecoder);
            strategy.minHardwareDecoderSDK = mPreferences.getInt(KEY_MIN_HARDWARE_SDK, strategy.minHardwareDecoderSDK);
            strategy.maxHardwareDecoderSDK = mPreferences.getInt(KEY_MAX_HARDWARE_SDK, strategy.maxHardwareDecoderSDK);
            strategy.softwareBandwidthThreshold = mPreferences.getInt(KEY_SOFTWARE_THRESHOLD, strategy.softwareBandwidthThreshold);
            return strategy;
        }

        @Override
        public void beginSession() {
            mSessionBandwidth = getDefaultBandwidth();
            // Language and name are null when never set, while bandwidth and channel fall back to
            // 0, which the interface defines as automatic and captions off.
            mSessionLanguage = mPreferences.getString(KEY_LANGUAGE, null);
            mSessionLanguageName = mPreferences.getString(KEY_LANGUAGE_NAME, null);
            mSessionClosedCaption = getDefaultClosedCaption();
        }

        /**
         * A new default also applies to the running session.
         */
        @Override
        public void setDefaultBandwidth(int kbps) {
            mPreferences.edit().putInt(KEY_BANDWIDTH, kbps).apply();
            mSessionBandwidth = kbps;
        }

        @Override
        public int getDefaultBandwidth() {
            return mPreferences.getInt(KEY_BANDWIDTH, 0);
        }

        /**
         * Changes only this session; the next beginSession or a new instance brings back the
         * stored default.
         */
        @Override
        public void setSessionDefaultBandwidth(int kbps) {
            mSessionBandwidth = kbps;
        }

        @Override
        public int getSessionBandwidth() {
            return mSessionBandwidth;
        }

        @Override
        public void setDefaultLanguage(String language, String languageName) {
            // Code and display name go into one edit so they are stored as a pair; the session
            // pair is then set through setSessionDefaultLanguage.
            mPreferences.edit().putString(KEY_LANGUAGE, language)
                    .putString(KEY_LANGUAGE_NAME, languageName).apply();
            setSessionDefaultLanguage(language, languageName);
        }

        @Override
        public void setSessionDefaultLanguage(String language, String languageName) {
            mSessionLanguage = language;
            mSessionLanguageName = languageName;
        }

        @Override
        public String getSessionLanguage() {
            return mSessionLanguage;
        }

        @Override
        public String getSessionLanguageName() {
            return mSessionLanguageName;
        }

        @Override
        public void setDefaultClosedCaption(int channel) {
            mPreferences.edit().putInt(KEY_CLOSED_CAPTION, channel).apply();
            mSessionClosedCaption = channel;
        }

        @Override
        public int getDefaultClosedCaption() {
            return mPreferences.getInt(KEY_CLOSED_CAPTION, 0);
        }

        @Override
        public void setSessionDefaultClosedCaption(int channel) {
            mSessionClosedCaption = channel;
        }

        @Override
        public int getSessionClosedCaption() {
            return mSessionClosedCaption;
        }

        /**
         * The app plays no stitched ads.
         */
        @Override
        public boolean isAdStitchingEnabled() {
            return false;
        }
    }
}
