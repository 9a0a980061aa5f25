/*
 * Binds one Program to the views of a list row: initViews looks up the picture, title, runtime and
 * date views inside mItemConvertView and keeps them in fields, and setContentDataToItem fills
 * those fields for each item, so initViews has to run before any data is set.
 */
package com.garlavo.ahl.phone.fragment.content;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.HighLightsItemViewHolder;

/**
 * Description: 集锦列表Adapter对应的ListView Item 的Holder .
 */
class HighLightsItemHolderPhone extends HighLightsItemViewHolder {

    public HighLightsItemHolderPhone(BaseAHLActivity activty) {
        super(activty);
    }

    private ImageView       mHeaderView;
    private TextView        mName;
    private TextView        mRunTime;
    private TextView        mDate;

    @Override
    protected void initViews() {

        // init mHeaderView
        mHeaderView = (ImageView) mItemConvertView.findViewById(R.id.item_high_lights_pic);


        // init mName
        mName = (TextView) mItemConvertView.findViewById(R.id.item_high_lights_title_name);
        mRunTime = (TextView) mItemConvertView.findViewById(R.id.item_high_lights_runtime);
        // init mDate
        mDate = (TextView) mItemConvertView.findViewById(R.id.item_high_lights_date);
    }

    @Override
    public void setContentDataToItem(Program program) {
        // With a null program nothing is set, so the row's views keep whatever they showed before.
        if (program != null) {
            // 设置图片
            mActivty.fetchThemedImage(getImgUrl(program.getImage()), mHeaderView, null, R.drawable.comp_highlights_default);

            // 设置Name
            mName.setText(Html.fromHtml(program.getName()).toString());
            String runtime = program.getRuntime();
            // Null, empty or "0:00" runtimes hide the view. Otherwise the view is made visible
            // again, because the same view may have been hidden by an earlier call.
            if (TextUtils.isEmpty(runtime) || "0:00".equals(runtime)) {
                mRunTime.setVisibility(View.GONE);
            } else {
                mRunTime.setText(runtime);
                mRunTime.setVisibility(View.VISIBLE);
            }

            // 设置数据
            mDate.setText(program.getReleaseDate());
        }
    }
}
