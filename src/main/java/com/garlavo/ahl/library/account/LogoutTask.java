/*
 * Signs the user out as a Task: it shows a progress dialog, calls the shared AHLAccountService
 * logout, and on completion dismisses the dialog and disconnects ChromeCast. The tracking user
 * fields are removed and a success toast is shown only if the account service then reports no
 * login. The error callback dismisses the dialog and shows a failure alert.
 */
package com.garlavo.ahl.library.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.manager.ChromeCastManager;
import com.garlavo.ahl.library.util.DialogUtil;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.account.projects.bean.LogoutResult;
import com.garlavo.android.common.component.task.Task;
import com.garlavo.android.common.component.task.TaskContext;
import com.garlavo.android.common.component.task.TaskError;
import com.garlavo.android.tracking.core.NLTracking;

public class LogoutTask extends Task<LogoutResult> {

    private Context mContext;
    private AHLAccountService mAccountService;
    private ProgressDialog mDialog;

    public LogoutTask(Context context, TaskContext taskContext) {
        super(taskContext);
        this.mContext = context;
        this.mAccountService = AHLAccountService.getInstance();
    }

    @Override
    protected boolean onPreExecute(boolean isTaskStarted) {
        mDialog = ProgressDialog.show(mContext,
                mContext.getString(R.string.MENU_SETTINGS_SIGN_OUT),
                mContext.getString(R.string.LOGOUT_DIALOG_MESSAGE));
        return true;
    }

    @Override
    protected LogoutResult doInBackground() {
        // A GarlavoAccountException is only printed; the method then returns null.
        LogoutResult result = null;
        try {
            result = mAccountService.logout(mContext);
        } catch (GarlavoAccountException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onError(TaskError error, boolean isTaskStarted) {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        DialogUtil.showAlert(mContext, R.string.ACCOUNT_CODE_LOGOUTFAILED);
    }

    @Override
    protected void onPostExecute(LogoutResult result, boolean isTaskStarted) {
        if (mDialog != null) {
            mDialog.dismiss();
        }

        // disconnect ChromeCast
        ChromeCastManager.getChromeCastManager().disConnect();

        // Success is judged from the account service's login state, not from the result code; when
        // still logged in, no message is shown here.
        if (!mAccountService.isAccountLogin()) {
            NLTracking.getInstance().getGlobalParams().remove("userId");
            NLTracking.getInstance().getGlobalParams().remove("isVip");

            Toast.makeText(mContext, R.string.ACCOUNT_CODE_LOGOUTSUCCESS, Toast.LENGTH_LONG).show();
        }
    }
}
