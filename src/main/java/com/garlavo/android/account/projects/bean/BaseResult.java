package com.garlavo.android.account.projects.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.garlavo.android.account.common.bean.AccountResponse;

/**
 * The result code of an account request. Only the code is written to a parcel.
 */
public abstract class BaseResult implements Parcelable {

    private String code;

    public BaseResult() {
    }

    public BaseResult(AccountResponse response) {
        code = response.getCode();
    }

    protected BaseResult(Parcel source) {
        code = source.readString();
    }

    public String getCode() {
        return code;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
    }
}
