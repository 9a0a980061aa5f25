/*
 * Builds the tablet main screen: a view pager of tabs read from ConfigManager under "main", a
 * radio group for choosing tabs, and a toolbar menu shared with the cast manager. The base
 * activity drives setup through the overridden hooks, while initComponents trims the tab list. The
 * fragment on the selected page is kept so Back can first leave highlights full-screen mode.
 */
package com.garlavo.ahl.tablet.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.widget.AHLViewPage;
import com.garlavo.ahl.tablet.fragment.content.HighlightsContentFragmentTablet;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.common.application.Log;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.Iterator;

public class MainActivityTablet extends BaseTabletActivity {

    private ViewGroup mActionBarTabsHolder;
    private ViewPager mViewPager;
    private ArrayList<Tab> mTabsList;

    private Fragment mCurrentFragment;

    /**
     * Number of pages kept loaded on each side of the current one; with 2, a pager on page 3 keeps
     * pages 1 through 5 alive.
     */
    private static final int DEFULT_LOADING_PAGES = 2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NLCast.getManager().checkGooglePlayServices(this);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState) {
        super.onViewCreate(savedInstanceState);

        initComponents();
    }



    @Override
    protected View newSeparator() {
        return null;
    }

    protected void initComponents() {
        mActionBarTabsHolder = (ViewGroup) getLayoutInflater().inflate(
                R.layout.comp_tabs_select_radio_group_tablet, null, false);
        mTabsList = ConfigManager.getTabs("main");
        // Tabs are pruned and renamed only when neither vodId nor highlightsId is configured;
        // otherwise the configured list is used unchanged.
        if(ConfigManager.getValue("vodId") == null && ConfigManager.getValue("highlightsId") == null){
            Iterator<Tab> iterator = mTabsList.iterator();
            while (iterator.hasNext()) {
                Tab tab = iterator.next();

                if("HighlightsTab".equalsIgnoreCase(tab.getId())){
                    // Removing through the iterator rather than the list avoids a
                    // ConcurrentModificationException; continue skips the renaming checks for the
                    // removed tab.
                    iterator.remove();
                    continue;
                }

                // For this one package name, the Featured and Schedule tabs take their labels from
                // string resources instead of the configured text.
                if("com.garlavo.qmjhl".equalsIgnoreCase(getPackageName())){
                    if("FeaturedTab".equalsIgnoreCase(tab.getId())){
                        tab.setText(getString(R.string.MAIN_TAB_FEATURED));
                    }else if("ScheduleTab".equalsIgnoreCase(tab.getId())){
                        tab.setText(getString(R.string.MAIN_TAB_SCHEDULE));
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // The adapter item at the new position is stored so onBackPressed can test whether it is
        // the highlights fragment.
        mCurrentFragment = getPagerAdapter().getItem(position);
    }

    @Override
    public void onBackPressed() {
        if (mCurrentFragment instanceof HighlightsContentFragmentTablet) {
            HighlightsContentFragmentTablet highLights = (HighlightsContentFragmentTablet) mCurrentFragment;
            // Back is consumed by the highlights fragment only while it is full screen; in every
            // other case the default handling runs.
            if (highLights.isCurrentFullScreen()) {
                highLights.onBackPressed();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected ViewPager getViewPagerView() {
        mViewPager = (AHLViewPage)findViewById(R.id.main_pager_tablet);
        mViewPager.setOffscreenPageLimit(DEFULT_LOADING_PAGES);
        return mViewPager;
    }

    @Override
    protected ArrayList<Tab> getTabsList() {
        Log.i("cherry1234",""+mTabsList.size());
        return mTabsList;
    }

    @Override
    protected RadioGroup getRadioGroupView() {
        return (RadioGroup)findViewById(R.id.main_tab_radio_group);
    }

    @Override
    protected int getLayout() {
        return R.layout.page_main_tablet;
    }

    @Override
    protected boolean isFromLoginPage() {
        return false;
    }

    @Override
    protected int getToolbarOptionMenu() {
        return R.menu.main_team_tablet;
    }

    @Override
    protected int getNavigationIcon() {
        return 0;
    }

    //cast
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        NLCast.getManager().onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The cast manager gets first chance at each menu item; the base class handles it only
        // when the cast manager returns false.
        return NLCast.getManager().onOptionsItemSelected(item)
                ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
