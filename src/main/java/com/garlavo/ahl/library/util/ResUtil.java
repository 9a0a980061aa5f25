/*
 * Resolves a tab button's drawable from the tab_icon entry of its description map through
 * ResourcesManager, falling back to the given default id.
 */
package com.garlavo.ahl.library.util;

import com.garlavo.ahl.library.interfaces.ActionBarSupport;
import com.garlavo.android.common.assist.ResourcesManager;

import java.util.HashMap;

public class ResUtil implements ActionBarSupport {

    public static int getBtnDrawableResource(ResourcesManager mResourcesManager,
                                             HashMap<String, String> tabDesc, int defaultId) {

        int iconResId = defaultId;
        // If the manager or the map is null, the default is returned unchanged; a missing tab_icon
        // key is passed to the manager as null along with the default.
        if (mResourcesManager != null && tabDesc != null) {
            String iconKey = tabDesc.get("tab_icon");
            iconResId = mResourcesManager.getDrawableResource(iconKey, defaultId);
        }
        return iconResId;
    }
}
