package com.garlavo.ahl.launch;

import org.robolectric.annotation.Config;

/** The same run on a 10" tablet screen (values-sw720dp: current_device_type 2). */
@Config(qualifiers = "sw720dp-w1280dp-h800dp-land-mdpi")
public class TabletSession extends PhoneSession {
    @Override
    protected String home() {
        return ".MainActivityTablet";
    }
}
