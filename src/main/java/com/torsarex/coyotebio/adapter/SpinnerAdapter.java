package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.Spinnerbean;

import java.util.List;

/**
 * 样本类型下拉框：每行显示 Spinnerbean 的名称
 */
public class SpinnerAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Spinnerbean> mList;

	public SpinnerAdapter(Context context, List<Spinnerbean> list) {
		mInflater = LayoutInflater.from(context);
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.spinner_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_suppliestype)).setText(mList.get(position).getInfo());
		return convertView;
	}
}
