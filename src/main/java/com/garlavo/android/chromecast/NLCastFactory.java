package com.garlavo.android.chromecast;

/**
 * Creates the NLCastManager that NLCast hands out.
 */
public interface NLCastFactory {
    NLCastManager createCastManager();
}
