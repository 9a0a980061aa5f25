/*
 * Downloads a skin archive into the skin download directory, taking the URL from the skin's link
 * and the file name from SkinManager.getZipName. setSkin keeps skin, URL and file name in step,
 * and checkPath refines the parent's path check so that a failure on an SD card that is not ready
 * reports its own code.
 */
package com.garlavo.android.theme.skin.task;

import android.content.Context;

import com.garlavo.android.theme.skin.SkinManager;
import com.garlavo.android.theme.skin.bean.SkinInfo;
import com.garlavo.android.theme.task.DownloadTask;
import com.garlavo.android.theme.util.ThemeFileUtil;

import java.io.File;

public class SkinDownloadTask extends DownloadTask {

    /**
     * Returned by checkPath in place of the parent's code when the output lies on the SD card and
     * the card is not ready.
     */
    public static final int S_SDCARD_ERROR = 1001;

    private SkinInfo mSkin;

    public SkinDownloadTask(Context context, SkinInfo skin) {
        this(skin == null ? null : skin.getLink(), ThemeFileUtil.getSkinDownloadStorage(context),
                SkinManager.getZipName(skin));
        // Assigned after the delegated constructor, since this() must come first; a null skin
        // gives a null URL.
        mSkin = skin;
    }

    public SkinDownloadTask(Context context) {
        this(null, ThemeFileUtil.getSkinDownloadStorage(context), null);
    }

    private SkinDownloadTask(String url, File downloadPath, String fileName) {
        super(url, downloadPath, fileName);
    }

    public SkinInfo getSkin() {
        return mSkin;
    }

    public void setSkin(SkinInfo skin) {
        this.mSkin = skin;
        // URL and file name are reset together with the skin so both follow the new skin; a null
        // skin clears the URL.
        setUrl(skin == null ? null : skin.getLink());
        setFileName(SkinManager.getZipName(skin));
    }

    @Override
    public void execute() {
        super.execute();
    }

    @Override
    @Deprecated
    public void setFileName(String mFileName) {
        super.setFileName(mFileName);
    }

    @Override
    @Deprecated
    public void setUrl(String mUrl) {
        super.setUrl(mUrl);
    }

    @Override
    protected int checkPath() {
        // Only a nonzero parent error is reinterpreted: if the output file's absolute path
        // contains the SD card path and the card is not ready, the code becomes 1001; otherwise
        // the parent's code passes through.
        int error = super.checkPath();
        if (error != 0) {
            File outfile = getOutputFile();
            File sDCARDPatn = ThemeFileUtil.getSdCardPath();
            if (outfile != null && sDCARDPatn != null
                    && outfile.getAbsolutePath().contains(sDCARDPatn.getAbsolutePath())) {
                if (!ThemeFileUtil.checkSdCardReady()) {
                    error = S_SDCARD_ERROR;
                }
            }
        }
        return error;
    }

}
