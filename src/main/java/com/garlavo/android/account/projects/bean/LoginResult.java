package com.garlavo.android.account.projects.bean;

import android.os.Parcel;

/**
 * A login result read back from a parcel.
 */
public class LoginResult extends BaseResult {

    public LoginResult(Parcel source) {
        super(source);
    }
}
