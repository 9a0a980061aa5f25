package com.garlavo.android.tracking.core.assist;

import java.util.ArrayList;

/**
 * Video play percentage Helper
 */
public class VideoPCTHelper {

    private static final int VIDEO_PCT_NO_EVENT = -1;
    private static final int VIDEO_PCT_100_BOUND = 100 - 1;

    private boolean mOverSeekMilestoneSupported;
    private int[] mTrackEvents;
    private ArrayList<Integer> mTrackedList;
    /**
     * Non-zero while a seek is in progress, which blocks milestones. A seek to position 0 does not
     * block them.
     */
    private long mSeekPosition;
    private int mSeekPercent;

    /**
     * Expects comma-separated integers with no spaces. Integer.valueOf throws
     * NumberFormatException for " 50" or an empty string.
     */
    public VideoPCTHelper(String trackEventsString, boolean overSeekMilestoneSupported) {
        String[] arr = trackEventsString.split(",");
        mTrackEvents = new int[arr.length];
        mTrackedList = new ArrayList<>(trackEventsString.length());
        for (int i = 0; i < arr.length; i++) {
            mTrackEvents[i] = Integer.valueOf(arr[i]);
        }
        mOverSeekMilestoneSupported = overSeekMilestoneSupported;
    }

    public void reset() {
        mSeekPercent = 0;
        mSeekPosition = 0;
        mTrackedList.clear();
    }

    public void seek(long startPosition) {
        mSeekPosition = startPosition;
    }

    /**
     * It records the seek percentage in mSeekPercent if over-seek milestone is not supported.
     *
     * @param duration The total duration of media stream.
     */
    public void seekCompleted(long duration) {
        // For example, seeking to 30,000 of 120,000 sets 25. Milestones below 25 are then never
        // reported until reset(). With over-seek supported, this stays 0 and passed milestones are
        // still reported.
        if (!mOverSeekMilestoneSupported) {
            mSeekPercent = duration != 0 ?
                    (int) (mSeekPosition * 100 / duration) :
                    0;
        }

        mSeekPosition = 0;
    }

    /**
     * @param total    The total duration of media stream.
     * @param position The current play position.
     * @return The new milestone, which has bound to video tracking event,
     * and it has not be tracked. If all milestones have tracked,
     * it will return {@link #VIDEO_PCT_NO_EVENT}.
     */
    public int update(long position, long total) {
        int percent;

        // No milestone while the duration is unknown or a seek is in progress
        if (total == 0 || mSeekPosition != 0) {
            return VIDEO_PCT_NO_EVENT;
        } else if ((percent = (int) (position * 100 / total)) >= VIDEO_PCT_100_BOUND) {// We set
            // `[99-100]` to `100` here due to the accuracy, 99.5% to 100%.
            percent = 100;
        }

        // At most one milestone per call, in list order. At 60% with "25,50", the first call
        // returns 25 and the next returns 50.
        for (int current : mTrackEvents) {
            // milestones before the seek percentage are skipped
            if (!hasTracked(current) && percent >= current && mSeekPercent <= current) {
                mTrackedList.add(current);
                return current;
            }
        }
        return VIDEO_PCT_NO_EVENT;
    }

    private boolean hasTracked(int percent) {
        for (int d : mTrackedList) {
            if (d == percent) {
                return true;
            }
        }

        return false;
    }
}
