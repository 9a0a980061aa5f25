/*
 * Builds one TextView row per item from the subclass's getCount, getTitle and getDescription each
 * time notifyDataSetChanged runs. The stored selection picks the highlighted row during that
 * rebuild, and a tap routes the row's position to onItemClick, which tells the listener.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlavo.media.control.VideoController;

/**
 * A vertical list of rows ("title description"); the selected row is highlighted and a tap on a
 * row calls {@link #onItemClick(int)}. Subclasses supply the rows.
 */
public abstract class CommonListSelector extends LinearLayout implements VideoController.Selector {

    private static final int COLOR_NORMAL = Color.WHITE;

    private static final int COLOR_SELECTED = Color.parseColor("#FFC107");

    /**
     * -1 highlights no row.
     */
    private int mSelection = -1;

    private OnSelectorChangeListener mOnSelectorChangeListener;

    public CommonListSelector(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public CommonListSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    protected abstract int getCount();

    protected abstract CharSequence getTitle(int position);

    protected abstract CharSequence getDescription(int position);

    /**
     * Tells the selector change listener; subclasses act on the row and call super.
     */
    protected void onItemClick(int position) {
        if (mOnSelectorChangeListener != null) {
            mOnSelectorChangeListener.onSelectorChanged(this);
        }
    }

    public void setSelection(int position) {
        // Only stored; the highlight moves at the next notifyDataSetChanged.
        mSelection = position;
    }

    @Override
    public void setOnSelectorChangeListener(OnSelectorChangeListener listener) {
        mOnSelectorChangeListener = listener;
    }

    /**
     * Rebuilds the rows from getCount, getTitle and getDescription.
     */
    public void notifyDataSetChanged() {
        // Old rows are dropped first, so the call can be repeated after the data changes.
        removeAllViews();
        final int count = getCount();
        for (int i = 0; i < count; i++) {
            // A final copy of the loop index for the click listener.
            final int position = i;
            final TextView row = new TextView(getContext());
            final CharSequence title = getTitle(i);
            final CharSequence description = getDescription(i);
            // E.g. title "720p" with description "2 Mbps" gives "720p 2 Mbps"; an empty or null
            // description gives "720p".
            row.setText(TextUtils.isEmpty(description) ? title : TextUtils.concat(title, " ", description));
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // 8 dp in pixels: at density 2.0 this is 16.
            final int padding = (int) (8 * getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setSelected(i == mSelection);
            row.setTextColor(i == mSelection ? COLOR_SELECTED : COLOR_NORMAL);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
