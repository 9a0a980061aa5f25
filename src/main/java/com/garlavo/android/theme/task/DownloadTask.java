/*
 * Downloads a URL to a file in the background and reports the outcome through the BaseThemeTask
 * hooks. execute checks the path and url on the caller's thread, then hands the url and output
 * file to a private AsyncTask. That task's onPreExecute, onPostExecute and onCancelled call the
 * outer onStart, onSuccess or onError, and onCancelled. isRunning is shared by both classes:
 * execute sets it, and each path that ends the download clears it before calling its hook.
 */
package com.garlavo.android.theme.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into dir/fileName on an AsyncTask. The file is written under a ".tmp" name and
 * renamed when complete, so the output file exists only once fully downloaded. onError gets
 * S_PATH_ERROR, S_DOWNLOAD_ERROR or the code of checkPath; onSuccess gets the output file.
 */
public class DownloadTask extends BaseThemeTask<Void, Integer, File, Void> {

    // the output path is missing or cannot be made
    public static final int S_PATH_ERROR = 100;
    // no url, an HTTP status other than 200, or a network / write error
    public static final int S_DOWNLOAD_ERROR = 101;

    private static final String S_TMP_END = ".tmp";
    private static final int S_TIMEOUT_MS = 30000;

    private String mUrl;
    private final File mDir;
    private String mFileName;
    private boolean isRunning;
    private DownloadInnerTask mInnerTask;

    public DownloadTask(String url, File dir, String fileName) {
        mUrl = url;
        mDir = dir;
        mFileName = fileName;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setFileName(String fileName) {
        mFileName = fileName;
    }

    public File getOutputFile() {
        return mDir == null || mFileName == null ? null : new File(mDir, mFileName);
    }

    /**
     * 0 when the output directory exists or could be made, else S_PATH_ERROR.
     */
    protected int checkPath() {
        File out = getOutputFile();
        if (out == null) {
            return S_PATH_ERROR;
        }
        File dir = out.getParentFile();
        // Only the parent directory is checked or created here; the file itself is made later by
        // the inner task.
        return dir.isDirectory() || dir.mkdirs() ? 0 : S_PATH_ERROR;
    }

    /**
     * A bad path or missing url is reported at once on the caller's thread.
     */
    @Override
    public void execute() {
        isRunning = true;
        int error = checkPath();
        if (error == 0 && mUrl == null) {
            error = S_DOWNLOAD_ERROR;
        }
        if (error != 0) {
            isRunning = false;
            onError(error);
        } else {
            // The inner task takes the url and output file as they are now, so a later setUrl or
            // setFileName only affects the next execute.
            mInnerTask = new DownloadInnerTask(mUrl, getOutputFile());
            mInnerTask.execute();
        }
    }

    @Override
    public void cancel() {
        if (mInnerTask != null) {
            // cancel(true) may interrupt the worker thread, and the read loop also polls
            // isCancelled; AsyncTask then calls onCancelled instead of onPostExecute, so a
            // cancelled download never reaches onError. Before execute this does nothing.
            mInnerTask.cancel(true);
        }
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    private class DownloadInnerTask extends AsyncTask<Void, Void, Integer> {

        private final String mLink;
        private final File mOutput;
        private final File mTmp;

        DownloadInnerTask(String link, File output) {
            mLink = link;
            mOutput = output;
            // For an output of skin_download/blue.zip the partial data goes to
            // skin_download/blue.zip.tmp, in the same directory as the final file.
            mTmp = new File(output.getPath() + S_TMP_END);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground; onStart gets null because its
            // parameter type is Void.
            DownloadTask.this.onStart(null);
        }

        @Override
        protected Integer doInBackground(Void... params) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(mLink).openConnection();
                connection.setConnectTimeout(S_TIMEOUT_MS);
                connection.setReadTimeout(S_TIMEOUT_MS);
                // Any status other than 200, such as 404, fails before the tmp file is created.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return S_DOWNLOAD_ERROR;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(mTmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (isCancelled()) {
                            return S_DOWNLOAD_ERROR;
                        }
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                    out.close();
                }
                // An older file under the final name is removed before the rename; if the rename
                // fails this is reported as S_PATH_ERROR.
                mOutput.delete();
                // A null result means success, and onPostExecute tests for exactly that.
                return mTmp.renameTo(mOutput) ? null : S_PATH_ERROR;
            } catch (IOException e) {
                // Also covers a malformed url and connect or read timeouts, since those exceptions
                // are IOExceptions.
                return S_DOWNLOAD_ERROR;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            isRunning = false;
            if (result == null) {
                DownloadTask.this.onSuccess(mOutput);
            } else {
                // The partial tmp file is removed on every error result.
                mTmp.delete();
                DownloadTask.this.onError(result);
            }
        }

        @Override
        protected void onCancelled() {
            isRunning = false;
            mTmp.delete();
            DownloadTask.this.onCancelled(null);
        }
    }
}
