/*
 * Tablet version of the highlights adapter. List and data handling come from HighLightsAdapter;
 * this class only supplies the tablet row holder and the tablet row layout.
 */
package com.garlavo.ahl.tablet.fragment.content;

import android.view.LayoutInflater;
import android.view.View;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.adapter.HighLightsAdapter;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.HighLightsItemViewHolder;

import java.util.List;

class HighLightsAdapterTablet extends HighLightsAdapter {



    public HighLightsAdapterTablet(BaseAHLActivity activty, List<Program> dataList) {
        super(activty, dataList);
    }

    @Override
    protected HighLightsItemViewHolder createHolder() {
        return new HighLightsItemHolderTablet(mBaseAhlActivity);
    }

    @Override
    protected View getConvertView(LayoutInflater infalter, int position) {
        // The row is inflated with no parent, so attachToRoot has no effect and the row is
        // returned detached.
        return  infalter.inflate(R.layout.item_high_lights_tablet, null, false);
    }

}
