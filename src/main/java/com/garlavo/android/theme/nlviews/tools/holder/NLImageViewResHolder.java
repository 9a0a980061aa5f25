/*
 * Adds an image resource id to the background holder; the no-argument constructor leaves both ids
 * 0.
 */
package com.garlavo.android.theme.nlviews.tools.holder;

public class NLImageViewResHolder extends NLViewResHolder {

    private int mImageResId;

    /**
     * Private, used only by the two-id constructor to hand the background id to the parent.
     */
    private NLImageViewResHolder(int backgroundResId){
        super(backgroundResId);
    }

    public NLImageViewResHolder(){}

    public NLImageViewResHolder(int backgroundResId, int imageResId){
        // For example (5, 7) gives background id 5 and image id 7.
        this(backgroundResId);
        mImageResId = imageResId;
    }

    public int getImageResId() {
        return mImageResId;
    }

    public void setImageResId(int imageResId) {
        this.mImageResId = imageResId;
    }
}
