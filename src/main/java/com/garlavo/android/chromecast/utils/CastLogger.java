/*
 * Wraps one shared SLF4J logger under a fixed tag and prefixes every message with a fixed
 * bracketed tag plus, when known, the simple name of the class the instance was created for. Each
 * level has a plain and a format-with-arguments variant; both prepend the same prefix, so
 * placeholders in the format still reach SLF4J.
 */
package com.garlavo.android.chromecast.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger for this application
 * <p>
 * The logger has a constant category tag(consigned by {@link #NLCAST_LOGGER_TAG}).
 * Also, it allows the logger prefix categorised by each class
 */
public class CastLogger {
    private static final String NLCAST_LOGGER_TAG = "NLChromecast";
    /**
     * All instances write through this single logger, so the category shows up only in the message
     * text, never in the logger name.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(NLCAST_LOGGER_TAG);

    // Category to output logs
    private final String category;

    public static CastLogger create(final Class<?> cls) {
        // A null class gives a logger whose prefix has no category part.
        return new CastLogger(cls == null ? null : cls.getSimpleName());
    }

    private CastLogger(final String category) {
        this.category = category;
    }

    public void debug(String msg) {
        LOGGER.debug(prefix() + msg);
    }

    public void debug(String format, Object... arguments) {
        LOGGER.debug(prefix() + format, arguments);
    }

    public void info(String msg) {
        LOGGER.info(prefix() + msg);
    }

    public void info(String format, Object... arguments) {
        LOGGER.info(prefix() + format, arguments);
    }

    public void warn(String msg) {
        LOGGER.warn(prefix() + msg);
    }

    public void warn(String format, Object... arguments) {
        LOGGER.warn(prefix() + format, arguments);
    }

    public void error(String msg) {
        LOGGER.error(prefix() + msg);
    }

    public void error(String format, Object... arguments) {
        LOGGER.error(prefix() + format, arguments);
    }

    private String prefix() {
        // For example, create(PlayerView.class).info("ready") logs "[3.7.0] [PlayerView] ready",
        // while a null category logs "[3.7.0] ready".
        return category == null ? "[3.7.0] " : "[3.7.0] [" + category + "] ";
    }
}
