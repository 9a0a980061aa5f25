/*
 * Rebuilds a login result from a parcel: CREATOR hands the parcel to the constructor, which lets
 * BaseResult read back the code, the one value it writes.
 */
package com.garlavo.android.account.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A login result read back from a parcel.
 */
public class LoginResult extends BaseResult {

    public LoginResult(Parcel source) {
        super(source);
    }

    /**
     * Android finds this static field by its name to unparcel instances; newArray only allocates
     * an empty array of the given size.
     */
    public static final Parcelable.Creator<LoginResult> CREATOR = new Parcelable.Creator<LoginResult>() {
        @Override
        public LoginResult createFromParcel(Parcel source) {
            return new LoginResult(source);
        }

        @Override
        public LoginResult[] newArray(int size) {
            return new LoginResult[size];
        }
    };
}
