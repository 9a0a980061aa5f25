package com.garlavo.ahl.library.interfaces;

/**
 * Failure kinds passed to DataGetterListener.onError, from bad data to connection or geo-blocking.
 */
public enum ERROR {
    DATA_NOT_FOUND,
    CONNECTION_ERROR,
    DATA_PARSE_ERROR,
    DATA_NOT_VALID,
    GEO_BLOCKED_AREA
}
