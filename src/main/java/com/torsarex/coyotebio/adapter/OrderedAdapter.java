/*
 * Lists Order entries as three-cell rows: an underlined order number, the creation time and an
 * underlined result label. The two underlined cells share one listener that opens
 * DetectingResultActivity for the order's id, passing true.
 */
package com.torsarex.coyotebio.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsarex.coyotebio.R;
import com.torsarex.coyotebio.activity.personal.DetectingResultActivity;
import com.torsarex.coyotebio.bean.Order;

public class OrderedAdapter extends CoyotebioAdapter<Order> {

	public OrderedAdapter(Context context) {
		super(context);
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_table_order, parent,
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
		TextView[] tv = new TextView[3];

		ViewHolder(View view) {
			tv[0] = (TextView) view.findViewById(R.id.txt1);
			tv[1] = (TextView) view.findViewById(R.id.txt2);
			tv[2] = (TextView) view.findViewById(R.id.txt3);
			tv[0].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv[2].getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}

		void setData(final Order order) {
			tv[0].setText(order.getOrderNumber());
			// Shows the first sixteen characters of createtime; a shorter value throws
			// StringIndexOutOfBoundsException.
			tv[1].setText(order.getCreatetime().substring(0, 16));
			tv[2].setText("结果");
			// Built on each bind so it captures this row's order and replaces the listener a
			// reused row held.
			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DetectingResultActivity.actionStart(mContext,
							order.getOrderid(), true);
				}
			};
			tv[0].setOnClickListener(listener);
			tv[2].setOnClickListener(listener);
		}
	}
}
