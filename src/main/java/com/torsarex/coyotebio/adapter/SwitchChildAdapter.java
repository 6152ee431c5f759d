/*
 * Shows ChildAccount entries in a list used to switch between children, each row with avatar, sick
 * flag, name, saying and a current-child marker. Rows are inflated once and reused through a
 * ViewHolder kept in the view tag. setData rewrites every widget on each call, so a recycled row
 * carries no state over from its previous child.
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

public class SwitchChildAdapter extends CoyotebioAdapter<ChildAccount> {

	public SwitchChildAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(R.layout.item_switch_child, parent, false);
			holder = new ViewHolder(view);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		holder.setData(mList.get(position));
		return view;
	}

	class ViewHolder {
		RoundedImageView imageView;
		View flag;
		TextView textViewName;
		TextView textViewTalk;
		public View currView;

		public ViewHolder(View view) {
			imageView = (RoundedImageView) view
					.findViewById(R.id.imageview_header);
			flag = view.findViewById(R.id.flag_issick);
			textViewName = (TextView) view.findViewById(R.id.care_name);
			textViewTalk = (TextView) view.findViewById(R.id.care_talk);
			currView = view.findViewById(R.id.flag_status);
		}

		public void setData(ChildAccount child) {
			// The avatar is loaded by Util.setHeader from the child's photopath into the rounded
			// image view.
			Util.setHeader(mContext, child.getPhotopath(), imageView);
			// Only the exact string "0" hides the flag. INVISIBLE keeps its space in the layout,
			// and any other value shows it. A null issick would throw.
			if (child.getIssick().equals("0")) {
				flag.setVisibility(View.INVISIBLE);
			} else {
				flag.setVisibility(View.VISIBLE);
			}
			textViewName.setText(child.getName());
			textViewTalk.setText(child.getSays());
			// The marker is made GONE rather than INVISIBLE, so rows for children who are not
			// current take up no space for it.
			if (child.isCurrent()) {
				currView.setVisibility(View.VISIBLE);
			} else {
				currView.setVisibility(View.GONE);
			}
		}
	}

}
