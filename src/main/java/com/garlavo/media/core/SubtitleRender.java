package com.garlavo.media.core;

/**
 * Target the engine renders subtitle tracks into.
 */
public interface SubtitleRender {
}
