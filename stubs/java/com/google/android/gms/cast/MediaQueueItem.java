// Stand-in for Google Play Services' cast MediaQueueItem: one entry of the receiver's queue.
package com.google.android.gms.cast;

/**
 * Unlike the library, the Builder takes a null MediaInfo and a negative or NaN preload time
 * without throwing IllegalArgumentException.
 */
public final class MediaQueueItem {

    public static final int INVALID_ITEM_ID = 0;

    private final MediaInfo mMedia;
    private int mItemId = INVALID_ITEM_ID;
    private boolean mAutoplay = true;
    private double mPreloadTime;

    private MediaQueueItem(MediaInfo media) {
        mMedia = media;
    }

    public MediaInfo getMedia() {
        return mMedia;
    }

    public int getItemId() {
        return mItemId;
    }

    public boolean getAutoplay() {
        return mAutoplay;
    }

    /**
     * The receiver gives each queued item its id.
     */
    public MediaQueueItem withItemId(int itemId) {
        MediaQueueItem item = new Builder(this).build();
        item.mItemId = itemId;
        return item;
    }

    public static class Builder {
        private final MediaQueueItem mItem;

        public Builder(MediaInfo media) {
            mItem = new MediaQueueItem(media);
        }

        public Builder(MediaQueueItem item) {
            mItem = new MediaQueueItem(item.mMedia);
            mItem.mItemId = item.mItemId;
            mItem.mAutoplay = item.mAutoplay;
            mItem.mPreloadTime = item.mPreloadTime;
        }

        public Builder setAutoplay(boolean autoplay) {
            mItem.mAutoplay = autoplay;
            return this;
        }

        public Builder setPreloadTime(double seconds) {
            mItem.mPreloadTime = seconds;
            return this;
        }

        public Builder clearItemId() {
            mItem.mItemId = INVALID_ITEM_ID;
            return this;
        }

        public MediaQueueItem build() {
            MediaQueueItem item = new MediaQueueItem(mItem.mMedia);
            item.mItemId = mItem.mItemId;
            item.mAutoplay = mItem.mAutoplay;
            item.mPreloadTime = mItem.mPreloadTime;
            return item;
        }
    }
}
