/*
 * Shows a form that takes an email address and either starts a password-reset request or returns
 * to the login screen. In onFinishCreateView the views are looked up and the send and cancel
 * buttons are wired to this fragment's onClick, which routes by view id. Sending starts an
 * AhlForgotPwdTask only when AccountUtil.checkEmail returns a non-blank value. Cancelling, and
 * closeForgotPassword after its base handling, both ask the host activity to show login.
 */
package com.garlavo.ahl.phone.fragment;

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

public class AccountForgotPasswordFragment extends BaseAccountFragment implements View.OnClickListener {

  private EditText    mEmailEditText;

  private Button      mSendForgotPassword;

  @Override
  protected int getLayout() {
    return R.layout.fragment_account_forgot_password;
  }

  @Override
  protected void onFinishCreateView(View view, Bundle savedInstanceState) {
    super.onFinishCreateView(view, savedInstanceState);
    // initComponent must run first, because initListener reads mSendForgotPassword; with the order
    // swapped, that field would still be null and setOnClickListener would throw.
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
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.account_forgot_password_btn_cancel:
        cancel();
        break;
      case R.id.account_forgot_password_btn_send:
        send();
        break;
    }
  }

  /**
   * The host activity must implement AccountActivitySupport, or this cast throws
   * ClassCastException when cancel is pressed.
   */
  private void cancel() {
    ((AccountActivitySupport) getActivity()).showLogin();
  }

  private void send() {
    requestResetPasword();
  }

  private void requestResetPasword() {
    // check not blank
    String email = AccountUtil.checkEmail(getActivity(), mEmailEditText);
    // A blank result from the check stops here, so no reset task is started without an email
    // address.
    if (StringUtil.isBlankSpace(email)) {
      return;
    }
    new AhlForgotPwdTask(email).execute();
  }

  @Override
  protected void closeForgotPassword() {
    super.closeForgotPassword();
    cancel();
  }

  @Override
  protected String getGoogleTrackPageName() {
    return "/forgot_password";
  }

  @Override
  public void onDestroy() {
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard through the decor view's window token before the fragment goes away;
    // getActivity() must still be non-null at this point.
    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    super.onDestroy();
  }

}
