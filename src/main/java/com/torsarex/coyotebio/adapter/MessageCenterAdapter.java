/*
 * Lists MessageBean entries in one layout that holds both a plain-message section and a
 * friend-request section, and shows only the section the message type selects. createView reuses
 * rows through a ViewHolder tag. setData toggles the sections and fills the visible one. For a
 * pending request it wires a button that calls operate on the hosting MessageCenterAcitvity with
 * the row position.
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

public class MessageCenterAdapter extends CoyotebioAdapter<MessageBean> {

	public MessageCenterAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_message_center,
					parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(mList.get(position), position);
		return convertView;
	}

	class ViewHolder {
		View includeMessage;
		TextView textViewTime;
		TextView textViewContent;

		View includeMessageFriend;
		RoundedImageView imageView;
		TextView tvName;
		TextView tvRequest;
		TextView tvState;
		Button btnOperate;

		/**
		 * The views of both sections are looked up once, so a reused row can switch sections
		 * without inflating again.
		 */
		ViewHolder(View view) {
			includeMessage = view.findViewById(R.id.include_message);
			textViewTime = (TextView) view.findViewById(R.id.item_time);
			textViewContent = (TextView) view.findViewById(R.id.item_content);
			includeMessageFriend = view
					.findViewById(R.id.include_message_friend);
			imageView = (RoundedImageView) view
					.findViewById(R.id.imageview_header);
			tvName = (TextView) view.findViewById(R.id.message_name);
			tvRequest = (TextView) view.findViewById(R.id.message_request);
			tvState = (TextView) view.findViewById(R.id.message_state);
			btnOperate = (Button) view.findViewById(R.id.btn_operate);
		}

		void setData(MessageBean messageBean, final int position) {
			// Only the exact string "0" selects the plain section; any other type, including "00",
			// shows the request section. A null type throws.
			if (messageBean.getType().equals("0")) {
				includeMessage.setVisibility(View.VISIBLE);
				// The other section must be hidden, because a reused row may have shown it for an
				// earlier message.
				includeMessageFriend.setVisibility(View.GONE);
				textViewTime.setText(messageBean.getCreatetime());
				textViewContent.setText(messageBean.getContent());
			} else {
				includeMessage.setVisibility(View.GONE);
				includeMessageFriend.setVisibility(View.VISIBLE);
				Util.setHeader(mContext, messageBean.getPhoto(), imageView);
				tvName.setText(messageBean.getName());
				tvRequest.setText(messageBean.getName() + "请求添加您为好友");
				// A non-numeric state throws. Numbers other than 0, 1 and 2 change neither the
				// button nor the label.
				switch (Integer.parseInt(messageBean.getState())) {
				case 0:
					btnOperate.setVisibility(View.VISIBLE);
					// The adapter's context must be a MessageCenterAcitvity, or the cast inside
					// the listener throws when the button is clicked.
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
}
