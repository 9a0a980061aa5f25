/*
 * Names cache files by the decimal text of the identifier's String.hashCode, so "a" becomes "97"
 * and identifiers with equal hash codes share a name. One shared instance is created lazily on
 * first request.
 */
package com.garlavo.android.common.connection.cache.disc.naming.impl;

import com.garlavo.android.common.connection.cache.disc.naming.FileNameGenerator;

public class HashCodeFileNameGenerator implements FileNameGenerator {

    private static HashCodeFileNameGenerator sInstance;

    public static HashCodeFileNameGenerator getInstance() {
        if (sInstance == null) {
            sInstance = new HashCodeFileNameGenerator();
        }

        return sInstance;
    }

    @Override
    public String generate(String identifier) {
        return String.valueOf(identifier.hashCode());
    }

}
