/*
 * Hosts the tablet sign-in flow in one container, swapping a login fragment and a forgot-password
 * fragment through the AccountActivitySupport callbacks those fragments invoke. A flag records
 * which one is on screen, so Back closes the activity from login but returns to login from
 * forgot-password.
 */
package com.garlavo.ahl.tablet.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.interfaces.AccountActivitySupport;
import com.garlavo.ahl.tablet.fragment.AccountForgotPasswordFragmentTablet;
import com.garlavo.ahl.tablet.fragment.AccountLoginFragmentTablet;

public class AccountActivityTablet extends BaseAHLActivity implements AccountActivitySupport{

	private Fragment mLoginFragment;

	private Fragment mForgotPasswordFragment;

    private View mCloseBtn;

    /**
     * True after showLogin and false after showForgotPassword; onBackPressed reads it to choose
     * between finishing and going back to login.
     */
    private boolean isLoginFragmentShowing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The login fragment is shown first, so the flag starts out true on every new activity.
        showLogin();

        mCloseBtn = findViewById(R.id.page_adobepass_close);
        // The close view is optional; a layout without it simply gets no close listener.
        if (mCloseBtn != null) {
            mCloseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
	}

    @Override
    public void showLogin() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A new fragment is built on each call, so returning from forgot-password shows a fresh
        // login form rather than the earlier one.
        mLoginFragment = new AccountLoginFragmentTablet();
        transaction.replace(R.id.account_fragment_holder, mLoginFragment);
        transaction.commit();
        isLoginFragmentShowing = true;
    }

    @Override
	public void showForgotPassword() {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		mForgotPasswordFragment = new AccountForgotPasswordFragmentTablet();
		transaction.replace(R.id.account_fragment_holder, mForgotPasswordFragment);
		transaction.commit();
        isLoginFragmentShowing = false;
	}

    @Override
    protected int getLayout() {
        return R.layout.page_account_tablet;
    }

    @Override
    public void onBackPressed() {
        if (isLoginFragmentShowing)
        {
            finish();
        }
        else
        {
            showLogin();
        }
    }
}
