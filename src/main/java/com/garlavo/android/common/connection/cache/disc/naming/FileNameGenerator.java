/*
 * Maps an identifier to the file name under which the disc cache stores it.
 */
package com.garlavo.android.common.connection.cache.disc.naming;

public interface FileNameGenerator {

    String generate(String identifier);

}
