/*
 * Adapts the shared highlights list for phones: rows are inflated from item_high_lights and filled
 * by a HighLightsItemHolderPhone. getView then adds a click handler that passes the row's Program
 * to an optional OnProgramClickListener.
 */
package com.garlavo.ahl.phone.fragment.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.ahl.R;
import com.garlavo.ahl.library.adapter.HighLightsAdapter;
import com.garlavo.ahl.library.base.BaseAHLActivity;
import com.garlavo.ahl.library.bean.highlights.Program;
import com.garlavo.ahl.library.component.HighLightsItemViewHolder;
import com.garlavo.ahl.library.interfaces.OnProgramClickListener;

import java.util.List;

class HighLightsAdapterPhone extends HighLightsAdapter {

	private OnProgramClickListener	mListener;

	public HighLightsAdapterPhone(BaseAHLActivity activty, List<Program> datas, OnProgramClickListener listener) {
		super(activty, datas);
		mListener = listener;
	}

	@Override
	protected HighLightsItemViewHolder createHolder() {
		return new HighLightsItemHolderPhone(mBaseAhlActivity);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The click handler is set again on every call, because a recycled view would otherwise
		// keep a handler bound to its old position. No handler is added when mListener is null.
		View conView = super.getView(position, convertView, parent);
		if (conView != null) {
			if (mListener != null) {
				conView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mListener.onClick((Program) getItem(position));
					}
				});
			}
		}
		return conView;
	}

	@Override
	protected View getConvertView(LayoutInflater infalter, int position) {
		// Inflates without a parent and without attaching, leaving the list to add the row itself.
		return infalter.inflate(R.layout.item_high_lights, null, false);
	}

}
