/*
 * Base fragment that inflates getLayout without attaching it to the container. Once the activity
 * is created, it passes the resulting view to onFinishCreateView, which records it as the root
 * view. It also sets a flag when onDestroy runs and reports it through isDestroyed.
 */
package com.garlavo.ahl.library.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseAHLFragment extends BaseFragment {
    private View mRootView;
    private boolean isDestroy;

    protected abstract int getLayout();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout(), container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Overrides of onFinishCreateView must call super, or getRooView keeps returning null.
        onFinishCreateView(getView(), savedInstanceState);
    }

    /**
     * do some init things
     *
     * @param view
     */
    protected void onFinishCreateView(View view, Bundle savedInstanceState) {
        mRootView = view;
    }

    protected View getRooView() {
        return mRootView;
    }

    protected FragmentManager getSupportFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroy = true;
    }

    /**
     * Whether onDestroy has already been called.
     *
     * @return
     */
    @Override
    public boolean isDestroyed() {
        return isDestroy;
    }

}
