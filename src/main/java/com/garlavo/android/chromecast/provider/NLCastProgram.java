/*
 * Describes a program: adds a live state and a description to the base fields. Its conversion
 * marks the provider as live only when liveState is 1, always sends liveState in app data, and
 * tags it with paramsType "program".
 */
package com.garlavo.android.chromecast.provider;

public class NLCastProgram extends NLCastBase {

    public static final String PARAMS_TYPE = "program";

    /**
     * AppData param
     */
    private int liveState = -1;

    private String description;

    @Override
    public NLCastProvider toCastProvider() {
        NLCastProvider provider = super.toCastProvider();
        provider.setDescription(description);
        // Only 1 means live; the default -1 and any other value, such as 0 or 2, give false.
        provider.setLive(liveState == 1);
        // Sent even when never set, in which case the value is -1.
        provider.putAppDataParams("liveState", liveState);
        provider.putAppDataParams("paramsType", PARAMS_TYPE);
        return provider;
    }

    public int getLiveState() {
        return liveState;
    }

    public void setLiveState(int liveState) {
        this.liveState = liveState;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "NLCastProgram{" +
                "liveState=" + liveState +
                ", description='" + description + '\'' +
                "} " + super.toString();
    }
}
