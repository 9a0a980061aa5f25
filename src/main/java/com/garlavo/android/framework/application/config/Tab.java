/*
 * Holds one tab entry from the application config: an id, display text, style, group, options
 * string, default page, a list of page names and a string-to-string parameter map. It is a
 * Parcelable, so it can be passed between Android components. writeToParcel and CREATOR must keep
 * the same field order, because the parcel carries no field names.
 */
package com.garlavo.android.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

public class Tab implements Parcelable {

    String id;
    String text;
    String style;
    String group;
    String options;
    String defaultPage;
    ArrayList<String> pages;
    HashMap<String, String> params;

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getStyle() {
        return style;
    }

    public String getGroup() {
        return group;
    }

    public String getOptions() {
        return options;
    }

    public String getDefaultPage() {
        return defaultPage;
    }

    /**
     * Returns the stored list itself, so changes made by a caller show up in this Tab and in any
     * later parcel.
     */
    public ArrayList<String> getPages() {
        return this.pages;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Rebuilds a Tab by reading fields in exactly the order writeToParcel writes them; adding or
     * reordering a field on one side only shifts every later read.
     */
    public static final Parcelable.Creator<Tab> CREATOR
                                                        = new Parcelable.Creator<Tab>() {
        public Tab createFromParcel(Parcel in) {
            Tab entity = new Tab();
            entity.id = in.readString();
            entity.text = in.readString();
            entity.style = in.readString();
            entity.group = in.readString();
            entity.options = in.readString();
            entity.defaultPage = in.readString();
            entity.pages = in.readArrayList(String.class.getClassLoader());
            entity.params = in.readHashMap(String.class.getClassLoader());
            return entity;
        }

        public Tab[] newArray(int size) {
            return new Tab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.text);
        dest.writeString(this.style);
        dest.writeString(this.group);
        dest.writeString(this.options);
        dest.writeString(this.defaultPage);
        dest.writeList(this.pages);
        dest.writeMap(this.params);
    }
}
