/*
 * Extends the shared loading widget so that each showLoading variant starts the comp_loading
 * animation on the base class's progress view and shows the loadingMsg child, while showContent
 * and each showError variant clear that animation and hide the child again. The animation is
 * loaded once in the constructors and the message view is looked up when inflation finishes. Both
 * views are null-checked, so a state call made before inflation still works on the progress view.
 */
package com.garlavo.ahl.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.garlavo.ahl.R;

public class LoadingView extends com.garlavo.android.common.widget.LoadingView {

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Stays null until onFinishInflate runs, and also stays null if the inflated layout has no
     * loadingMsg child.
     */
    private View mLoadingMsgView;
    private Animation mLoadingAnimation;

    private void init() {
        // One Animation instance is shared by every later setLoadingAnimation call.
        mLoadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.comp_loading);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        mLoadingMsgView = findViewById(R.id.loadingMsg);
    }

    @Override public com.garlavo.android.common.widget.LoadingView showLoading() {
        setLoadingAnimation();
        return super.showLoading();
    }

    @Override
    public com.garlavo.android.common.widget.LoadingView showLoading(CharSequence loadingInformation) {
        setLoadingAnimation();
        return super.showLoading(loadingInformation);
    }

    @Override public com.garlavo.android.common.widget.LoadingView showContent() {
        clearLoadingAnimation();
        return super.showContent();
    }

    @Override public com.garlavo.android.common.widget.LoadingView showLoading(int loadingInformation) {
        setLoadingAnimation();
        return super.showLoading(loadingInformation);
    }

    @Override public com.garlavo.android.common.widget.LoadingView showError(int errorMessage) {
        clearLoadingAnimation();
        return super.showError(errorMessage);
    }

    @Override public com.garlavo.android.common.widget.LoadingView showError(CharSequence errorMessage) {
        clearLoadingAnimation();
        return super.showError(errorMessage);
    }

    @Override public com.garlavo.android.common.widget.LoadingView showError() {
        clearLoadingAnimation();
        return super.showError();
    }

    /**
     * Unlike showContent and showError, this only hides the view and leaves any running progress
     * animation in place.
     */
    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Runs before the base showLoading call in each override; the null checks let it run when
     * either view is absent.
     */
    private void setLoadingAnimation(){
        View progressView = getLoadingProgressView();
        if(progressView != null){
            progressView.startAnimation(mLoadingAnimation);
        }
        if(mLoadingMsgView != null){
            mLoadingMsgView.setVisibility(VISIBLE);
        }
    }

    /**
     * Mirrors setLoadingAnimation with the same null guards, stopping the progress animation and
     * hiding the message view.
     */
    private void clearLoadingAnimation(){
        View progressView = getLoadingProgressView();
        if(progressView != null){
            progressView.clearAnimation();
        }
        if(mLoadingMsgView != null){
            mLoadingMsgView.setVisibility(GONE);
        }
    }
}
