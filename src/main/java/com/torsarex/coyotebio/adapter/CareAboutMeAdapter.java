/*
 * Lists CareMe entries as rows with an avatar, a sick flag, a name, a message, a date and a status
 * icon. createView inflates item_care_about_me only when no row is offered for reuse and keeps a
 * ViewHolder in the row's tag. setData then rebinds every field from the CareMe at that position,
 * using the inherited mList and mContext.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.bean.CareMe;
import com.torsarex.coyotebio.utils.Util;
import com.torsarex.coyotebio.view.RoundedImageView;
import com.squareup.picasso.Picasso;

public class CareAboutMeAdapter extends CoyotebioAdapter<CareMe> {

	public CareAboutMeAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_care_about_me, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(mList.get(position));
		return convertView;
	}

	class ViewHolder {
		RoundedImageView imageView;
		View flag;
		TextView textViewName;
		TextView textViewTalk;
		ImageView status;
		TextView mTime;

		public ViewHolder(View view) {
			imageView = (RoundedImageView) view
					.findViewById(R.id.imageview_header);
			flag = view.findViewById(R.id.flag_issick);
			textViewName = (TextView) view.findViewById(R.id.care_name);
			textViewTalk = (TextView) view.findViewById(R.id.care_talk);
			status = (ImageView) view.findViewById(R.id.flag_status);
			mTime = (TextView) view.findViewById(R.id.care_time);
		}

		public void setData(CareMe careMe) {
			Util.setHeader(mContext, careMe.getPhotopath(), imageView);
			// INVISIBLE rather than GONE keeps the flag's space, so names line up whether or not
			// issick is "1".
			flag.setVisibility(careMe.getIssick().equals("1") ? View.VISIBLE
					: View.INVISIBLE);
			textViewName.setText(careMe.getName());
			textViewTalk.setText(careMe.getTalk());
			// Only the text before the first space of createtime is shown; a value with no space
			// is shown whole.
			String[] split = careMe.getCreatetime().split(" ");
			mTime.setText(split[0]);
			// Reset first, because a reused row may still be GONE from an earlier entry.
			status.setVisibility(View.VISIBLE);
			// iscare "1" takes precedence over ispraise, and with neither set to "1" the icon is
			// hidden. Both comparisons throw if the field is null.
			if (careMe.getIscare().equals("1")) {
				Picasso.with(mContext).load(R.drawable.icon_care_big)
						.into(status);
			} else {
				if (careMe.getIspraise().equals("1")) {
					Picasso.with(mContext).load(R.drawable.icon_praise_p)
							.into(status);
				} else {
					status.setVisibility(View.GONE);
				}
			}
		}
	}
}
