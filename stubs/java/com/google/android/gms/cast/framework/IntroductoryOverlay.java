// Stand-in for Google Play Services' cast framework IntroductoryOverlay: a plain overlay over the
// activity that points the user at the cast button, with a title and a button that closes it.
// With setSingleTime it shows once per install.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.app.MediaRouteButton;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public interface IntroductoryOverlay {

    void show();

    void remove();

    class Builder {
        private static final String PREFS = "googlecast-introOverlayShown";

        private final Activity mActivity;
        private String mTitleText;
        private String mButtonText;
        private int mOverlayColorRes;
        private boolean mSingleTime;

        /**
         * The menu item, like the button in the other constructor, is ignored: this overlay covers
         * the whole window with no highlight, while the real one spotlights the cast button it was
         * given.
         */
        public Builder(Activity activity, MenuItem menuItem) {
            mActivity = activity;
        }

        public Builder(Activity activity, MediaRouteButton button) {
            mActivity = activity;
        }

        public Builder setTitleText(String text) {
            mTitleText = text;
            return this;
        }

        public Builder setButtonText(String text) {
            mButtonText = text;
            return this;
        }

        public Builder setOverlayColor(int colorRes) {
            mOverlayColorRes = colorRes;
            return this;
        }

        public Builder setSingleTime() {
            mSingleTime = true;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay() {
                private View mOverlay;

                @Override
                public void show() {
                    final SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                    if (mOverlay != null || (mSingleTime && prefs.getBoolean("shown", false))) {
                        return;
                    }
                    mOverlay = createView();
                    ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mOverlay);
                    if (mSingleTime) {
                        prefs.edit().putBoolean("shown", true).apply();
                    }
                }

                @Override
                public void remove() {
                    if (mOverlay != null) {
                        ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
                        mOverlay = null;
                    }
                }

                // A plain full-window layout with a title and a close button; the real overlay
                // draws a circle around the cast button and animates in.
                private View createView() {
                    LinearLayout overlay = new LinearLayout(mActivity);
                    overlay.setOrientation(LinearLayout.VERTICAL);
                    overlay.setGravity(Gravity.CENTER);
                    overlay.setClickable(true);
                    overlay.setBackgroundColor(mOverlayColorRes == 0 ? Color.DKGRAY
                            : mActivity.getResources().getColor(mOverlayColorRes));
                    TextView title = new TextView(mActivity);
                    title.setText(mTitleText);
                    title.setTextColor(Color.WHITE);
                    title.setTextSize(20);
                    title.setGravity(Gravity.CENTER);
                    overlay.addView(title);
                    Button button = new Button(mActivity);
                    button.setText(mButtonText);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            remove();
                        }
                    });
                    overlay.addView(button);
                    overlay.setLayoutParams(new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    return overlay;
                }
            };
        }
    }
}
