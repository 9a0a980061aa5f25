/*
 * Base for skin install tasks; the constants are the status codes subclasses report through
 * onError, numbered 200 to 203.
 */
package com.garlavo.android.theme.skin.task;

import com.garlavo.android.theme.task.BaseThemeTask;

public abstract class BaseInstallTask extends BaseThemeTask<Void, Integer, Void, Void> {

    // zip包不存在
    public static final int S_ZIP_NOTFOUND = 200;
    // 读写错误
    public static final int S_STORAGE_ERROR = 201;
    // md5值不匹配的
    public static final int S_MD5_NOT_MATCHING = 202;
    // 皮肤不存在
    public static final int S_SKIN_NOTFOUND = 203;
}
