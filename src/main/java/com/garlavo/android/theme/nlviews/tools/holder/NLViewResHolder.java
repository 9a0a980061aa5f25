/*
 * Mutable record of one background resource id that the wrapper views fill in and read back; the
 * no-argument constructor leaves it 0, a value the views' setBackgroundResource never records.
 */
package com.garlavo.android.theme.nlviews.tools.holder;

public class NLViewResHolder implements NLReadableResHolder{

    private int mBackgroundResId;

    public NLViewResHolder(){

    }

    public NLViewResHolder(int backgroundResId){
         mBackgroundResId = backgroundResId;
    }

    public int getBackgroundResId() {
        return mBackgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.mBackgroundResId = backgroundResId;
    }
}
