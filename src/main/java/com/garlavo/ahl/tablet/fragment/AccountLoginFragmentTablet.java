/*
 * Shows the tablet sign-in form with email and password fields and routes its two buttons through
 * one onClick switch. Sign in validates the email and then the password with AccountUtil, and
 * starts an AhlLoginTask only when both results are non-blank. Forgot password asks the host
 * activity, which must implement AccountActivitySupport, to swap in the forgot-password form.
 */
package com.garlavo.ahl.tablet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAccountFragment;
import com.garlavo.ahl.library.interfaces.AccountActivitySupport;
import com.garlavo.ahl.library.util.AccountUtil;
import com.garlavo.android.common.util.StringUtil;

public class AccountLoginFragmentTablet extends BaseAccountFragment implements View.OnClickListener{
	
	private EditText mEmailEditText;

	private EditText mPasswordEditText;

    @Override
	protected void onFinishCreateView(View view, Bundle savedInstanceState) {
		super.onFinishCreateView(view, savedInstanceState);

		// Fields are bound before listeners so they are set before any click reaches
		// requestAhlLogin.
		initComponent(view);
		initListener(view);
	}

	private void initListener(View view) {

		view.findViewById(R.id.account_login_btn_sign).setOnClickListener(this);
		view.findViewById(R.id.account_login_btn_forgot_password).setOnClickListener(this);

	}

    private void initComponent(View root) {

        mEmailEditText = (EditText) root.findViewById(R.id.account_login_edit_email);
        mPasswordEditText = (EditText) root.findViewById(R.id.account_login_edit_password);
    }

    @Override
	protected int getLayout() {
		return R.layout.fragment_account_login_tablet;
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.account_login_btn_forgot_password:
			toForgotPassword();
			break;
		case R.id.account_login_btn_sign:
    		toSign();
    		break;
		}

	}

	/**
	 * The cast throws ClassCastException when the host activity does not implement
	 * AccountActivitySupport.
	 */
	private void toForgotPassword() {
		((AccountActivitySupport) getActivity()).showForgotPassword();
	}

	private void toSign() {
		requestAhlLogin();
	}

	private void requestAhlLogin(){

        String email = AccountUtil.checkEmailUser(this.getActivity(), mEmailEditText);
        // The password is checked only after the email passes, so an invalid email stops the flow
        // before password validation runs.
        if(!StringUtil.isBlankSpace(email)){

            String password = AccountUtil.checkPassword(this.getActivity(), mPasswordEditText);
            if(!StringUtil.isBlankSpace(password)){

                new AhlLoginTask(email, password).execute();
            }
        }

    }

    @Override
    protected String getGoogleTrackPageName() {
        return "/sign_in";
    }

    /*
    invoke when destroy
     */
    @Override
    public void onDestroy() {
        // The activity window's token covers both fields and stays valid after the fragment's
        // views are detached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }
}
