/*
 * Shows the sign-in form, with email and password fields and buttons to sign in or to move to the
 * forgot-password screen. In onFinishCreateView the two fields are looked up and both buttons are
 * wired to onClick, which routes by view id. Signing in validates both fields through AccountUtil
 * and starts an AhlLoginTask with them. The forgot-password button hands navigation to the host
 * activity.
 */
package com.garlavo.ahl.phone.fragment;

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

public class AccountLoginFragment extends BaseAccountFragment implements View.OnClickListener {

  private EditText mEmailEditText;
  private EditText mPasswordEditText;

  @Override
  protected int getLayout() {
    return R.layout.fragment_account_login;
  }

  @Override
  protected void onFinishCreateView(View view, Bundle savedInstanceState) {
    super.onFinishCreateView(view, savedInstanceState);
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
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.account_login_btn_forgot_password:
        toForgotPassword();
        break;
      case R.id.account_login_btn_sign:
        toSign();
        break;
    }
  }

  /**
   * Relies on the host activity implementing AccountActivitySupport; otherwise the cast throws
   * ClassCastException.
   */
  private void toForgotPassword() {
    ((AccountActivitySupport) getActivity()).showForgotPassword();
  }

  private void toSign() {
    requestAhlLogin();
  }

  /**
   * The email is checked before the password, and each blank result returns at once. If the email
   * fails, the password check is never reached, and the login task starts only when both values
   * are non-blank.
   */
  private void requestAhlLogin() {

    // check not blank
    String email = AccountUtil.checkEmailUser(getActivity(), mEmailEditText);
    if (StringUtil.isBlankSpace(email)) {
      return;
    }
    String password = AccountUtil.checkPassword(getActivity(), mPasswordEditText);
    if (StringUtil.isBlankSpace(password)) {
      return;
    }
    new AhlLoginTask(email, password).execute();
  }

  @Override
  protected String getGoogleTrackPageName() {
    return "/sign_in";
  }

  @Override
  public void onDestroy() {

    // Dismisses any open soft keyboard using the decor view's window token before super.onDestroy,
    // so it needs getActivity() to be non-null here.
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    super.onDestroy();

  }
}
