package com.garlavo.android.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Page settings from the asset config, carried between components as a Parcelable like Tab. The
 * fields are filled by ContainerConfigParser or by unparcelling.
 */
public class Page implements Parcelable {

    String id;
    String className;
    String name;
    boolean blank;
    HashMap<String, String> params;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public static final Parcelable.Creator<Page> CREATOR = new Parcelable.Creator<Page>() {
        public Page createFromParcel(Parcel in) {
            // Read order must match writeToParcel.
            Page entity = new Page();
            entity.id = in.readString();
            entity.className = in.readString();
            entity.name = in.readString();
            entity.blank = in.readInt() != 0;
            entity.params = in.readHashMap(String.class.getClassLoader());
            return entity;
        }

        public Page[] newArray(int size) {
            return new Page[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.className);
        dest.writeString(this.name);
        dest.writeInt(this.blank ? 1 : 0);
        dest.writeMap(this.params);
    }
}
