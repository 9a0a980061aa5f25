/*
 * Shows the available bitrates as selectable rows, headed by a fixed Auto row at position 0, and
 * passes the user's pick to a listener. onBitrateLoaded first reshapes the input through
 * applyDisplayMode, which either keeps the entries as they are or merges them to one per
 * resolution. It then copies them through the optional per-item filter into a new list and moves
 * the selection to the row for the active id. Each mapping between list and row shifts by one for
 * the Auto row: getCount adds one, findPosition counts from 1, and findBitrate subtracts one. The
 * display mode and filter take effect only on the next load.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CommonBitrateSelector extends CommonListSelector implements VideoController.BitrateSelector
{
    private OnBitrateChangeListener mOnBitrateChangeListener;
    private BitrateFilter mBitrateFilter;
    private CharSequence mAutoTitle;
    private CharSequence mAutoSuffix;
    private List<DataType.IdBitrate> mBitrates;
    private CharSequence mSuffix;
    private int mId;

    /**
     * Sorts ascending by bitrate, treating a null entry as Integer.MIN_VALUE so that it sorts
     * first; the explicit comparisons avoid the overflow that subtracting two bitrates could
     * cause.
     */
    private static final Comparator<DataType.IdBitrate> BITRATE_COMPARATOR = new Comparator<DataType.IdBitrate>() {
        @Override
        public int compare(DataType.IdBitrate lhs, DataType.IdBitrate rhs) {
            int bitrate = Integer.MIN_VALUE;
            if (lhs != null) {
                bitrate = lhs.bitrate;
            }
            int rhsBitrate = Integer.MIN_VALUE;
            if (rhs != null) {
                rhsBitrate = rhs.bitrate;
            }
            return (bitrate < rhsBitrate ? -1 : (bitrate == rhsBitrate ? 0 : 1));
        }
    };

    /**
     * Mode 0 keeps the incoming order, and any other value merges entries by resolution; mReverse
     * flips the resulting order in both modes.
     */
    private int mDisplayMode = 0;
    private boolean mReverse = false;
    public CommonBitrateSelector(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommonBitrateSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mAutoTitle = "Auto";
        mAutoSuffix = null;
        mSuffix = "kbps";
        initStyleable(context, attrs);
    }

    private void initStyleable(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.M_CommonBitrateSelector,
                    0,
                    0);

            CharSequence autoTitle = a.getText(R.styleable.M_CommonBitrateSelector_m_autoTitle);
            // For the title and the suffix below, the presence of the attribute selects a
            // PlayerTextProvider string; only the auto suffix takes the attribute's value itself.
            if( autoTitle != null )
                mAutoTitle = PlayerTextProvider.getString(getContext(), "nl.player.selectorbitrateauto");

            CharSequence autoSuffix = a.getText(R.styleable.M_CommonBitrateSelector_m_autoSuffix);
            if( autoSuffix != null )
                mAutoSuffix = autoSuffix;

            CharSequence suffix = a.getText(R.styleable.M_CommonBitrateSelector_m_suffix);
            if( suffix != null )
                mSuffix = PlayerTextProvider.getString(getContext(), "nl.player.selectorbitratesuffix");

            a.recycle();
        }
    }

    @Override
    public void onReset() {
        onBitrateLoaded(null, mId);
    }

    @Override
    public void onBitrateLoaded(List<DataType.IdBitrate> iBitrates, int id) {

        // A fresh list is built for any non-null input, so the reference check below marks a
        // change on every such load. Only a null load with an unchanged id skips the refresh.
        List<DataType.IdBitrate> bitrates = null;
        List<DataType.IdBitrate> orgBitrate = applyDisplayMode(iBitrates);
        if (orgBitrate != null) {
            bitrates = new ArrayList<DataType.IdBitrate>(orgBitrate.size());
            if(mBitrateFilter != null) {
                for(DataType.IdBitrate item: orgBitrate) {
                    if (mBitrateFilter.onFilter(item)) {
                        bitrates.add(item);
                    }
                }
            } else {
                bitrates.addAll(orgBitrate);
            }
        }
        boolean notify = false;
        notify |= mBitrates != bitrates;
        mBitrates = bitrates;
        notify |= mId != id;
        mId = id;
        if (notify) {
            setSelection(findPosition(id));
            notifyDataSetChanged();
        }
    }

    @Override
    public void setOnBitrateChangeListener(OnBitrateChangeListener l) {
        mOnBitrateChangeListener = l;
    }

    @Override
    public void setBitrateFilter(BitrateFilter filter) {
        this.mBitrateFilter = filter;
    }

    @Override
    public void setBitrateDisplayMode(int displayMode, boolean reverse) {
        this.mDisplayMode = displayMode;
        this.mReverse = reverse;
    }

    @Override
    protected int getCount() {
        // Adds one row for Auto when a list is loaded, and shows no rows at all, not even Auto,
        // when the list is null.
        return mBitrates != null ? mBitrates.size() + 1: 0;
    }

    @Override
    protected CharSequence getTitle(int position) {
        CharSequence title;
        if(isAuto(position)) {
            title = mAutoTitle;
        } else {
            DataType.IdBitrate bitrate = findBitrate(position);
            // Without an alias, the bitrate is shown in thousands by integer division (2500000
            // becomes "2500") and the suffix becomes the description. With an alias, the
            // description is empty.
            title = TextUtils.isEmpty(bitrate.alias) ? String.valueOf(bitrate.bitrate / 1000) : bitrate.alias;
        }
        return title;
    }

    @Override
    protected CharSequence getDescription(int position) {
        CharSequence description;
        if(isAuto(position)) {
            description = mAutoSuffix;
        } else {
            DataType.IdBitrate bitrate = findBitrate(position);
            description = TextUtils.isEmpty(bitrate.alias) ? mSuffix : "";
        }
        return description;
    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        setSelection(position);
        notifyDataSetChanged();
        // A click on position 0 hands BITRATE_AUTO to the listener.
        if (mOnBitrateChangeListener != null) {
            DataType.IdBitrate bitrate = findBitrate(position);
            if (bitrate != null) {
                mOnBitrateChangeListener.onBitrateSelected(bitrate);
            }
        }
    }

    /**
     * An id of -1 maps to the Auto row. Otherwise position is incremented before the compare, so
     * list index i gives row i + 1; for example, ids [7, 9] with id 9 give row 2. With no match
     * the loop ends at the list size, which is the last row.
     */
    protected int findPosition(int id) {
        if(id == -1) return 0;
        int position = 0;
        if (mBitrates != null) {
            for (DataType.IdBitrate item : mBitrates) {
                position++;
                if (item.id == id) {
                    break;
                }
            }
        }
        return position;
    }

    protected DataType.IdBitrate findBitrate(int position) {
        return mBitrates == null ? null : position == 0 ? BITRATE_AUTO : mBitrates.get(position - 1);
    }

    /**
     * In mode 0, a set mReverse reverses the caller's list in place. The merge mode writes a
     * resolution alias into each input item, keeps one item per resolution string (a null
     * resolution is also a key) and returns a new list.
     */
    protected List<DataType.IdBitrate> applyDisplayMode(List<DataType.IdBitrate> bitrates) {
        List<DataType.IdBitrate> outputBitrates = null;
        if(bitrates == null) {
            outputBitrates = null;
        } else if (mDisplayMode == 0) {
            if(mReverse)
                Collections.reverse(bitrates);
            outputBitrates = bitrates;
        } else {
            //merge by resolution
            HashMap<String, DataType.IdBitrate> resolutionMap = new HashMap<String, DataType.IdBitrate>(bitrates.size() + 4);
            for (DataType.IdBitrate item : bitrates) {
                item.alias = getAliasForResolution(item.resolution);
                DataType.IdBitrate local = resolutionMap.get(item.resolution);
                if (local == null) {
                    resolutionMap.put(item.resolution, item);
                } else {
                    // keep the highest bitrate for each resolution
                    if (local.bitrate < item.bitrate) {
                        // On a tie the first item seen stays, since only a strictly higher bitrate
                        // replaces it.
                        resolutionMap.put(item.resolution, item);
                    }
                }
            }
            List<DataType.IdBitrate> newList = new ArrayList<DataType.IdBitrate>(resolutionMap.values());
            // HashMap order is arbitrary, so this sort fixes an ascending order before the
            // optional reverse.
            Collections.sort(newList, BITRATE_COMPARATOR);

            if(mReverse)
                Collections.reverse(newList);
            outputBitrates = newList;
        }
        return outputBitrates;
    }

    /**
     * Uses the second x-separated field as the height: "1920x1080" gives "1080P", "3840x2160"
     * gives "UHD" because 2160 > 1080, and a non-numeric height such as "auto" gives "autoP".
     * Null, empty or x-less input gives null.
     */
    private String getAliasForResolution(String resolution) {
        if(TextUtils.isEmpty(resolution) || !resolution.contains("x"))
            return null;

        String result = null;
        String[] pair = resolution.split("x");
        try {
            int height = Integer.parseInt(pair[1]);
            if( height > 1080)
                result = "UHD";
        } catch (NumberFormatException e) {
            // non-numeric height falls back to the raw value below
        }

        if(result == null) result = pair[1] + "P";

        return result;
    }


    protected static boolean isAuto(int position){
        return position == 0;
    }
}
