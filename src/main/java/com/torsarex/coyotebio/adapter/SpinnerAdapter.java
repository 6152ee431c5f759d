/*
 * Shows each Spinnerbean's info text in a simple row; because BaseAdapter's getDropDownView falls
 * back to getView, the open drop-down uses the same row layout.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.Spinnerbean;

import java.util.List;

/**
 * 样本类型下拉框：每行显示 Spinnerbean 的名称
 */
public class SpinnerAdapter extends CoyotebioAdapter<Spinnerbean> {

	public SpinnerAdapter(Context context, List<Spinnerbean> list) {
		super(context);
		setData(list);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when no recycled view is passed in.
			convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_suppliestype)).setText(mList.get(position).getInfo());
		return convertView;
	}
}
