/*
 * Limited bitmap cache that evicts the largest bitmap first. It keeps entries in a singly linked
 * list sorted by size, largest at the head. enqueue inserts in sorted position, dequeue takes the
 * head, and removal by value walks the list.
 */
package com.garlavo.android.common.connection.cache.memory.impl;

import android.graphics.Bitmap;

import com.garlavo.android.common.connection.cache.memory.BaseLimitedMemoryCache;

public class LargestLimitedMemoryCache extends BaseLimitedMemoryCache<String, Bitmap> {

    private BitmapLink mQueue;

    public LargestLimitedMemoryCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void enqueue(String key, Bitmap value, int size) {
        BitmapLink head = mQueue;
        BitmapLink aLink = head;
        BitmapLink prev = null;
        // Skips every link at least as large as the new one, so a new bitmap goes after all
        // entries of equal size. Example: sizes 9, 5, 5, 2 plus a new 5 give 9, 5, 5, new 5, 2.
        while (aLink != null && aLink.size >= size) {
            prev = aLink;
            aLink = aLink.next;
        }

        BitmapLink linkedBitmap = new BitmapLink(value, size);
        linkedBitmap.next = aLink;

        if (prev == null) {
            mQueue = linkedBitmap;
        } else {
            prev.next = linkedBitmap;
        }
    }

    @Override
    protected Bitmap dequeue() {
        // The head is the largest entry.
        BitmapLink next = mQueue;
        mQueue = next.next;
        next.next = null;
        return next.bitmap;
    }

    @Override
    protected boolean dequeue(String key, Bitmap value) {
        boolean result = false;

        BitmapLink prev = null;
        BitmapLink head = mQueue;
        while (head != null) {
            // Compares with Bitmap.equals and unlinks only the first match.
            if (value.equals(head.bitmap)) {
                if (prev == null) {
                    mQueue = head.next;
                } else {
                    prev.next = head.next;
                }

                head.next = null;
                result = true;
                break;
            } else {
                prev = head;
                head = head.next;
            }
        }

        return result;
    }

    @Override
    protected void mark(String key, Bitmap value) {
        // Do nothing
    }

    @Override
    protected void destroy() {
        mQueue = null;
    }

    @Override
    protected int sizeOf(Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    /**
     * The size is stored at insertion, so keeping the list sorted never recomputes it.
     */
    private static class BitmapLink {

        BitmapLink next;

        final int size;
        final Bitmap bitmap;

        BitmapLink(Bitmap bitmap, int size) {
            this.size = size;
            this.bitmap = bitmap;
        }
    }

}
