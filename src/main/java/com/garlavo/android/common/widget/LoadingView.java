/*
 * Switches a screen between three states by toggling visibility. Each show* call first makes sure
 * the loading and error panels are attached, then shows one panel, hides the other and passes the
 * content flag to setContentVisible. When content is shown, the whole LoadingView goes GONE and
 * the content panel becomes VISIBLE; in the other two states it is the reverse. The retry button
 * forwards clicks to the OnRetryListener, and mSupportRetry decides at each showError whether the
 * button appears.
 */
package com.garlavo.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Stands over a content panel and shows one of three states: loading (a progress view and an
 * optional message), error (a message and, when supported, a retry button) or content (this view
 * is gone and the content panel shows). The content panel is any view given to
 * {@link #applyContentPanel(View)}; it is hidden while loading or showing an error.
 */
public class LoadingView extends FrameLayout {

    /**
     * Receives this LoadingView as its argument, not the retry button.
     */
    public interface OnRetryListener {
        void onRetry(View view);
    }

    /**
     * The panels and their children are built once in the constructor, but ensurePanels is what
     * attaches them to this layout.
     */
    private final LinearLayout mLoadingPanel;
    private final ProgressBar mProgressView;
    private final TextView mLoadingText;
    private final LinearLayout mErrorPanel;
    private final TextView mErrorText;
    private final Button mRetryButton;

    /**
     * Null until applyContentPanel is called; until then the show* methods only toggle this view
     * itself.
     */
    private View mContentPanel;
    /**
     * Starts true, so errors show the retry button unless it is turned off.
     */
    private boolean mSupportRetry = true;
    private OnRetryListener mOnRetryListener;

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mLoadingPanel = new LinearLayout(context);
        mLoadingPanel.setOrientation(LinearLayout.VERTICAL);
        mLoadingPanel.setGravity(Gravity.CENTER);
        mProgressView = new ProgressBar(context);
        mLoadingPanel.addView(mProgressView);
        mLoadingText = new TextView(context);
        mLoadingText.setGravity(Gravity.CENTER);
        mLoadingPanel.addView(mLoadingText);

        mErrorPanel = new LinearLayout(context);
        mErrorPanel.setOrientation(LinearLayout.VERTICAL);
        mErrorPanel.setGravity(Gravity.CENTER);
        mErrorText = new TextView(context);
        mErrorText.setGravity(Gravity.CENTER);
        mErrorPanel.addView(mErrorText);
        mRetryButton = new Button(context);
        mRetryButton.setText("Retry");
        // A click with no listener set does nothing.
        mRetryButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnRetryListener != null) {
                    mOnRetryListener.onRetry(LoadingView.this);
                }
            }
        });
        mErrorPanel.addView(mRetryButton);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensurePanels();
    }

    /**
     * Adds the state panels once: after the inflated children, so they draw on top of them, or on
     * first use for a LoadingView built in code.
     */
    private void ensurePanels() {
        // Both panels are added together, so checking the loading panel alone tells whether they
        // are attached. This keeps repeated show* calls and a later onFinishInflate from adding
        // them twice.
        if (mLoadingPanel.getParent() != null) {
            return;
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mLoadingPanel, lp);
        // The error panel gets its own copy of the params, so a later change to one panel's params
        // leaves the other's alone.
        addView(mErrorPanel, new LayoutParams(lp));
        // Both panels start hidden, so only the inflated children appear until the first show*
        // call.
        mLoadingPanel.setVisibility(GONE);
        mErrorPanel.setVisibility(GONE);
    }

    /**
     * Inflates a layout whose root is a LoadingView.
     */
    public static View inflate(Context context, int resource) {
        // With a null root, the root element's layout_* attributes are not applied; the caller
        // sets params when adding the view.
        return View.inflate(context, resource, null);
    }

    public View getLoadingProgressView() {
        return mProgressView;
    }

    /**
     * Takes effect at once only while the error panel is visible; otherwise the next showError
     * reads the flag.
     */
    public void setSupportRetryView(boolean support) {
        mSupportRetry = support;
        if (mErrorPanel.getVisibility() == VISIBLE) {
            mRetryButton.setVisibility(support ? VISIBLE : GONE);
        }
    }

    /**
     * The panel must not be a child of this view, because showContent makes this view GONE, which
     * would hide the panel with it.
     */
    public void applyContentPanel(View contentPanel) {
        mContentPanel = contentPanel;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        mOnRetryListener = listener;
    }

    public LoadingView showLoading() {
        return showLoading((CharSequence) null);
    }

    public LoadingView showLoading(int loadingInformation) {
        // getText keeps any styling in the string resource; an unknown id throws
        // Resources.NotFoundException.
        return showLoading(getContext().getText(loadingInformation));
    }

    /**
     * A null message hides the text view, so no empty line takes space under the progress bar.
     */
    public LoadingView showLoading(CharSequence loadingInformation) {
        ensurePanels();
        mLoadingText.setText(loadingInformation);
        mLoadingText.setVisibility(loadingInformation != null ? VISIBLE : GONE);
        mLoadingPanel.setVisibility(VISIBLE);
        mErrorPanel.setVisibility(GONE);
        setContentVisible(false);
        return this;
    }

    public LoadingView showContent() {
        ensurePanels();
        mLoadingPanel.setVisibility(GONE);
        mErrorPanel.setVisibility(GONE);
        setContentVisible(true);
        return this;
    }

    public LoadingView showError() {
        return showError((CharSequence) null);
    }

    public LoadingView showError(int errorMessage) {
        return showError(getContext().getText(errorMessage));
    }

    public LoadingView showError(CharSequence errorMessage) {
        ensurePanels();
        mErrorText.setText(errorMessage);
        mErrorText.setVisibility(errorMessage != null ? VISIBLE : GONE);
        // The retry flag is read on each call, so a setSupportRetryView made before showError
        // decides the button here.
        mRetryButton.setVisibility(mSupportRetry ? VISIBLE : GONE);
        mLoadingPanel.setVisibility(GONE);
        mErrorPanel.setVisibility(VISIBLE);
        setContentVisible(false);
        return this;
    }

    private void setContentVisible(boolean visible) {
        // This view and the content panel always take opposite visibilities. Example: showContent
        // passes true, so this view becomes GONE and the content panel VISIBLE.
        setVisibility(visible ? GONE : VISIBLE);
        if (mContentPanel != null) {
            mContentPanel.setVisibility(visible ? VISIBLE : GONE);
        }
    }
}
