/*
 * Contract for key-value memory caches; get and remove also receive the value the caller already
 * holds.
 */
package com.garlavo.android.common.connection.cache.memory;

public interface MemoryCache<K, V> {

    boolean put(K key, V value);

    V get(K key, V defaultValue);

    void remove(K key, V value);

    void clear();

}
