/*
 * Base activity that inflates the subclass's getLayout resource right after the parent onCreate.
 * It also offers a helper that locks orientation to portrait on phones and to landscape otherwise.
 */
package com.garlavo.ahl.library.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.garlavo.ahl.library.util.DeviceTypeHelper;

public abstract class BaseAHLActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
    }


    /**
     * onCreate does not call this; subclasses must invoke it themselves.
     */
    protected void initOrientation() {
        if (DeviceTypeHelper.isPhone(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    protected abstract int getLayout();

    @Deprecated
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }
}
