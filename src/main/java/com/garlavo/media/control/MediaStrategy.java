package com.garlavo.media.control;

/**
 * How the player picks its decoder. Decoders: 1 native hardware, 2 GarlaVo hardware, 3 GarlaVo
 * software. The native decoder is used for non-MP4 sources only when it is preferred and the SDK
 * lies within [minHardwareDecoderSDK, maxHardwareDecoderSDK].
 */
public class MediaStrategy {

    public int preferredDecoder = 2;

    public int minHardwareDecoderSDK = 16;

    public int maxHardwareDecoderSDK = Integer.MAX_VALUE;

    /**
     * Highest bandwidth in kbps for the software decoder; -1 means no limit.
     */
    public int softwareBandwidthThreshold = -1;

    public MediaStrategy() {
    }

    /**
     * Copies every value of the other strategy; null leaves this one unchanged.
     */
    public void from(MediaStrategy strategy) {
        if (strategy != null) {
            preferredDecoder = strategy.preferredDecoder;
            minHardwareDecoderSDK = strategy.minHardwareDecoderSDK;
            maxHardwareDecoderSDK = strategy.maxHardwareDecoderSDK;
            softwareBandwidthThreshold = strategy.softwareBandwidthThreshold;
        }
    }

    public void toString(StringBuffer buffer) {
        buffer.append("preferredDecoder=").append(preferredDecoder)
                .append(", hardwareDecoderSDK=[").append(minHardwareDecoderSDK)
                .append(", ").append(maxHardwareDecoderSDK).append("]")
                .append(", softwareBandwidthThreshold=").append(softwareBandwidthThreshold);
    }

    @Override
    public String toString() {
        final StringBuffer buffer = new StringBuffer();
        toString(buffer);
        return buffer.toString();
    }
}
