/*
 * Lazily created singleton over the base account service. It broadcasts
 * ACTION_ACCOUNT_STATE_CHANGED after a session timeout, after a logout that leaves the account
 * logged out, and after a list-based login that leaves it logged in. initAccountService must be
 * called first to supply the context; until then these broadcasts are silently skipped.
 * destroyAccountService drops the instance, so the next getInstance call builds a new one.
 */
package com.garlavo.ahl.library.account;

import android.content.Context;
import android.content.Intent;

import com.garlavo.ahl.K;
import com.garlavo.android.account.common.exception.GarlavoAccountException;
import com.garlavo.android.account.projects.bean.LogoutResult;
import com.garlavo.android.common.application.Log;
import com.garlavo.android.common.application.extra.Extras;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AHLAccountService extends AHLBaseAccountService {

    private static final String S_TAG = "ACCOUNT";

    /**
     * Null until initAccountService runs, and sendAccountChangedBroadcast checks it before
     * sending.
     */
    private static Context sAppContext;

    public static void initAccountService(Context context) {
        sAppContext = context;
    }

    private static AHLAccountService sAccountService;
    public static AHLAccountService getInstance() {
        if(sAccountService == null) {
            sAccountService = new AHLAccountService();
        }
        return sAccountService;
    }

    private AHLAccountService() {

    }

    public static void destroyAccountService() {
        sAccountService = null;
    }

    @Override
    public void doSessionTimeOut(Context context) {
        super.doSessionTimeOut(context);
        // A session timeout broadcasts every time, whatever the resulting login state.
        sendAccountChangedBroadcast();
    }

    private void sendAccountChangedBroadcast() {
        if(sAppContext != null) {
            Log.i(S_TAG, "Account state changed !!! isLogin:" + isAccountLogin());
            Intent intent = new Intent(Extras.key(K.BROADCAST.ACTION_ACCOUNT_STATE_CHANGED));
            sAppContext.sendBroadcast(intent);
        }
    }

    public String geQostUserId(){
        // Returns the user name from the current login result, or null when there is none.
        return getLoginResult() != null ? getLoginResult().getUserName() : null;
    }

    @Override
    public LogoutResult logout(Context paramContext, String paramString, ArrayList<NameValuePair> paramArrayList) throws GarlavoAccountException {
        LogoutResult result =  super.logout(paramContext, paramString, paramArrayList);
        // The broadcast is sent only if the account ends up logged out; a logout that leaves it
        // logged in sends nothing.
        if(!isAccountLogin()) {
            sendAccountChangedBroadcast();
        }
        return result;
    }

    @Deprecated
    public boolean isLogin() {
        return super.isLogin();
    }

    public boolean isAccountLogin() {
        // Delegates to the deprecated isLogin so callers can avoid using it directly.
        return isLogin();
    }

    public AHLLoginResult login(Context paramContext, String paramString1, String paramString2) throws GarlavoAccountException {
        // Unlike the list-based overload, this login sends no account-state broadcast.
        return super.login(paramContext, paramString1, paramString2);
    }

    public AHLLoginResult login(Context paramContext, String paramString, ArrayList<NameValuePair> paramArrayList) throws GarlavoAccountException {
        AHLLoginResult loginResult = super.login(paramContext, paramString, paramArrayList);
        // The broadcast is sent only when the account is logged in after the call returns.
        if(isAccountLogin()) {
            sendAccountChangedBroadcast();
        }
        return loginResult;
    }
}
