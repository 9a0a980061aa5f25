/*
 * Hosts the account screens in one fragment holder, switching between a login fragment and a
 * forgot-password fragment through the AccountActivitySupport calls. Each switch builds a fresh
 * fragment and replaces the holder's contents without adding to the back stack, and Back closes
 * the whole activity. It supplies no pager, tabs or radio group to its base class, a back-arrow
 * navigation icon and the login toolbar menu.
 */
package com.garlavo.ahl.phone.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.interfaces.AccountActivitySupport;
import com.garlavo.ahl.phone.fragment.AccountForgotPasswordFragment;
import com.garlavo.ahl.phone.fragment.AccountLoginFragment;
import com.garlavo.android.framework.application.config.Tab;

import java.util.ArrayList;

public class AccountActivity extends BasePhoneActivity implements AccountActivitySupport
{
    private Fragment mLoginFragment;
    private Fragment mForgotPasswordFragment;

    private boolean isInLoginPage;

    @Override
    protected void onViewCreate(Bundle savedInstanceState)
    {
        super.onViewCreate(savedInstanceState);
        // Login is the first page shown whenever the view is created.
        showLogin();
    }

    @Override
    public void showLogin()
    {
        // Records which page is showing; showForgotPassword sets it back to false.
        isInLoginPage = true;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        mLoginFragment = new AccountLoginFragment();
        // replace() swaps out whatever page the holder already has, so only one account fragment
        // is attached at a time.
        ft.replace(R.id.account_fragment_holder, mLoginFragment);
        ft.commit();
    }

    @Override
    public void showForgotPassword()
    {
        isInLoginPage = false;

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        mForgotPasswordFragment = new AccountForgotPasswordFragment();
        ft.replace(R.id.account_fragment_holder, mForgotPasswordFragment);
        ft.commit();
    }

    @Override
    protected ViewPager getViewPagerView(){
        return null;
    }

    @Override
    protected ArrayList<Tab> getTabsList(){
        return null;
    }

    @Override
    protected RadioGroup getRadioGroupView(){
        return null;
    }

    @Override
    protected int getLayout(){
        return R.layout.page_account;
    }

    @Override
    public void onBackPressed()
    {
        // Finishes instead of the default handling, so Back from the forgot-password page leaves
        // the activity rather than returning to login.
        finish();
    }

    @Override
    protected boolean isFromLoginPage()
    {
        return true;
    }

    @Override
    protected int getToolbarOptionMenu()
    {
        return R.menu.main_login;
    }

    @Override
    protected int getNavigationIcon()
    {
        return R.drawable.icon_toolbar_back_selector;
    }
}
