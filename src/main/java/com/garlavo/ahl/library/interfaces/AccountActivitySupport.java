/*
 * Implemented by hosts that can open the login and forgot-password screens.
 */
package com.garlavo.ahl.library.interfaces;

public interface AccountActivitySupport {

    void showLogin();

    void showForgotPassword();
}
