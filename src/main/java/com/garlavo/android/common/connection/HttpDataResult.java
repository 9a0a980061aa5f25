/*
 * Response text for an HttpDataTask, tagged with whether it came from cache and whether that cache
 * was stale; both flags are copied from a ResultType.
 */
package com.garlavo.android.common.connection;

public final class HttpDataResult {

    public final String data;

    public final boolean cache;
    public final boolean dirty;

    HttpDataResult(String data, HttpDataTask.ResultType type) {

        dirty = type.dirty;
        cache = type.cache;
        this.data = data;
    }

    @Override
    public String toString() {

        String info = null;

        if (cache) {
            info = concat(info, "[CACHE] ");
        }

        if (dirty) {
            info = concat(info, "[DIRTY] ");
        }

        // Example: a stale cache hit prints as "[CACHE] [DIRTY] " followed by the data, or by
        // "null" when data is null.
        return concat(info, data != null ? data : "null");
    }

    private static String concat(String src, String addon) {

        if (src == null) {
            return addon;
        }

        if (addon != null) {
            return src + addon;
        }

        return src;
    }
}
