/*
 * Base for account screens: once the view is ready, it fetches the account service singleton and
 * sends a page tracking event named by the subclass. Inner tasks wrap account calls in a progress
 * dialog that is shown before the work and dismissed on both error and completion. The login and
 * forgot-password tasks turn returned codes into messages through AccountUtil.ERROR_CODE_MAP. A
 * successful login stores the user id and VIP flag for tracking and finishes the activity. A
 * mapped forgot-password code shows a dialog whose button calls the overridable
 * closeForgotPassword.
 */
package com.garlavo.ahl.library.base;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.account.AHLAccountService;
import com.garlavo.ahl.library.account.AHLLoginResult;
import com.garlavo.ahl.library.util.AccountUtil;
import com.garlavo.ahl.library.util.DialogUtil;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.account.projects.bean.ForgotPasswordResult;
import com.garlavo.android.common.component.task.TaskError;
import com.garlavo.android.tracking.core.NLTracking;
import com.garlavo.android.tracking.core.param.NLTrackingBasicParams;

public abstract class BaseAccountFragment extends BaseAHLFragment {

    private AHLAccountService mAccountService;

    @Override
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {
        super.onFinishCreateView(view, savedInstanceState);
        // The service is assigned only here, so the tasks below, which read mAccountService, must
        // run after onFinishCreateView.
        mAccountService = AHLAccountService.getInstance();
        trackPage();
    }

    private void trackPage() {
        // Sends one event with _trackType PAGE and the subclass's screen name each time
        // onFinishCreateView runs.
        NLTrackingBasicParams pram = new NLTrackingBasicParams();
        pram.put("_trackType", "PAGE");
        pram.put("screenName", getGoogleTrackPageName());
        NLTracking.getInstance().track(pram);
    }

    protected abstract String getGoogleTrackPageName();

    protected AHLAccountService getAccountService() {
        return mAccountService;
    }

    protected abstract class PrograssDialogTask<Result> extends
            BaseFragment.BaseTask<Result> {

        /**
         * The dialog is built when the task is constructed, using getActivity(), so a task must be
         * created while the fragment is attached. Subclass constructors then set its title and
         * message.
         */
        protected ProgressDialog mDialog = new ProgressDialog(getActivity());

        public PrograssDialogTask() {
            super();
        }

        @Override
        protected boolean onPreExecute(boolean isExplicated) {
            if (mDialog != null) {
                mDialog.show();
            }
            return true;
        }

        @Override
        protected void onError(TaskError error, boolean isExplicated) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

        @Override
        protected void onPostExecute(Result result, boolean isExplicated) {
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }

    }

    public class AhlLoginTask extends PrograssDialogTask<AHLLoginResult> {

        private String mEmail;
        private String mPassword;

        public AhlLoginTask(String email, String password) {
            super();
            mEmail = email;
            mPassword = password;
            mDialog.setTitle(R.string.MENU_SETTINGS_SIGN_IN);
            mDialog.setMessage(getString(R.string.LOGINING_DIALOG_MESSAGE));
        }

        @Override
        protected AHLLoginResult doInBackground() {
            // Stays null if login throws, and onPostExecute treats null as a failed login.
            AHLLoginResult result = null;

            try {
                result = mAccountService.login(getActivity(), mEmail, mPassword);
            } catch (GarlavoAccountException e) {
            }
            return result;
        }

        @Override
        protected void onError(TaskError error, boolean isExplicated) {
            super.onError(error, isExplicated);
            DialogUtil.showAlert(getActivity(), R.string.ACCOUNT_CODE_LOGINFAILED);
        }

        @Override
        protected void onPostExecute(AHLLoginResult result, boolean isExplicated) {
            // Super dismisses the progress dialog before any alert or toast appears.
            super.onPostExecute(result, isExplicated);

            if (result == null) {
                DialogUtil.showAlert(getActivity(), R.string.ACCOUNT_CODE_LOGINFAILED);
                return;
            }
            final String code = result.getCode();
            // Success is judged by the service's login state, not by the result code; the code is
            // looked up only on failure.
            if (mAccountService.isAccountLogin()) {
                Toast.makeText(getActivity(), R.string.ACCOUNT_CODE_LOGINSUCCESS, Toast.LENGTH_LONG).show();
                NLTracking.getInstance().getGlobalParams().setUserId(mAccountService.geQostUserId());
                NLTracking.getInstance().getGlobalParams().setVip(mAccountService.getLoginResult().isVIP());

                getActivity().finish();
            } else {
                // Codes missing from the map fall back to the message stored under "unknow".
                Integer messageId = AccountUtil.ERROR_CODE_MAP.get(code);
                if (messageId == null) {
                    messageId = AccountUtil.ERROR_CODE_MAP.get("unknow");
                }
                DialogUtil.showMessage(getActivity(), messageId);
            }
        }
    }

    public class AhlForgotPwdTask extends PrograssDialogTask<ForgotPasswordResult> {

        private String mEmail;

        public AhlForgotPwdTask(String mEmail) {
            super();
            this.mEmail = mEmail;
            mDialog.setTitle(R.string.LOGIN_SUBMIT);
            mDialog.setMessage(getString(R.string.LOGIN_FORGOT_PASSWORD_DIALOG_MSG));
        }

        @Override
        protected ForgotPasswordResult doInBackground() {
            // If the call throws, this stays null, and onPostExecute then shows the generic
            // failure message.
            ForgotPasswordResult result = null;

            try {
                result = mAccountService.forgotPassword(mEmail);
            } catch (GarlavoAccountException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onError(TaskError error, boolean isExplicated) {
            super.onError(error, isExplicated);

            DialogUtil.showAlert(getActivity(), R.string.LOGIN_FORGOT_PASSWORD_FAILED);
        }

        @Override
        protected void onPostExecute(ForgotPasswordResult forgotPasswordResult, boolean isExplicated) {
            super.onPostExecute(forgotPasswordResult, isExplicated);
            if (forgotPasswordResult == null) {
                DialogUtil.showMessage(getActivity(), R.string.LOGIN_FORGOT_PASSWORD_FAILED);
                return;
            }
            final String code = forgotPasswordResult.getCode();
            // Only codes found in the map get a dialog whose button calls closeForgotPassword. Any
            // other code shows the generic failure and leaves the screen as it is.
            Integer messageId = AccountUtil.ERROR_CODE_MAP.get(code);


            if (messageId != null) {
                DialogUtil.showMessage(getActivity(), messageId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeForgotPassword();
                    }
                });
            } else {
                DialogUtil.showMessage(getActivity(), R.string.LOGIN_FORGOT_PASSWORD_FAILED);
            }
        }
    }

    /**
     * Empty hook, called when the user acknowledges a mapped forgot-password result; subclasses
     * override it to react.
     */
    protected void closeForgotPassword() {
    }

}
