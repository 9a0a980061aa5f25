/*
 * Contract for a file store keyed by string identifiers, with lookup, storing, membership test and
 * clearing.
 */
package com.garlavo.android.common.connection.cache.disc;

import java.io.File;

public interface DiscCache {

    File get(String identifier);

    void put(String identifier, File file);

    boolean contains(String identifier);

    void clear();

}
