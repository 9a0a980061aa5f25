/*
 * Gives out one cached NLCastManager, created on the first getManager call by whatever factory
 * getCastFactory returns; that falls back to a built-in factory that just constructs
 * NLCastManager. A factory set after that first call is never used for the manager, and passing
 * null to setCastFactory restores the default.
 */
package com.garlavo.android.chromecast;

import android.support.annotation.NonNull;

public class NLCast {

    private static NLCastFactory sCastFactory;
    private static NLCastManager sCastManager;

    private NLCast() {
    }

    @NonNull
    public static NLCastManager getManager() {
        if (sCastManager == null) {
            sCastManager = getCastFactory().createCastManager();
        }

        return sCastManager;
    }

    @NonNull
    public static NLCastFactory getCastFactory() {
        if (sCastFactory == null) {
            sCastFactory = sDefaultFactory;
        }

        return sCastFactory;
    }

    public static void setCastFactory(NLCastFactory castFactory) {
        sCastFactory = castFactory;
    }

    private static final NLCastFactory sDefaultFactory = new NLCastFactory() {
        @Override
        public NLCastManager createCastManager() {
            return new NLCastManager();
        }
    };
}
