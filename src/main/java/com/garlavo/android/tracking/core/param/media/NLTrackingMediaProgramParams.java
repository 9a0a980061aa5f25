package com.garlavo.android.tracking.core.param.media;

/**
 * The media parameters of a programme (highlight, show or archived video).
 */
public class NLTrackingMediaProgramParams extends NLTrackingMediaParams {
}
