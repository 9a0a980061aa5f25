package com.garlavo.android.account.common.bean;

/**
 * The user details sent with a register, order or subscription request.
 */
public class UserInfo {

    private final String username;
    private final String password;

    public UserInfo(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
