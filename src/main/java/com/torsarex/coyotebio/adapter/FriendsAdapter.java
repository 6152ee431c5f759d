/*
 * Lists Friends entries with an avatar, a sick flag, a name, a message and a check-box action
 * icon. When the list is empty it shows a single full-size placeholder instead. getCount reports
 * one row in the empty case, and createView checks the real count to choose the placeholder
 * branch. Clicking an action that is not yet done passes the check box and the friend to the
 * FriendsFragment given at construction.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.Friends;
import com.torsarex.coyotebio.fragment.FriendsFragment;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.RoundedImageView;

public class FriendsAdapter extends CoyotebioAdapter<Friends> {

	private FriendsFragment fragment;
	
	public FriendsAdapter(Context context, FriendsFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		// Empty data still yields one row so the placeholder can be drawn: 0 items gives 1, and 5
		// items gives 5.
		return super.getCount() == 0 ? 1 : super.getCount();
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		View view;
		if (super.getCount() == 0) {
			FrameLayout layout = (FrameLayout) mInflater.inflate(
					R.layout.textview_not_friends, parent, false);
			view = layout;
			// The placeholder takes the list's current size; before the parent has been laid out,
			// both values are 0.
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			lp.width = parent.getWidth();
			lp.height = parent.getHeight();
			layout.setLayoutParams(lp);
		} else {
			ViewHolder holder;
			// The placeholder carries no tag, so a recycled placeholder fails this test. A friend
			// row is then inflated instead of casting a null tag.
			if (convertView != null && convertView.getTag() != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.item_friends, parent,
						false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			holder.setData(mList.get(position));
			view = convertView;
		} 
		return view;
	}

	class ViewHolder {
		RoundedImageView imageView;
		View flag;
		TextView textViewName;
		TextView textViewTalk;
		CheckBox status;

		public ViewHolder(View view) {
			imageView = (RoundedImageView) view
					.findViewById(R.id.imageview_header);
			flag = view.findViewById(R.id.flag_issick);
			textViewName = (TextView) view.findViewById(R.id.care_name);
			textViewTalk = (TextView) view.findViewById(R.id.care_talk);
			status = (CheckBox) view.findViewById(R.id.flag_status);
		}

		public void setData(final Friends friend) {
			Util.setHeader(mContext, friend.getPhotopath(), imageView);
			flag.setVisibility(friend.getIssick().equals("1") ? View.VISIBLE
					: View.INVISIBLE);
			textViewName.setText(friend.getName());
			textViewTalk.setText(friend.getSays());
			// Sick friends get care and the others get praise. If that action is already done, the
			// pressed icon is shown and no listener is set here. A recycled row first drops the
			// checked state and listener of the friend it showed before.
			status.setChecked(false);
			status.setOnClickListener(null);
			if (friend.getIssick().equals("1") && friend.getIscare().equals("1")) {
				status.setButtonDrawable(R.drawable.icon_care_p);
			} else if (friend.getIssick().equals("0") && friend.getIspraise().equals("1")) {
				status.setButtonDrawable(R.drawable.icon_praise_p);
			} else {
				status.setButtonDrawable(friend.getIssick().equals("1")?R.drawable.icon_care:R.drawable.icon_praise);
				status.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A CheckBox toggles before onClick runs, so a checked box means the click
						// started from unchecked and the action is sent. A click that unchecked
						// the box is undone so the box stays checked.
						CheckBox cb = (CheckBox) v;
						if (cb.isChecked()) {
							fragment.praiseOrComfort(cb, friend);
						} else {
							cb.setChecked(true);
						}
					}
				});
			}
		}
	}
}
