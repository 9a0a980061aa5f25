/*
 * Adds two text color ids to the background holder, a plain color and a color state list, each
 * read and set on its own; the no-argument constructor leaves all three ids 0.
 */
package com.garlavo.android.theme.nlviews.tools.holder;

public class NLTextViewResHolder extends NLViewResHolder {

    private int mTextColorId;
    private int mTextColorSListId;

    public NLTextViewResHolder(){}

    /**
     * Private, used only by the three-id constructor to hand the background id to the parent.
     */
    private NLTextViewResHolder(int backgroundResId){
        super(backgroundResId);
    }

    public NLTextViewResHolder(int backgroundResId, int textColorId, int textColorSListId){
        this(backgroundResId);
        // For example (1, 2, 3) gives background 1, text color 2 and state list 3.
        mTextColorId = textColorId;
        mTextColorSListId = textColorSListId;
    }

    public int getTextColorId() {
        return mTextColorId;
    }

    public void setTextColorId(int textColorId) {
        this.mTextColorId = textColorId;
    }

    public int getTextColorSListId() {
        return mTextColorSListId;
    }

    public void setTextColorSListId(int textColorSListId) {
        this.mTextColorSListId = textColorSListId;
    }
}
