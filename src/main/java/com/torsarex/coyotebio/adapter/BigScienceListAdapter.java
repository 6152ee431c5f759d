/*
 * Binds a list of BigScienceItemBean entries to rows showing a title, a description and an image.
 * getView inflates a row once and keeps its three views in a ViewHolder stored as the row's tag.
 * On reuse it only rebinds the text and loads the image through Picasso, from the item's address
 * or from the default drawable when there is none.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.BigScienceItemBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BigScienceListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so later changes to the caller's list appear once the owning list view
	 * refreshes.
	 */
	private ArrayList<BigScienceItemBean> list;
	private Context context;

	public BigScienceListAdapter(Context context,
			ArrayList<BigScienceItemBean> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View contentview, ViewGroup parent) {
		ViewHolder viewholder;
		if (contentview == null) {
			viewholder = new ViewHolder();
			contentview = View.inflate(context, R.layout.bigscience_itemlist,
					null);
			viewholder.tv_bs_title = (TextView) contentview
					.findViewById(R.id.tv_bs_title);
			viewholder.tv_bs_text = (TextView) contentview
					.findViewById(R.id.tv_bs_text);
			viewholder.tv_bs_image = (ImageView) contentview
					.findViewById(R.id.tv_bs_image);
			contentview.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) contentview.getTag();
		}

		viewholder.tv_bs_title.setText(list.get(position).getTitle());
		viewholder.tv_bs_text.setText(list.get(position).getDescription());
		// A null or empty address skips the network load. A non-empty one shows the default
		// drawable while loading and on failure, and is scaled to 199 by 116 pixels.
		if (list.get(position).getImage() != null
				&& !list.get(position).getImage().equals("")) {
			Picasso.with(context).load(list.get(position).getImage())
					.placeholder(R.drawable.icon_science_default)
					.error(R.drawable.icon_science_default).resize(199, 116)
					.into(viewholder.tv_bs_image);
		} else {
			// Loading into the view replaces any request a reused row still had pending, so an
			// earlier item's image cannot land on this row.
			Picasso.with(context).load(R.drawable.icon_science_default)
					.into(viewholder.tv_bs_image);
		}
		return contentview;
	}

	static class ViewHolder {
		private TextView tv_bs_title;
		private TextView tv_bs_text;
		public ImageView tv_bs_image;
	}
}
