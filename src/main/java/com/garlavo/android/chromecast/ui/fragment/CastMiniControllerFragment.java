/*
 * Extends the cast framework's mini controller with a line under the title that names the
 * connected device. onInflate reads an optional subtitle text appearance from the styled
 * attributes, and onCreateView applies it and fills in the line. A connection listener, registered
 * in onViewCreated and removed in onDestroyView, refreshes the line whenever the connection
 * changes.
 */
package com.garlavo.android.chromecast.ui.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cast.framework.media.widget.MiniControllerFragment;
import com.garlavo.android.chromecast.NLCast;
import com.garlavo.android.chromecast.NLCastTextProvider;
import com.garlavo.android.chromecast.R;
import com.garlavo.android.chromecast.interfaces.OnCastConnectionChangeListener;
import com.garlavo.android.chromecast.utils.CastUtil;

public class CastMiniControllerFragment extends MiniControllerFragment {

    private TextView mTitleView;
    private TextView mCastingToTextView;
    private int mSubtitleTextAppearance;

    private final OnCastConnectionChangeListener mCastConnectionChangeListener =
            new OnCastConnectionChangeListener() {
        @Override
        public void onConnectionChange(boolean isConnect) {
            setCastingToText();
        }
    };

    @Override
    public void onInflate(Context context, AttributeSet attrs,
                          Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);

        // Attribute values fall back to the castMiniControllerStyle theme attribute and then to
        // the CastMiniController style. A missing subtitle appearance reads as 0, which
        // onCreateView treats as none.
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.CastMiniController, R.attr.castMiniControllerStyle,
                R.style.CastMiniController);
        mSubtitleTextAppearance = a.getResourceId(
                R.styleable.CastMiniController_castSubtitleTextAppearance, 0);
        a.recycle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        mTitleView = (TextView) rootView.findViewById(R.id.title_view);
        mCastingToTextView = (TextView) rootView.findViewById(R.id.casting_to_view);

        if (mCastingToTextView != null && mSubtitleTextAppearance != 0) {
            mCastingToTextView.setTextAppearance(getActivity(), mSubtitleTextAppearance);
        }

        setCastingToText();

        return rootView;
    }

    /**
     * With no device name the line is hidden and the title may use two lines. Otherwise the line
     * shows the localized prefix, a space and the name, and the title is held to one line, so the
     * two views share the space. Does nothing before the view exists.
     */
    private void setCastingToText() {
        if (mCastingToTextView != null) {
            String deviceName = NLCast.getManager().getDeviceName();
            if (TextUtils.isEmpty(deviceName)) {
                mCastingToTextView.setVisibility(View.GONE);
                mTitleView.setMaxLines(2);
            } else {
                mCastingToTextView.setVisibility(View.VISIBLE);
                CastUtil.setText(mCastingToTextView,
                        NLCastTextProvider.getInstance().getString(getContext(), R.string.nl_cast_castingto) + " " + deviceName);
                mTitleView.setMaxLines(1);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering per view keeps the listener's lifetime matched to mCastingToTextView, the
        // view it updates.
        NLCast.getManager().addConnectionChangeListener(mCastConnectionChangeListener);
    }

    @Override
    public void onDestroyView() {
        NLCast.getManager().removeConnectionChangeListener(mCastConnectionChangeListener);
        super.onDestroyView();
    }
}
