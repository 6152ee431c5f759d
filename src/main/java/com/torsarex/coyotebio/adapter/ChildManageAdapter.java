/*
 * Lists ChildAccount entries inside swipeable SlideView rows that each have a delete area.
 * createView wraps the inflated item_child_manage layout in a new SlideView, registers the adapter
 * as its slide listener and tags it with a ViewHolder. onSlide then keeps at most one row swiped
 * open by shrinking the previous one. Every row's delete area uses the single click listener
 * passed to the constructor.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.ChildAccount;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.RoundedImageView;
import com.torsarex.coyotebio.view.SlideView;

public class ChildManageAdapter extends CoyotebioAdapter<ChildAccount>
		implements SlideView.OnSlideListener {
	/**
	 * Holds the row that last reported SLIDE_STATUS_ON; onSlide shrinks it when a different row
	 * slides.
	 */
	private SlideView mLastSlideViewWithStatusOn;

	private View.OnClickListener delete;

	public ChildManageAdapter(Context context, View.OnClickListener del) {
		super(context);
		delete = del;
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this method returns only SlideViews, so any view offered for
		// reuse is one of them.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder = null;
		if (slideView == null) {
			slideView = new SlideView(mContext);
			View view = mInflater
					.inflate(R.layout.item_child_manage, slideView, false);
			slideView.setContentView(view);
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		holder.setData(mList.get(position), slideView);
		return slideView;
	}

	class ViewHolder {
		RoundedImageView imageView;
		View flag;
		TextView textViewName;
		TextView textViewTalk;
		ViewGroup deleteHolder;

		public ViewHolder(View view) {
			imageView = (RoundedImageView) view
					.findViewById(R.id.imageview_header);
			flag = view.findViewById(R.id.flag_issick);
			textViewName = (TextView) view.findViewById(R.id.care_name);
			textViewTalk = (TextView) view.findViewById(R.id.care_talk);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
		}

		public void setData(final ChildAccount child, SlideView slideView) {
			Util.setHeader(mContext, child.getPhotopath(), imageView);
			flag.setVisibility(child.getIssick().equals("1") ? View.VISIBLE
					: View.INVISIBLE);
			textViewName.setText(child.getName());
			textViewTalk.setText(child.getSays());

			// The child keeps a reference to its current row. Shrinking the row means a reused row
			// never appears swiped open for a different child.
			child.setSlideView(slideView);
			child.getSlideView().shrink();
			deleteHolder.setOnClickListener(delete);
		}
	}

	@Override
	public void onSlide(View view, int status) {
		// Comparing with view avoids shrinking the row that is itself sliding.
		if (mLastSlideViewWithStatusOn != null
				&& mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}

		if (status == SlideView.SLIDE_STATUS_ON) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
	}
}
