/*
 * Supplies one fragment per configured tab to a view pager, creating each lazily and caching it by
 * index. reset must be called with the tab list before pages are requested. On first request, the
 * tab's default page is looked up in the config and passed in a bundle. The fragment class
 * configured under "content" for that page id is then created by reflection and stored in the
 * cache.
 */
package com.garlavo.ahl.library.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.garlavo.android.common.application.extra.Extras;
import com.garlavo.android.common.util.ReflectHelper;
import com.garlavo.android.framework.K;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.Page;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;

public class MainPageAdapter extends FragmentPagerAdapter {
    private static final String S_KEY_CONTENT_FRAGMENT = "content";

    private ArrayList<Tab> mTabs;
    private Fragment[] mFragmentArray;

    public MainPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void reset(ArrayList<Tab> tabs) {
        mTabs = tabs;
        // A new array of nulls, so after a reset each tab builds its fragment again on first
        // access.
        mFragmentArray = new Fragment[tabs.size()];
    }

    @Override
    public Fragment getItem(int i) {
        Fragment contentFragment;
        if (mFragmentArray[i] != null) {
            contentFragment = mFragmentArray[i];
        } else {
            //首次加载
            Tab tab = mTabs.get(i);
            Page page = ConfigManager.getPage(tab.getDefaultPage());
            Bundle bundle = new Bundle();
            bundle.putParcelable(Extras.key(K.PARAMS.PAGE), page);
            final String id = page.getId();

            contentFragment = ReflectHelper.createFragment(
                    ConfigManager.getValue(S_KEY_CONTENT_FRAGMENT, id), bundle);
            mFragmentArray[i] = contentFragment;
        }
        return contentFragment;
    }

    @Override
    public int getCount() {
        // Reports zero pages until reset has supplied tabs.
        return mTabs != null ? mTabs.size() : 0;
    }

}
