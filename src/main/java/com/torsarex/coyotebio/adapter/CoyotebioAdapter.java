/*
 * Base list adapter that keeps a context, an inflater and the item list, and routes getView to the
 * subclass's createView; row ids are simply positions.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类只需实现 createView。setData keeps the caller's list itself (no copy), so the
 * caller may change it and call notifyDataSetChanged().
 */
public abstract class CoyotebioAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Starts as an empty list so getCount is 0 before setData is called.
	 */
	protected List<T> mList = new ArrayList<T>();

	public CoyotebioAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setData(List<T> list) {
		// A null list makes getCount return 0.
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when items shift.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);
}
