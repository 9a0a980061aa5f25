/*
 * Holds a parsed config as three package-visible maps: tabs by group, pages by id and params by
 * name. ContainerConfigParser fills these maps and ConfigManager reads them, and being Parcelable
 * lets the whole config be stored in a Bundle and rebuilt.
 */
package com.garlavo.android.framework.application.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p/>
 * Gather all TabLayout definitions for TabHost, pages, and
 * all parameters to a single object.
 */
public class ContainerConfig implements Parcelable {

    public static final Parcelable.Creator<ContainerConfig> CREATOR = new Creator<ContainerConfig>() {

        @Override
        public ContainerConfig[] newArray(int size) {
            return new ContainerConfig[size];
        }

        @Override
        public ContainerConfig createFromParcel(Parcel source) {
            // Maps are read in the same order writeToParcel writes them: pages, params, tabs.
            // Changing one order without the other would put maps into the wrong fields.
            ContainerConfig tree = new ContainerConfig();
            tree.pages = source.readHashMap(Page.class.getClassLoader());
            tree.params = source.readHashMap(String.class.getClassLoader());
            tree.tabs = source.readHashMap(Tab.class.getClassLoader());

            return tree;
        }
    };

    //group -> tabList;
    HashMap<String, ArrayList<Tab>> tabs;

    //pageId -> page;
    HashMap<String, Page> pages;

    //paramName -> paramValue;
    HashMap<String, String> params;

    public HashMap<String, Page> getPages() {
        return pages;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public HashMap<String, ArrayList<Tab>> getTabs() {
        return tabs;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(pages);
        dest.writeMap(params);
        dest.writeMap(tabs);
    }

}
