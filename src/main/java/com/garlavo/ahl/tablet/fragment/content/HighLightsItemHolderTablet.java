/*
 * Binds one highlight Program to a tablet row. initViews looks up the poster, name, runtime and
 * date views inside mItemConvertView, and setContentDataToItem fills them. A null Program leaves
 * the row unchanged.
 */
package com.garlavo.ahl.tablet.fragment.content;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.HighLightsItemViewHolder;

class HighLightsItemHolderTablet extends HighLightsItemViewHolder {


    private ImageView mHeaderView;
    private TextView mName;
    private TextView mRuntime;
    private TextView mVideoDate;

    public HighLightsItemHolderTablet(BaseAHLActivity activty) {
        super(activty);
    }

    @Override
    protected void initViews() {
        this.mHeaderView = (ImageView) mItemConvertView.findViewById(R.id.item_high_lights_tablet_poster);
        this.mName = (TextView) mItemConvertView.findViewById(R.id.comp_high_lights_video_name);
        this.mRuntime = (TextView) mItemConvertView.findViewById(R.id.comp_high_lights_video_time);
        this.mVideoDate = (TextView) mItemConvertView.findViewById(R.id.comp_high_lights_video_date);

    }

    @Override
    public void setContentDataToItem(Program item){
        if (item != null) {

            // The poster image is loaded through the activity, with the default highlights
            // drawable given as its fallback.
            mActivty.fetchThemedImage(getImgUrl(item.getImage())
                    , mHeaderView, null , R.drawable.comp_highlights_default);
            // Names are parsed as HTML, so markup in the name is rendered rather than shown as
            // text.
            mName.setText(Html.fromHtml(item.getName()));
            String runtime = item.getRuntime();
            // The runtime is hidden when it is empty or exactly "0:00". A value such as "3:15" is
            // shown, and the view is made visible again because a reused row may have been hidden
            // for an earlier item.
            if (TextUtils.isEmpty(runtime) || "0:00".equals(runtime)) {
                mRuntime.setVisibility(View.GONE);
            } else {
                mRuntime.setText(runtime);
                mRuntime.setVisibility(View.VISIBLE);
            }

            mVideoDate.setText(item.getReleaseDate());
        }
    }

}
