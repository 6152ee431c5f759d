/*
 * Lists MessageBean entries in two layouts. Plain messages show a time and content. Friend
 * requests show an avatar, a name, request text and either an operate button or a state label.
 * getItemViewType derives the layout from the message type; createView inflates and tags the
 * matching holder on first use and casts the tag back on reuse. Button clicks call operate on the
 * hosting MessageCenterAcitvity with the row position.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.personal.MessageCenterAcitvity;
import com.torsarex.coyotebio.bean.MessageBean;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.RoundedImageView;

public class MessageAdapter extends CoyotebioAdapter<MessageBean> {

	/**
	 * Must equal the number of distinct values getItemViewType can return, which here are
	 * TYPE_MESSAGE and TYPE_FRIEND_REQUEST.
	 */
	final int VIEW_TYPE_COUNT = 2;
	/**
	 * These constants also serve as view-type indices, so each must stay between 0 and
	 * VIEW_TYPE_COUNT - 1.
	 */
	final int TYPE_MESSAGE = 0;
	final int TYPE_FRIEND_REQUEST = 1;

	public MessageAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemViewType(int position) {
		// Message type 0 maps to TYPE_MESSAGE and every other value to TYPE_FRIEND_REQUEST, so the list recycles a
		// row only into a row of the same layout. A null or non-numeric type throws.
		return Integer.parseInt(mList.get(position).getType()) == 0 ? TYPE_MESSAGE : TYPE_FRIEND_REQUEST;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	public View createView(final int position, View convertView,
			ViewGroup parent) {
		MessageBean messageBean = mList.get(position);
		// Type 0 selects the plain layout; any other number selects the friend-request layout.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_MESSAGE) {
				convertView = mInflater.inflate(R.layout.item_message, parent,
						false);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
				holder.setData(messageBean);
			} else {
				convertView = mInflater.inflate(R.layout.item_message_friend,
						parent, false);
				FriendRequestHolder holder = new FriendRequestHolder(convertView);
				convertView.setTag(holder);
				holder.setData(messageBean, position);
			}
		} else {
			// Reuse relies on the list recycling views separately per view type, so the tag cast
			// matches the layout chosen for this type.
			if (type == TYPE_MESSAGE) {
				ViewHolder holder = (ViewHolder) convertView.getTag();
				holder.setData(messageBean);
			} else {
				FriendRequestHolder holder = (FriendRequestHolder) convertView.getTag();
				holder.setData(messageBean, position);
			}
		}
		return convertView;
	}

	class ViewHolder {
		TextView textViewTime;
		TextView textViewContent;

		ViewHolder(View view) {
			textViewTime = (TextView) view.findViewById(R.id.item_time);
			textViewContent = (TextView) view.findViewById(R.id.item_content);
		}

		void setData(MessageBean messageBean) {
			textViewTime.setText(messageBean.getCreatetime());
			textViewContent.setText(messageBean.getContent());
		}
	}

	class FriendRequestHolder {
		RoundedImageView imageView;
		TextView tvName;
		TextView tvRequest;
		TextView tvState;
		Button btnOperate;

		FriendRequestHolder(View view) {
			imageView = (RoundedImageView) view
					.findViewById(R.id.imageview_header);
			tvName = (TextView) view.findViewById(R.id.message_name);
			tvRequest = (TextView) view.findViewById(R.id.message_request);
			tvState = (TextView) view.findViewById(R.id.message_state);
			btnOperate = (Button) view.findViewById(R.id.btn_operate);
		}

		public void setData(MessageBean messageBean, final int position) {
			Util.setHeader(mContext, messageBean.getPhoto(), imageView);
			tvName.setText(messageBean.getName());
			tvRequest.setText(messageBean.getName() + "请求添加您为好友");
			// State 0 shows the button, and states 1 and 2 show a fixed state label instead. A
			// non-numeric state throws, and any other number leaves the button and label as the
			// reused row had them.
			switch (Integer.parseInt(messageBean.getState())) {
			case 0:
				btnOperate.setVisibility(View.VISIBLE);
				// The adapter's context must be a MessageCenterAcitvity, or the cast throws on
				// click. The captured position is the row's position at bind time.
				btnOperate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((MessageCenterAcitvity) mContext).operate(position);
					}
				});
				tvState.setVisibility(View.GONE);
				break;
			case 1:
				btnOperate.setVisibility(View.GONE);
				tvState.setVisibility(View.VISIBLE);
				tvState.setText("已同意");
				break;
			case 2:
				btnOperate.setVisibility(View.GONE);
				tvState.setVisibility(View.VISIBLE);
				tvState.setText("已拒绝");
				break;
			}
		}
	}
}
