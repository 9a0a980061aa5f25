/*
 * Turns server account and password-reset result codes into string resource ids, and validates
 * login form fields. Each check method clears the field's error and reads its text. On failure it
 * sets a localized error on the field, moves focus there and returns null; on success it returns
 * the text unchanged. Callers can test the return for null and rely on the field to show the
 * message. Email and user-name checks use two private regular expressions that must match the
 * whole text.
 */
package com.garlavo.ahl.library.util;

import android.content.Context;
import android.widget.TextView;

import com.garlavo.ahl.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtil {
    /**
     * Keys are result codes spelled as the server sends them, so lookups are case sensitive and
     * lower-case and mixed-case codes sit side by side. Values are string resource ids.
     */
    public static final HashMap<String, Integer> ERROR_CODE_MAP = new HashMap<String, Integer>();
    /**
     * Stored as a key in the map, paired with the generic unhandled-code message; the next
     * constant likewise keys the second group's default message.
     */
    public static final String CODE_UNKNOW = "unknow";
    public static final String CODE_ROGERS_UNKNOW = "rogersUnknow";
    public static final String CODE_ROGERS_ACCOUNT_LOGIN_SUCCESS = "LoginSuccess";
    public static final String CODE_ROGERS_ACCOUNT_LOGOUT_SUCCESS = "logout";

    static {
        ERROR_CODE_MAP.put("loginlocked", R.string.ACCOUNT_CODE_LOGINLOCKED);
        ERROR_CODE_MAP.put("connectfailednoaccess", R.string.ACCOUNT_CODE_CONNECTFAILEDNOACCESS);
        ERROR_CODE_MAP.put("connectfailed", R.string.ACCOUNT_CODE_CONNECTFAILED);
        ERROR_CODE_MAP.put("loginfailed", R.string.ACCOUNT_CODE_LOGINFAILED);
        ERROR_CODE_MAP.put("loginnotfound", R.string.ACCOUNT_CODE_LOGINNOTFOUND);
        ERROR_CODE_MAP.put("loginnotfoundnoemail", R.string.ACCOUNT_CODE_LOGINNOTFOUNDNOEMAIL);
        ERROR_CODE_MAP.put("loginnosubscription", R.string.ACCOUNT_CODE_LOGINNOSUBSCRIPTION);
        ERROR_CODE_MAP.put("loginexpired", R.string.ACCOUNT_CODE_LOGINEXPIRED);
        ERROR_CODE_MAP.put("logindisabled", R.string.ACCOUNT_CODE_LOGINDISABLED);
        ERROR_CODE_MAP.put("failedhassubscription", R.string.ACCOUNT_CODE_FAILEDHASSUBSCRIPTION);
        ERROR_CODE_MAP.put("noaccess", R.string.ACCOUNT_CODE_NOACCESS);
        ERROR_CODE_MAP.put(CODE_UNKNOW, R.string.ACCOUNT_CODE_UNHANDLER);
        // The table holds success results as well as errors; this code and the logout code below
        // share the same succeeded message.
        ERROR_CODE_MAP.put("passwordsent", R.string.FORGETPASSWORD_CODE_SUCCEEDED);
        ERROR_CODE_MAP.put("NoSubscription",
                          R.string.ACCOUNT_ROGERS_CODE_NO_SUBSCRIPTION);
        ERROR_CODE_MAP.put("UserLocked", R.string.ACCOUNT_ROGERS_CODE_USERLOCKED);
        ERROR_CODE_MAP.put("InvalidUserNameOrPassword",
                          R.string.ACCOUNT_ROGERS_CODE_INVALIDUSERNAMEORPASSWORD);
        ERROR_CODE_MAP.put("VerificationEmailNotVerified",
                          R.string.ACCOUNT_ROGERS_CODE_VERIFICATIONEMAILNOTVERIFIED);
        ERROR_CODE_MAP.put("UserAccountDisableByAdmin",
                          R.string.ACCOUNT_ROGERS_CODE_USERACCOUNTDISABLEBYADMIN);
        ERROR_CODE_MAP.put("TermsAndConditionsInvalid",
                          R.string.ACCOUNT_ROGERS_CODE_TERMSANDCONDITIONSINVALID);
        ERROR_CODE_MAP.put("ChangePasswordUponLoginRequired",
                          R.string.ACCOUNT_ROGERS_CODE_CHANGEPASSWORDUPONLOGINREQUIRED);
        ERROR_CODE_MAP.put(CODE_ROGERS_UNKNOW,
                          R.string.ACCOUNT_ROGERS_CODE_DEFAULT);
        ERROR_CODE_MAP.put(CODE_ROGERS_ACCOUNT_LOGOUT_SUCCESS,
                          R.string.FORGETPASSWORD_CODE_SUCCEEDED);

    }

    public static void startLogin(Context context) {
    }

    /**
     * Accepts either an email address or a plain user name, and text containing a space always
     * fails. Example: 'john_doe' passes as a user name, 'john@' matches neither pattern and is
     * rejected.
     */
    public static String checkEmailUser(Context context, TextView text) {
        text.setError(null);
        String email = text.getText().toString();
        if (email == null || email.equals("")) {
            text.setError(context.getString(R.string.LOGIN_REQUIRE_EMAIL_USER));
            text.requestFocus();
            email = null;
        } else if ((isValidEmail(email) == false && isValidUserName(email) == false) || email.contains(" ")) {
            text.setError(context.getString(R.string.LOGIN_INVALID_EMAIL_USER));
            text.requestFocus();
            email = null;
        }
        return email;
    }

    /**
     * Same flow as checkEmailUser, but only an email address is accepted and the email-only
     * messages are shown.
     */
    public static String checkEmail(Context context, TextView text) {
        text.setError(null);
        String email = text.getText().toString();


        if (email == null || email.equals("")) {
            text.setError(context.getString(R.string.LOGIN_REQUIRE_EMAIL));
            text.requestFocus();
            email = null;
        } else if (isValidEmail(email) == false || email.contains(" ")) {
            text.setError(context.getString(R.string.LOGIN_INVALID_EMAIL));
            text.requestFocus();
            email = null;
        }
        return email;
    }

    private static boolean isValidUserName(String userName) {
        // Word characters joined by single -, + or . separators, so 'a.b-c' matches while '.ab',
        // 'ab.' and 'a..b' do not.
        String regex = "\\w+([-+.]\\w+)*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(userName);
        return m.matches();
    }

    private static boolean isValidEmail(String email) {
        String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * A password must be at least six characters with no space; 'abc12' is rejected for length and
     * 'abc 123' for the space.
     */
    public static String checkPassword(Context context, TextView text) {
        text.setError(null);
        String password = text.getText().toString();
        if (password == null || password.equals("")) {
            text.setError(context.getString(R.string.LOGIN_REQUIRE_PASSWORD));
            text.requestFocus();
            password = null;
        } else if (password.length() < 6 || password.contains(" ")) {
            text.setError(context.getString(R.string.LOGIN_INVALID_PASSWORD));
            text.requestFocus();
            password = null;
        }
        return password;
    }
}
