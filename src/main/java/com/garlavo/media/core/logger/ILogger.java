package com.garlavo.media.core.logger;

/**
 * Receives the log of a video view.
 */
public interface ILogger {
}
