package com.garlavo.android.common.connection.image.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.garlavo.android.common.connection.image.ImageFetchingCallback;
import com.garlavo.android.common.connection.image.ImageTask;

/**
 * Puts the stub image and shows the progress bar when a fetch starts, then the bitmap (or the
 * error image) in the task's view. An ImageView gets the image as its content, any other view as
 * its background. Resource 0 means no image. A cancelled task leaves the view alone: it now shows
 * another image.
 */
public final class CommonImageFetchingCallback implements ImageFetchingCallback {

    private static final CommonImageFetchingCallback INSTANCE = new CommonImageFetchingCallback();

    private CommonImageFetchingCallback() {
    }

    public static CommonImageFetchingCallback getInstance() {
        return INSTANCE;
    }

    @Override
    public void onFetchingStarted(ImageTask task) {
        if (task.stubImage > 0) {
            setImageResource(task.view, task.stubImage);
        }
        if (task.progress != null) {
            task.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onFetchingCompleted(ImageTask task, Bitmap bitmap) {
        View view = task.view;
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else if (view != null) {
            view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
        hideProgress(task);
    }

    @Override
    public void onFetchingCanceled(ImageTask task) {
    }

    @Override
    public void onFetchingFailed(ImageTask task, int reason) {
        if (task.errorImage > 0) {
            setImageResource(task.view, task.errorImage);
        }
        hideProgress(task);
    }

    private static void setImageResource(View view, int resource) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageResource(resource);
        } else if (view != null) {
            view.setBackgroundResource(resource);
        }
    }

    private static void hideProgress(ImageTask task) {
        if (task.progress != null) {
            task.progress.setVisibility(View.GONE);
        }
    }
}
