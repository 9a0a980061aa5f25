/*
 * Holds the four per-stream tracking values: program, episode, group and user name. The
 * constructor sets each of them once, and the getters only read them back.
 */
package com.garlavo.android.account.enctypt.bean;

import java.io.Serializable;

/**
 * The per-stream values that ValidateStreamUrlManager adds to a stream url for CDN tracking.
 */
public class CdnTrackerParameters implements Serializable {
    private static final long serialVersionUID = -4016517302557389412L;
    /**
     * The constructor takes the values as given, so any of them may be null.
     */
    private final String mProgramId, mEpisodeId, mGroupId, mUserName;

    public CdnTrackerParameters(String programId, String episodeId, String groupId, String userName) {
        mProgramId = programId;
        mEpisodeId = episodeId;
        mGroupId = groupId;
        mUserName = userName;
    }

    public String getProgramId() {
        return mProgramId;
    }

    public String getEpisodeId() {
        return mEpisodeId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public String getUserName() {
        return mUserName;
    }
}
