/*
 * Loads each device's asset config and checks three things. The feed URLs must come out of the
 * config with placeholders filled from name/value pairs. The "main" tab group must hold three tabs
 * in a set order. MainPageAdapter, reset with those tabs, must produce the device's fragment class
 * at each position, and each tab's params must resolve a button drawable. The phone and tablet
 * tests share check and differ only in the asset name and the expected fragment classes.
 */
package com.garlavo.ahl.library.adapter;

import android.content.Context;

import com.garlavo.ahl.library.util.ResUtil;
import com.garlavo.ahl.phone.fragment.content.FeaturedContentFragment;
import com.garlavo.ahl.phone.fragment.content.HighlightsContentFragment;
import com.garlavo.ahl.phone.fragment.content.ScheduleContentFragment;
import com.garlavo.ahl.tablet.fragment.content.FeaturedContentFragmentTablet;
import com.garlavo.ahl.tablet.fragment.content.HighlightsContentFragmentTablet;
import com.garlavo.ahl.tablet.fragment.content.ScheduleContentFragmentTablet;
import com.garlavo.android.common.assist.ResourcesManager;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.ContainerConfigParser;
import com.garlavo.android.framework.application.config.Tab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * Launch: the asset config gives the main screen its tabs Featured, Schedule and Highlights, each
 * page's "content" fragment for the device, and points the app at the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageAdapterConfigTest {

    @Test
    public void phoneConfigGivesThreeTabsWithPhoneFragments() {
        check("config_phone.xml", FeaturedContentFragment.class, ScheduleContentFragment.class,
                HighlightsContentFragment.class);
    }

    @Test
    public void tabletConfigGivesThreeTabsWithTabletFragments() {
        check("config_tablet.xml", FeaturedContentFragmentTablet.class,
                ScheduleContentFragmentTablet.class, HighlightsContentFragmentTablet.class);
    }

    /**
     * The fragments argument must list the expected classes in tab order, with one class for each
     * of the three tab ids.
     */
    private static void check(String asset, Class<?>... fragments) {
        Context context = RuntimeEnvironment.getApplication();
        ConfigManager.load(new ContainerConfigParser(context), asset, true);
        assertEquals("http://localhost:18080/config/app.xml", ConfigManager.getValue("configFeedUrl"));
        // Each name/value pair fills the matching parameter of the schedule feed, so teamid 7 and
        // the given date appear as query values.
        assertEquals("http://localhost:18080/feeds/schedule.json?teamid=7&date=2026-12-17",
                ConfigManager.getValue("scheduleFeedUrl", null, new String[]{"teamid", "7"},
                        new String[]{"date", "2026-12-17"}));

        ArrayList<Tab> tabs = ConfigManager.getTabs("main");
        String[] ids = {"FeaturedTab", "ScheduleTab", "HighlightsTab"};
        assertEquals(ids.length, tabs.size());
        // The adapter is built with null and used only through reset and getItem.
        MainPageAdapter adapter = new MainPageAdapter(null);
        adapter.reset(tabs);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], tabs.get(i).getId());
            assertEquals(fragments[i], adapter.getItem(i).getClass());
            // -1 is the fallback passed in, so any other result means the tab's params named a
            // drawable that resolved.
            assertNotEquals(-1, ResUtil.getBtnDrawableResource(ResourcesManager.getInstance(context),
                    tabs.get(i).getParams(), -1));
        }
    }
}
