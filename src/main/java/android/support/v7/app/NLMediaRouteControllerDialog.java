/*
 * Customizes the media route controller dialog. After the base dialog is created it finds the
 * title, subtitle and stop button views and relabels the button with text from NLCastTextProvider.
 * After each base update it changes the title's line mode and may replace the title text,
 * depending on the route and playback state. The remaining overrides only delegate to the base
 * class.
 */
package android.support.v7.app;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.garlavo.android.chromecast.NLCastTextProvider;
import com.garlavo.android.chromecast.R;

public class NLMediaRouteControllerDialog extends MediaRouteControllerDialog {
    /**
     * Creates a media route controller dialog.
     *
     * @param context The context of the dialog.
     */
    public NLMediaRouteControllerDialog(Context context) {
        super(context);
    }

    /**
     * Creates a media route controller dialog with the specified theme.
     *
     * @param context    The context of the dialog.
     * @param themeResId The resource of the theme against which to inflate this dialog.
     */
    public NLMediaRouteControllerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private TextView mTitleView;
    private TextView mSubtitleView;
    private TextView mStopCastingButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These lookups follow super.onCreate so that the base dialog's views can be found. Until
        // onCreate runs the fields are null, which is why update checks them before use.
        mTitleView = (TextView) findViewById(R.id.mr_control_title);
        mSubtitleView = (TextView) findViewById(R.id.mr_control_subtitle);
        mStopCastingButton = (TextView) findViewById(android.R.id.button1);
        mStopCastingButton
                .setText(NLCastTextProvider.getInstance()
                        .getString(getContext(), R.string.nl_cast_stopcasting));
    }

    @Override
    protected void updateArtIconIfNeeded() {
        super.updateArtIconIfNeeded();
    }

    protected int getContentViewHeight() {
        // Returns 0 when mDefaultControlLayout is null. Otherwise it returns the layout parameter
        // height as stored, which may be a negative constant such as MATCH_PARENT (-1) or
        // WRAP_CONTENT (-2) rather than a pixel count.
        return mDefaultControlLayout == null ? 0 : mDefaultControlLayout.getLayoutParams().height;
    }

    @Override
    protected void update(boolean animate) {
        // The base update runs first, so the code below reads and may overwrite the texts it has
        // just set.
        super.update(animate);
        if (mTitleView != null && mSubtitleView != null) {

            // allow the title to use two lines when there is no subtitle
            if (!TextUtils.isEmpty(mTitleView.getText())
                    && TextUtils.isEmpty(mSubtitleView.getText())) {
                mTitleView.setSingleLine(false);
                mTitleView.setMaxLines(2);
            } else {
                mTitleView.setSingleLine(true);
            }

            boolean hasDescription = (mDescription != null && !TextUtils
                    .isEmpty(mDescription.getTitle()));
            boolean hasSubtitle = (mDescription != null && !TextUtils
                    .isEmpty(mDescription.getSubtitle()));

            // Title choice: a route with a presentation display id other than -1 gets the
            // casting-screen text. Otherwise a null state or state 0 gets the no-media text.
            // Otherwise the no-info text is used only when the description has neither title nor
            // subtitle, e.g. state 3 with title "Game" keeps "Game".
            if (mRoute.getPresentationDisplayId() != -1) {// Presentation Display
                mTitleView.setText(NLCastTextProvider.getInstance()
                        .getString(getContext(), R.string.nl_cast_controller_castingscreen));
            } else if (mState == null || mState.getState() == 0) {
                mTitleView.setText(NLCastTextProvider.getInstance()
                        .getString(getContext(), R.string.nl_cast_controller_nomediaselected));
            } else {
                if (hasDescription || hasSubtitle) {
                    // Returning here keeps the title text that the base update set from the media
                    // description.
                    return;
                }

                mTitleView.setText(NLCastTextProvider.getInstance()
                        .getString(getContext(), R.string.nl_cast_controller_noinfoavailable));
            }
        }
    }

    @Override
    protected void updateLayoutHeightInternal(boolean animate) {
        super.updateLayoutHeightInternal(animate);
    }

    @Override
    protected int getDesiredArtHeight(int originalWidth, int originalHeight) {
        return super.getDesiredArtHeight(originalWidth, originalHeight);
    }
}
