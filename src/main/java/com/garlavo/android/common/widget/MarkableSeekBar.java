/*
 * Paints adapter-supplied marks over the SeekBar track after the normal drawing and, while a
 * finger is down, shows a popup for the mark under it. onDraw and findMark place each mark the
 * same way: the left padding plus the adapter's position along the track width. Both skip null
 * marks and negative positions, so what is drawn and what can be touched agree. Touch handling
 * only adds the popup; every event still goes to SeekBar. At most one popup exists, held in mPopup
 * and dismissed before any new one, on release or cancel, on data change and on detach.
 */
package com.garlavo.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

/**
 * A SeekBar that draws marks (e.g. goals) along its track from an {@link IMarksAdapter}, and shows
 * the adapter's popup content for a mark while the user touches it.
 */
public class MarkableSeekBar extends SeekBar {

    /**
     * ABOVE is the only value, and showPopup always passes it to the adapter.
     */
    public enum PopupLocation {
        ABOVE
    }

    public interface IMarksAdapter {

        boolean isEnabled();

        int getCount();

        Drawable getMark(int location);

        /**
         * The mark's x position along a track of totalLength pixels; negative hides it.
         */
        int getPosition(int location, int totalLength);

        /**
         * The vertical distance of the mark's centre above the track's centre.
         */
        int getOffset(int drawableHeight);

        View getPopupContent(View seekBar, int location, PopupLocation popupLocation);
    }

    private IMarksAdapter mAdapter;
    private PopupWindow mPopup;

    public MarkableSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(IMarksAdapter adapter) {
        mAdapter = adapter;
        invalidate();
    }

    /**
     * The open popup is dismissed because its mark may have moved or gone; the redraw asks the
     * adapter again.
     */
    public void notifyDataSetChanged() {
        dismissPopup();
        invalidate();
    }

    /**
     * Puts the thumb offset back to half the thumb's width, as SeekBar sets it for a new thumb.
     */
    public void resetThumbOffset() {
        Drawable thumb = getThumb();
        setThumbOffset(thumb != null ? thumb.getIntrinsicWidth() / 2 : 0);
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || !mAdapter.isEnabled()) {
            return;
        }
        // The track length is measured between the paddings, and the adapter maps each mark into
        // it.
        final int trackLength = getTrackLength();
        final int centerY = getHeight() / 2;
        for (int i = 0, n = mAdapter.getCount(); i < n; i++) {
            Drawable mark = mAdapter.getMark(i);
            int pos = mAdapter.getPosition(i, trackLength);
            if (mark == null || pos < 0) {
                continue;
            }
            int w = mark.getIntrinsicWidth();
            int h = mark.getIntrinsicHeight();
            // Centres the mark on its position. Example: left padding 10, position 100 and width
            // 20 give bounds 100 to 120, centred on 110.
            int x = getPaddingLeft() + pos - w / 2;
            // With view height 40 (centre 20), offset 0 and mark height 16, the mark spans 12 to
            // 28 and sits centred on the track; a positive offset lifts it.
            int y = centerY - mAdapter.getOffset(h) - h / 2;
            mark.setBounds(x, y, x + w, y + h);
            mark.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter != null && mAdapter.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // Each down or move event rebuilds the popup for whatever mark is under the
                    // finger now, or closes it when there is none.
                    showPopup(findMark(event.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    dismissPopup();
                    break;
            }
        }
        // Every event still reaches SeekBar, so progress changes and thumb dragging work as they
        // would without marks.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissed here so no popup stays on screen after its view leaves the window.
        dismissPopup();
        super.onDetachedFromWindow();
    }

    private int getTrackLength() {
        // Clamped at 0 for a view narrower than its paddings, e.g. before layout, when the width
        // is 0.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    /**
     * The mark under x, or -1.
     */
    private int findMark(float x) {
        final int trackLength = getTrackLength();
        for (int i = 0, n = mAdapter.getCount(); i < n; i++) {
            Drawable mark = mAdapter.getMark(i);
            int pos = mAdapter.getPosition(i, trackLength);
            if (mark == null || pos < 0) {
                continue;
            }
            // At least 1, so a mark under 2 pixels wide can still be hit. Example: left padding
            // 10, position 100 and width 20 match touches at x from 100 to 120.
            int half = Math.max(mark.getIntrinsicWidth() / 2, 1);
            if (Math.abs(x - getPaddingLeft() - pos) <= half) {
                // Overlapping marks resolve to the first one in adapter order.
                return i;
            }
        }
        return -1;
    }

    private void showPopup(int location) {
        dismissPopup();
        if (location < 0) {
            return;
        }
        View content = mAdapter.getPopupContent(this, location, PopupLocation.ABOVE);
        if (content == null) {
            return;
        }
        // Measured unconstrained so the popup takes the content's natural size.
        content.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        mPopup = new PopupWindow(content, content.getMeasuredWidth(), content.getMeasuredHeight());
        // Centres the popup horizontally on the mark, using the same x as onDraw.
        int x = getPaddingLeft() + mAdapter.getPosition(location, getTrackLength()) - content.getMeasuredWidth() / 2;
        // showAsDropDown places the popup under the bar; moving it up by the bar's height plus its
        // own puts its bottom at the bar's top. Example: a bar 40 high and content 30 high give an
        // offset of -70.
        mPopup.showAsDropDown(this, x, -getHeight() - content.getMeasuredHeight());
    }

    private void dismissPopup() {
        if (mPopup != null) {
            mPopup.dismiss();
            mPopup = null;
        }
    }
}
