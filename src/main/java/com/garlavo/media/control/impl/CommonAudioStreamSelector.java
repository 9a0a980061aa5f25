/*
 * Shows the audio streams reported by the player as selectable rows and passes the user's pick to
 * a listener. The player pushes the streams and the active id through onAudioStreamsLoaded, which
 * optionally filters the list, moves the selection to the matching row and refreshes. onReset
 * clears the list but keeps the last id. Row titles come from an optional format string, or else
 * from the stream name with its language as a fallback.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.garlavo.media.R;
import com.garlavo.media.control.PlayerTextProvider;
import com.garlavo.media.control.VideoController;
import com.garlavo.media.core.DataType;

import java.util.List;

public class CommonAudioStreamSelector extends CommonListSelector implements VideoController.AudioStreamSelector
{
    private List<DataType.IdLanguage> mAudioStreams;
    private OnAudioStreamChangeListener mOnAudioStreamChangeListener;
    private OnAudioStreamsFilter mAudioFilter;
    private String mTitleFormat;
    private int mId;

    public CommonAudioStreamSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonAudioStreamSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        initStyleable(context, attrs);
        setEnabled(false);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.M_CommonAudioStreamSelector,
                    0,
                    0);

            String titleFormat = a.getString(R.styleable.M_CommonAudioStreamSelector_m_titleFormat);
            // Only the presence of the attribute matters: when it is set, the format is read from
            // PlayerTextProvider under a fixed key, not from the attribute's own value.
            if(titleFormat != null){
                mTitleFormat = PlayerTextProvider.getString(getContext(), "nl.player.selectoraudiostreamtitleformat");
            }

            a.recycle();
        }
    }

    @Override
    public void onReset() {
        onAudioStreamsLoaded(null, mId);
    }

    /**
     * A change is detected by list reference and by id, so loading the same list object with the
     * same id skips the reselect and refresh. A null list bypasses the filter and leaves zero
     * rows.
     */
    @Override
    public void onAudioStreamsLoaded(List<DataType.IdLanguage> audioStreams, int audioId) {
        if (audioStreams != null && mAudioFilter != null) {
            audioStreams = mAudioFilter.onFilter(audioStreams);
        }
        boolean notify = false;
        notify |= mAudioStreams != audioStreams;
        mAudioStreams = audioStreams;
        notify |= mId != audioId;
        mId = audioId;
        if (notify) {
            setSelection(findPosition(audioId));
            notifyDataSetChanged();
        }
    }

    public void setAudioStreamsFilter(OnAudioStreamsFilter audioFilter) {
        this.mAudioFilter = audioFilter;
    }

    @Override
    public void setOnAudioStreamChangeListener(OnAudioStreamChangeListener l) {
        mOnAudioStreamChangeListener = l;
    }

    @Override
    protected int getCount() {
        return mAudioStreams != null ? mAudioStreams.size() : 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        DataType.IdLanguage stream = findAudioStream(position);
        String name;
        // The format receives the stream id and then its name; for example, the format "%d: %s"
        // with id 2 and name "English" gives "2: English".
        if(mTitleFormat != null)
        {
            name = String.format(mTitleFormat, stream.id, stream.name);
        }
        else
        {
            name = stream.name;

            if (TextUtils.isEmpty(name)){
                name = stream.language;
            }
        }

        return name;
    }

    @Override
    protected CharSequence getDescription(int position) {
        return null;
    }

    /**
     * Marks and redraws the clicked row first, then hands the stream at that position to the
     * listener.
     */
    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        setSelection(position);
        notifyDataSetChanged();
        if (mAudioStreams != null) {
            DataType.IdLanguage audioStream = findAudioStream(position);
            if (audioStream != null) {
                mOnAudioStreamChangeListener.onAudioStreamSelected(audioStream);
            }
        }
    }

    public void setTitleFormat(String format)
    {
        mTitleFormat = format;
        notifyDataSetChanged();
    }

    /**
     * Returns the index of the first stream with this id. When no stream matches, it returns the
     * list size, one past the last row, and when the list is null it returns 0.
     */
    protected int findPosition(int id) {
        int position = 0;
        if (mAudioStreams != null) {
            for (DataType.IdLanguage item : mAudioStreams) {
                if (item.id == id) {
                    break;
                }
                position++;
            }
        }
        return position;
    }

    protected DataType.IdLanguage findAudioStream(int position) {
        return mAudioStreams == null ? null : mAudioStreams.get(position);
    }

    public interface OnAudioStreamsFilter {
        List<DataType.IdLanguage> onFilter(List<DataType.IdLanguage> audioStreams);
    }
}
