/*
 * Lists DetectingRecord entries as three-cell table rows: the type name, the date and an
 * underlined link cell. createView reuses rows through a ViewHolder tag. setData stripes the rows
 * by position and wires the link cell to open DetectingResultActivity for that record's hcid.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.personal.DetectingResultActivity;
import com.torsarex.coyotebio.bean.DetectingRecord;

public class DetectingRecordAdapter extends CoyotebioAdapter<DetectingRecord> {

	public DetectingRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_table2, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(position);
		return convertView;
	}

	class ViewHolder {
		TextView[] tv = new TextView[3];

		ViewHolder(View view) {
			tv[0] = (TextView) view.findViewById(R.id.txt1);
			tv[1] = (TextView) view.findViewById(R.id.txt2);
			tv[2] = (TextView) view.findViewById(R.id.txt3);
			
			// setFlags replaces the paint's flags with the underline flag alone rather than adding
			// the underline to the existing flags.
			tv[2].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		void setData(int position) {
			// Row colours alternate: position 3 gives 3 % 2 = 1 and text_gray4, while position 4
			// gives 0 and text_gray3.
			if (position % 2 == 0) {
				for (int i = 0; i < tv.length; i++) {
					tv[i].setBackgroundColor(mContext.getResources().getColor(
							R.color.text_gray3));
				}
			} else {
				for (int i = 0; i < tv.length; i++) {
					tv[i].setBackgroundColor(mContext.getResources().getColor(
							R.color.text_gray4));
				}
			}

			final DetectingRecord record = mList.get(position);
			tv[0].setText(record.getTypeName());
			// Shows the first ten characters of createtime; a shorter value throws
			// StringIndexOutOfBoundsException.
			tv[1].setText(record.getCreatetime().substring(0, 10));
			tv[2].setText("查看");
			// A new listener is made on each bind and captures this row's record, so a reused row
			// opens the right result.
			tv[2].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DetectingResultActivity.actionStart(mContext,
							record.getHcid(), false);
				}
			});
		}
	}
}
