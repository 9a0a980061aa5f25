// Stand-in for Google Play Services' cast framework NotificationOptions. The stand-in framework
// posts no media notification, so the options are only kept.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {

    private long mSkipStepMs;
    private List<String> mActions;
    private int[] mCompatActionIndices;
    private int mSmallIconDrawableResId;
    private String mTargetActivityClassName;

    public static class Builder {
        private final NotificationOptions mOptions = new NotificationOptions();

        public Builder setSkipStepMs(long skipStepMs) {
            mOptions.mSkipStepMs = skipStepMs;
            return this;
        }

        /**
         * Unchecked here; the real builder rejects null actions, over five actions, over three
         * compat indices, or an index outside the list.
         */
        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            mOptions.mActions = actions;
            mOptions.mCompatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setSmallIconDrawableResId(int resId) {
            mOptions.mSmallIconDrawableResId = resId;
            return this;
        }

        public Builder setTargetActivityClassName(String className) {
            mOptions.mTargetActivityClassName = className;
            return this;
        }

        public NotificationOptions build() {
            return mOptions;
        }
    }
}
