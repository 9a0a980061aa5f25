/*
 * Shows a single web page in a WebViewFragment, with the URL carried as the "url" extra of the
 * launching intent. showWebView builds that intent, and both first creation and onNewIntent go
 * through toFragment, which replaces the container's fragment with one for the current URL.
 */
package com.garlavo.ahl.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.garlavo.ahl.R;
import com.garlavo.ahl.phone.fragment.content.WebViewFragment;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;

public class WebViewActivity extends BasePhoneActivity
{
    private String url;

    public static void showWebView(Context context, String url){
        Intent intent = new Intent(context, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A reused instance receives the new intent here, so the page switches to the new URL.
        toFragment(intent);
    }

    @Override
    protected void onViewCreate(Bundle savedInstanceState)
    {
        super.onViewCreate(savedInstanceState);
        toFragment(getIntent());
    }

    private void toFragment(Intent intent){
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            // Without the key the previous url field is kept, which is null on first use.
            if(bundle.containsKey("url")) {
                url = bundle.getString("url");
            }
        }

        // A new fragment replaces the old one each time, so repeated intents do not stack pages.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, WebViewFragment.getInstance(url)).commit();
    }


    @Override
    protected RadioGroup getRadioGroupView()
    {
        return null;
    }

    @Override
    protected boolean isFromLoginPage()
    {
        return false;
    }

    @Override
    protected int getNavigationIcon()
    {
        return R.drawable.icon_toolbar_back_selector;
    }

    @Override
    protected int getToolbarOptionMenu()
    {
        return R.menu.main_login;
    }

    @Override
    protected ViewPager getViewPagerView()
    {
        return null;
    }

    @Override
    protected ArrayList<Tab> getTabsList()
    {
        return null;
    }

    @Override
    protected int getLayout()
    {
        return R.layout.activity_webview;
    }

    @Override
    public void onBackPressed()
    {
        // Back closes the activity directly rather than using the default handling.
        finish();
    }
}
