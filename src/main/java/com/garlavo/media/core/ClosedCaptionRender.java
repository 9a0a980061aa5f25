package com.garlavo.media.core;

/**
 * Target the engine renders closed captions (CEA-608 channels) into.
 */
public interface ClosedCaptionRender {
}
