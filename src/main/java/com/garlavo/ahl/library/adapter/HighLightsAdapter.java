/*
 * Binds a list of Program items to list rows, leaving row inflation and holder creation to
 * subclasses. For a fresh row, getView inflates it through getConvertView and stores a new holder
 * from createHolder in the view's tag. A recycled row reuses the holder already in its tag. Either
 * way the holder receives the row view and the Program at that position.
 */
package com.garlavo.ahl.library.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.HighLightsItemViewHolder;

import java.util.List;

public abstract class HighLightsAdapter extends BaseAdapter {
    protected BaseAHLActivity mBaseAhlActivity;
    private List<Program> mDataList;
    private LayoutInflater mInfalter;

    public HighLightsAdapter(BaseAHLActivity activty, List<Program> dataList) {
        mBaseAhlActivity = activty;
        mDataList = dataList;
        mInfalter = LayoutInflater.from(activty);
    }
    protected abstract HighLightsItemViewHolder createHolder();

    protected abstract View getConvertView(LayoutInflater inflater, int position);

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so the third row has id 2 whatever Program it shows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HighLightsItemViewHolder holder;
        if (convertView == null) {
            convertView = getConvertView(mInfalter, position);
            holder = createHolder();
            convertView.setTag(holder);
        } else {
            holder = (HighLightsItemViewHolder) convertView.getTag();
        }
        // Binding runs on both paths, so a recycled row shows the Program at its new position
        // rather than the one it last held.
        holder.setConvertView(convertView);
        holder.setContentDataToItem(mDataList.get(position));

        return convertView;
    }
}
