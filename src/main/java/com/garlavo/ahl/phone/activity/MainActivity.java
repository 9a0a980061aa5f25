/*
 * Main tabbed screen: it hands a view pager, a radio group and a configured tab list to the base
 * activity, hosts the cast mini controller and cast menu items, and keeps an is_french preference
 * in step with system locale changes. The mini controller is added in onCreate and removed in
 * onDestroy, and the locale receiver is registered in onViewCreate and unregistered in onDestroy,
 * so each addition is paired with a removal.
 */
package com.garlavo.ahl.phone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.widget.NLViewPager;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.framework.application.config.ConfigManager;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MainActivity extends BasePhoneActivity
{
    /**
     * Number of pages kept loaded on each side of the current page.
     */
    private static final int DEFULT_LOADING_PAGES = 2;

    private NLViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Cast setup runs once per activity instance; the mini controller goes into the bottom
        // container and is taken out again in onDestroy.
        NLCast.getManager().checkGooglePlayServices(this);
        NLCast.getManager().addMiniController(this, R.id.main_bottom_view_container);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState)
    {
        super.onViewCreate(savedInstanceState);
        registerLangChangeRceiver();
    }

    private void registerLangChangeRceiver()
    {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        registerReceiver(localeChangeReceiver, intentFilter);
    }

    /**
     * Writes is_french true only for fr_FR, fr and fr_CA; Locale.equals compares the whole locale,
     * so for example fr_BE or fr_CH store false. The preference changes only when the
     * locale-changed broadcast arrives, not at registration.
     */
    private BroadcastReceiver localeChangeReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Locale locale = context.getResources().getConfiguration().locale;
            if (Locale.FRANCE.equals(locale) || Locale.FRENCH.equals(locale)
                    || Locale.CANADA_FRENCH.equals(locale))
            {
                PreferenceManager
                        .getDefaultSharedPreferences(context.getApplicationContext()).edit()
                        .putBoolean("is_french", true).commit();
            }
            else
            {
                PreferenceManager
                        .getDefaultSharedPreferences(context.getApplicationContext()).edit()
                        .putBoolean("is_french", false).commit();
            }
        }
    };

    @Override
    protected ViewPager getViewPagerView()
    {
        mViewPager = (NLViewPager) findViewById(R.id.main_pager);
        mViewPager.setOffscreenPageLimit(DEFULT_LOADING_PAGES);
        return mViewPager;
    }

    @Override
    protected ArrayList<Tab> getTabsList()
    {
        // Tabs come from the "main" config. When neither vodId nor highlightsId is configured, the
        // Highlights tab is dropped and, for one specific package name, the Featured and Schedule
        // tabs are relabelled from string resources; otherwise the list is returned as configured.
        ArrayList<Tab> tabs = ConfigManager.getTabs("main");
        if(ConfigManager.getValue("vodId") == null
                && ConfigManager.getValue("highlightsId") == null) {
            // The iterator's remove() lets the list shrink during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Tab> iterator = tabs.iterator(); iterator.hasNext(); ) {
                Tab tab = iterator.next();
                if ("HighlightsTab".equalsIgnoreCase(tab.getId())) {
                    iterator.remove();
                } else {
                    if ("com.garlavo.qmjhl".equalsIgnoreCase(getPackageName())){
                        if("FeaturedTab".equalsIgnoreCase(tab.getId())) {
                            tab.setText(getString(R.string.MAIN_TAB_FEATURED));
                        } else if ("ScheduleTab".equalsIgnoreCase(tab.getId())) {
                            tab.setText(getString(R.string.MAIN_TAB_SCHEDULE));
                        }
                    }
                }
            }
        }

        return tabs;
    }

    @Override
    protected RadioGroup getRadioGroupView()
    {
        return (RadioGroup) findViewById(R.id.main_tab_radio_group);
    }

    @Override
    protected int getLayout()
    {
        return R.layout.page_main;
    }

    @Override
    protected boolean isFromLoginPage(){
        return false;
    }

    @Override
    protected int getToolbarOptionMenu(){
        return R.menu.main_team;
    }

    @Override
    protected int getNavigationIcon()
    {
        // 0 names no drawable resource, unlike the back arrow the other phone activities return.
        return 0;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        NLCast.getManager().onPrepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The cast manager sees each item first; returning true keeps the base class from handling
        // an item it already consumed.
        if (NLCast.getManager().onOptionsItemSelected(item))
        {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy()
    {
        NLCast.getManager().removeMiniController(this , R.id.main_bottom_view_container);
        super.onDestroy();
        unregisterReceiver(localeChangeReceiver);
    }

}
