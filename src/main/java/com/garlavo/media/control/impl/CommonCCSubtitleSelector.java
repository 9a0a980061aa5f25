/*
 * Merges an "off" entry, an optional closed-caption entry and one entry per subtitle track into
 * one list, so that only one text source is active at a time. Player events (reset, caption
 * detected or switched, subtitles loaded) each update the stored state, then rebuild the rows with
 * buildItems and call notifyDataSetChanged. buildItems also calls findSelection, which maps the
 * remembered choice back to a row index. A click records the choice, turns the other source off
 * and reports the new one through the closed-caption and subtitle listeners.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.control.PlayerTextProvider;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.ArrayList;
import java.util.List;

public class CommonCCSubtitleSelector extends CommonListSelector implements VideoController.ClosedCaptionSelector, VideoController.SubtitleSelector {

    /**
     * Sent to the subtitle listener to mean no subtitle, and clearCC also passes it as the caption
     * channel, so 0 means off for both sources.
     */
    private static final int SUBTITLE_ID_OFF = 0;
    /**
     * Channel sent when the caption row is clicked; resetClosedCaption treats any channel above 0
     * as captions on.
     */
    private static final int CLOSED_CAPTION_CHANNEL_ON = 1;

    private static final int TYPE_OFF = 0;
    private static final int TYPE_CC = 1;
    private static final int TYPE_SUBTITLE = 2;

    private boolean mHasClosedCaption;

    private VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener mOnClosedCaptionChangeListener;
    private VideoController.SubtitleSelector.OnSubtitleChangeListener mOnSubtitleChangeListener;

    /**
     * Rows in display order: OFF first, then CC only when mHasClosedCaption is true, then one row
     * per subtitle. Because of this order, index 1 is the caption row only when captions are
     * present.
     */
    private List<SelectedItem> mContents = new ArrayList<>();

    /**
     * The OFF and CC rows are shared instances that every rebuild reuses; getResources works here
     * because field initializers run after the superclass constructor.
     */
    private final SelectedItem ITEM_OFF = SelectedItem.createOFF(getResources());
    private final SelectedItem ITEM_CC = SelectedItem.createCC(getResources());

    /**
     * The current choice, held apart from mContents so it survives rebuilds; findSelection turns
     * it back into a row index.
     */
    private SelectedItem mSelectedItem;
    private List<DataType.IdLanguage> mSubtitles;


    public CommonCCSubtitleSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonCCSubtitleSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }


    @Override
    protected int getCount() {
        return mContents.size();
    }

    @Override
    protected CharSequence getTitle(int index) {
        SelectedItem item = mContents.get(index);
        return item != null ? item.title : null;
    }

    @Override
    protected CharSequence getDescription(int index) {
        return null;
    }


    /**
     * resetSubtitles gets id 0 and a null list, so a subtitle choice is kept in mSelectedItem, but
     * findSelection finds no matching row and falls back to row 0.
     */
    public void onReset() {
        resetClosedCaption(false, 0);
        resetSubtitles(null, SUBTITLE_ID_OFF);
        buildItems();
        notifyDataSetChanged();
    }

    public void onClosedCaptionDetected(int channel) {
        resetClosedCaption(true, channel);
        buildItems();
        notifyDataSetChanged();
    }

    public void onClosedCaptionSwitched(int channel) {
        // Keeps the current availability flag and only moves the channel.
        resetClosedCaption(mHasClosedCaption, channel);
        buildItems();
        notifyDataSetChanged();
    }

    public void setOnClosedCaptionChangeListener(VideoController.ClosedCaptionSelector.OnClosedCaptionChangeListener listener) {
        mOnClosedCaptionChangeListener = listener;
    }


    /**
     * The id marks the active track; a negative id drops a subtitle choice to OFF.
     */
    public void onSubtitlesLoaded(List<DataType.IdLanguage> subtitles, int id) {
        resetSubtitles(subtitles, id);
        buildItems();
        notifyDataSetChanged();
    }

    public void setOnSubtitleChangeListener(VideoController.SubtitleSelector.OnSubtitleChangeListener listener) {
        mOnSubtitleChangeListener = listener;
    }


    @Override
    protected void onItemClick(int index) {
        super.onItemClick(index);

        SelectedItem temp = mContents.get(index);
        if (temp != null) {
            mSelectedItem = temp;

            // Each branch turns off the other source before enabling its own. Both listeners are
            // called without null checks, so they must be set before any click.
            if (temp.type == TYPE_OFF) {
                clearCC();
                clearSubtitle();

            } else if (temp.type == TYPE_CC) {
                clearSubtitle();
                mOnClosedCaptionChangeListener.onClosedCaptionSelected(CLOSED_CAPTION_CHANNEL_ON);

            } else if (temp.type == TYPE_SUBTITLE) {
                clearCC();
                // Looks up the full track by the row's id, so the listener receives the loaded
                // track object rather than the row.
                mOnSubtitleChangeListener.onSubtitleSelected(findSubtitle(temp.id));
            }

            setSelection(index);
            notifyDataSetChanged();
        }
    }

    private void initialize(Context context, AttributeSet attrs) {
        mSelectedItem = new SelectedItem(TYPE_OFF, null);
    }

    /**
     * A channel above 0 selects the caption row, whether or not captions are marked present.
     * Otherwise only a caption choice falls back to OFF; a subtitle choice is left alone.
     */
    private void resetClosedCaption(boolean hasClosedCaption, int channel) {
        mHasClosedCaption = hasClosedCaption;
        if (channel > 0) {
            mSelectedItem = ITEM_CC;

        } else if (mSelectedItem != null && mSelectedItem.type == TYPE_CC) {
            mSelectedItem = ITEM_OFF;
        }
    }

    private void resetSubtitles(List<DataType.IdLanguage> subtitles, int id) {
        mSubtitles = subtitles;
        // When a non-negative id matches no loaded track, the current choice is left unchanged.
        if (id >= 0) {
            DataType.IdLanguage temp = findSubtitle(id);
            if (temp != null) {
                // The title is built the same way as the list row, so the choice and its row show
                // the same text.
                mSelectedItem = SelectedItem.createSubtitle(temp, getSubtitleName(temp, mSubtitles.indexOf(temp)));
            }

        } else if (mSelectedItem != null && mSelectedItem.type == TYPE_SUBTITLE) {
            mSelectedItem = ITEM_OFF;
        }
    }

    /**
     * Linear search that returns the first track with the given id, or null when the list is null,
     * empty or has no match.
     */
    private DataType.IdLanguage findSubtitle(int id) {
        if (mSubtitles != null && !mSubtitles.isEmpty()) {
            for (DataType.IdLanguage temp : mSubtitles) {
                if (temp.id == id) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Falls back from name to language to a 1-based "Track n" label; for example, the third track
     * with neither name nor language becomes "Track 3".
     */
    private String getSubtitleName(DataType.IdLanguage stream, int index) {
        String name = stream.name;
        if (TextUtils.isEmpty(name)) {
            name = stream.language;
        }

        if (TextUtils.isEmpty(name)) {
            name = String.format("Track %s", (index + 1));
        }
        return name;
    }

    private List<SelectedItem> buildItems() {
        ArrayList<SelectedItem> selectedItems = new ArrayList<>();
        selectedItems.add(ITEM_OFF);

        if (mHasClosedCaption) {
            selectedItems.add(ITEM_CC);
        }

        if (mSubtitles != null && !mSubtitles.isEmpty()) {
            for (DataType.IdLanguage temp : mSubtitles) {
                // indexOf returns the first equal element, and that position feeds the "Track n"
                // fallback.
                SelectedItem tmp = new SelectedItem(TYPE_SUBTITLE, getSubtitleName(temp, mSubtitles.indexOf(temp)));
                tmp.id = temp.id;
                selectedItems.add(tmp);
            }
        }

        // mContents must be assigned before findSelection, because findSelection searches it.
        mContents = selectedItems;
        findSelection();
        return selectedItems;
    }

    /**
     * Example: captions present and subtitles with ids 5 and 7 give rows OFF, CC, 5, 7, so
     * choosing id 7 gives index 3. A caption choice with no caption row, or a subtitle id with no
     * row, falls back to 0.
     */
    private void findSelection() {
        int selection = 0;
        if (mSelectedItem != null) {
            if (mSelectedItem.type == TYPE_OFF) {
                selection = 0;
            } else if (mSelectedItem.type == TYPE_CC) {
                if (mHasClosedCaption) {
                    selection = 1;
                }
            } else if (mSelectedItem.type == TYPE_SUBTITLE) {
                for (SelectedItem temp : mContents) {
                    if (temp.type == TYPE_SUBTITLE && temp.id == mSelectedItem.id) {
                        selection = mContents.indexOf(temp);
                        break;
                    }
                }
            }
        }
        setSelection(selection);
    }

    private void clearCC() {
        mOnClosedCaptionChangeListener.onClosedCaptionSelected(SUBTITLE_ID_OFF);
    }

    private void clearSubtitle() {
        // The listener receives an off marker with id 0 and the localized off text in both string
        // slots.
        String off = PlayerTextProvider.getString(getContext(), "nl.player.subtitlesoff");
        mOnSubtitleChangeListener.onSubtitleSelected(new DataType.IdLanguage(SUBTITLE_ID_OFF, off, off));
    }

    /**
     * One list row; id is set only for subtitle rows and stays 0 for OFF and CC.
     */
    private static class SelectedItem {

        int type;
        String title;
        int id;

        private SelectedItem(int type, String title) {
            this.type = type;
            this.title = title;
        }

        static SelectedItem createOFF(Resources resources) {
            return new SelectedItem(TYPE_OFF, PlayerTextProvider.getString(resources, "nl.player.subtitlesoff"));
        }

        static SelectedItem createCC(Resources resources) {
            return new SelectedItem(TYPE_CC, PlayerTextProvider.getString(resources, "nl.player.closedcaptionname"));
        }

        static SelectedItem createSubtitle(DataType.IdLanguage stream, String title) {
            SelectedItem temp = new SelectedItem(TYPE_SUBTITLE, title);
            temp.id = stream.id;
            return temp;
        }
    }
}
