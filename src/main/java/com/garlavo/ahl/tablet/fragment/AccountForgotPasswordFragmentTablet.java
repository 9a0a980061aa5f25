/*
 * Shows the tablet forgot-password form with an email field, a send button and a cancel button,
 * both routed through one onClick switch. Send validates the email with AccountUtil and starts an
 * AhlForgotPwdTask only when the result is not blank. Cancel and the closeForgotPassword hook both
 * ask the host activity, which must implement AccountActivitySupport, to show the login form
 * again.
 */
package com.garlavo.ahl.tablet.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAccountFragment;
import com.garlavo.ahl.library.interfaces.AccountActivitySupport;
import com.garlavo.ahl.library.util.AccountUtil;
import com.garlavo.android.common.util.StringUtil;

public class AccountForgotPasswordFragmentTablet extends BaseAccountFragment implements View.OnClickListener {
	
	private EditText mEmailEditText;
	
	private Button mSendForgotPassword;
	
	@Override
	protected void onFinishCreateView(View view, Bundle savedInstanceState) {
		super.onFinishCreateView(view, savedInstanceState);

		// Fields are looked up before listeners are attached because initListener uses
		// mSendForgotPassword.
		initComponent(view);
		initListener(view);
	}

    private void initListener(View view) {

        mSendForgotPassword.setOnClickListener(this);
        view.findViewById(R.id.account_forgot_password_btn_cancel).setOnClickListener(this);

    }

    private void initComponent(View view) {

        mEmailEditText = (EditText) view.findViewById(R.id.account_forgot_password_edit_email);
        mSendForgotPassword = (Button) view.findViewById(R.id.account_forgot_password_btn_send);

    }



    @Override
	protected int getLayout() {
		return R.layout.fragment_account_forgot_password_tablet;
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.account_forgot_password_btn_cancel:
			cancel();
			break;
		case R.id.account_forgot_password_btn_send:
			send();
			break;
		}

	}
	
	/**
	 * The cast throws ClassCastException if the host activity does not implement
	 * AccountActivitySupport.
	 */
	private void cancel(){
		((AccountActivitySupport) getActivity()).showLogin();
	}
	
	private void send(){
		requestResetPasword();
	}
	
    private void requestResetPasword(){

        String email = AccountUtil.checkEmail(this.getActivity(), mEmailEditText);
        // No task starts when the result of checkEmail is blank, so a failed check sends no
        // request.
        if (!StringUtil.isBlankSpace(email)){

            new AhlForgotPwdTask(email).execute();
        }
    }

    @Override
    protected void closeForgotPassword() {
        // The base handling runs first, then cancel returns the activity to the login form.
        super.closeForgotPassword();
        cancel();
    }

    @Override
    protected String getGoogleTrackPageName() {
        return "/forgot_password";
    }

    /*
    invoke when destroy
     */
    @Override
    public void onDestroy() {
        // Hides the keyboard through the activity's window, whose token stays valid after the
        // fragment's views are detached.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
        super.onDestroy();
    }
}
