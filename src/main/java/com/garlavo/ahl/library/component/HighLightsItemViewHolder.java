/*
 * Base for list-item holders that show a highlights Program: a caller hands in the row view
 * through setConvertView, which stores it and then runs the subclass's initViews hook, and
 * setContentDataToItem later fills those views. Two helpers for subclasses build a device-specific
 * image URL from config and turn a few HTML entities back into plain characters.
 */
package com.garlavo.ahl.library.component;

import android.view.View;

import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.util.DeviceTypeHelper;
import com.garlavo.android.framework.application.config.ConfigManager;

public abstract class HighLightsItemViewHolder {

    public static final String S_GAME_RELEASEDATE_FORMAT_IN = "dd/MM/yyyy";
    public static final String S_GAME_RELEASEDATE_FORMAT_OUT = "MMMMMMMMM dd, yyyy";
    public static final String DEVICE_TYPE_PHONE = "android";
    public static final String DEVICE_TYPE_TABLET = "androidtab";
    protected View mItemConvertView;
    protected BaseAHLActivity mActivty;

    public HighLightsItemViewHolder(BaseAHLActivity activity){
        this.mActivty = activity;
    }

    /**
     * The view must be stored before initViews runs, because subclasses look up their child views
     * from mItemConvertView there.
     */
    public void setConvertView(View itemView){
        this.mItemConvertView = itemView;
        initViews();
    }

    protected abstract void initViews();

    public abstract void setContentDataToItem(Program program);

    /**
     * Splits the name on underscores and puts the device type between the first two parts, so
     * "abc_1.jpg" becomes "abc_android_1.jpg" on a phone. Any parts after the second are dropped,
     * and a name with no underscore throws ArrayIndexOutOfBoundsException.
     */
    protected String getImgUrl(String imgName){
        String[] imgNames = imgName.split("_");
        String[][] params = new String[][]{
                {"imgName", DeviceTypeHelper.isPhone(mActivty) ? imgNames[0] + "_" + DEVICE_TYPE_PHONE + "_" + imgNames[1] : imgNames[0] + "_" + DEVICE_TYPE_TABLET + "_" + imgNames[1]}
        };
        return ConfigManager.getValue("programImgUrl", null, params);
    }

    protected String escapeHtml(String source){
        String beforeSourece = source;
        // "&amp;" is replaced last so that "&amp;lt;" turns into "&lt;" and not into "<".
        String afterSource = beforeSourece.replaceAll("&#039;", "'")
                .replace("&quot;", "\"")
                .replaceAll("&gt;", ">")
                .replaceAll("&lt;", "<")
                .replaceAll("&amp;", "&");
        return afterSource;
    }
}
