package com.garlavo.android.tracking.core.bean;

import java.util.Collection;
import java.util.Map;

/**
 * Picks the programme on air from an EPG list: a collection of maps, each with "startTime" and
 * "endTime" in epoch milliseconds (numbers or numeric text).
 */
public class EpgHelper {

    /**
     * @param epgList the "epgList" tracking param, may be null
     * @return the entry whose [startTime, endTime) holds the current time, or null
     */
    public Epg getEpg(Object epgList) {
        if (!(epgList instanceof Collection)) {
            return null;
        }
        long now = System.currentTimeMillis();
        for (Object item : (Collection<?>) epgList) {
            if (item instanceof Map) {
                Map<?, ?> entry = (Map<?, ?>) item;
                long start = toLong(entry.get("startTime"));
                long end = toLong(entry.get("endTime"));
                if (start >= 0 && start <= now && now < end) {
                    return new Epg(entry);
                }
            }
        }
        return null;
    }

    private static long toLong(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value != null ? Long.parseLong(value.toString().trim()) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
