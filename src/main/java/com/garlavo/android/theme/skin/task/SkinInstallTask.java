/*
 * Installs a downloaded skin: execute first checks that the archive is present, then an AsyncTask
 * unzips it off the main thread and records the skin through SkinManager.saveSkin. The background
 * step returns null on success or one of the BaseInstallTask status codes, and onPostExecute
 * routes that to onSuccess or onError. onError and onCancelled delete the unzipped directory held
 * in mOutputPath, and onSuccess, onError and onCancelled each clear isRunning.
 */
package com.garlavo.android.theme.skin.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garlavo.android.theme.skin.SkinManager;
import com.garlavo.android.theme.skin.bean.SkinInfo;
import com.garlavo.android.theme.skin.exception.MD5NotMatchingException;
import com.garlavo.android.theme.skin.exception.SkinNotFoundException;
import com.garlavo.android.theme.util.ThemeFileUtil;
import com.garlavo.android.theme.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

public class SkinInstallTask extends BaseInstallTask {

    private SkinInfo mSkin;
    private Context mContext;
    private boolean isRunning;
    private InstallInnerTask mInnerTask;
    /**
     * Directory produced by unzipping; set on the background thread and deleted again by the error
     * and cancel callbacks.
     */
    private File mOutputPath;

    public SkinInstallTask(Context context, SkinInfo skin) {
        this.mContext = context;
        this.mSkin = skin;
    }

    public SkinInstallTask(Context context) {
        this(context, null);
    }

    public SkinInfo getSkin() {
        return mSkin;
    }

    public void setSkin(SkinInfo skin) {
        this.mSkin = skin;
    }

    @Override
    public void execute() {
        // mOutputPath is reset first so the cleanup in onError cannot reach a directory from an
        // earlier run; a missing archive fails at once with S_ZIP_NOTFOUND and no inner task
        // starts.
        isRunning = true;
        mOutputPath = null;
        // 校验是否下载
        if (!SkinManager.isDownloaded(mSkin)) {
            onError(S_ZIP_NOTFOUND);
        } else {
            mInnerTask = new InstallInnerTask();
            mInnerTask.execute();
        }
    }

    @Override
    public void cancel() {
        // Before execute has started an inner task there is nothing to cancel; cancel(true) lets
        // the AsyncTask interrupt the worker, and isRunning stays true until onCancelled runs.
        if (mInnerTask != null) {
            mInnerTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    protected void onStart(Void param) {
    }

    @Override
    protected void onError(Integer status) {
        ThemeFileUtil.deleteAllInDir(mOutputPath);
        isRunning = false;
    }

    @Override
    protected void onSuccess(Void param) {
        isRunning = false;
    }

    @Override
    protected void onCancelled(Void param) {
        ThemeFileUtil.deleteAllInDir(mOutputPath);
        isRunning = false;
    }

    private class InstallInnerTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            SkinInstallTask.this.onStart(null);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // A null directory or any zip or I/O exception counts as S_STORAGE_ERROR and skips
                // saveSkin.
                mOutputPath = ZipUtil.upZipSkin(mContext, mSkin);
                if (mOutputPath == null) {
                    return S_STORAGE_ERROR;
                }
            } catch (ZipException e) {
                return S_STORAGE_ERROR;
            } catch (IOException e) {
                return S_STORAGE_ERROR;
            }
            try {
                // Null signals success; a missing skin maps to S_SKIN_NOTFOUND (203) and a
                // checksum mismatch to S_MD5_NOT_MATCHING (202), and both then delete the unzipped
                // files through onError.
                SkinManager.saveSkin(mSkin);
                return null;
            } catch (SkinNotFoundException e) {
                e.printStackTrace();
                return S_SKIN_NOTFOUND;
            } catch (MD5NotMatchingException e) {
                e.printStackTrace();
                return S_MD5_NOT_MATCHING;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result == null) {
                SkinInstallTask.this.onSuccess(null);
            } else {
                SkinInstallTask.this.onError(result);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            SkinInstallTask.this.onCancelled(null);
        }
    }

}
