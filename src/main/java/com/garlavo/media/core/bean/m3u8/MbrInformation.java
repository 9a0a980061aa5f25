package com.garlavo.media.core.bean.m3u8;

import java.util.ArrayList;

/**
 * The variants of a multi-bitrate playlist in playlist order. autoMbrStream is the variant a
 * player without automatic switching starts with: the first one listed.
 */
public class MbrInformation {
    public final ArrayList<MbrStream> mbrStreams;

    public MbrStream autoMbrStream;

    public MbrInformation(ArrayList<MbrStream> mbrStreams) {
        this.mbrStreams = mbrStreams;
        this.autoMbrStream = mbrStreams.isEmpty() ? null : mbrStreams.get(0);
    }

    public MbrStream get(int index) {
        return mbrStreams.get(index);
    }

    public int size() {
        return mbrStreams.size();
    }
}
