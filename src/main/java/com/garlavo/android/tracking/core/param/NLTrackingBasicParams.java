package com.garlavo.android.tracking.core.param;

import java.util.HashMap;
import java.util.Map;

/**
 * The parameters of one tracking call: a String-to-Object map. The global params are shared
 * between threads, so every access is synchronized.
 */
public class NLTrackingBasicParams {

    private final Map<String, Object> mParams = new HashMap<String, Object>();

    public NLTrackingBasicParams() {
    }

    public NLTrackingBasicParams(Map<String, ?> params) {
        putAll(params);
    }

    /**
     * A null value is kept, so a key can be cleared on purpose (e.g. "_trackCategory").
     */
    public synchronized NLTrackingBasicParams put(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    public synchronized void putAll(Map<String, ?> params) {
        if (params != null) {
            mParams.putAll(params);
        }
    }

    public void putAll(NLTrackingBasicParams params) {
        if (params != null) {
            // Copied first, so the two locks are never held together.
            putAll(params.toMap());
        }
    }

    public synchronized Object get(String key) {
        return mParams.get(key);
    }

    /**
     * @return the value as text, or null when the key is missing or null
     */
    public synchronized String getString(String key) {
        Object value = mParams.get(key);
        return value != null ? value.toString() : null;
    }

    /**
     * @return true when the value of the key reads as the given text
     */
    public boolean matches(String key, String value) {
        String current = getString(key);
        return current != null ? current.equals(value) : value == null;
    }

    public synchronized void remove(String key) {
        mParams.remove(key);
    }

    /**
     * @return a mutable copy
     */
    public synchronized Map<String, Object> toMap() {
        return new HashMap<String, Object>(mParams);
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    public void setVip(boolean vip) {
        put("isVip", vip);
    }

    @Override
    public synchronized String toString() {
        return mParams.toString();
    }
}
