package com.garlavo.media.control.assist;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out increasing ids, starting at 1, safe across threads.
 */
public class IDGenerator {

    private final AtomicInteger mNext = new AtomicInteger(1);

    public int next() {
        return mNext.getAndIncrement();
    }
}
